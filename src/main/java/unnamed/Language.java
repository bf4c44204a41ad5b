/*
 * Identifies a language by its row in a fixed table whose columns are English name, four-letter
 * code, two-letter code, native name and keypad letter groups; shorter rows omit the trailing
 * columns. The constructors map a name, a code or a packed int to a row, falling back to row 0
 * (English) when nothing matches, and they cache the four-letter code packed into an int. The
 * accessors read columns of that row with fallbacks, equality and hashing use only the row index,
 * and write/read carry the four-letter code through a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Language {
    private int packedCode;
    private static final String[][] languageTable = new String[][]{
            {"English", "engl", "en", "English", "»|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
            {"German", "germ", "de", "Deutsch", "»|abcä|def|ghi|jkl|mnoö|pqrsß|tuvü|wxyz"},
            {"French", "fren", "fr", "Français", "»|abcàç|deféè|ghi|jkl|mno|pqrs|tuvù|wxyz"},
            {"Spanish", "span", "es", "Español", "»|abc|def|ghi|jkl|mnño|pqrs|tuv|wxyz"},
            {"Russian", "russ", "ru", "Русский"},
            {"Italian", "ital", "it", "Italiano", "»|abcà|defè|ghiì|jkl|mnoò|pqrs|tuvù|wxyz"},
            {"Dutch", "dutc", "nl", "", "»|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
            {"Japanese", "japa", "ja"},
            {"Croatian", "croa", "hr", "", "»|abcčć|dđef|ghi|jkl|mno|pqrsš|tuv|wxyzž"},
            {"Czech", "czec", "cs", "Čeština", "»|abcáč|defďéě|ghií|jkl|mnoňó|pqrsřš|tuvťúů|wxyzýž"},
            {"Estonian", "esto", "et", "", "»|abcä|def|ghi|jkl|mnoõö|pqrsš|tuvü|wxyzž"},
            {"Greek", "gree", "el", ""},
            {"Hungarian", "hung", "hu", "", "»|aábc|deéf|ghií|jkl|mnoóöő|pqrs|tuúüűv|wxyz"},
            {"Latin", "lati", "la", "", "»|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
            {"Lithuanian", "lith", "lt", "", "»|aąbcč|deęėf|ghiį|jkl|mno|pqrsš|tuųūv|wxyzž"},
            {"Polish", "poli", "pl", "Polski", "»|aąbcć|deęf|ghi|jklł|mnńoó|pqrsś|tuv|wxyzźż"},
            {"Portuguese", "port", "pt", "", "»|abcç|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
            {"Romanian", "roma", "ro", "", "»|aăâbc|def|ghiî|jkl|mno|pqrsş|tţuv|wxyz"},
            {"Serbian", "serb", "sr", "", "»|abcčć|defđ|ghi|jkl|mno|pqrsš|tuv|wxyzž"},
            {"Slovenian", "slvn", "sl", "", "»|abcč|def|ghi|jkl|mno|pqrsš|tuv|wxyzž"},
            {"Swedish", "swed", "sv", "", "»|abcåä|def|ghi|jkl|mnoö|pqrs|tuv|wxyz"},
            {"Turkish", "turk", "tr", "", "»|abcç|def|gğhıi|jkl|mnoö|pqrsş|tuüv|wxyz"},
            {"Ukrainian", "ukra", "uk", "", "»|абвгґ|деєжз|іїийкл|мноп|рсту|фхцч|шщ|ьюя"},
            {"Bulgarian", "bulg", "bg", "", "»|абвг|дежз|ийкл|мноп|рсту|фхцч|шщъ|ьюя"},
            {"Danish", "dani", "da", "", "»|abcåæ|def|ghi|jkl|mnoø|pqrs|tuv|wxyz"},
            {"Norwegian", "norw", "no", "", "»|abcæå|def|ghi|jkl|mnoø|pqrs|tuv|wxyz"},
            {"Catalan", "ctln", "ca", "", "»|abcá|defé|ghií|jkl|mnoñó|pqrs|tuvúü|wxyz"},
            {"Hebrew", "hebr", "he", ""},
            {"Arabic", "arab", "ar", ""},
            {"Chinese", "chin", "ch"},
            {"Latvian", "latv", "lv", "", "»|aābcč|deēf|gģhiī|jkķlļ|mnņo|pqrŗsš|tuūv|wxyzž"}
    };
    /**
     * Row in languageTable. Every constructor either leaves it in range or throws, so the
     * accessors never see -1.
     */
    private int index;

    public Language(String language) {
        this(language, true);
    }

    public final boolean isSameLanguage(Language language) {
        if (language.index == this.index) {
            return true;
        }
        return false;
    }

    public final String shortName() {
        // First three letters of the English name, e.g. "Ger" for German.
        return languageTable[this.index][0].substring(0, 3);
    }

    public final String code() {
        return languageTable[this.index][1];
    }

    public final String englishName() {
        return languageTable[this.index][0];
    }

    public final String keyboardLayout() {
        if (languageTable[this.index].length < 5) {
            // Rows with fewer than five columns (Russian, Japanese, Greek, Hebrew, Arabic,
            // Chinese) borrow English's layout.
            return languageTable[0][4];
        }
        return languageTable[this.index][4];
    }

    public final String localizedName() {
        String string;
        // A result that still starts with "shdd" is treated as having no translation for this
        // language, so the English name is shown instead.
        if ((string = Strings.get(new StringBuffer().append("shdd.lang.").append(this.englishName()).toString())).startsWith("shdd")) {
            return this.englishName();
        }
        return string;
    }

    public final String nativeName() {
        // Column 3 is used only when it is present and non-empty; Dutch, whose entry is "",
        // therefore shows as "Dutch".
        if (languageTable[this.index].length >= 4 && languageTable[this.index][3].length() != 0) {
            return languageTable[this.index][3];
        }
        return languageTable[this.index][0];
    }

    private static int packCode(String code) {
        // Packs the first four chars with the first one in the top byte, e.g. "engl" gives
        // 0x656E676C. A code shorter than four chars makes getChars throw.
        char[] chars = new char[4];
        code.getChars(0, 4, chars, 0);
        return chars[3] + (chars[2] << 8) + (chars[1] << 16) + (chars[0] << 24);
    }

    public Language(String language, boolean allow2Letters) throws IllegalArgumentException {
        // The input length picks the column searched: two chars match the two-letter code, four
        // chars match the four-letter code, and any other length matches the English name. So
        // "de", "germ" and "German" all give row 1.
        int n = 0;
        if (language.length() == 2) {
            n = 2;
        } else if (language.length() == 4) {
            n = 1;
        }
        this.index = -1;
        for (int i = 0; i < languageTable.length; i++) {
            if (language.equals(languageTable[i][n])) {
                this.index = i;
                break;
            }
        }
        if (this.index == -1) {
            // With allow2Letters false an unmatched string throws; otherwise the language silently
            // becomes English. The one-argument constructor passes true.
            if (!allow2Letters) {
                throw new IllegalArgumentException(new StringBuffer().append("can't find lang ").append(language).toString());
            }
            this.index = 0;
        }
        this.packedCode = packCode(languageTable[this.index][1]);
    }

    public Language(int n) {
        // Reverses packCode: each mask isolates one byte and the top byte becomes the first char,
        // so 0x656E676C rebuilds "engl". An unknown code falls back to row 0.
        char c = (char) (n & 255);
        char c2 = (char) (((n & 65280) >>> 8) & 255);
        char c3 = (char) (((n & 16711680) >>> 16) & 255);
        StringBuffer sb;
        (sb = new StringBuffer(4)).append((char) ((n & -16777216) >>> 24));
        sb.append(c3);
        sb.append(c2);
        sb.append(c);
        String string = sb.toString();
        this.index = -1;
        for (int i = 0; i < languageTable.length; i++) {
            if (string.equals(languageTable[i][1])) {
                this.index = i;
                break;
            }
        }
        if (this.index == -1) {
            this.index = 0;
        }
        this.packedCode = packCode(languageTable[this.index][1]);
    }

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // Only the four-letter code is stored. read feeds it to the one-argument constructor,
        // whose four-char search finds the same row or falls back to English.
        dataOutputStream.writeUTF(this.code());
    }

    public static Language read(DataInputStream dataInputStream) throws IOException {
        return new Language(dataInputStream.readUTF());
    }

    public final int getPackedCode() {
        return this.packedCode;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        // Two instances are equal exactly when they point at the same row, which matches hashCode
        // returning that row.
        if (this.index != ((Language) o).index) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.index;
    }
}
