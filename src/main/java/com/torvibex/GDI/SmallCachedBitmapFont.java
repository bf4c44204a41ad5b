package com.torvibex.GDI;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A {@link PlainBitmapFont} subclass that renders glyphs into
 * {@link Image} textures on demand and re-uses them thereafter.
 *
 * <p>This follows the same caching strategy as {@link CachedBitmapFont}:
 * the first time a (glyph, colour) pair is drawn the glyph is rasterised
 * to an {@code Image}; subsequent draws are a single {@code drawImage}
 * call.  Unlike {@link CachedBitmapFont} its index is a single-level
 * hash table keyed by codepoint.
 *
 * @see CachedBitmapFont
 */
public final class SmallCachedBitmapFont extends PlainBitmapFont {

    /** Maximum number of glyph textures to keep in the cache. */
    private int cacheSize;

    /** Number of glyph textures currently stored in the cache arrays. */
    private int cachedCount = 0;

    /** Cached glyph textures, one per slot.*/
    private Image[] glyphImages;

    /** Glyph index stored in each cache slot. */
    private int[] glyphChars;

    /** Foreground colour used when each glyph was rendered. */
    private int[] glyphStyles;

    /** Time of the last access for each slot (for LRU). */
    private long[] lastUsed;

    /**
     * Maps a codepoint (as an {@code Integer}) to the glyph's index.
     */
    Hashtable indexMap;

    /** Codepoint whose glyph is used when a character is missing. */
    static final Integer ONE_KEY;

    static {
        ONE_KEY = new Integer(1);
    }

    /**
     * Creates a cached bitmap font from the given resource path.
     *
     * @param path      resource path of the font file.
     * @param cacheSize maximum number of glyph textures to cache.
     * @param antialias passed on to the parent constructor.
     * @throws IOException if the font file cannot be found or read.
     */
    public SmallCachedBitmapFont(final String path, final int cacheSize,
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
        // This class reads glyphIndex only in buildIndex, which has already copied it into
        // indexMap, so releasing it frees memory for the cache arrays.
        glyphIndex = null;
        int size = cacheSize;
        for (;;) {
            try {
                // Re-read on every pass because the catch block halves cacheSize. Example: 64,
                // then 32, then 16.
                size = cacheSize;
                glyphImages = new Image[size];
                glyphChars = new int[size];
                glyphStyles = new int[size];
                lastUsed = new long[size];
                break;
            } catch (OutOfMemoryError e) {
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
     * {@code glyphIndex} array.
     *
     * @throws IOException if reading the glyph index table fails.
     */
    private void buildIndex() throws IOException {
        indexMap = new Hashtable(charCount);
        for (int i = 0; i < charCount; i++) {
            Integer cp = new Integer(glyphIndex[i]);
            // If a codepoint appears twice, the later index replaces the earlier one.
            indexMap.put(cp, new Integer(i));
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
        // Only slots below cachedCount are valid. A glyph drawn in two colours occupies two slots.
        for (int i = 0; i < cachedCount; i++) {
            if (glyphChars[i] == ch && glyphStyles[i] == color) {
                return i;
            }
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
        cachedCount = 0;
    }

    /**
     * Draws a glyph from the cache, rendering it first if needed.
     */
    protected final synchronized void forEachPixel(final int ch, final int x, final int y,
            final Painter p) {
        int color = p.getColor();

        int i = findSlot(ch, color);

        if (i < 0) {
            try {
                // cacheSize can fall below the array length after an out-of-memory shrink. Only
                // slots below it are filled.
                if (cachedCount < cacheSize) {
                    // Cache not full — allocate the next slot.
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
                    // The cache is capped one below the filled count, so later misses evict rather
                    // than grow. Example: 10 filled becomes 9.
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
        // Only called with a full cache. Because the comparison is strict, the lowest index wins
        // ties such as same-millisecond stamps.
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
        glyphImages[i] = null; // clear any existing image
        // The glyph goes with it, so a slot whose render runs out of memory matches no later draw.
        glyphChars[i] = -1;

        int w, h;
        // One int per pixel. Example: 8 wide at height 12 is 96 ints. Entries left at 0 have alpha
        // 0 and stay transparent.
        int[] buf = new int[(w = glyphWidths[ch]) * (h = height)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!isPixelClear(ch, x, y)) {
                    // The alpha byte is forced to opaque whatever the top byte of color holds.
                    buf[x + y * w] = 0xff000000 | color;
                }
            }
        }
        // processAlpha is true, so unset pixels stay transparent.
        Image img = Image.createRGBImage(buf, w, h, true);

        glyphImages[i] = img;
        glyphChars[i] = ch;
        glyphStyles[i] = color;
        lastUsed[i] = System.currentTimeMillis();
    }

    /**
     * Returns the glyph index for a codepoint, or -1.
     *
     * <p>Falls back to the glyph of {@link #ONE_KEY} when the codepoint
     * is not in {@link #indexMap}.
     */
    protected final int lookupIndex(final int ch) {
        if (!loaded) {
            try {
                load();
                buildIndex();
            } catch (IOException e) {
                return -1;
            }
        }

        // A missing codepoint falls back to the glyph of codepoint 1. -1 is returned only if that
        // glyph is absent too.
        Integer i = (Integer) indexMap.get(new Integer(ch));
        if (null == i) {
            i = (Integer) indexMap.get(ONE_KEY);
            if (null != i) {
                return i.intValue();
            } else {
                return -1;
            }
        }

        return i.intValue();
    }
}
