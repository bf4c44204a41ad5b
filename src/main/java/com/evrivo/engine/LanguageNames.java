/*
 * Maps a language code, four ASCII letters packed big-endian into an int, to its English name by
 * comparing it against each known code in turn and returning the first match. An unknown code
 * gives an empty string.
 */
package com.evrivo.engine;

/**
 * Мэппинг 32-битных кодов языков (4 ASCII-буквы в виде uint32, напр. "engl" = 0x656E676C)
 * в английское название языка.
 *
 * Если найдём новый код, которого нет в списке — фолбэк к пустой строке.
 */
public final class LanguageNames {

    /** Pack 4 ASCII bytes into a big-endian 32-bit int (e.g. "engl" → 0x656E676C). */
    private static int packFourCc(char c1, char c2, char c3, char c4) {
        // Each char is shifted into its own byte, and only values up to 0xFF keep the four bytes
        // apart, so codes are limited to 8-bit letters. Example: 'f', 'r', 'e', 'n' packs to
        // 0x6672656E.
        return (c1 << 24) | (c2 << 16) | (c3 << 8) | c4;
    }

    /** Convert a 32-bit BE language code to a human-readable English name. */
    public static String languageName(int code) {
        // A zero code is matched before any other and gives the same name as "engl".
        if (code == packFourCc((char)0, (char)0, (char)0, (char)0)) return "English"; // default / blank
        // Codes are repacked on every call and the chain is linear, so lookup cost grows with the
        // code's position in the list.
        if (code == packFourCc('e', 'n', 'g', 'l')) return "English";
        if (code == packFourCc('f', 'r', 'e', 'n')) return "French";
        if (code == packFourCc('g', 'e', 'r', 'm')) return "German";
        if (code == packFourCc('i', 't', 'a', 'l')) return "Italian";
        if (code == packFourCc('s', 'p', 'a', 'n')) return "Spanish";
        if (code == packFourCc('p', 'o', 'r', 't')) return "Portuguese";
        if (code == packFourCc('r', 'u', 's', 's')) return "Russian";
        if (code == packFourCc('u', 'k', 'r', 'a')) return "Ukrainian";
        if (code == packFourCc('s', 'e', 'r', 'b')) return "Serbian";
        if (code == packFourCc('h', 'u', 'n', 'g')) return "Hungarian";
        if (code == packFourCc('l', 'i', 't', 'h')) return "Lithuanian";
        if (code == packFourCc('l', 'a', 't', 'v')) return "Latvian";
        if (code == packFourCc('e', 's', 't', 'o')) return "Estonian";
        if (code == packFourCc('s', 'w', 'e', 'd')) return "Swedish";
        if (code == packFourCc('p', 'o', 'l', 'i')) return "Polish";
        if (code == packFourCc('s', 'l', 'v', 'n')) return "Slovenian";
        if (code == packFourCc('c', 'r', 'o', 'a')) return "Croatian";
        if (code == packFourCc('c', 'z', 'e', 'c')) return "Czech";
        if (code == packFourCc('d', 'u', 't', 'c')) return "Dutch";
        if (code == packFourCc('h', 'e', 'b', 'r')) return "Hebrew";
        if (code == packFourCc('r', 'o', 'm', 'a')) return "Romanian";
        if (code == packFourCc('b', 'u', 'l', 'g')) return "Bulgarian";
        if (code == packFourCc('f', 'i', 'n', 'n')) return "Finnish";
        if (code == packFourCc('n', 'o', 'r', 'w')) return "Norwegian";
        if (code == packFourCc('i', 'c', 'e', 'l')) return "Icelandic";
        if (code == packFourCc('d', 'a', 'n', 'i')) return "Danish";
        if (code == packFourCc('l', 'a', 't', 'i')) return "Latin";
        if (code == packFourCc('g', 'r', 'e', 'e')) return "Greek";
        if (code == packFourCc('j', 'a', 'p', 'a')) return "Japanese";
        if (code == packFourCc('t', 'u', 'r', 'k')) return "Turkish";
        if (code == packFourCc('a', 'r', 'a', 'b')) return "Arabic";
        if (code == packFourCc('a', 'r', 'm', 'e')) return "Armenian";
        if (code == packFourCc('s', 'l', 'v', 'k')) return "Slovak";
        if (code == packFourCc('v', 'e', 'n', 'e')) return "Venetian";
        if (code == packFourCc('i', 'n', 't', 'e')) return "Interlingua";
        if (code == packFourCc('g', 'e', 'n', 'o')) return "Genoese";
        // "ctnn" and "ctln" are distinct codes that return distinct names.
        if (code == packFourCc('c', 't', 'n', 'n')) return "Catalonian";
        if (code == packFourCc('c', 't', 'l', 'n')) return "Catalan";
        if (code == packFourCc('c', 'a', 's', 't')) return "Casteliano";
        // An unmatched code yields "" rather than null, so callers get a string in every case.
        return "";
    }
}
