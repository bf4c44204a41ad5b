package com.torvibex.GDI;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A {@link BitmapFont} subclass that renders glyphs into {@link Image}
 * textures the first time they are drawn in a given colour, and re-uses
 * those textures afterwards.
 *
 * <p>Rendered glyphs are kept in up to {@code cacheSize} slots.  When the
 * cache is full, the least-recently-used slot is overwritten (LRU
 * eviction).  If memory runs out while rendering, the cache size is
 * reduced and the glyph is drawn by the parent class instead.
 *
 * @see BitmapFont
 * @see SmallCachedBitmapFont
 */
public final class CachedBitmapFont extends BitmapFont {

    /** Maximum number of glyphs to keep in the texture cache. */
    private int cacheSize;

    /** Number of glyph textures currently stored in the cache arrays. */
    private int cachedCount = 0;

    /** Cached glyph textures, one per slot. */
    private Image[] glyphImages;

    /** Glyph index stored in each cache slot. */
    private int[] glyphChars;

    /** Foreground colour used when each glyph was rendered. */
    private int[] glyphStyles;

    /** Time of the last access for each slot (for LRU). */
    private long[] lastUsed;

    /**
     * Maps a codepoint (as an {@code Integer}) to a style map
     * (itself a {@code Hashtable} mapping a style {@code Integer} to the
     * glyph's index).
     */
    Hashtable indexMap;

    /** Style key looked up for the fallback codepoint. */
    static final Integer ZERO_KEY = new Integer(0);

    /** Codepoint whose glyph is used when a character is missing. */
    static final Integer ONE_KEY = new Integer(1);

    /**
     * Creates a cached bitmap font from the given resource path.
     *
     * @param path      resource path of the font file.
     * @param cacheSize maximum number of glyph textures to cache.
     * @param antialias passed on to the parent constructor.
     * @throws IOException if the font file cannot be found or read.
     */
    public CachedBitmapFont(final String path, final int cacheSize,
            final boolean antialias) throws IOException {
        super(path, antialias);
        this.cacheSize = cacheSize;
        // The index is built only if the parent constructor loaded the font; otherwise lookupIndex
        // loads the font and builds the index on first use.
        if (loaded) {
            buildIndex();
        }
    }

    /**
     * Allocates the cache arrays, halving {@code cacheSize} and retrying
     * on {@link OutOfMemoryError} until allocation succeeds.
     */
    private void allocateArrays() {
        // This class reads these parent tables only in buildIndex, which has already copied them
        // into indexMap. Releasing them leaves more memory for the cache arrays.
        glyphIndex = null;
        glyphStyleKeys = null;
        int size = cacheSize;
        for (;;) {
            try {
                // Re-read on every pass because the catch block halves cacheSize. Example: 64
                // fails, then 32 is tried, then 16.
                size = cacheSize;
                glyphImages = new Image[size];
                glyphChars = new int[size];
                glyphStyles = new int[size];
                lastUsed = new long[size];
                break;
            } catch (OutOfMemoryError e) {
                // Partial allocations are dropped so their memory can be reclaimed before the
                // smaller retry.
                cacheSize = size >> 1;
                glyphImages = null;
                glyphChars = null;
                glyphStyles = null;
                lastUsed = null;
            }
        }
    }

    /**
     * Builds the {@link #indexMap} lookup table from the parent's
     * {@code glyphIndex} and {@code glyphStyleKeys} arrays.
     *
     * @throws IOException if reading the glyph index table fails.
     */
    private void buildIndex() throws IOException {
        indexMap = new Hashtable(charCount);
        for (int i = 0; i < charCount; i++) {
            Integer cp = new Integer(glyphIndex[i]);
            Hashtable sub = (Hashtable) indexMap.get(cp);
            if (null == sub) {
                sub = new Hashtable(1);
                indexMap.put(cp, sub);
            }
            // If two entries share a codepoint and style key, the later index replaces the earlier
            // one.
            sub.put(new Integer(glyphStyleKeys[i]), new Integer(i));
        }
        allocateArrays();
    }

    /**
     * Finds the cache slot for a given glyph and colour, or
     * returns -1 if not cached.
     *
     * @param ch    glyph index.
     * @param color foreground colour.
     * @return slot index, or -1.
     */
    private int findSlot(final int ch, final int color) {
        int i = 0;
        // Only slots below cachedCount hold valid data. The search is linear, so its cost grows
        // with the cache size.
        while (i < cachedCount) {
            if (glyphChars[i] == ch) {
                if (glyphStyles[i] == color) {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * Drops all cached glyph textures.
     */
    protected final synchronized void clear() {
        if (glyphImages == null) {
            return;
        }

        // Both bounds are checked, so a count larger than the arrays cannot index past them.
        for (int i = 0; i < cachedCount && i < glyphImages.length; i++) {
            glyphImages[i] = null;
        }
        // With the count at zero, later draws render again, starting from slot 0.
        cachedCount = 0;
    }

    /**
     * Draws a glyph from the cache, rendering it first if needed.
     */
    protected final synchronized void forEachPixel(final int ch, final int x, final int y,
            final Painter p) {
        // The colour is part of the cache key, so one glyph drawn in two colours takes two slots.
        int color = p.getColor();
        int i = findSlot(ch, color);

        if (i < 0) {
            try {
                // cacheSize can fall below the array length after an out-of-memory shrink. Only
                // slots below cacheSize are filled.
                if (cachedCount < cacheSize) {
                    // Cache not full — use the next free slot.
                    i = cachedCount;
                    renderGlyph(ch, i, color);
                    // The count grows only after renderGlyph returns, so a failed render does not
                    // claim a slot.
                    cachedCount++;
                } else {
                    // Cache full — evict the oldest slot.
                    i = oldestSlot();
                    renderGlyph(ch, i, color);
                }
            } catch (OutOfMemoryError e) {
                // Memory exhausted — shrink the cache and fall back.
                if (cachedCount > 0) {
                    // The cache is capped one below the number of filled slots, so later misses
                    // evict instead of growing. Example: with 10 filled slots, both values become
                    // 9.
                    cacheSize = --cachedCount;
                }
                i = -1;
            }
        }

        if (i < 0) {
            // Glyph rendering failed — fall through to the parent.
            super.forEachPixel(ch, x, y, p);
            return;
        }

        // A cache hit refreshes the timestamp so this slot is not the next one evicted.
        lastUsed[i] = System.currentTimeMillis();
        p.drawImage(glyphImages[i], x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns the index of the least-recently-used slot.
     *
     * @return slot index of the oldest access.
     */
    private int oldestSlot() {
        int oldest = 0;
        long oldestTime = lastUsed[0];
        // Only called when the cache is full. Because the comparison is strict, the lowest index
        // wins ties, for example slots stamped in the same millisecond.
        for (int i = 1; i < cachedCount; i++) {
            if (lastUsed[i] < oldestTime) {
                oldestTime = lastUsed[i];
                oldest = i;
            }
        }
        return oldest;
    }

    /**
     * Renders a glyph into an RGB image and stores it in the given slot.
     *
     * <p>Pixels where {@code isPixelClear} returns {@code true} stay
     * fully transparent; all others take the colour
     * {@code 0xFF000000 | color}.
     *
     * @param ch    glyph index.
     * @param i     cache slot to overwrite.
     * @param color foreground colour.
     */
    private void renderGlyph(final int ch, final int i, final int color) {
        // The old texture is dropped before the new buffer is allocated, which lowers peak memory
        // when a slot is evicted. Its glyph goes with it, so a slot whose render runs out of memory
        // matches no later draw.
        glyphImages[i] = null;
        glyphChars[i] = -1;

        int w, h;
        // One int per pixel. Example: an 8-wide glyph at height 12 needs 96 ints. Entries left at
        // 0 have alpha 0 and stay transparent.
        int[] buf = new int[(w = glyphWidths[ch]) * (h = height)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!isPixelClear(ch, x, y)) {
                    // The alpha byte is forced to opaque whatever the top byte of color holds.
                    buf[x + y * w] = 0xff000000 | color;
                }
            }
        }
        // processAlpha is true, so the transparent background is kept.
        Image img = Image.createRGBImage(buf, w, h, true);

        glyphImages[i] = img;
        glyphChars[i] = ch;
        glyphStyles[i] = color;
        lastUsed[i] = System.currentTimeMillis();
    }

    /**
     * Returns the glyph index for a codepoint and style, or -1.
     *
     * <p>Uses the two-level {@link #indexMap}: codepoint → styleMap → index.
     */
    protected final int lookupIndex(final int ch, final int style) {
        if (!loaded) {
            try {
                load();
                buildIndex();
            } catch (IOException e) {
                return -1;
            }
        }

        // A missing codepoint falls back to codepoint 1 with style key 0, whatever style was
        // requested.
        Hashtable sub = (Hashtable) indexMap.get(new Integer(ch));
        if (null == sub) {
            sub = (Hashtable) indexMap.get(ONE_KEY);
            if (null != sub) {
                Integer i = (Integer) sub.get(ZERO_KEY);
                if (null == i) {
                    return -1;
                }
                return i.intValue();
            } else {
                return -1;
            }
        }

        // A codepoint that is present but lacks the requested style returns -1 with no fallback.
        Integer i = (Integer) sub.get(new Integer(style));
        if (null == i) {
            return -1;
        }

        return i.intValue();
    }
}
