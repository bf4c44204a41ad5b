package com.torvibex.GDI;

/**
 * Maps a list index to a display string.
 */
public interface CharMapper {

    /**
     * Converts a list index to the corresponding display string.
     *
     * @param index list index.
     *
     * @return the string for the index.
     */
    String toText(int index);
}
