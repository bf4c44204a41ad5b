/*
 * Turns a dictionary article into display blocks in two passes. As a SearchVisitor, visit is
 * called with chunk 0 (start with a headword block) or chunk 3 (restart without one), then chunk 1
 * once per article block. Blocks before the stored bookmark are skipped, and collection stops with
 * a memory flag once free memory halves. rebuildBlocks splits each collected block into word,
 * space, punctuation and empty-line pieces and swaps them into blocks. When memory ran out, it
 * moves the bookmark forward and ends the page with a "more" notice. markSpacing flags pieces that
 * must stay attached to the one before.
 */
package unnamed;

import com.torvibex.GDI.FontManager;
import com.evrivo.engine.ArticleDictionary;
import com.evrivo.engine.SearchVisitor;
import com.evrivo.engine.TreeHeader;

import java.util.Vector;

class TextSplitter implements SearchVisitor {

    /**
     * List of blocks of the article
     */
    public Vector blocks = new Vector();
    /**
     * Blocks produced by the current split.
     */
    private Vector nextBlocks = new Vector();
    /**
     * Set until the first translation block has been added.
     */
    protected boolean atStart = false;
    /**
     * Set when the visit was started with chunk 3.
     */
    private boolean resumed = false;
    /**
     * Counts chunk-1 blocks seen in this visit, skipped ones included, and is compared with the
     * bookmark.
     */
    private int blockCount;
    /**
     * Free memory when the visit started; half of it is the lowest level allowed while collecting.
     */
    private long freeMemoryAtStart;
    /**
     * Set when visit stopped for lack of memory; rebuildBlocks reads it to move the bookmark.
     */
    private boolean outOfMemory;

    /**
     * Marks that the next piece starts on a new line.
     */
    private boolean pendingLineBreak;

    public boolean visit(ArticleDictionary dictionary, TreeHeader header, char[] rawText, int chunk, int size) {
        try {
            if (0 == chunk) {
                this.outOfMemory = false;
                blocks.removeAllElements();
                nextBlocks.removeAllElements();
                this.freeMemoryAtStart = Runtime.getRuntime().freeMemory();
                this.blockCount = 0;
                resumed = false;
                AppStateStore.fallback = this;
                // the first block holds the headword
                Headword headword = new Headword();
                // Headword text is dictionary entry 2 in the current UI language.
                headword.text = dictionary.getEntry(Strings.getLanguage().getPackedCode(), 2);
                headword.kind = 3;
                headword.offset = 0xFFFFFF;
                headword.alignment = 2;

                blocks.addElement(headword);

                // The next collected block will be the first translation block.
                atStart = true;
                FrameScreen.setFrames(size);
            } else if (3 == chunk) {
                this.outOfMemory = false;

                blocks.removeAllElements();
                nextBlocks.removeAllElements();
                this.freeMemoryAtStart = Runtime.getRuntime().freeMemory();

                this.blockCount = 0;
                resumed = true;
                AppStateStore.fallback = this;

                FrameScreen.setFrames(size);
            }

            // Chunks other than 1, after the setup above, only return true.
            if (1 != chunk) {
                return true;
            }

            // With bookmark 14, the first 14 chunk-1 calls only count, and collection starts with
            // the fifteenth.
            if (this.blockCount < AppStateStore.getBookmark()) {
                this.blockCount++;
                return true;
            }

            Headword headword = new Headword(rawText, header);

            // Kinds 0 and 1 become 6 in a restarted visit. In a fresh visit, only kind 1 becomes
            // 6, and only when the dictionary flags are 0.
            if (resumed && ((headword.kind == 0) || (headword.kind == 1))) {
                    headword.kind = 6;
            } else {
                    if ((dictionary.getFlags() == 0)
                            && (headword.kind == 1)) {
                            headword.kind = 6;
                    }
            }

            if (atStart) {
                atStart = false;
                // readOnly makes splitBlock start the block's first piece on a new line.
                headword.readOnly = true;
            }

            blocks.addElement(headword);

            this.blockCount++;

            // If 800000 bytes were free at the start, falling under 400000 triggers gc, a
            // one-second wait and a second check.
            if (Runtime.getRuntime().freeMemory() < (this.freeMemoryAtStart >> 1)) {
                //gc
                Runtime.getRuntime().gc();
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }

                if (Runtime.getRuntime().freeMemory() < (this.freeMemoryAtStart >> 1)) {
                    throw new OutOfMemoryError();
                }
            }

            return true;
        } catch (OutOfMemoryError e) {
            // Any OutOfMemoryError, thrown here or by the VM, stops the visit with outOfMemory
            // set, and false is returned to the caller.
            this.outOfMemory = true;
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Splits the block into word, space, punctuation and line break pieces and adds them to the next list.
     */
    private void splitBlock(Headword headword, int minAvailableMemory) throws OutOfMemoryError {
        // A readOnly block starts on a new line, so its first piece inherits the pending break.
        if (headword.readOnly) pendingLineBreak = true;

        int position = 0;

        int count = 0;

        // Blocks marked keepWhole are passed on unsplit.
        if (headword.keepWhole) {
            nextBlocks.addElement(headword);
            return;
        }

        while (position < headword.text.length()) {

            Headword newBlock = null;
            int length = headword.text.length();
            // count can equal the full length only at position 0, so a text that is a single run
            // is reused as the block rather than copied.
            if ((count = countWordChars(headword.text, position)) == length) {
                headword.readOnly = pendingLineBreak;
                pendingLineBreak = false;

                if (position > 0) {
                    headword.text = headword.text.substring(position, position + count);
                }
                nextBlocks.addElement(headword);
                return;
            }
            if (count > 0) {
                // A word piece copies the source block's attributes and keeps its kind.
                newBlock = new Headword(headword);
                newBlock.text = headword.text.substring(position, position + count);
                position += count;
                //word chars
            } else if ((count = countSpaces(headword.text, position)) == length) {
                // A space run becomes kind 7 when the block is kind 3 and stays 2 when it is kind
                // 2; any other kind becomes 5.
                if (headword.kind != 2) {
                    headword.kind = (headword.kind == 3) ? (byte) 7 : (byte) 5;
                }
                headword.readOnly = pendingLineBreak;
                pendingLineBreak = false;
                if (position > 0) {
                    headword.text = headword.text.substring(position, position + count);
                }
                nextBlocks.addElement(headword);
                return;
            } else if (count > 0) {
                newBlock = new Headword(headword);
                newBlock.kind = (headword.kind == 2) ? (byte) 2 : ((headword.kind == 3) ? (byte) 7 : (byte) 5);
                newBlock.text = headword.text.substring(position, position + count);
                position += count;
                //spaces
            } else if ((count = countPunctuation(headword.text, position)) == length) {
                // A punctuation run stays kind 3 or 2 when the block has that kind; any other kind
                // becomes 6.
                if (headword.kind != 2) {
                    headword.kind = (headword.kind == 3) ? (byte) 3 : (byte) 6;
                }
                headword.readOnly = pendingLineBreak;
                pendingLineBreak = false;
                if (position > 0) {
                    headword.text = headword.text.substring(position, position + count);
                }
                nextBlocks.addElement(headword);
                return;
            } else if (count > 0) {
                newBlock = new Headword(headword);
                newBlock.kind = (headword.kind == 2) ? (byte) 2 : ((headword.kind == 3) ? (byte) 3 : (byte) 6);
                newBlock.text = headword.text.substring(position, position + count);
                position += count;
                //punctuation
            } else if ((count = countNewlines(headword.text, position)) > 0) {
                // Newlines give the next piece a line break. For n newlines, n-1 empty line blocks
                // are added, all the same object: "\n\n\n" adds two, and "\r\n" adds one.
                pendingLineBreak = true;
                position += count;

                if (count > 1) {
                    Headword firings = new Headword();
                    firings.readOnly = true;
                    firings.text = "";
                    firings.kind = 6;

                    for (int i = 0; i < count - 1; i++) {
                        nextBlocks.addElement(firings);
                    }
                }
                continue;
            }
            // Every character is in exactly one of the four classes, so each pass moves position
            // forward and newBlock is set whenever this line is reached.
            newBlock.readOnly = pendingLineBreak;
            pendingLineBreak = false;
            nextBlocks.addElement(newBlock);
            // gc routine
            if (Runtime.getRuntime().freeMemory() < minAvailableMemory) {
                Runtime.getRuntime().gc();
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }

                if (Runtime.getRuntime().freeMemory() < minAvailableMemory) {
                    throw new OutOfMemoryError();
                }
            }

        }
    }

    public final void rebuildBlocks() {
        nextBlocks.removeAllElements();
        // Starting with a pending break puts the first piece on its own line.
        pendingLineBreak = true;
        int blocksSize = this.blocks.size();
        int i = 0;
        boolean memoryFailed = false;
        try {
            int minAvailableMemory = AppConfig.minFreeMemory;
            for (i = 0; i < blocksSize; i++) {
                splitBlock((Headword) this.blocks.elementAt(i), minAvailableMemory);
            }
            // Reached only when every block was split, so the next visit starts from the
            // beginning.
            AppStateStore.setBookmark(0);
        } catch (OutOfMemoryError e) {
            // Fonts are dropped and gc runs to free room for the bookmark update and the notice.
            FontManager.invalidateAll();
            Runtime.getRuntime().gc();

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
            }

            // Bookmark 10 with failure at i = 5 gives 14, or 15 in a restarted visit, which has no
            // headword block. The next visit skips the blocks already split, and a "more" notice
            // ends this page.
            AppStateStore.setBookmark(AppStateStore.getBookmark() + i - (resumed ? 0 : 1));

            try {
                appendMoreBlock();
            } catch (OutOfMemoryError ex) {
            }

            // Marks that the bookmark was already moved, so the outOfMemory branch below does not
            // move it again.
            memoryFailed = true;
        }
        if (!memoryFailed) {
            if (outOfMemory) {
                // The bookmark was zeroed above and i equals the block count. A fresh visit that
                // stopped after the headword and 20 blocks gets bookmark 20.
                AppStateStore.setBookmark(AppStateStore.getBookmark() + i - (resumed ? 0 : 1));
                try {
                    appendMoreBlock();
                } catch (OutOfMemoryError ex) {
                }
            }
        }
        // The split pieces become blocks, and the old list is kept, emptied, as the next split
        // target.
        Vector temporary = blocks;
        blocks = nextBlocks;
        nextBlocks = temporary;
        nextBlocks.removeAllElements();
    }

    private void appendMoreBlock() {
        Headword headword = new Headword();
        String[] params = {Strings.get("shdd.more")};
        // The notice text comes from the "shdd.hasMoreBlocks" template with the "shdd.more" string
        // inserted.
        headword.text = Strings.format(Strings.get("shdd.hasMoreBlocks"), params);
        headword.kind = 6;
        // readOnly puts the notice on its own line.
        headword.readOnly = true;
        headword.keepWhole = false;

        splitBlock(headword, 0);
    }

    /**
     * Mark blocks according to the spacing rules.
     */
    final void markSpacing() {
        // linkChar holds the previous block's kind; it starts at 6.
        byte linkChar = 6;

        for (int i = 0; i < blocks.size(); i++) {
            Headword block = (Headword) blocks.elementAt(i);
            // Closing punctuation never starts a line, so it stays attached to the piece before
            // it.
            if (startsWithClosingPunct(block)) {
                block.noBreakBefore = true;
            }

            // The piece after opening punctuation stays attached to it; the last block has no next
            // piece to mark.
            if (startsWithOpeningPunct(block) && (i < blocks.size() - 1)) {
                Headword next = (Headword) blocks.elementAt(i + 1);
                next.noBreakBefore = true;
            }
            // A kind-0 or kind-1 block gets noBreakBefore when it has the same kind as the block before
            // it.
            if (i > 0 && ((block.kind == 0) || (block.kind == 1))) {
                if (block.kind == linkChar) {
                    block.noBreakBefore = true;
                }
            }

            linkChar = block.kind;
        }
    }

    static boolean startsWithClosingPunct(Headword headword) {
        // Empty blocks, such as the empty lines made by splitBlock, never count as punctuation.
        if (headword.text.length() == 0) {
            return false;
        }
        if (-1 != new String("?!,.]}):;\u00bb-%\u201d").indexOf(headword.text.charAt(0))) {
            return true;
        }
        return false;
    }

    static boolean startsWithOpeningPunct(Headword headword) {
        if (headword.text.length() == 0) {
            return false;
        }
        if (-1 != new String("([{\u00ab\u201c\u00a1\u00bf").indexOf(headword.text.charAt(0))) {
            return true;
        }
        return false;
    }

    boolean isWordChar(char character) {

        // Tab, line feed, carriage return and space are never word characters.
        switch (character) {
            case 9:
            case 10:
            case 13:
            case 32:
                return false;
        }

        // An apostrophe counts as a word character, so it stays inside a word instead of splitting
        // it.
        if (character == '\'') {
            return true;
        }

        // ASCII symbols and digits from '!' to '@', and '[' to '`', are not word characters;
        // letters and everything outside the ranges below are.
        if ((character >= '!')
                && (character <= '@')) {
            return false;
        }

        if ((character >= '[')
                && (character <= '`')) {
            return false;
        }

        // The middle dot is a word character even though it lies inside the range rejected below.
        if (character == '\u00b7') {
            return true;
        }

        if ((character >= '{')
                && (character <= '\u00bf')) {
            return false;
        }

        if ((character == '\u2014')
                || (character == '\u2022')) {
            return false;
        }

        return true;
    }

    static boolean isSpace(char character) {

        switch (character) {
            case '\t':
            case ' ':
                return true;
        }

        return false;
    }

    static boolean isNewline(char character) {

        switch (character) {
            case '\r':
            case '\n':
                return true;
        }

        return false;
    }

    boolean isPunctuation(char character) {
        // Exactly the non-word characters other than whitespace: the same ranges and exceptions as
        // isWordChar with the answer reversed. Together with isSpace and isNewline, this gives
        // each character exactly one class.
        if (character == '\'') {
            return false;
        }

        if ((character >= '!')
                && (character <= '@')) {
            return true;
        }

        if ((character >= '[')
                && (character <= '`')) {
            return true;
        }

        if (character == '\u00b7') {
            return false;
        }

        if ((character >= '{')
                && (character <= '\u00bf')) {
            return true;
        }

        if ((character == '\u2014')
                || (character == '\u2022')) {
            return true;
        }

        return false;
    }

    final int countWordChars(String value, int position) {
        int count = 0;
        int length = value.length();

        while (((position + count) < length) && isWordChar(value.charAt(position + count))) {
            count++;
        }

        return count;
    }

    final int countSpaces(String value, int position) {
        int count = 0;
        int length = value.length();

        while (((position + count) < length) && isSpace(value.charAt(position + count))) {
            count++;
        }

        return count;
    }

    final int countNewlines(String value, int position) {
        int count = 0;
        int length = value.length();

        while (((position + count) < length) && isNewline(value.charAt(position + count))) {
            count++;
        }

        return count;
    }

    final int countPunctuation(String value, int position) {
        int count = 0;
        int length = value.length();

        do {
            // Stops at the end of the string or at the first character that is not punctuation,
            // like the other count loops.
            if (((position + count) >= length)
                    || !isPunctuation(value.charAt(position + count))) {
                break;
            }

            count++;
        } while (true);

        return count;
    }

    void reset() {
    }

    public final void enter(int position, int[] value) {
        // Each record is written and the whole state saved at once.
        AppStateStore.writeRecord(position, value);
        AppStateStore.saveState();
    }

    public final boolean test(int position, int[] value) {
        // The result is whatever AppStateStore reports for reading the record at position.
        return AppStateStore.readRecord(position, value);
    }
}
