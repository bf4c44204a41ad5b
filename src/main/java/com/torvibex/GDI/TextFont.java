package com.torvibex.GDI;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base for bitmap fonts read from resources. Glyph pixels are packed one bit per pixel, and each
 * glyph row is rowStride bits after the previous one.
 */
public abstract class TextFont {

	protected boolean bold, underline, italic;
	protected int ascent, height, rowStride;
	protected int charCount;
	protected int[] glyphIndex;
	protected byte[] glyphData;
	protected byte[] glyphWidths;
	protected byte[] kerningData;
	protected int[] glyphOffsets;
	protected byte[] pixelData;

	protected boolean loaded = false;

/*****************************************************************************
 * Utility method for reading the flag byte of a font resource before initializing engine.
 * @param res file name of the resource
 * @return true if the flag byte following the version is 1
 * @exception IOException if the resource can't be found
 *****************************************************************************
 */
    public static boolean readStyleFlag (String res) throws IOException {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = TextFont.class.getResourceAsStream(res);
            if(null == in)
                throw new IOException("can't open resource");
            din = new DataInputStream(in);
            // Only format version 5 is accepted. The byte after it is the style flag.
            if (5 != din.readByte()) //check the version number. We assume version 05
                throw new IOException("wrong font format version");
            // True only when the flag byte is exactly 1.
            return din.readByte() == 1;
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch(IOException e) {
                	e.printStackTrace();
                }
            }
        }
    }

/*****************************************************************************
 * Load the font header from resource.
 * @param res file name of the resource
 * @exception IOException if the resource can't be found
 *****************************************************************************
 */
    protected final void loadFont (String res) throws IOException {
        InputStream in = null;
        DataInputStream din = null;
        try {
            in = getClass().getResourceAsStream(res);
            if (null == in)
                throw new IOException("can't open resource");
            din = new DataInputStream(in);

            if (5 != din.readByte()) //check the version number. We assume version 05
                throw new IOException("wrong font format version");

            din.readByte();	//占位, 未使用
            // Header fields must be read in this order: height, ascent, bold, italic, underline,
            // character count.
            height = StreamUtils.readInt(din);
            ascent = StreamUtils.readInt(din);
            bold = din.readBoolean();
            italic = din.readBoolean();
            underline = din.readBoolean();
            charCount = StreamUtils.readInt(din);
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 获取指定字符串的像素宽度 */
    public final int getStringWidth (String string) {
        return getWidthRange(string, 0, string.length ());
    }

    public final int getBufferWidth (StringBuffer buffer) {
        return getBufferWidthRange(buffer, 0, buffer.length ());
    }

	/** Given the pixel width of string (index), returns the width of string without its last character */
    public abstract int getWidthAt (String string, int index);
	/** 获取字符串string的从start开始length个字符的宽度 */
    public abstract int getWidthRange (String string, int start, int length);
	/** 获取字符串string的从start开始length个字符的宽度 */
    public abstract int getBufferWidthRange (StringBuffer buffer, int start, int length);

/*****************************************************************************
 * Internal function to iterate through each pixel in one character, drawing each opaque one.
 * @param c the char to be drawn
 * @param x x coordinate to be drawn
 * @param y y coordinate to be drawn
 * @param g graphics context for drawing
 *****************************************************************************
 */
    protected void forEachPixel (int c, int x, int y, Painter g) {
		int rx, ry;

        // Visits every column up to the glyph width and every row up to the font height, drawing
        // one point per opaque pixel.
        for(rx = 0; rx < glyphWidths[c]; rx++) {
            for(ry = 0; ry < height; ry++) {
                if(!isPixelClear(c, rx, ry)) {
					g.drawPoint(x + rx, y + ry);
                }
            }
        }
    }

/*****************************************************************************
 * Draw string to Graphics object.
 * @param x x coordinate to be drawn
 * @param y y coordinate to be drawn
 * @param s string to be drawn
 * @param g graphics context for drawing
 * @return width of string, same as getStringWidth()
 *****************************************************************************
 */
    public final int drawString (int x, int y, String s, Painter g) {
        return drawSubstring(x, y, s, 0, s.length(), g);
    }

/*****************************************************************************
 * Draw substring to Graphics object.
 * @param x x coordinate to be rendered
 * @param y y coordinate to be rendered
 * @param s string to be rendered
 * @param offset offset into the string
 * @param length length of string
 * @param g graphics context for drawing
 * @return width of rendered string
 *****************************************************************************
 */
    public abstract int drawSubstring (int x, int y, String s, int offset, int length, Painter g);

/*****************************************************************************
 * Return true if the specified pixel in specified character is clear.
 * @param c the char
 * @param rx x offset into character, in 0..rawWidth
 * @param ry y offset into character, in 0..ascent+descent
 * @return true if pixel is clear, false if pixel is opaque
 *****************************************************************************
 */
    protected final boolean isPixelClear (int c, int rx, int ry) {
		// Out-of-range characters and columns report opaque, not clear.
		if (c < 0 || c >= charCount) {
            return false;
		} else if (rx >= glyphWidths[c]) {
            return false;
		} else {
            // Bit position = row * rowStride + glyph offset + column. The byte is position / 8 and
            // the bit is position % 8, counted from the high bit. For example, stride 100, offset
            // 20, rx 3, ry 2 gives 223: byte 27, mask 0x01.
            int pixYPos = ry * rowStride + glyphOffsets[c] + rx;
            int pixTime = pixYPos / 8;
            int pixloc = pixYPos % 8;
            
            byte bitmask = (byte)(1 << (7 - pixloc));
            
			// & 0xff keeps the signed byte from sign-extending before masking.
			if (((pixelData[pixTime] & 0xff) & bitmask) == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public final int getDescent () {
        // Descent is the part of the height below the ascent.
        return height - ascent;
    }

    public abstract int getCharWidth (char c);

    public abstract void drawChar (char c, int x, int y, Painter g);

    /*****************************************************************************
     * Return the maximum height of the font.
     * @return height
     *****************************************************************************
     */
    public final int getHeight() {
        return height;
    }

    /*****************************************************************************
     * Return the ascent of the font.
     * @return ascent
     *****************************************************************************
     */
        public final int getAscent() {
                return this.ascent;
        }


}
