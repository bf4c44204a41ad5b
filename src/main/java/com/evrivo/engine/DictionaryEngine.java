/*
 * Decodes a compressed dictionary whose headwords and articles are bit streams (ARRY, plus HWRD
 * for headwords from version 615), each piece decoded by walking a per-section binary tree held in
 * a TreeHeader. seekEntry and findEntry jump to a PageIndex checkpoint through restoreState, then
 * call decodeEntry once per entry until the target is reached; currentIndex lets a request for the
 * next entry skip the checkpoint. With flags 1 an article's sections are turned into chars and
 * passed to callbacks[2] as visit kinds 0 (headword), 1 (section text) and 2 (end). Link sections
 * can decode entries of this engine or of a linked engine, both serialized on one lock.
 */
package com.evrivo.engine;

import java.util.Random;

import unnamed.ResourceLoader;

/**
 * The main dictionary class.
 */
public final class DictionaryEngine {
    private ResourceLoader source;
    private ArticleDictionary header;
    /**
     * sections[1] decodes the headword length byte, sections[0] the headword text and sections[2]
     * an article's list of section numbers; every other entry is addressed by those numbers.
     */
    private TreeHeader[] sections;

    private BitReader arrayStream; // reader for the ARRY resource
    private BitReader hwrdStream;  // reader for the HWRD resource (version 615 and later)

    private TextTable charCodec;
    private PageIndex indexTable;

    /**
     * lengths[0] - 1 is where new headword bytes are written in wordBytes, so the bytes before it
     * are kept from the previous headword; restoreState rebuilds them from a checkpoint key.
     */
    private byte[] lengths;
    /**
     * Two buffer sets chosen by blockIndex. decodeEntry takes one and increments blockIndex, so a
     * link that decodes another entry of this engine uses the second set without overwriting the
     * outer article's text.
     */
    private byte[][] byteBlocks;
    private char[][] charBlocks;
    private byte[][] dataBlocks;

    private byte[] wordBytes;
    private char[] wordChars;
    /**
     * Hold the outer headword while a link in decodeSpecial decodes another entry over wordBytes
     * and wordChars.
     */
    private byte[] savedBytes;
    private char[] savedChars;
    /**
     * Index of the last decoded entry, -1 when none; seekEntry decodes straight on when the
     * request is currentIndex + 1.
     */
    private int currentIndex;

    private int blockIndex;
    /**
     * Counters for generated numbering sections. A new article resets all three, and each counter
     * resets the lower-level ones in decodeSpecial.
     */
    private int romanCount;
    private int numberCount;
    private int alphaIndex;

    /**
     * Loaded from hashState by syncState. stateB is the XOR operand in restoreState, and stateX is
     * the threshold that chooses callbacks[2].
     */
    private int stateB;
    private int stateW;
    private int stateX;

    /**
     * Engine for the linked resource set; in a child engine it points back at the engine that
     * opened it.
     */
    private DictionaryEngine parent;
    /**
     * callbacks[2] receives article output and is reassigned to callbacks[0] or callbacks[1] by
     * decodeEntry and syncState.
     */
    private SearchVisitor[] callbacks;

    Random random;
    private int key;
    private int[] hashState = new int[3];
    /**
     * A child engine gets its opener as lock, so both engines serialize on one monitor.
     */
    private final Object lock;
    private boolean pending = false;

    /**
     * Scratch rows shared by every instance and guarded by the static synchronized editDistance;
     * they hold words of up to 255 chars.
     */
    private static int[] rowPrev = new int[256];
    private static int[] rowNext = new int[256];

    public DictionaryEngine() {
        lock = this;
    }

    private DictionaryEngine(Object obj) {
        lock = obj;
    }

    public final void open(String file, String basePath, SearchVisitor[] cbs,
                           ResourceLoader loader) throws CodedException, FormatException {
        openWith(file, basePath, null, cbs, loader);
    }

    /**
     * A top-level call uses the given loader; a child creates a new loader of the same class so
     * that its setBasePath does not move the parent's. Charcodec is loaded before PageIndex
     * because open takes it as an argument.
     */
    private void openWith(String file, String basePath, DictionaryEngine parent,
                          SearchVisitor[] cbs, ResourceLoader loader)
            throws CodedException, FormatException {
        synchronized (lock) {
            if (parent == null) {
                source = loader;
            } else {
                try {
                    source = (ResourceLoader) loader.getClass().newInstance();
                } catch (InstantiationException ex) {
                } catch (IllegalAccessException ex) {
                }
            }
            // Seeds the random choice of callbacks[2].
            random = new Random(System.currentTimeMillis());
            source.setBasePath(basePath);
            header = new ArticleDictionary();
            header.load(source);
            sections = new TreeHeader[header.getSectionCount()];
            for (int i = 0; i < header.getSectionCount(); i++) {
                sections[i] = new TreeHeader();
                sections[i].load(source, i);
            }
            arrayStream = new BitReader();
            arrayStream.init(source, "ARRY");
            if (header.getVersion() >= 615) {
                hwrdStream = new BitReader();
                hwrdStream.init(source, "HWRD");
            }
            charCodec = new TextTable();
            charCodec.loadTable(source, header.getSortFlag() != 0);
            indexTable = new PageIndex();
            indexTable.open(source, header.getVersion(), charCodec);
            callbacks = cbs;
            // With both streams unread, -1 makes entry 0 the next entry, so the first request for
            // it decodes from bit 0 without the index.
            currentIndex = -1;
            // Headword and section texts are limited to 256 bytes, and section lists to 10240.
            lengths = new byte[2];
            wordBytes = new byte[256];
            wordChars = new char[256];
            savedBytes = new byte[256];
            savedChars = new char[256];
            byteBlocks = new byte[2][];
            byteBlocks[0] = new byte[256];
            byteBlocks[1] = new byte[256];
            charBlocks = new char[2][];
            charBlocks[0] = new char[256];
            charBlocks[1] = new char[256];
            dataBlocks = new byte[2][];
            dataBlocks[0] = new byte[10240];
            dataBlocks[1] = new byte[10240];
            int tmp = header.getLangCode() << 8;
            int tmp2 = header.getOffset();
            int tmp3 = (char) tmp;
            int tmp4 = 0 << 0;
            int tmp5 = 1;
            // tmp4 is 0 and tmp5 is 1, so the shifts do nothing and tmp3 % 1 is 0. key therefore
            // reduces to (offset ^ tmp) ^ offset, which is langCode << 8.
            key = (tmp2 ^ tmp) >> tmp4 ^ tmp2 << tmp4 ^ tmp3 % tmp5;
            // Only a top-level engine with non-zero flags opens a linked engine, on the base path
            // from getFlagsAsString. The child gets this as its parent and so does not open
            // another.
            if (parent == null && header.getFlags() != 0) {
                this.parent = new DictionaryEngine(this);
                this.parent.openWith(file, header.getFlagsAsString(), this, cbs, loader);
            } else {
                this.parent = parent;
            }
            syncState(this);
        }
    }

    /**
     * Decodes the entry at the current stream positions. Flags 1 decodes the article and reports
     * it, and 3 skips the article by its stored length where one is stored. From version 615,
     * flags 0 and 2 stop after the headword, since the headword comes from HWRD. Every completed
     * path advances currentIndex by one.
     */
    private void decodeEntry(int flags) throws CodedException, DecodeException {
        // Marks the start of this entry in each stream; a link saves these marks and restores them
        // afterward.
        arrayStream.markPosition();
        if (header.getVersion() >= 615) {
            hwrdStream.markPosition();
        }
        BitReader htree;
        if (header.getVersion() >= 615) {
            htree = hwrdStream;
        } else {
            htree = arrayStream;
        }
        // Decodes the length byte first, then the headword, written from lengths[0] - 1.
        decodeBlock(sections[1], htree, lengths, 0, 1);
        decodeBlock(sections[0], htree, wordBytes, lengths[0] - 1, 1);
        int hasLinks = 0;
        int pos;

        if (wordBytes[TextTable.byteLength(wordBytes) - 1] == 1) { // a trailing 1 is a marker, not text
            // Clears the marker so it never reaches the decoded text; such an entry stores its
            // article length, which is read below.
            wordBytes[TextTable.byteLength(wordBytes) - 1] = 0;
            hasLinks = 1;
        }

        if (header.getSortFlag() != 0) {
            TextTable.decodeUtf8(wordChars, wordBytes);
        } else {
            charCodec.decodeWithTable(wordChars, wordBytes, 0);
        }
        // ARRY is left untouched here, so a later article read must seek it again (see pending in
        // seekEntry).
        if (header.getVersion() >= 615 && (flags == 0 || flags == 2)) {
            currentIndex++;
            return;
        }

        currentIndex++;
        if (hasLinks != 0) {
            // Article length in bits, used to skip the article when flags is not 1.
            int len = arrayStream.readBits(header.getSkipBits());

            if (flags != 1) {
                if (flags == 3 || header.getVersion() < 615) {
                    arrayStream.skipBits(len);
                    return;
                }
                // From version 615, flags other than 1 or 3 leave ARRY unread.
                if (header.getVersion() >= 615) return;
            }
        }

        // Takes the buffer set for this nesting level.
        byte[] contSections = dataBlocks[blockIndex];
        byte[] byteContent = byteBlocks[blockIndex];
        char[] charContent = charBlocks[blockIndex];
        blockIndex++;

        // Decodes the zero-terminated list of section numbers that make up the article.
        decodeBlock(sections[2], arrayStream, contSections, 0, 1);

        int skip;
        pos = TextTable.byteLength(contSections);
        // pos holds the section count here. Visit kind 0 reports the headword, and a false return
        // sets flags to 0 so the rest is decoded only to advance the stream.
        if (flags == 1 && callbacks != null) {
            stateX++;
            saveState(getParent());
            alphaIndex = 0;
            romanCount = 0;
            numberCount = 0;
            if (!callbacks[2].visit(header, null, wordChars, 0, pos)) flags = 0;
        }
        // Long articles carry a size field, so a caller that is not reporting the article skips it
        // in one step.
        if (pos >= header.getExtraThreshold()) {
            skip = arrayStream.readBits(header.getExtraSize());
            if (flags != 1) {
                blockIndex--;
                arrayStream.skipBits(skip);
                return;
            }
        }
        pos = 0;
        // Each non-zero byte selects the TreeHeader that decodes the next section.
        while (contSections[pos] != 0) {
            decodeBlock(sections[contSections[pos]], arrayStream, byteContent, 0, flags);
            if (flags == 1 && callbacks != null) {
                // When the first byte of the section's prefix or suffix is non-zero, that prefix
                // or suffix wraps the decoded bytes before conversion.
                if (sections[contSections[pos]].prefix[0] != 0) {
                    TextTable.prependBytes(byteContent, sections[contSections[pos]].prefix);
                }
                if (sections[contSections[pos]].suffix[0] != 0) {
                    TextTable.appendBytes(byteContent, sections[contSections[pos]].suffix);
                }

                if (header.getSortFlag() != 0) {
                    TextTable.decodeUtf8(charContent, byteContent);
                } else {
                    charCodec.decodeWithTable(charContent, byteContent,
                            sections[contSections[pos]].getTextKind());
                }

                if (!callbacks[2].visit(header, sections[contSections[pos]],
                        charContent, 1, 0)) {
                    flags = 0;
                }
            }
            pos++;
        }
        // Releases the buffer set taken above.
        blockIndex--;
        if (flags == 1 && callbacks != null) {
            callbacks[2].visit(header, null, null, 2, 0);
            // Chooses the visitor for the next article. callbacks[0] is used when stateX is below
            // 8 or a random value from 0 to 127 exceeds stateX, and callbacks[1] otherwise. With
            // stateX 40, callbacks[0] is picked for values 41 to 127, which is 87 of 128 cases.
            int abs = Math.abs(random.nextInt());
            int ans = abs % 128;
            if ((stateX >> 3) <= 0 || ans > stateX) {
                callbacks[2] = callbacks[0];
            } else {
                callbacks[2] = callbacks[1];
            }
        }
    }

    /**
     * Section type 0 is generated by decodeSpecial, and type 1 is one fixed string stored after
     * the 84-byte header. Any other type is a binary tree walked one input bit per step. Bytes go
     * to buffer from pos only when flags is 1; otherwise only the stream advances.
     */
    private void decodeBlock(TreeHeader header, BitReader brdr, byte[] buffer,
                             int pos, int flags) throws CodedException, DecodeException {
        if (header.getSectionType() == 0) {
            decodeSpecial(header, brdr, buffer, flags);
            return;
        }
        if (header.getSectionType() == 1) {
            if (flags == 1) {
                int loadPos = header.buffer.length - 84;
                System.arraycopy(header.buffer.data, 84,
                        buffer, pos, loadPos);
                buffer[pos + loadPos] = (byte) 0;
            }
            return;
        }

        // Works on local copies of the reader's bit state and writes them back at the end, calling
        // nextByte only when the copy runs out.
        int sourceFreeBits = brdr.bitsLeft;
        byte sourceByte = brdr.currentByte;
        int encPos;

        do {
            int loadPos = 84;
            // Tree nodes start at byte 84. encPos starts at the buffer end and carries the end of
            // the current leaf's bytes.
            encPos = header.buffer.length;
            // walk the tree one input bit at a time until a leaf is reached
            while (loadPos != encPos) {
                // A node is 3 or 4 bytes read big-endian, with a zero low byte for 3-byte nodes,
                // then shifted by shiftBits. offsetMask gives the child offset from byte 84, and
                // leftLeafFlag and rightLeafFlag mark children that are leaves.
                int elm = (((header.buffer.data[loadPos] & 255) << 24) | ((header.buffer.data[loadPos + 1] & 255)
                        << 16) | ((header.buffer.data[loadPos + 2] & 255) << 8)
                        | (header.offsetWidth == 4 ? header.buffer.data[loadPos + 3] & 255 : 0)) >> header.shiftBits;
                if (sourceFreeBits == 0) {
                    brdr.nextByte();
                    sourceByte = brdr.currentByte;
                    sourceFreeBits = 8;
                }
                sourceFreeBits--;
                // The top bit of sourceByte is the next input bit because bytes are kept
                // left-aligned. A 1 moves loadPos past this node and sets encPos to the target,
                // while a 0 moves loadPos to the target. On a leaf, its bytes run from loadPos to
                // encPos.
                if ((sourceByte & 128) != 0) {
                    loadPos += header.offsetWidth;
                    encPos = (elm & header.offsetMask) + 84;
                    if ((elm & header.rightLeafFlag) != 0) {
                        sourceByte <<= 1;
                        break;
                    }
                } else {
                    loadPos = (elm & header.offsetMask) + 84;
                    if ((elm & header.leftLeafFlag) != 0) {
                        sourceByte <<= 1;
                        break;
                    }
                }
                sourceByte <<= 1;
            }
            // Leaves are copied one after another until one ends in a zero byte, and that byte
            // also terminates the output.
            if (flags == 1) {
                int loadLength = encPos - loadPos;
                System.arraycopy(header.buffer.data, loadPos,
                        buffer, pos, loadLength);
                pos += loadLength;
            }
        } while (encPos <= 84 || header.buffer.data[encPos - 1] != 0); // '\0'

        brdr.bitsLeft = sourceFreeBits;
        brdr.currentByte = sourceByte;
    }

    /**
     * Decodes a section whose content is generated rather than stored as a tree
     * (links and counters).
     *
     * @param brdr   reader the link index is read from
     * @param buffer receives the decoded text
     * @param flags  the text is produced only when flags is 1
     */
    private void decodeSpecial(TreeHeader header, BitReader brdr,
                               byte[] buffer, int flags) throws CodedException, DecodeException {
        switch (header.getGeneratedKind()) {
            case 1: { // link to an entry of this dictionary
                int hwrdPos = 0;
                int hwrdMarker = 0;

                // The link's entry index is read even when flags is not 1, so the stream stays
                // aligned.
                int len = brdr.readBits(this.header.getLinkBits());
                if (flags == 1) {
                    TextTable.copyBytes(savedBytes, wordBytes);
                    TextTable.copyChars(savedChars, wordChars);

                    int arrayPos = arrayStream.getBitPosition();
                    int arrayMarker = arrayStream.getMarkPos();
                    if (this.header.getVersion() >= 615) {
                        hwrdPos = hwrdStream.getBitPosition();
                        hwrdMarker = hwrdStream.getMarkPos();
                    }
                    // Parks the engine at entry -1 with both streams at bit 0, the state in which
                    // entry 0 is next, so seekEntry's straight-on path for index 0 reads from the
                    // right place. Everything saved here is restored after the lookup so the outer
                    // article resumes mid-stream.
                    int savedIndex = currentIndex;
                    currentIndex = -1;
                    arrayStream.setMarkPos(0);
                    arrayStream.seekBits(0);
                    if (this.header.getVersion() >= 615) {
                        hwrdStream.setMarkPos(0);
                        hwrdStream.seekBits(0);
                    }
                    // Flags 2 decodes headwords only.
                    lookupWord(len, 2);

                    TextTable.copyBytes(buffer, wordBytes);
                    currentIndex = savedIndex;
                    TextTable.copyBytes(wordBytes, savedBytes);
                    TextTable.copyChars(wordChars, savedChars);
                    arrayStream.seekBits(arrayPos);
                    arrayStream.setMarkPos(arrayMarker);
                    if (this.header.getVersion() >= 615) {
                        hwrdStream.seekBits(hwrdPos);
                        hwrdStream.setMarkPos(hwrdMarker);
                    }
                }
                break;
            }
            case 2: // link to an entry of the linked dictionary
                int c = brdr.readBits(this.header.getLinkBits());

                if (flags == 1) {
                    // For an engine and its linked engine the lock is one object, so this nested
                    // call re-enters a monitor already held.
                    parent.lookupWord(c, 2);
                    TextTable.copyBytes(buffer, parent.wordBytes);
                }
                break;
            case 3: // repeat the current headword
                if (flags == 1) {
                    TextTable.copyBytes(buffer, wordBytes);
                }
                break;
            case 4: // Roman numeral counter
                int x = 0;
                if (flags == 1) {
                    // Example: romanCount 14 writes X (14 / 10), then IV since 14 / 5 is even and
                    // 14 % 5 is 4, giving XIV. romanCount 7 writes V and then two I, giving VII.
                    romanCount++;
                    alphaIndex = 0;
                    numberCount = 0;
                    for (int i = 0; i < romanCount / 10; i++) {
                        buffer[x++] = 88; // 'X'
                    }
                    if ((romanCount / 5) % 2 == 1 && romanCount % 5 < 4) {
                        buffer[x++] = 86; // 'V'
                    } else if (((romanCount / 5) % 2 == 1) && (romanCount % 5 == 4)) {
                        buffer[x++] = 73; // 'I'
                        buffer[x++] = 88; // 'X'
                    } else if (((romanCount / 5) % 2 == 0) && (romanCount % 5 == 4)) {
                        buffer[x++] = 73; // 'I'
                        buffer[x++] = 86; // 'V'
                    }

                    if (romanCount % 5 < 4) {
                        for (int i = 0; i < romanCount % 5; i++) {
                            buffer[x++] = 73; // 'I'
                        }
                    }
                    buffer[x] = 0;
                }
                break;
            case 5: // Arabic numeral counter
                x = 0;
                if (flags == 1) {
                    alphaIndex = 0;
                    // x is set to the index of the last digit, and digits are written right to
                    // left. For 123, x is 2 and the terminator goes at 3, then '3', '2' and '1'
                    // are written. This sizing covers up to four digits.
                    numberCount++;
                    if (numberCount >= 1000) {
                        x += 3;
                    } else if (numberCount >= 100) {
                        x++;
                        x++;
                    } else if (numberCount >= 10) {
                        x++;
                    }
                    buffer[x + 1] = 0;
                    for (int i = numberCount; i != 0; i /= 10) {
                        buffer[x--] = (byte) ((i % 10) + 48); // '0'
                    }
                }
                break;
            case 6: // Latin letter counter
                x = 0;
                if (flags == 1) {
                    // Counts from a to z; from the 27th call on, only the terminator is written.
                    if (alphaIndex <= 25) {
                        buffer[x++] = (byte) (alphaIndex + 97); // 'a'
                        alphaIndex++;
                    }
                    buffer[x] = 0;
                }
                break;
        }
    }

    public final String lookupWord(int index, int flags) throws CodedException, DecodeException {
        seekEntry(index, flags);
        return new String(wordChars, 0, TextTable.charLength(wordChars));
    }

    /**
     * For flags 1 the target is decoded with 1 and the entries before it with 3, which skips their
     * articles; other flags are used for every entry. pending records a preceding flags-1 request,
     * since any other request can leave ARRY behind and must go through restoreState, which
     * re-seeks ARRY for flags 1.
     */
    public final char[] seekEntry(int index, int flags) throws CodedException, DecodeException {
        int f1;
        int f2;

        synchronized (lock) {
            // Indexes at or past the headword count fail with code 257.
            if (index >= header.getHeadwordCount()) throw new DecodeException(257);

            if (flags == 1) {
                f2 = 3;
                f1 = 1;
            } else {
                f1 = f2 = flags;
            }
            if (flags != 1) {
                pending = false;
            }
            if (currentIndex + 1 == index && (flags != 1 || pending)) {
                decodeEntry(flags);
                return wordChars;
            }
            if (flags == 1) pending = true;

            // Decodes forward from the checkpoint until currentIndex reaches index.
            EngineState st = indexTable.findByValue(index);
            restoreState(st, flags);
            while (true) {
                if (currentIndex >= index) break;
                if (currentIndex + 1 == index) {
                    decodeEntry(f1);
                } else {
                    decodeEntry(f2);
                }
            }

            return wordChars;
        }
    }

    /**
     * An empty word returns entry 0. Otherwise decoding runs from the key's checkpoint to the
     * first headword not ordered before word, or to the last entry. Among the following headwords
     * that compareTo treats as equal to word, the one with the smallest edit distance wins, with
     * the first winning ties, and an exact match returns at once.
     */
    public final int findEntry(char[] word) throws CodedException, DecodeException {
        synchronized (lock) {
            if (TextTable.charLength(word) == 0) {
                lookupWord(0, 0);
                return currentIndex;
            }
            EngineState st = indexTable.findByKey(word);
            restoreState(st, 0);
            do {
                decodeEntry(0);
                if (charCodec.compareTo(word, wordChars) <= 0) break;
            } while (currentIndex + 1 < header.getHeadwordCount());

            int idx = currentIndex;
            int dist = Integer.MAX_VALUE;

            while (dist > 0 && charCodec.compareTo(word, wordChars) == 0 &&
                    currentIndex + 1 < header.getHeadwordCount()) {
                int localDist = editDistance(word, wordChars);
                if (localDist < dist) {
                    dist = localDist;
                    idx = currentIndex;
                    if (dist == 0) return idx;
                }
                decodeEntry(0);
            }
            return idx;
        }
    }

    /**
     * Levenshtein distance over two rolling rows: row2[j] takes the cheapest of insertion,
     * deletion and substitution, with cost 0 for equal chars. Example: "cat" and "cut" need one
     * substitution, giving 1. The method is static synchronized because the rows are static.
     */
    private static synchronized int editDistance(char[] word, char[] word2) {
        int wordlen = TextTable.charLength(word);
        int word2len = TextTable.charLength(word2);
        if (wordlen == 0) return word2len;
        if (word2len == 0) return wordlen;
        int[] row1 = rowPrev;
        int[] row2 = rowNext;
        for (int i = 0; i <= wordlen; i++) {
            row1[i] = i;
        }
        for (int i = 1; i <= word2len; i++) {
            char ch = word2[i - 1];
            row2[0] = i;
            for (int j = 1; j <= wordlen; j++) {
                int p;
                if (word[j - 1] == ch) {
                    p = 0;
                } else {
                    p = 1;
                }
                row2[j] = Math.min(Math.min(row2[j - 1] + 1, row1[j] + 1), row1[j - 1] + p);
            }
            int[] intx = row1;
            row1 = row2;
            row2 = intx;
        }
        int rv = row1[wordlen];
        return rv;
    }

    /**
     * Offsets of checkpoints with entryIndex >= 0 are stored transformed and are undone here with
     * stateB, so syncState must have set stateB before any seek.
     */
    private void restoreState(EngineState es, int flags) throws CodedException {
        int word = es.offset;
        if (es.entryIndex >= 0) {
            // descramble the stored bit position with stateB
            word = ((word & 0x12492492) ^ (stateB & 0x12492492)) >> 1
                    | ((word & 0x09249249) ^ (stateB & 0x09249249)) << 1
                    | (word & 0x24924924);
        }

        // wordBytes is rebuilt from the checkpoint key because the following headwords keep a
        // prefix of it.
        if (header.getSortFlag() != 0) {
            TextTable.encodeUtf8(wordBytes, es.key);
        } else {
            charCodec.encodeWithTable(wordBytes, es.key, 0);
        }
        TextTable.copyChars(wordChars, es.key);
        if (header.getVersion() >= 615) {
            hwrdStream.seekBits(es.hwrdOffset);
        }
        // ARRY is repositioned only when it will be read: before version 615 it holds headwords
        // too, and later it is read only for an article request.
        if (header.getVersion() < 615 || flags == 1) {
            arrayStream.seekBits(word);
        }
        currentIndex = es.entryIndex;
    }

    public final DictionaryEngine getParent() {
        return parent;
    }

    public final Dictionary getHeader() {
        return header;
    }

    public final int compareWords(char[] word1, char[] word2) {
        return charCodec.compareTo(word1, word2);
    }

    /**
     * Counts INFO pages by loading indexes 0, 1, and so on until the loader throws, so pages must
     * be numbered without gaps.
     */
    public final int countInfoPages() {
        int index = 0;
        do {
            try {
                source.loadResource(null, "INFO", index);
                index++;
            } catch (CodedException ex) {
                return index;
            }
        } while (true);
    }

    /**
     * The title is the bytes up to the first LF or CR.
     */
    public final String getInfoTitle(int index) throws CodedException {
        DataBlock buffer = new DataBlock();
        source.loadResource(buffer, "INFO", index);
        int i = 0;
        while (i < buffer.length && buffer.data[i] != 10 && buffer.data[i] != 13) i++;
        if (i < buffer.length) buffer.data[i] = 0; // the title ends here; decode counts chars, not bytes
        char[] temp = new char[i + 1];
        charCodec.decode(temp, 0, buffer.data, 0, i);
        return new String(temp, 0, TextTable.charLength(temp));
    }

    /**
     * Reports an INFO page to callbacks[0]: visit kind 3 first (a false return aborts), then one
     * kind-1 visit per chunk, then kind 2. The body follows the first LF. "/NN" sets the section
     * for the following text. Other slash forms except "//" keep the previous section. A chunk
     * stops at a slash, a zero byte or 251 bytes, so long text is split into several visits with
     * the same section.
     */
    public final void parseInfoPage(int index) throws CodedException {
        synchronized (lock) {
            DataBlock buffer = new DataBlock();
            source.loadResource(buffer, "INFO", index);
            int offset = 0;
            while (offset < buffer.length && buffer.data[offset] != 10) {
                // skip the page title
                offset++;
            }
            offset++;
            if (!callbacks[0].visit(header, null, null, 3, 0)) {
                return;
            }
            // Takes the buffer set chosen by blockIndex, as decodeEntry does.
            byte[] contSections = byteBlocks[blockIndex];
            char[] charContent = charBlocks[blockIndex];
            blockIndex++;
            int adrend = offset;
            int tables = 0;
            int prevTables = 0;
            while (adrend < buffer.length && buffer.data[adrend] != 0) {
                int nextlen = 0;
                // "/NN" selects the section of the following text; "//" is an escaped slash
                if (buffer.data[adrend] == 47) {
                    adrend++;
                    if (buffer.data[adrend] != 47) {
                        if (buffer.data[adrend] >= 48 && buffer.data[adrend] <= 57) {
                            int tens = (buffer.data[adrend] - 48) * 10;
                            adrend++;
                            if (buffer.data[adrend] >= 48 && buffer.data[adrend] <= 57) {
                                tables = tens + (buffer.data[adrend] - 48);
                                adrend++;
                            } else {
                                tables = prevTables;
                            }
                        } else {
                            tables = prevTables;
                        }
                    }
                }
                while (adrend < buffer.length && buffer.data[adrend] != 0 && (buffer.data[adrend] != 47 || buffer.data[adrend + 1] == 47) && nextlen < 251) {
                    if (buffer.data[adrend] == 47 && buffer.data[adrend + 1] == 47) adrend++;
                    contSections[nextlen] = buffer.data[adrend];
                    adrend++;
                    nextlen++;
                }
                contSections[nextlen] = (byte) 0;
                if (header.getSortFlag() != 0) {
                    TextTable.decodeUtf8(charContent, contSections);
                } else {
                    charCodec.decodeWithTable(charContent, contSections,
                            sections[tables].getTextKind());
                }
                if (!callbacks[0].visit(header, sections[tables], charContent, 1, 0)) {
                    blockIndex--;
                    return;
                }
                prevTables = tables;
            }
            callbacks[0].visit(header, null, null, 2, 0);
            blockIndex--;
        }
    }

    /**
     * Accepts the code only if LicenseKey validates it, the key is not extended, and its seed
     * equals the header's offset or flags. On success the key's params replace hashState, are
     * passed to callbacks[1], and the linked engine is resynced.
     */
    public final boolean verify(String name, String code) {
        LicenseKey key = new LicenseKey();
        boolean valid = key.validate(name, code);
        if (!valid || key.isExtended()) {
            return false;
        }
        if (header.getOffset() == key.getSeed() || header.getFlags() == key.getSeed()) {
            hashState = key.getParams();
            if (callbacks != null) {
                callbacks[1].enter(key.getSeed(), hashState);
            }
            syncState(parent);
            return true;
        }
        return false;
    }

    /**
     * If callbacks[0] rejects hashState, values built from the checksum and key go through
     * callbacks[1].enter and are tested again, and if they still fail the state fields stay
     * unchanged. With another engine, that engine's state is synced first. If either stateW has a
     * zero top byte, both engines take the values of the one with a zero top byte (this one's when
     * both are), and both then keep the larger stateX.
     */
    private void syncState(DictionaryEngine dic) {
        if (callbacks == null) return;
        int eht = header.getOffset();
        if (!callbacks[0].test(eht, hashState)) {
            hashState[0] = -1412563219;
            hashState[1] = ((header.getChecksum() ^ key) & 0xffff) << 0;
            callbacks[1].enter(header.getOffset(), hashState);
            hashState[0] = header.getOffset();
            hashState[1] ^= hashState[0];
            hashState[2] ^= hashState[1];
            if (!callbacks[0].test(header.getOffset(), hashState)) return;
        }
        stateW = hashState[0];
        stateB = hashState[1];
        stateX = hashState[2];

        if (dic != null) {
            dic.syncState(null);
            if ((stateW >>> 24 == 0) || dic.stateW >>> 24 == 0) {
                if (stateW >>> 24 != 0) {
                    stateW = dic.stateW;
                    stateB = dic.stateB;
                    stateX = dic.stateX;
                } else {
                    dic.stateW = stateW;
                    dic.stateB = stateB;
                    dic.stateX = stateX;
                }
            }
            if (stateX > dic.stateX) {
                dic.stateX = stateX;
            } else {
                stateX = dic.stateX;
            }
        }
        // A zero top byte in stateW routes callbacks[1] to callbacks[0] as well.
        if (stateW >>> 24 == 0) {
            callbacks[1] = callbacks[0];
        }
        int abs = Math.abs(random.nextInt());
        int ans = abs % 128;
        if ((stateX >> 3) <= 0 || ans > stateX) {
            callbacks[2] = callbacks[0];
        } else {
            callbacks[2] = callbacks[1];
        }
    }

    /**
     * Writes the state back through callbacks[1].enter, and for another engine does the same for
     * it alone; the null argument stops the recursion.
     */
    public final void saveState(DictionaryEngine dic) {
        if (callbacks != null) {
            hashState[0] = stateW;
            hashState[1] = stateB;
            hashState[2] = stateX;
            callbacks[1].enter(header.getOffset(), hashState);
        }
        if (dic != null) {
            dic.saveState((DictionaryEngine) null);
        }
    }
}
