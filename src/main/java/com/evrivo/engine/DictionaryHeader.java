package com.evrivo.engine;

import unnamed.ResourceLoader;

/**
 * Container for dictionary header. <i>load</i> fills the fields
 * from the dictionary header.
 * <p>HEAD layout (big-endian ints; strings NUL-terminated, one byte a char):
 * <pre>
 * 0x00 version (below 612 the skip length at 0x10C/0x110 is off; 615 adds HWRD; 618 16-bit index keys)
 * 0x04 headword count              getHeadwordCount
 * 0x08 source language, 4 chars    getSourceLanguageCode
 * 0x0C target language, 4 chars    getTargetLanguageCode
 * 0x10 partner dictionary id, 4 chars, 0 = none; its resource folder
 *                                  getFlags, getFlagsAsString
 * 0x14 int mixed into the unregistered descrambling value   getLangCode
 * 0x18 headword count again        getEntryCount
 * 0x1C own dictionary id, 4 chars  getOffset
 * 0x20 number of TREE resources    getSectionCount
 * 0x24 checksum; (checksum ^ (0x14 &lt;&lt; 8)) &amp; 0xFFFF descrambles the index when unregistered
 *                                  getChecksum
 * 0x28 byte, bit width of a link's target headword index       getLinkBits
 * 0x29 byte, bit width of the skip length after a headword marked with 0x01   getSkipBits
 * 0x2B byte, alphabet order        getAlphabetOrder
 * 0x2C title, 0x6C copyright, 0xAC author, 0xEC contact
 * 0x10C section count from which an article carries a skip length (version 612 on)   getExtraThreshold
 * 0x110 bit width of that skip length                          getExtraSize
 * 0x114 language string; 0x136 byte, non-zero = UTF-8 text and COMP char map   getSortFlag
 * from 0x260 bytes on: 0x140 (+0x220) name, 0x180 short name, 0x1C0/0x1E0 source/target
 * language names, 0x200 file id
 * </pre>
 */
public class DictionaryHeader{

	private int version=0;
	private int headwordCount=0;
	private int sourceLanguageCode=0;
	private int targetLanguageCode=0;
	private int flags=0;
	private int langCode=0;
	private int entryCount=0;
	private int blockCount=0;
	private int sectionCount=0;
	private int checksum=0;
	private int linkBits=0;
	private int skipBits=0;
	private int alphabetOrder=0;
	private String title=null;
	private String copyright=null;
	private String author=null;
	private String contact=null;
	private int extraThreshold=0;
	private int extraSize=0;
	private String language=null;
	private int sortFlag=0;
	private String name=null;
	private String shortName=null;
	private String fileId=null;
	private String srcLanguage=null;
	private String dstLanguage=null;

	public DictionaryHeader(){
		super();
	}

	/**
	 * Fills in the values of the class from the dictionary header
	 */
	public void load(final ResourceLoader in) throws CodedException{
		final DataBlock block=new DataBlock();
		// Offsets below are bytes into HEAD. The base fields need at least 0x137 bytes, plus
		// terminators for the strings.
		in.loadResource(block, "HEAD", 0);
		version=readInt(block, 0);
		headwordCount=readInt(block, 0x04);
		sourceLanguageCode=readInt(block, 0x08);
		targetLanguageCode=readInt(block, 0x0c);
		flags=readInt(block, 0x10);
		langCode=readInt(block, 0x14);
		entryCount=readInt(block, 0x18);
		blockCount=readInt(block, 0x1c);
		sectionCount=readInt(block, 0x20);
		checksum=readInt(block, 0x24);
		linkBits=readByte(block, 0x28);
		skipBits=readByte(block, 0x29);
		alphabetOrder=readByte(block, 0x2B);
		title=CStrings.readString(block.data, 0x2C);
		copyright=CStrings.readString(block.data, 0x6C);
		author=CStrings.readString(block.data, 0xAC);
		contact=CStrings.readString(block.data, 0xEC);
		extraThreshold=readInt(block, 0x10C);
		extraSize=readInt(block, 0x110);
		language=CStrings.readString(block.data, 0x114);
		sortFlag=readByte(block, 0x136);
		// Blocks of at least 0x260 bytes carry the name fields; shorter ones derive them from the
		// header's language codes.
		if (block.length>=0x260){
			name=CStrings.readString(block.data, 0x140);
			// The name is the string at 0x140 followed by the string at 0x220.
			name=name+CStrings.readString(block.data, 0x220);
			shortName=CStrings.readString(block.data, 0x180);
			fileId=CStrings.readString(block.data, 0x200);
			srcLanguage=CStrings.readString(block.data, 0x1c0);
			dstLanguage=CStrings.readString(block.data, 0x1e0);
		}
		else{
			name=getAuthor();
			// The language codes at 0x08 and 0x0C give the source and destination names.
			srcLanguage=LanguageNames.languageName(getSourceLanguageCode());
			dstLanguage=LanguageNames.languageName(getTargetLanguageCode());
			// Concatenation of the two language names, which is also used as the short name.
			fileId=srcLanguage+dstLanguage;
			shortName=fileId;
		}
		// For versions below 0x264 the stored extra threshold is replaced by Integer.MAX_VALUE.
		if (version<0x264){
			extraThreshold=Integer.MAX_VALUE;
		}
	}

	/**
	 * Big-endian: bytes 00 00 01 02 give 258.
	 */
	private static int readInt(final DataBlock block, final int off){
		int val=0;
		for (int i=0; i<4; i++){
			val|= (0xff & block.data[off+i])<<8*(3-i);
		}
		return val;
	}

	/**
	 * Signed, so stored bytes 0x80-0xFF become negative field values.
	 */
	private static byte readByte(final DataBlock block, final int off){
		return block.data[off];
	}

	/**
	 * Alphabet order value from dictionary header
	 */
	public final int getAlphabetOrder(){
		return alphabetOrder;
	}

	/**
	 * Headword count, the integer at offset 0x04 of dictionary header
	 */
	public final int getHeadwordCount(){
		return headwordCount;
	}

	/**
	 * Dictionary engine version identifier
	 */
	public final int getVersion(){
		return version;
	}

	/**
	 * First language code (source for translations)
	 */
	public final int getSourceLanguageCode(){
		// Returns the integer read from offset 0x08.
		return sourceLanguageCode;
	}

	/**
	 * Second language code (destination for translations)
	 */
	public final int getTargetLanguageCode(){
		// Returns the integer read from offset 0x0C.
		return targetLanguageCode;
	}

	/**
	 * Flags from dictionary header
	 */
	public final int getFlags(){
		return flags;
	}

	/**
	 * Integer at offset 0x14 of dictionary header
	 */
	public final int getLangCode(){
		return langCode;
	}

	/**
	 * Entry count from dictionary header
	 *
	 * @see #getHeadwordCount
	 * @see #getOffset
	 */
	public final int getEntryCount(){
		return entryCount;
	}

	/**
	 * Integer at offset 0x1C of dictionary header
	 */
	public final int getOffset(){
		return blockCount;
	}

	/**
	 * Bit width of a link's target headword index (byte 0x28)
	 */
	public final int getLinkBits(){
		return linkBits;
	}

	/**
	 * Bit width of the skip length after a headword marked with a trailing 0x01 (byte 0x29)
	 */
	public final int getSkipBits(){
		return skipBits;
	}

	/**
	 * Number of TREE resources (0x20)
	 */
	public final int getSectionCount(){
		return sectionCount;
	}

	/**
	 * Checksum that sets the unregistered descrambling value (0x24)
	 */
	public final int getChecksum(){
		return checksum;
	}

	/**
	 * Title item from dictionary header
	 */
	public final String getTitle(){
		return title;
	}

	/**
	 * Copyright item from dictionary header
	 */
	public final String getCopyright(){
		return copyright;
	}

	/**
	 * Author item from dictionary header
	 */
	public final String getAuthor(){
		return author;
	}

	/**
	 * Public contact item from dictionary header (e-mail or other address)
	 */
	public final String getContact(){
		return contact;
	}

	/**
	 * Section count from which an article carries a skip length (0x10C)
	 */
	public final int getExtraThreshold(){
		return extraThreshold;
	}

	/**
	 * Bit width of the article skip length (0x110)
	 */
	public final int getExtraSize(){
		return extraSize;
	}

	/**
	 * Language item from dictionary header
	 */
	public final String getLanguage(){
		return language;
	}

	/**
	 * Sort flag from dictionary header
	 */
	public final int getSortFlag(){
		return sortFlag;
	}

	/**
	 * Dictionary name
	 */
	public final String getName(){
		return name;
	}

	/**
	 * Short dictionary name
	 */
	public final String getShortName(){
		return shortName;
	}

	/**
	 * File identifier
	 */
	public final String getFileId(){
		return fileId;
	}

	/**
	 * Source language name
	 */
	public final String getSrcLanguage(){
		return srcLanguage;
	}

	/**
	 * Destination language name
	 */
	public final String getDstLanguage(){
		return dstLanguage;
	}

	/**
	 * Return the flags (the partner's id) as four characters: the partner's resource folder
	 */
	public final String getFlagsAsString(){
		// Most significant byte first: 0x41424344 gives chars with codes 0x41, 0x42, 0x43, 0x44.
		String fstr="";
		fstr+= (char) (flags>>24 & 0xff);
		fstr+= (char) (flags>>16 & 0xff);
		fstr+= (char) (flags>>8 & 0xff);
		fstr+= (char) (flags & 0xff);
		return fstr;
	}

	/**
	 * Return the header string item for the given code
	 */
	public final String getByCode(int code){
		// Unlisted codes, including 1, return "". The listed codes can return null when load has
		// not set that field.
		switch (code){
			case 9:
				return getTitle();
			case 10:
				return getCopyright();
			case 2:
				return getAuthor();
			case 3:
				return getContact();
			case 4:
				return getLanguage();
			case 0:
				return getName();
			case 7:
				return getSrcLanguage();
			case 8:
				return getDstLanguage();
			case 5:
				return getShortName();
			case 6:
				return getFileId();
		}
		return "";
	}
}
