package com.torvibex.GDI;

/**
 * Maps a key code to a display string.
 */
public interface CharMapper {

    /**
     * Converts a key code to the corresponding display string.
     *
     * @param key key code.
     *
     * @return the string for the key.
     */
    String toText(int key);
}
