package com.torvibex.GDI;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A bitmap font whose glyphs are keyed by code point and style key. The style looked up for
 * every character is the font's own: bold 1, italic 2, underline 4.
 *
 * <p>File layout (integers little-endian, as StreamUtils.readInt reads them): the header that
 * TextFont.loadFont reads (version 5, style flag byte - 1 when glyphs carry style keys -,
 * height, ascent, bold, italic, underline, charCount); then charCount code points, sorted
 * ascending (by style key too when two share a code point); charCount style keys, only when the
 * style flag is 1; charCount glyph widths (bytes); charCount glyph offsets, the bit column where
 * each glyph starts in a row; rowStride, the bits of one row; then height rows of rowStride bits,
 * high bit first, all glyphs side by side. Code point 1 (style key 0) is the glyph drawn for a
 * missing character.
 */
public class BitmapFont extends TextFont {

	/** Style key of each glyph, parallel to glyphIndex. */
	protected int[] glyphStyleKeys;

	private final String path;
	private int style;

	public BitmapFont (String path, boolean antialias) throws IOException {
		this.path = path;
		load();
	}

	/**
	 * Reads the header, the glyph tables and the pixels, then marks the font loaded.
	 */
	protected void load () throws IOException {
		loadFont(path);
		InputStream in = getClass().getResourceAsStream(path);
		if (null == in)
			throw new IOException("can't open resource");
		try {
			DataInputStream din = new DataInputStream(in);
			din.readByte();
			boolean styled = din.readByte() == 1;
			din.skipBytes(15);
			glyphIndex = readInts(din, charCount);
			if (styled)
				glyphStyleKeys = readInts(din, charCount);
			glyphWidths = new byte[charCount];
			din.readFully(glyphWidths);
			glyphOffsets = readInts(din, charCount);
			rowStride = StreamUtils.readInt(din);
			pixelData = new byte[(rowStride * height + 7) / 8];
			din.readFully(pixelData);
		} finally {
			in.close();
		}
		style = (bold ? 1 : 0) | (italic ? 2 : 0) | (underline ? 4 : 0);
		loaded = true;
	}

	private static int[] readInts (DataInputStream din, int count) throws IOException {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = StreamUtils.readInt(din);
		return values;
	}

	/**
	 * Returns the glyph index for a code point and style key, or the glyph of code point 1 when
	 * there is none; -1 when that is missing too.
	 */
	protected int lookupIndex (int ch, int style) {
		int low = 0, high = charCount - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int diff = glyphIndex[mid] != ch ? glyphIndex[mid] - ch : glyphStyleKeys[mid] - style;
			if (diff < 0)
				low = mid + 1;
			else if (diff > 0)
				high = mid - 1;
			else
				return mid;
		}
		return ch != 1 ? lookupIndex(1, 0) : -1;
	}

	public int getCharWidth (char c) {
		int i = lookupIndex(c, style);
		return i < 0 ? 0 : glyphWidths[i];
	}

	/**
	 * Given the width of string, returns the width of string without its last character.
	 */
	public int getWidthAt (String string, int width) {
		return width - getCharWidth(string.charAt(string.length() - 1));
	}

	public int getWidthRange (String string, int start, int length) {
		int width = 0;
		for (int i = start; i < start + length; i++)
			width += getCharWidth(string.charAt(i));
		return width;
	}

	public int getBufferWidthRange (StringBuffer buffer, int start, int length) {
		int width = 0;
		for (int i = start; i < start + length; i++)
			width += getCharWidth(buffer.charAt(i));
		return width;
	}

	public int drawSubstring (int x, int y, String s, int offset, int length, Painter g) {
		int left = x;
		for (int i = offset; i < offset + length; i++) {
			int c = lookupIndex(s.charAt(i), style);
			if (c < 0)
				continue;
			forEachPixel(c, x, y, g);
			x += glyphWidths[c];
		}
		return x - left;
	}

	public void drawChar (char c, int x, int y, Painter g) {
		int i = lookupIndex(c, style);
		if (i >= 0)
			forEachPixel(i, x, y, g);
	}
}
