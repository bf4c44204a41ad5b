package com.evrivo.engine;

import unnamed.ResourceLoader;

// Container for TREE resource header, filled by load(). If the resource is
// too short, the class fields will be zeros.
public final class TreeHeader{

	public DataBlock buffer=null;
	public int blockSize;
	public int maxBlockSize; // twice the block size
	public int shiftBits;
	public int nodeCount;
	private int rootOffset;
	private int totalSize;
	private int keyCount;
	public int offsetWidth;
	private int maxDepth;
	private int hasPrefix;
	private int hasSuffix;
	private int depthLimit;
	private int hasExtra;
	private int extraLength;
	public byte[] prefixKey;
	public byte[] suffixKey;

	public final void load(final ResourceLoader _in, final int offset) throws CodedException{

		buffer=new DataBlock();
		_in.loadResource(buffer, "TREE", offset);

		// 20 header bytes plus two 32-byte keys at 0x14-0x53 are needed.
		if (buffer.length<20+32+32){
			// the resource is invalid, don't use it
			nodeCount=0;
			rootOffset=0;
			totalSize=0;
			keyCount=0;
			offsetWidth=0;
			maxDepth=0;
			hasPrefix=0;
			hasSuffix=0;
			depthLimit=0;
			hasExtra=0;
			extraLength=0;
			blockSize=0;
			maxBlockSize=0;
			shiftBits=0;
			// prefixKey and suffixKey are not reset here and keep their earlier values, null if
			// never loaded.
			return;
		}

		nodeCount=readInt(0x00);
		// Read big-endian and byte-swapped at the end of load, so the stored value is
		// little-endian: bytes 10 20 00 00 give 0x2010.
		rootOffset=readInt(0x04);
		totalSize=readInt(0x08);
		// Signed bytes, so stored values 0x80-0xFF become negative.
		keyCount=readByte(0x0C);
		offsetWidth=readByte(0x0D);
		maxDepth=readByte(0x0E);
		hasPrefix=readByte(0x0F);
		hasSuffix=readByte(0x10);
		depthLimit=readByte(0x11);
		hasExtra=readByte(0x12);
		extraLength=readByte(0x13);

		// Expects offsetWidth from 1 to 4. Width 2 gives blockSize 0x4000, maxBlockSize 0x8000 and
		// shiftBits 16.
		blockSize=0x40<< (offsetWidth-1)*8;
		maxBlockSize=0x80<< (offsetWidth-1)*8;
		shiftBits= (4-offsetWidth)*8;

		prefixKey=new byte[32];
		suffixKey=new byte[32];
		for (int i=0; i<32; i++){
			prefixKey[i]=readByte(0x14+i);
			suffixKey[i]=readByte(0x34+i);
		}
		// swap the byte order of the root offset
		rootOffset=(rootOffset >>> 24 & 0x000000FF) | (rootOffset >>> 8 & 0x0000FF00) | (
				    rootOffset << 8 & 0x00FF0000) | (rootOffset << 24 & 0xFF000000);

	}

	// load 4 bytes as big-endian
	private int readInt(final int off){
		int val=0;
		for (byte i=0; i<4; i++){
			val|= (0xff & buffer.data[off+i])<<8*(3-i);
		}
		return val;
	}

	private byte readByte(final int off){
		return buffer.data[off];
	}

	/**
	 * total size stored in the tree header
	 */
	public final int getTotalSize(){
		return totalSize;
	}

	// depth of the decompression tree
	public final int getMaxDepth(){
		return maxDepth;
	}

	// total text elements (chunks) in the tree
	public final int getKeyCount(){
		return keyCount;
	}

	// offset of the root node
	public final int getRootOffset(){
		return rootOffset;
	}

	// <code>true</code> if has elevated prefix
	public final boolean hasPrefixFlag(){
		if (hasPrefix!=0){
			return true;
		}
		return false;
	}

	/**
	 * <code>true</code> if has elevated suffix
	 */
	public final boolean hasSuffixFlag(){
		if (hasSuffix!=0){
			return true;
		}
		return false;
	}

	// <code>true</code> if has extra elevated elements
	public final boolean hasExtraFlag(){
		if (hasExtra!=0){
			return true;
		}
		return false;
	}

	/**
	 * depth limit stored in the tree header
	 */
	public final int getDepthLimit(){
		return depthLimit;
	}

	/**
	 * number of elements in the optional extra block
	 */
	public final int getExtraLength(){
		return extraLength;
	}
}
