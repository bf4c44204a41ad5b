package gen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the bundled dictionary pair, English-German (01B2) and German-English (02B2), each the
 * other's partner, in the format com.evrivo.engine reads: version 600 (no HWRD, 16-byte index
 * records), UTF-8 mode, no front coding.
 * Usage: java gen.DictionaryGenerator [outDir], outDir defaults to src/main/resources.
 * <p>Sections (TREE n): 0 headwords, 1 shared-prefix length (literal: front coding off),
 * 2 content section lists, 3 headword repeated, 4 grammar label, 5 translation, 6 example,
 * 7 link within the dictionary, 8 link into the partner. Each text of a coded section is one
 * leaf of its tree.
 */
public final class DictionaryGenerator {
    static final int VERSION = 600;
    /** Unregistered descrambling value of both dictionaries: HEAD 0x24, with 0 at 0x14. */
    static final int CHECKSUM = 0x4E3A;
    static final int CHAR_BITS = 8;
    static final int INDEX_BITS = 16;
    static final String ORDER = " '-0123456789a\u00e4bcdefghijklmno\u00f6pqrs\u00dftu\u00fcvwxyz";

    /** headword | grammar | translation | example | link within | link into the partner */
    static final String[] EN_DE = {
        "apple|noun|Apfel|an apple a day - ein Apfel am Tag|tree|Apfel",
        "book|noun|Buch|to read a book - ein Buch lesen||",
        "bridge|noun|Br\u00fccke|over the bridge - \u00fcber die Br\u00fccke||Br\u00fccke",
        "child|noun|Kind|a happy child - ein gl\u00fcckliches Kind|girl|Kind",
        "dog|noun|Hund|the dog barks - der Hund bellt||Hund",
        "girl|noun|M\u00e4dchen|a little girl - ein kleines M\u00e4dchen|child|M\u00e4dchen",
        "good|adjective|gut|good morning - guten Morgen||gut",
        "house|noun|Haus|at my house - bei mir zu Hause||Haus",
        "ice cream|noun|Eis|two scoops of ice cream - zwei Kugeln Eis|water|Eis",
        "old|adjective|alt|an old house - ein altes Haus|house|",
        "run|verb|laufen|to run fast - schnell laufen||laufen",
        "school|noun|Schule|to go to school - zur Schule gehen|book|Schule",
        "small|adjective|klein|a small dog - ein kleiner Hund|dog|klein",
        "tree|noun|Baum|an apple tree - ein Apfelbaum|apple|Baum",
        "water|noun|Wasser|a glass of water - ein Glas Wasser||Wasser",
    };
    static final String[] DE_EN = {
        "Apfel|Substantiv, m|apple|ein roter Apfel - a red apple|Baum|apple",
        "alt|Adjektiv|old|ein altes Haus - an old house|Haus|old",
        "Baum|Substantiv, m|tree|auf dem Baum - in the tree|Apfel|tree",
        "Br\u00fccke|Substantiv, f|bridge|\u00fcber die Br\u00fccke - over the bridge|\u00fcber|bridge",
        "Buch|Substantiv, n|book|ein gutes Buch - a good book|Schule|book",
        "Eis|Substantiv, n|ice cream|ein Eis essen - to eat an ice cream|Wasser|ice cream",
        "gut|Adjektiv|good|sehr gut - very good||good",
        "Haus|Substantiv, n|house|nach Hause gehen - to go home|alt|house",
        "Hund|Substantiv, m|dog|ein treuer Hund - a loyal dog|klein|dog",
        "Kind|Substantiv, n|child|ein kleines Kind - a small child|M\u00e4dchen|child",
        "klein|Adjektiv|small|ein kleines Haus - a small house||small",
        "laufen|Verb|run|jeden Tag laufen - to run every day||run",
        "M\u00e4dchen|Substantiv, n|girl|ein nettes M\u00e4dchen - a nice girl|Kind|girl",
        "sch\u00f6n|Adjektiv|beautiful|ein sch\u00f6ner Tag - a beautiful day||",
        "Schule|Substantiv, f|school|in der Schule - at school|Buch|school",
        "\u00fcber|Pr\u00e4position|over|\u00fcber die Stra\u00dfe - across the street||",
        "Wasser|Substantiv, n|water|kaltes Wasser - cold water|Eis|water",
    };
    /** LANG string codes 0 name, 2 author (article title bar), 3 contact, 4 language, 5 short name,
     *  6 file id, 7 source, 8 target, 9 title, 10 copyright; for the UI languages engl and germ. */
    static final String[][] EN_DE_LANG = {
        {"engl", "English-German Dictionary", "", "English - German", "generated sample data", "English",
            "EN-DE", "01B2", "English", "German", "English-German Sample Dictionary",
            "Generated sample data, free to use"},
        {"germ", "W\u00f6rterbuch Englisch-Deutsch", "", "Englisch - Deutsch", "erzeugte Beispieldaten", "Englisch",
            "EN-DE", "01B2", "Englisch", "Deutsch", "Beispielw\u00f6rterbuch Englisch-Deutsch",
            "Erzeugte Beispieldaten, frei verwendbar"},
    };
    static final String[][] DE_EN_LANG = {
        {"engl", "German-English Dictionary", "", "German - English", "generated sample data", "German",
            "DE-EN", "02B2", "German", "English", "German-English Sample Dictionary",
            "Generated sample data, free to use"},
        {"germ", "W\u00f6rterbuch Deutsch-Englisch", "", "Deutsch - Englisch", "erzeugte Beispieldaten", "Deutsch",
            "DE-EN", "02B2", "Deutsch", "Englisch", "Beispielw\u00f6rterbuch Deutsch-Englisch",
            "Erzeugte Beispieldaten, frei verwendbar"},
    };
    /** INFO pages: title line, then the body; /NN takes section NN's style, // is a slash. */
    static final String[] EN_DE_INFO = {
        "About this dictionary\n/05English-German sample dictionary\n"
            + "/06A small generated dictionary for tests and demonstrations.",
        "Abbreviations\n/04noun/06 - a word that names a thing\n/04verb/06 - a word for an action\n"
            + "/04adjective/06 - a word that describes a noun//a thing",
    };
    static final String[] DE_EN_INFO = {
        "\u00dcber dieses W\u00f6rterbuch\n/05Deutsch-Englisch Beispielw\u00f6rterbuch\n"
            + "/06Ein kleines erzeugtes W\u00f6rterbuch f\u00fcr Tests und Vorf\u00fchrungen.",
    };

    public static void main(String[] args) throws IOException {
        File out = new File(args.length > 0 ? args[0] : "src/main/resources");
        List<String[]> en = sorted(EN_DE), de = sorted(DE_EN);
        write(new File(out, "01B2"), "01B2", "02B2", "engl", "germ", en, de, EN_DE_LANG, EN_DE_INFO, "see: ");
        write(new File(out, "02B2"), "02B2", "01B2", "germ", "engl", de, en, DE_EN_LANG, DE_EN_INFO, "siehe: ");
    }

    static List<String[]> sorted(String[] rows) {
        List<String[]> list = new ArrayList<>();
        for (String r : rows) list.add(r.split("\\|", -1));
        list.sort((a, b) -> compare(a[0], b[0]));
        for (int i = 1; i < list.size(); i++) {
            if (compare(list.get(i - 1)[0], list.get(i)[0]) == 0) throw new IllegalStateException("tie " + list.get(i)[0]);
        }
        return list;
    }

    /** The engine's COMP comparison: weights of mapped chars, a prefix sorts first. */
    static int compare(String a, String b) {
        int[] x = weights(a), y = weights(b);
        for (int i = 0; i < Math.min(x.length, y.length); i++) if (x[i] != y[i]) return x[i] - y[i];
        return x.length - y.length;
    }

    static int[] weights(String s) {
        return s.toLowerCase().chars().map(c -> ORDER.indexOf(c) + 1).filter(w -> w > 0).toArray();
    }

    static int indexOf(List<String[]> words, String word) {
        for (int i = 0; i < words.size(); i++) if (words.get(i)[0].equals(word)) return i;
        throw new IllegalStateException("no headword " + word);
    }

    static byte[] utf8z(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(b, b.length + 1);
    }

    static void write(File dir, String id, String partnerId, String src, String dst, List<String[]> words,
                      List<String[]> partner, String[][] lang, String[] info, String seePrefix)
            throws IOException {
        dir.mkdirs();
        // the coded sections: one leaf per distinct text
        Tree heads = new Tree(2), lists = new Tree(1), grammar = new Tree(1), trans = new Tree(3), examples = new Tree(4);
        for (String[] w : words) {
            heads.add(headLeaf(w[0]));
            lists.add(sectionList(w));
            grammar.add(utf8z(w[1]));
            trans.add(utf8z(w[2]));
            examples.add(utf8z(w[3]));
        }
        for (Tree t : new Tree[] {heads, lists, grammar, trans, examples}) t.build();

        // ARRY: per entry the headword code, the length of the rest, the section list and each section
        Bits arry = new Bits();
        int[] starts = new int[words.size()];
        for (int i = 0; i < words.size(); i++) {
            String[] w = words.get(i);
            starts[i] = arry.size();
            heads.write(arry, headLeaf(w[0]));
            Bits rest = new Bits();
            lists.write(rest, sectionList(w));
            grammar.write(rest, utf8z(w[1]));
            trans.write(rest, utf8z(w[2]));
            examples.write(rest, utf8z(w[3]));
            if (!w[4].isEmpty()) rest.put(indexOf(words, w[4]), CHAR_BITS);
            if (!w[5].isEmpty()) rest.put(indexOf(partner, w[5]), CHAR_BITS);
            arry.put(rest.size(), INDEX_BITS);
            arry.append(rest);
        }
        byte[] stream = arry.toBytes();
        byte[] padded = Arrays.copyOf(stream, stream.length + 1); // seeks load the target byte at once
        for (int f = 0; f * 32768 < padded.length; f++) {
            save(dir, "ARRY", f, Arrays.copyOfRange(padded, f * 32768, Math.min(padded.length, (f + 1) * 32768)));
        }

        // TREE n: [generated kind,] colour, text kind (0 source, 1 target, 2 other), bold, italic,
        // size (0 normal, 1 large, 2 small), underline, prefix
        save(dir, "TREE", 0, heads.resource(0x000000, 0, 0, 0, 0, 0, ""));
        save(dir, "TREE", 1, literal(new byte[] {1}));
        save(dir, "TREE", 2, lists.resource(0x000000, 0, 0, 0, 0, 0, ""));
        save(dir, "TREE", 3, generated(3, 0x000080, 0, 1, 0, 1, 0, ""));
        save(dir, "TREE", 4, grammar.resource(0x808080, 2, 0, 1, 2, 0, " "));
        save(dir, "TREE", 5, trans.resource(0x0000C0, 1, 1, 0, 0, 0, "\n"));
        save(dir, "TREE", 6, examples.resource(0x006000, 2, 0, 1, 0, 0, "\n"));
        save(dir, "TREE", 7, generated(1, 0x800000, 0, 0, 0, 0, 1, "\n" + seePrefix));
        save(dir, "TREE", 8, generated(2, 0x0000C0, 1, 0, 0, 0, 1, "\n\u00bb "));

        // QIDX: K=0 at offset 0, then every 4th entry whose 7-char key sorts after the entry before it
        ByteArrayOutputStream qidx = new ByteArrayOutputStream();
        List<Integer> keys = new ArrayList<>();
        keys.add(0);
        for (int k = 4; k < words.size(); k += 4) {
            if (compare(words.get(k - 1)[0], key(words.get(k)[0])) < 0) keys.add(k);
        }
        int32(qidx, keys.size());
        for (int k : keys) {
            int real = k == 0 ? 0 : starts[k];
            int s = CHECKSUM & 0xFFFF;
            int stored = k == 0 ? 0 : ((real & 0x09249249) << 1 ^ (s & 0x12492492))
                | ((real & 0x12492492) >> 1 ^ (s & 0x09249249)) | (real & 0x24924924);
            int32(qidx, k);
            int32(qidx, stored);
            byte[] text = k == 0 ? new byte[0] : key(words.get(k)[0]).getBytes(StandardCharsets.UTF_8);
            qidx.write(Arrays.copyOf(text, 8), 0, 8);
        }
        save(dir, "QIDX", 0, qidx.toByteArray());

        // UNIC 0 and 1 are required even in UTF-8 mode: identity tables
        byte[] unic = new byte[1024];
        for (int b = 0; b < 256; b++) unic[4 * b] = (byte) b;
        save(dir, "UNIC", 0, unic);
        save(dir, "UNIC", 1, unic);

        // COMP, UTF-8 mode: char map (char, weight) sorted by char, no rules
        Map<Character, Integer> map = new java.util.TreeMap<>();
        for (int i = 0; i < ORDER.length(); i++) {
            map.put(ORDER.charAt(i), i + 1);
            map.put(Character.toUpperCase(ORDER.charAt(i)), i + 1);
        }
        ByteArrayOutputStream comp = new ByteArrayOutputStream();
        byte[] compHead = new byte[16];
        compHead[0] = 16;
        compHead[12] = (byte) map.size();
        compHead[13] = (byte) (map.size() >> 8);
        comp.write(compHead, 0, 16);
        for (Map.Entry<Character, Integer> e : map.entrySet()) {
            char16(comp, e.getKey());
            char16(comp, e.getValue());
        }
        save(dir, "COMP", 0, comp.toByteArray());

        // LANG: language code, then 64-char slots of UTF-16LE strings by string code
        for (int l = 0; l < lang.length; l++) {
            byte[] rec = new byte[4 + 11 * 128];
            System.arraycopy(lang[l][0].getBytes(StandardCharsets.US_ASCII), 0, rec, 0, 4);
            for (int code = 0; code <= 10; code++) {
                byte[] s = lang[l][code + 1].getBytes(StandardCharsets.UTF_16LE);
                if (s.length > 126) throw new IllegalStateException("too long " + lang[l][code + 1]);
                System.arraycopy(s, 0, rec, 4 + code * 128, s.length);
            }
            save(dir, "LANG", l, rec);
        }
        for (int i = 0; i < info.length; i++) save(dir, "INFO", i, utf8z(info[i]));

        // HEAD, long form
        byte[] head = new byte[0x260];
        put32(head, 0x00, VERSION);
        put32(head, 0x04, words.size());
        ascii(head, 0x08, src);
        ascii(head, 0x0C, dst);
        ascii(head, 0x10, partnerId);
        put32(head, 0x18, words.size());
        ascii(head, 0x1C, id);
        put32(head, 0x20, 9);
        put32(head, 0x24, CHECKSUM);
        head[0x28] = CHAR_BITS;
        head[0x29] = INDEX_BITS;
        String[] en = lang[0];
        ascii(head, 0x2C, en[10]);
        ascii(head, 0x6C, en[11]);
        ascii(head, 0xAC, en[3]);
        ascii(head, 0xEC, en[4]);
        ascii(head, 0x114, en[5]);
        head[0x136] = 1;
        ascii(head, 0x140, en[1]);
        ascii(head, 0x180, en[6]);
        ascii(head, 0x1C0, en[8]);
        ascii(head, 0x1E0, en[9]);
        ascii(head, 0x200, id);
        save(dir, "HEAD", 0, head);
    }

    /** The headword leaf ends in 0x01: a length of the rest of the entry follows. */
    static byte[] headLeaf(String word) {
        return utf8z(word + "\u0001");
    }

    static byte[] sectionList(String[] w) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(3);
        b.write(4);
        b.write(5);
        b.write(6);
        if (!w[4].isEmpty()) b.write(7);
        if (!w[5].isEmpty()) b.write(8);
        b.write(0);
        return b.toByteArray();
    }

    /** First chars of a headword whose UTF-8 form fits 7 bytes. */
    static String key(String word) {
        int n = 0;
        while (n < word.length() && word.substring(0, n + 1).getBytes(StandardCharsets.UTF_8).length <= 7) n++;
        return word.substring(0, n);
    }

    static byte[] treeHeader(int width, int colour, int type, int kind, int generated, int bold, int italic,
                             int size, int underline, String prefix) {
        byte[] h = new byte[84];
        put32(h, 0x00, (0x40 << 8 * (width - 1)) - 1);
        h[0x04] = (byte) colour;
        h[0x05] = (byte) (colour >> 8);
        h[0x06] = (byte) (colour >> 16);
        put32(h, 0x08, type);
        h[0x0C] = (byte) kind;
        h[0x0D] = (byte) width;
        h[0x0E] = (byte) generated;
        h[0x0F] = (byte) bold;
        h[0x10] = (byte) italic;
        h[0x11] = (byte) size;
        h[0x12] = (byte) underline;
        byte[] p = prefix.getBytes(StandardCharsets.UTF_8);
        if (p.length > 31) throw new IllegalStateException("prefix too long");
        System.arraycopy(p, 0, h, 0x14, p.length);
        return h;
    }

    static byte[] literal(byte[] body) {
        byte[] h = treeHeader(1, 0, 1, 0, 0, 0, 0, 0, 0, "");
        byte[] r = Arrays.copyOf(h, 84 + body.length);
        System.arraycopy(body, 0, r, 84, body.length);
        return r;
    }

    static byte[] generated(int generated, int colour, int kind, int bold, int italic, int size, int underline,
                            String prefix) {
        return treeHeader(1, colour, 0, kind, generated, bold, italic, size, underline, prefix);
    }

    /** A coded section: leaves of a balanced tree; 1 goes right, 0 left. */
    static final class Tree {
        final int minWidth;
        int width;
        final List<byte[]> leaves = new ArrayList<>();
        final Map<String, String> codes = new LinkedHashMap<>();
        byte[] body;

        Tree(int minWidth) {
            this.minWidth = minWidth;
        }

        void add(byte[] leaf) {
            for (byte[] l : leaves) if (Arrays.equals(l, leaf)) return;
            leaves.add(leaf);
        }

        void build() {
            if (leaves.size() < 2) leaves.add(new byte[] {0}); // a coded tree needs two leaves
            for (width = minWidth; width <= 4; width++) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    codes.clear();
                    node(out, 0, leaves.size(), "");
                    body = out.toByteArray();
                    return;
                } catch (IllegalStateException tooWide) {
                    // try the next width
                }
            }
            throw new IllegalStateException("tree too large");
        }

        /** Writes the subtree of leaves [from, to) at out's position; returns whether it is a leaf. */
        private boolean node(ByteArrayOutputStream out, int from, int to, String code) {
            if (to - from == 1) {
                byte[] l = leaves.get(from);
                out.write(l, 0, l.length);
                codes.put(Arrays.toString(l), code);
                return true;
            }
            int mid = (from + to) / 2;
            int at = out.size();
            out.write(new byte[width], 0, width);
            boolean rightLeaf = node(out, from, mid, code + "1");
            int left = out.size();
            boolean leftLeaf = node(out, mid, to, code + "0");
            if (left >= 0x40 << 8 * (width - 1)) throw new IllegalStateException("width");
            long e = left | (rightLeaf ? 0x80L << 8 * (width - 1) : 0) | (leftLeaf ? 0x40L << 8 * (width - 1) : 0);
            byte[] all = out.toByteArray();
            for (int i = 0; i < width; i++) all[at + i] = (byte) (e >> 8 * (width - 1 - i));
            out.reset();
            out.write(all, 0, all.length);
            return false;
        }

        void write(Bits bits, byte[] leaf) {
            String code = codes.get(Arrays.toString(leaf));
            for (int i = 0; i < code.length(); i++) bits.put(code.charAt(i) - '0', 1);
        }

        byte[] resource(int colour, int kind, int bold, int italic, int size, int underline, String prefix) {
            byte[] h = treeHeader(width, colour, 2, kind, 0, bold, italic, size, underline, prefix);
            byte[] r = Arrays.copyOf(h, 84 + body.length);
            System.arraycopy(body, 0, r, 84, body.length);
            return r;
        }
    }

    /** A bit stream, most significant bit first. */
    static final class Bits {
        final StringBuilder bits = new StringBuilder();

        void put(int value, int width) {
            if (value >>> width != 0) throw new IllegalStateException(value + " needs more than " + width + " bits");
            for (int i = width - 1; i >= 0; i--) bits.append((char) ('0' + (value >> i & 1)));
        }

        void append(Bits b) {
            bits.append(b.bits);
        }

        int size() {
            return bits.length();
        }

        byte[] toBytes() {
            byte[] r = new byte[(bits.length() + 7) / 8];
            for (int i = 0; i < bits.length(); i++) if (bits.charAt(i) == '1') r[i / 8] |= 0x80 >> (i % 8);
            return r;
        }
    }

    static void save(File dir, String type, int id, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(dir, String.format("%s%04X.BIN", type, id)))) {
            f.write(data);
        }
    }

    static void put32(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> 8 * (3 - i));
    }

    static void int32(ByteArrayOutputStream out, int v) {
        byte[] b = new byte[4];
        put32(b, 0, v);
        out.write(b, 0, 4);
    }

    static void char16(ByteArrayOutputStream out, int c) {
        out.write(c);
        out.write(c >> 8);
    }

    static void ascii(byte[] b, int off, String s) {
        byte[] a = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(a, 0, b, off, a.length);
    }
}
