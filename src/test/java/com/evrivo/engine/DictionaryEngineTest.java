/*
 * Tests DictionaryEngine on the bundled 01B2 dictionary and its partner, mostly through public
 * calls; one test plants index records through private fields by reflection. Before each test the
 * shared store is emptied, and a fresh engine is opened with three visitors: the same Texts
 * instance in slots 0 and 2, and a Demo in slot 1. Texts collects the texts and section headers
 * passed to visit. Both visitor types save and load records in the store through enter and test,
 * so values one engine saved are seen again after reopen. The expected headwords are the EN and DE
 * arrays, in index order.
 */
package com.evrivo.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import unnamed.ResourceLoader;

/** The engine on the bundled pair 01B2 (English-German) and 02B2 (German-English), as the application opens it. */
public class DictionaryEngineTest {
    /**
     * Headwords of the main dictionary in index order; entry i is what lookupWord(i, 0) returns.
     */
    static final String[] EN = {"apple", "book", "bridge", "child", "dog", "girl", "good", "house", "ice cream",
        "old", "run", "school", "small", "tree", "water"};
    static final String[] DE = {"alt", "Apfel", "Baum", "Br\u00fccke", "Buch", "Eis", "gut", "Haus", "Hund", "Kind",
        "klein", "laufen", "M\u00e4dchen", "sch\u00f6n", "Schule", "\u00fcber", "Wasser"};

    /** The record store behind AppStateStore.readRecord/writeRecord. */
    static final Map<Integer, int[]> store = new HashMap<>();

    /** Slot 0, like TextSplitter: test/enter use the store; visit keeps the texts and their sections. */
    static class Texts implements SearchVisitor {
        /**
         * Parallel lists: headers.get(i) is the section the text at texts.get(i) came from.
         */
        final List<String> texts = new ArrayList<>();
        final List<TreeHeader> headers = new ArrayList<>();
        /**
         * Counts visit calls with chunk 0 or 3; each such call also clears both lists, so they
         * hold only the latest article or page.
         */
        int starts;

        public void enter(int id, int[] values) {
            // Stores a copy, so later writes to the caller's array leave the saved record as it
            // was.
            store.put(id, values.clone());
        }

        public boolean test(int id, int[] values) {
            int[] saved = store.get(id);
            // A missing record, or one of another length, reports false and leaves values
            // untouched.
            if (saved == null || saved.length != values.length) return false;
            System.arraycopy(saved, 0, values, 0, values.length);
            return true;
        }

        public boolean visit(ArticleDictionary dict, TreeHeader section, char[] text, int chunk, int size) {
            if (chunk == 0 || chunk == 3) {
                starts++;
                texts.clear();
                headers.clear();
            } else if (chunk == 1) {
                // The text is zero-terminated; charLength counts the chars before the terminator,
                // as the decodeUtf8 test checks.
                texts.add(new String(text, 0, TextTable.charLength(text)));
                headers.add(section);
            }
            return true;
        }
    }

    /** Slot 1, like SearchHandler: an article start shows the demo notice, the sections are dropped. */
    static class Demo extends Texts {
        /**
         * Counts only chunk 0 and keeps no texts; enter and test are inherited, so slot 1 reads
         * and writes the same store.
         */
        public boolean visit(ArticleDictionary dict, TreeHeader section, char[] text, int chunk, int size) {
            if (chunk == 0) starts++;
            return true;
        }
    }

    Texts text;
    Demo demo;
    DictionaryEngine main;
    DictionaryEngine partner;

    @Before
    public void open() throws Exception {
        // Clearing here, and not in reopen, lets a test change a saved record and then reopen an
        // engine that reads it.
        store.clear();
        reopen();
    }

    void reopen() throws Exception {
        text = new Texts();
        demo = new Demo();
        main = new DictionaryEngine();
        main.open("01B2", "01B2", new SearchVisitor[] {text, demo, text}, new ResourceLoader());
        partner = main.getParent();
    }

    static String[] headwords(DictionaryEngine dict, boolean backwards) throws Exception {
        String[] words = new String[dict.getHeader().getHeadwordCount()];
        for (int i = 0; i < words.length; i++) {
            // Backwards, the last index is looked up first, but each word still goes to its own
            // index, so both passes must give the same array.
            int index = backwards ? words.length - 1 - i : i;
            words[index] = dict.lookupWord(index, 0);
        }
        return words;
    }

    @Test
    public void listsHeadwordsByIndexInBothDictionaries() throws Exception {
        assertArrayEquals(EN, headwords(main, false));
        assertArrayEquals(DE, headwords(partner, false));
        // read backwards, every headword is found through the index
        assertArrayEquals(EN, headwords(main, true));
        assertArrayEquals(DE, headwords(partner, true));
    }

    @Test
    public void findsTheNearestHeadword() throws Exception {
        // Keys are zero-terminated char arrays; a prefix, a different case and a key past the end
        // ("zzz" gives index 14, the last) each resolve to a headword.
        assertEquals("bridge", main.lookupWord(main.findEntry("bri\0".toCharArray()), 0));
        assertEquals("school", main.lookupWord(main.findEntry("School\0".toCharArray()), 0));
        assertEquals(EN.length - 1, main.findEntry("zzz\0".toCharArray()));
        assertEquals("M\u00e4dchen", partner.lookupWord(partner.findEntry("m\u00e4d\0".toCharArray()), 0));
    }

    @Test
    public void readsAnArticleSectionBySection() throws Exception {
        // Mode 1 sends the whole article for index 9 through the visitors; the texts come in
        // section order, with prefixes such as " " and "\n" already added.
        assertEquals("old", main.lookupWord(9, 1));
        assertEquals(Arrays.asList("old", " adjective", "\nalt", "\nan old house - ein altes Haus", "\nsee: house"),
            text.texts);
        // Expected text kind and colour of the section behind each of the five texts above, in
        // order.
        int[] kinds = {0, 2, 1, 2, 0};
        int[] colours = {0x000080, 0x808080, 0x0000C0, 0x006000, 0x800000};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], text.headers.get(i).getTextKind());
            assertEquals(colours[i], text.headers.get(i).getTextColor());
        }
        assertEquals(0, demo.starts);
    }

    @Test
    public void resolvesLinksIntoThePartner() throws Exception {
        main.lookupWord(0, 1);
        assertEquals("\n\u00bb Apfel", text.texts.get(text.texts.size() - 1));
        partner.lookupWord(12, 1);
        assertEquals("\n\u00bb girl", text.texts.get(text.texts.size() - 1));
        // the link back moved the main dictionary to "girl"; its next article reads right
        main.lookupWord(6, 1);
        assertEquals(Arrays.asList("good", " adjective", "\ngut", "\ngood morning - guten Morgen", "\n\u00bb gut"),
            text.texts);
    }

    @Test
    public void indexFindsTheLastEntryAtOrBelowTheKey() throws Exception {
        // three 16-byte records (version 600): stored keys 5, 9, 13 with the texts "b", "d", "f"
        DataBlock records = new DataBlock();
        // A 4-byte count (3, in byte 3) and then three 16-byte records: entry value in bytes 0..3
        // (5, 9, 13) and text from byte 8 ("b", "d", "f").
        records.data = new byte[4 + 3 * 16];
        records.length = records.data.length;
        records.data[3] = 3;
        for (int i = 0; i < 3; i++) {
            records.data[4 + 16 * i + 3] = (byte) (5 + 4 * i);
            records.data[12 + 16 * i] = (byte) ('b' + 2 * i);
        }
        // Replaces the opened engine's index contents and count so that findByKey searches only
        // the three records built above.
        PageIndex index = (PageIndex) field(DictionaryEngine.class, "indexTable").get(main);
        field(PageIndex.class, "index").set(index, records);
        field(PageIndex.class, "count").setInt(index, 3);
        // "c" lies between "b" and "d", so the record holding 5 applies and gives 4; "e" takes the
        // 9 record and gives 8; "a" sorts before every key and gives -1.
        assertEquals(4, index.findByKey("c\0".toCharArray()).entryIndex);
        assertEquals(8, index.findByKey("e\0".toCharArray()).entryIndex);
        assertEquals(-1, index.findByKey("a\0".toCharArray()).entryIndex);
    }

    @Test
    public void decodesUtf8IntoAFullBufferWithItsTerminator() {
        // Four bytes go into three chars; the terminator is kept inside the buffer, so only "ab"
        // fits before it.
        char[] chars = new char[3];
        TextTable.decodeUtf8(chars, "abc\0".getBytes());
        assertEquals("ab", new String(chars, 0, TextTable.charLength(chars)));
    }

    static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared by that class itself; setAccessible lets the
        // test reach private fields.
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void readsInfoPages() throws Exception {
        assertEquals(2, main.countInfoPages());
        assertEquals(1, partner.countInfoPages());
        assertEquals("Abbreviations", main.getInfoTitle(1));
        assertEquals("\u00dcber dieses W\u00f6rterbuch", partner.getInfoTitle(0));
        // Page 1 is "Abbreviations"; its body alternates a label and its description, each with
        // its own section header.
        main.parseInfoPage(1);
        assertEquals(Arrays.asList("noun", " - a word that names a thing\n", "verb", " - a word for an action\n",
            "adjective", " - a word that describes a noun/a thing"), text.texts);
        assertEquals(2, text.headers.get(0).getTextKind());
        assertEquals(0x006000, text.headers.get(1).getTextColor());
    }

    @Test
    public void readsHeaderStringsInTheUiLanguage() {
        Dictionary header = main.getHeader();
        // The first argument packs a four-letter UI language code, the second picks the string;
        // "russ" has no record, so the title comes from the header.
        assertEquals("Beispielw\u00f6rterbuch Englisch-Deutsch", header.getEntry(code("germ"), 9));
        assertEquals("English - German", header.getEntry(code("engl"), 2));
        // no LANG record for Russian: the title from HEAD
        assertEquals("English-German Sample Dictionary", header.getEntry(code("russ"), 9));
    }

    static int code(String language) {
        // Packs four chars big-endian, e.g. "engl" gives 0x656E676C.
        return language.charAt(0) << 24 | language.charAt(1) << 16 | language.charAt(2) << 8 | language.charAt(3);
    }

    @Test
    public void verifyRefusesBadSerials() {
        // The two serials differ only in the length of their second group, and both are refused.
        assertFalse(main.verify("J101B2-0000-00000-00000", "J1"));
        assertFalse(main.verify("J101B2-00000-00000-00000", "J1"));
    }

    @Test
    public void unregisteredShowsTheFirstEightArticles() throws Exception {
        for (int i = 0; i < 8; i++) {
            // Each of the first eight articles starts once in slot 0 with its headword as the
            // first text, and the demo visitor never runs.
            main.lookupWord(i, 1);
            assertEquals(i + 1, text.starts);
            assertEquals(EN[i], text.texts.get(0));
        }
        assertEquals(0, demo.starts);
    }

    @Test
    public void unregisteredShowsTheDemoNoticePastASavedCountOf127() throws Exception {
        // The record saved under the header's offset is the array held in the store, so writing
        // 128 into element 2 changes it directly; reopen makes a new engine read it.
        int[] saved = store.get(main.getHeader().getOffset());
        saved[2] = 128;
        reopen();
        main.lookupWord(0, 1);
        assertEquals(1, demo.starts);
        assertEquals(0, text.starts);
    }
}
