package com.evrivo.engine;

import unnamed.ResourceLoader;

// Container for TREE resource header, filled by load(). If the resource is
// too short, the class fields will be zeros.
public final class TreeHeader{

	public DataBlock buffer=null;
	public int leftLeafFlag;
	public int rightLeafFlag;
	public int shiftBits;
	public int offsetMask;
	private int textColor;
	private int sectionType;
	private int textKind;
	public int offsetWidth;
	private int generatedKind;
	private int bold;
	private int italic;
	private int textSize;
	private int underline;
	private int baselineShift;
	public byte[] prefix;
	public byte[] suffix;

	public final void load(final ResourceLoader _in, final int index) throws CodedException{

		buffer=new DataBlock();
		_in.loadResource(buffer, "TREE", index);

		// 20 header bytes plus the 32-byte prefix and suffix at 0x14-0x53 are needed.
		if (buffer.length<20+32+32){
			// the resource is invalid, don't use it
			offsetMask=0;
			textColor=0;
			sectionType=0;
			textKind=0;
			offsetWidth=0;
			generatedKind=0;
			bold=0;
			italic=0;
			textSize=0;
			underline=0;
			baselineShift=0;
			leftLeafFlag=0;
			rightLeafFlag=0;
			shiftBits=0;
			// prefix and suffix are not reset here and keep their earlier values, null if
			// never loaded.
			return;
		}

		offsetMask=readInt(0x00);
		// Read big-endian and byte-swapped at the end of load, so the stored value is
		// little-endian: bytes 10 20 00 00 give 0x2010.
		textColor=readInt(0x04);
		sectionType=readInt(0x08);
		// Signed bytes, so stored values 0x80-0xFF become negative.
		textKind=readByte(0x0C);
		offsetWidth=readByte(0x0D);
		generatedKind=readByte(0x0E);
		bold=readByte(0x0F);
		italic=readByte(0x10);
		textSize=readByte(0x11);
		underline=readByte(0x12);
		baselineShift=readByte(0x13);

		// Expects offsetWidth from 1 to 4. Width 2 gives leftLeafFlag 0x4000, rightLeafFlag 0x8000 and
		// shiftBits 16.
		leftLeafFlag=0x40<< (offsetWidth-1)*8;
		rightLeafFlag=0x80<< (offsetWidth-1)*8;
		shiftBits= (4-offsetWidth)*8;

		prefix=new byte[32];
		suffix=new byte[32];
		for (int i=0; i<32; i++){
			prefix[i]=readByte(0x14+i);
			suffix[i]=readByte(0x34+i);
		}
		// swap the byte order of the text colour
		textColor=(textColor >>> 24 & 0x000000FF) | (textColor >>> 8 & 0x0000FF00) | (
				    textColor << 8 & 0x00FF0000) | (textColor << 24 & 0xFF000000);

	}

	// load 4 bytes as big-endian
	private int readInt(final int off){
		int val=0;
		for (byte i=0; i<4; i++){
			val|= (0xff & buffer.data[off+i])<<8*(3-i);
		}
		return val;
	}

	private byte readByte(final int off){
		return buffer.data[off];
	}

	/**
	 * section type: 0 generated content, 1 literal text, otherwise a coded tree
	 */
	public final int getSectionType(){
		return sectionType;
	}

	// kind of generated content (links, headword repeat, counters)
	public final int getGeneratedKind(){
		return generatedKind;
	}

	// text kind 0, 1 or 2; picks the char table
	public final int getTextKind(){
		return textKind;
	}

	// text colour, 0xRRGGBB
	public final int getTextColor(){
		return textColor;
	}

	// <code>true</code> if the text is bold
	public final boolean isBold(){
		if (bold!=0){
			return true;
		}
		return false;
	}

	/**
	 * <code>true</code> if the text is italic
	 */
	public final boolean isItalic(){
		if (italic!=0){
			return true;
		}
		return false;
	}

	// <code>true</code> if the text is underlined
	public final boolean isUnderlined(){
		if (underline!=0){
			return true;
		}
		return false;
	}

	/**
	 * text size stored in the tree header
	 */
	public final int getTextSize(){
		return textSize;
	}

	/**
	 * raised or lowered text, 0 for neither
	 */
	public final int getBaselineShift(){
		return baselineShift;
	}
}
