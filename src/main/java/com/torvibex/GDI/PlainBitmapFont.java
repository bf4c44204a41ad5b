package com.torvibex.GDI;

import java.io.IOException;

/**
 * A bitmap font whose glyphs are keyed by code point only: its file has style flag 0 and no
 * style keys (see {@link BitmapFont} for the layout).
 */
public class PlainBitmapFont extends BitmapFont {

	public PlainBitmapFont (String path, boolean antialias) throws IOException {
		super(path, antialias);
	}

	protected int lookupIndex (int ch, int style) {
		return lookupIndex(ch);
	}

	/**
	 * Returns the glyph index for a code point, or the glyph of code point 1 when there is none;
	 * -1 when that is missing too.
	 */
	protected int lookupIndex (int ch) {
		int low = 0, high = charCount - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (glyphIndex[mid] < ch)
				low = mid + 1;
			else if (glyphIndex[mid] > ch)
				high = mid - 1;
			else
				return mid;
		}
		return ch != 1 ? lookupIndex(1) : -1;
	}
}
