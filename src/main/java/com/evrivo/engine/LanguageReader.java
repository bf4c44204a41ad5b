package com.evrivo.engine;

import unnamed.ResourceLoader;

/**
 * Reader of the header strings kept for each language (file LANG).
 */
public final class LanguageReader {
    private ResourceLoader source;
    private DataBlock buffer = new DataBlock();
    private char[] chars = new char[128];

    public final void setSource(ResourceLoader loader) throws CodedException {
        source = loader;
    }

    public final String findString(int langCode, int code) {
        int i = 0;
        do {
            try {
                source.loadResource(buffer, "LANG", i);
            } catch (CodedException e) {
                return null;
            }
            i++;
        } while (!(readLanguageCode() == langCode && loadString(code)));
        i = TextTable.charLength(chars);
        return String.valueOf(chars, 0, i);
    }

    /**
     * Load the string stored in the given slot of the record; each slot holds 64 two-byte characters.
     */
    private boolean loadString(int code) {
        int bytePos = 4 + code * 64 * 2;
        if (bytePos < 0 || bytePos >= buffer.length) return false;

        int i = 0;

        while (i < chars.length - 1 && bytePos + 1 < buffer.length
                && (buffer.data[bytePos] != 0 || buffer.data[bytePos + 1] != 0)) {
            chars[i++] = (char) ((buffer.data[bytePos] & 0xff)
                    | (buffer.data[bytePos + 1] & 0xff) << 8);
            bytePos += 2;
        }

        chars[i] = '\0';
        return true;
    }

    /**
     * Parse the language code, contained at the first 4 bytes in the record.
     */
    private int readLanguageCode() {
        int code = 0;
        for (int i = 0; i < 4; i++) {
            code |= (buffer.data[i] & 0xff) << ((3 - i) * 8);
        }
        return code;
    }
}
