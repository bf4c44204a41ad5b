/*
 * Reads a resource as a most-significant-bit-first bit stream, pulling it through the
 * ResourceLoader one block at a time into a single DataBlock. currentByte holds the unread bits of
 * the current byte left-aligned, bitsLeft counts them and bufferPos indexes the next byte to
 * fetch. getBitPosition turns these three into an absolute offset that seekBits accepts back. init
 * must run before any read.
 */
package com.evrivo.engine;

import unnamed.ResourceLoader;

/** Reader of bit sequences. */
public final class BitReader {
    private ResourceLoader source;
    private DataBlock buffer;
    private String fileName;
    /**
     * -1 means nothing is loaded yet; nextByte pre-increments it, so its first load asks for block
     * 0.
     */
    private int blockIndex = -1;
    /**
     * Used only to map absolute positions in getBitPosition and seekBits, so it must equal the
     * size of the blocks the loader returns.
     */
    private int blockSize = 32768;

    /**
     * Public because DictionaryEngine.decodeBlock reads and writes these two fields directly while
     * walking a tree.
     */
    public int bitsLeft = 0;
    public byte currentByte = 0;
    private int bufferPos = 0;
    private int markPos = 0;

    public final void init(ResourceLoader loader, String file) {
        fileName = file;
        blockIndex = -1;
        source = loader;
        buffer = new DataBlock();
    }

    public final byte nextByte() throws CodedException {
        if (bufferPos >= buffer.length) {
            source.loadResource(buffer, fileName, ++blockIndex);
            bufferPos = 0;
        }
        currentByte = buffer.data[bufferPos++];
        bitsLeft = 8;
        return currentByte;
    }

    /**
     * Example: bitsLeft 4 with currentByte 0xB0 (unread bits 1011). readBits(3) returns 0xB0 >> 5
     * = 5 and leaves bitsLeft 1 and currentByte 0x80.
     */
    public final int readBits(int bits) throws CodedException {
        int result = 0;
        while (bits != 0) {
            int requestBits = bits - bitsLeft;
            if (requestBits <= 0) {
                result |= (currentByte & 0xff) >> (8 - bits);
                bitsLeft -= bits;
                currentByte <<= bits;
                return result; // required one byte or less
            }
            if (bits < 8) {
                result |= (currentByte & 0xff) >> (8 - bits);
            } else {
                result |= (currentByte & 0xff) << (bits - 8);
            }
            bits -= bitsLeft;
            currentByte = 0;
            nextByte();
        }
        return result;
    }

    public final void skipBits(int bits) throws CodedException {
        // Counts from the start of the current byte, which sits at bufferPos - 1, hence the -1
        // below. Example: bitsLeft 5 and skipBits(10) give 13 bits, which is one byte on (index
        // bufferPos) with 5 bits dropped, leaving bitsLeft 3.
        int fromByteStart = bits + (8 - bitsLeft);
        int newByte = fromByteStart >> 3;
        int newBit = fromByteStart & 7;
        bufferPos = bufferPos + newByte - 1;
        if (bufferPos >= buffer.length) {
            int blocks = bufferPos / buffer.length;
            bufferPos %= buffer.length;
            blockIndex += blocks;
            source.loadResource(buffer, fileName, blockIndex);
        }
        currentByte = (byte) ((buffer.data[bufferPos++] << newBit) & 0xfff);
        bitsLeft = 8 - newBit;
    }

    public final void markPosition() {
        setMarkPos(getBitPosition());
    }

    /**
     * Example: block 1, bufferPos 10 and bitsLeft 3 give (32768 + 10) * 8 - 3 = 262221.
     */
    public final int getBitPosition() {
        return (blockIndex * blockSize + bufferPos) * 8 - bitsLeft;
    }

    public final int getMarkPos() {
        return markPos;
    }

    public final void setMarkPos(int pos) {
        markPos = pos;
    }

    /**
     * Inverse of getBitPosition, reloading only when the block changes. Bit 262221 gives byte
     * 32777, block 1, bufferPos 9 and a shift of 5, so after the read bufferPos is 10 and bitsLeft
     * is 3, as before.
     */
    public final void seekBits(int bit) throws CodedException {
        int bytePos = bit >> 3;
        int bitInByte = bit & 7;
        bufferPos = bytePos % blockSize;
        int block = bytePos / blockSize;
        if (block != blockIndex) {
            blockIndex = block;
            source.loadResource(buffer, fileName, blockIndex);
        }
        currentByte = (byte) ((buffer.data[bufferPos++] << bitInByte) & 0xfff);
        bitsLeft = 8 - bitInByte;
    }
}
