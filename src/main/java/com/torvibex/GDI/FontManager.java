package com.torvibex.GDI;

import java.io.IOException;
import java.util.Vector;

/**
 * Static registry for all {@link TextFont} instances loaded into
 * the application.
 *
 * <p>The {@code FontManager} owns a pool of every {@link TextFont}
 * (or subclass) that has been successfully loaded.  It provides two
 * services:
 *
 * <ol>
 *   <li><em>Creation</em> — {@link #createAll(int, boolean, String[])}
 *       reads each named font file, selecting the {@link TextFont}
 *       subclass from the file's style flag and the requested cache size
 *       (0 = no caching, >0 = use {@link CachedBitmapFont} or
 *       {@link SmallCachedBitmapFont}).</li>
 *   <li><em>Lookup</em> — {@link #findBest(int, boolean, boolean,
 *       boolean)} returns the font that best matches the requested
 *       attributes using a simple scoring system.</li>
 * </ol>
 *
 * <p>{@link #invalidateAll()} clears every cached font in one call.
 *
 * @see TextFont
 * @see BitmapFont
 * @see CachedBitmapFont
 */
public final class FontManager {

    /** All loaded font instances. */
    private static Vector instances;

    /** The default (current) active font. */
    private static TextFont current;

    /**
     * Loads all fonts listed in {@code fontNames[]} from
     * {@code /fnt/<name>}.
     *
     * <p>If {@code cacheSize} is 0 the non-cached variants
     * ({@link BitmapFont} / {@link PlainBitmapFont}) are used.  Otherwise
     * {@link CachedBitmapFont} or {@link SmallCachedBitmapFont} is
     * instantiated with {@code cacheSize} as the glyph-cache capacity.
     *
     * @param cacheSize maximum number of glyph textures to cache per font.
     * @param antialias passed on to each font's constructor.
     * @param fontNames array of font file names.
     */
    public static void createAll(final int cacheSize,
            final boolean antialias, final String[] fontNames) {
        // Repeated calls append to the same pool and reset the current font to the first one in
        // it.
        load(cacheSize, antialias, fontNames);
    }

    /**
     * Returns the {@link TextFont} whose attributes most closely match
     * the requested size and style, or {@code null} if no fonts are
     * loaded.
     *
     * <p>The score is a sum of:
     * <ul>
     *   <li>(fontHeight − requestedSize)² — size distance</li>
     *   <li>+128 if the underline flag differs</li>
     *   <li>+2 per mismatched bold or italic flag</li>
     * </ul>
     * The lowest-scoring match wins.  A later font scoring 0 is
     * returned immediately.
     *
     * @param size      requested font height in pixels.
     * @param bold      {@code true} for bold.
     * @param italic    {@code true} for italic.
     * @param underline {@code true} for underlined.
     *
     * @return the best-matching font, or {@code null} if none loaded.
     */
    public static TextFont findBest(final int size, final boolean bold,
            final boolean italic, final boolean underline) {
        // Covers calls made before any fonts are created and calls after every font failed to
        // load.
        if (instances == null || instances.size() < 1) {
            return null;
        }

        TextFont font = (TextFont) instances.elementAt(0);
        TextFont bestMatch = font;

        // Example: height 12, request 14, bold differs: 4 + 2 = 6. The underline penalty of 128
        // outweighs size gaps up to 11 px (121) but not 12 px (144).
        int bestMetric = (font.underline == underline ? 0 : 1 << 7)
                + (font.height - size) * (font.height - size)
                + (font.bold == bold ? 0 : 2)
                + (font.italic == italic ? 0 : 2);

        for (int i = 1; i < instances.size(); i++) {
            font = (TextFont) instances.elementAt(i);

            int metric = (font.underline == underline ? 0 : 1 << 7)
                + (font.height - size) * (font.height - size)
                + (font.bold == bold ? 0 : 2)
                + (font.italic == italic ? 0 : 2);

            // Only fonts after the first can return early. A first font scoring 0 still wins
            // because no later score can be lower.
            if (metric == 0) {
                // Perfect match — no need to search further.
                return font;
            }

            // The comparison is strict, so on equal scores the earlier font in the pool is kept.
            if (metric < bestMetric) {
                bestMetric = metric;
                bestMatch = font;
            }
        }

        return bestMatch;
    }

    /**
     * Clears the cached glyph textures of every cached font instance.
     */
    public static void invalidateAll() {
        // Only the two cached classes hold textures; plain fonts are skipped.
        for (int i = 0; instances != null && i < instances.size(); i++) {
            TextFont font = (TextFont) instances.elementAt(i);
            if (font instanceof CachedBitmapFont) {
                ((CachedBitmapFont) font).clear();
            } else if (font instanceof SmallCachedBitmapFont) {
                ((SmallCachedBitmapFont) font).clear();
            }
        }
    }

    /**
     * Returns the current application default font, or {@code null} if
     * no font was loaded.
     *
     * @return global default font instance.
     */
    public static TextFont getCurrent() {
        return current;
    }

    /**
     * Reads each font file, selects the appropriate
     * {@link TextFont} subclass, and adds it to {@code instances}.
     *
     * @param cacheSize maximum glyph-cache entries (0 = no caching).
     * @param antialias passed on to each font's constructor.
     * @param fontNames font file names.
     */
    private static void load(final int cacheSize, final boolean antialias,
            final String[] fontNames) {
        if (instances == null) {
            instances = new Vector();
        }

        for (int i = 0; i < fontNames.length; i++) {
            String path = "/fnt/" + fontNames[i];
            try {
                TextFont font;
                // A true flag selects the classes whose index is keyed by style as well as
                // codepoint.
                if (TextFont.readStyleFlag(path)) {
                    // Only exactly 0 selects the uncached classes.
                    if (cacheSize == 0) {
                        font = new BitmapFont(path, antialias);
                    } else {
                        font = new CachedBitmapFont(path, cacheSize, antialias);
                    }
                } else {
                    if (cacheSize == 0) {
                        font = new PlainBitmapFont(path, antialias);
                    } else {
                        font = new SmallCachedBitmapFont(path, cacheSize, antialias);
                    }
                }

                // Only fonts whose constructor completed without IOException join the pool.
                instances.addElement(font);
            } catch (IOException e) {
                // Fonts that fail to load are skipped.
            }
        }

        // The current font is the first in the whole pool, which may come from an earlier call. It
        // is left unchanged if the pool is empty.
        if (instances.size() > 0) {
            current = (TextFont) instances.elementAt(0);
        }
    }
}
