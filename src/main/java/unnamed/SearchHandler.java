/*
 * Fills the block list of a TextSplitter with Headword entries and classifies characters for word
 * splitting. visit, when called with start 0, clears the list, registers this handler as
 * AppStateStore.fallback and seeds two blocks. addEntry then appends one block per entry, and
 * appendMoreBlock clears the list so the next entry starts a new run. isWordChar and isPunctuation
 * give opposite answers for every character except space, tab, CR and LF, which neither counts.
 */
package unnamed;

import com.evrivo.engine.ArticleDictionary;
import com.evrivo.engine.TreeHeader;

final class SearchHandler extends TextSplitter {
    public final boolean visit(ArticleDictionary dictionary, TreeHeader root, char[] buffer, int start, int length) {
        // Only the first call (start 0) resets the list; later calls change nothing, and every
        // call returns true.
        if (0 == start) {
            AppStateStore.setBookmark(0);
            AppStateStore.fallback = this;
            this.blocks.removeAllElements();
            Headword entry = new Headword();
            // The header block holds the dictionary entry fetched for the UI language's packed
            // code. The second block is a read-only demo notice.
            entry.text = dictionary.getEntry(Strings.getLanguage().getPackedCode(), 2);
            entry.kind = 3;
            entry.offset = 16777215;
            entry.alignment = 2;
            this.blocks.addElement(entry);
            entry = new Headword();
            entry.text = Strings.get("IDS_STR_DEMO_DICT");
            entry.kind = 6;
            entry.offset = 0;
            entry.alignment = 0;
            entry.readOnly = true;
            this.blocks.addElement(entry);
            // The length passed here becomes the frame count that the splash screen checks.
            FrameScreen.setFrames(length);
        }
        return true;
    }

    public final void appendMoreBlock() {
        this.blocks.removeAllElements();
        // atStart makes the next addEntry block read-only.
        this.atStart = true;
    }

    /**
     * Link entries get kind 0 and others kind 6. An entry is kept whole unless split is set.
     */
    public final void addEntry(String s, byte alignment, boolean bold, boolean italic, int offset, boolean readOnly, boolean link, boolean centered, boolean underlined, String url, boolean split) {
        Headword entry;
        (entry = new Headword()).kind = (byte) (link ? 0 : 6);
        entry.text = s;
        entry.bold = bold;
        entry.italic = italic;
        entry.offset = offset;
        entry.alignment = alignment;
        // Besides readOnly, the first entry after appendMoreBlock is forced read-only; atStart is
        // then cleared for the entries that follow.
        entry.readOnly = (readOnly || this.atStart);
        entry.centered = centered;
        entry.underlined = underlined;
        entry.url = url;
        entry.keepWhole = !split;
        this.atStart = false;
        this.blocks.addElement(entry);
    }

    final boolean isWordChar(char c) {
        switch (c) {
            case ' ':
            case '\t':
                return false;
            case '\r':
            case '\n':
                return false;
            default:
                // The apostrophe and the middle dot are tested before the ranges that contain
                // them, so "don't" stays one word while "-" and "," split words.
                if (c == '\'') {
                    return true;
                }
                if (c >= '!' && c <= '/') {
                    return false;
                }
                if (c >= ':' && c <= '@') {
                    return false;
                }
                if (c >= '[' && c <= '`') {
                    return false;
                }
                if (c == '·') {
                    return true;
                }
                // This range covers the ASCII braces, tilde and DEL as well as the Latin-1 symbols
                // up to the inverted question mark. Letters such as é lie above it and count as
                // word characters.
                if (c >= '{' && c <= '¿') {
                    return false;
                }
                if (c == '—') {
                    return false;
                }
                return true;
        }
    }

    final boolean isPunctuation(char c) {
        // Mirrors isWordChar: the same exceptions come first and the same ranges answer true, so
        // digits and letters give false.
        if (c == '\'') {
            return false;
        }
        if (c >= '!' && c <= '/') {
            return true;
        }
        if (c >= ':' && c <= '@') {
            return true;
        }
        if (c >= '[' && c <= '`') {
            return true;
        }
        if (c == '·') {
            return false;
        }
        if (c >= '{' && c <= '¿') {
            return true;
        }
        if (c == '—') {
            return true;
        }
        return false;
    }

    /**
     * Needs at least one block. Each block whose centered flag differs from its predecessor becomes
     * read-only; the first block is never changed.
     */
    final void reset() {
        Headword previous = (Headword) this.blocks.elementAt(0);
        for (int i = 1; i < this.blocks.size(); ++i) {
            Headword headword;
            if ((headword = (Headword) this.blocks.elementAt(i)).centered != previous.centered) {
                headword.readOnly = true;
            }
            previous = headword;
        }
    }
}
