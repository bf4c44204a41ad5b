package com.evrivo.engine;

import unnamed.ResourceLoader;

/**
 * COMP resource loader and parser
 */
public final class SortTable{

	private int mapSize=0;
	private int ruleCount=0;
	private CharEntry charMap[];
	private RuleEntry ruleTable[];
	/**
	 * Reused by every compareKeys call on this instance. Rules fill at most slots 0-3, so slot 4
	 * stays 0 and ends the pending-weight scan at keyptr+1.
	 */
	private char keyBuf1[]=new char[5];
	private char keyBuf2[]=new char[5];

	public SortTable(){
		super();
	}

	/**
	 * Load internal Sort Table from file.
	 */
	public final void load(final ResourceLoader in, final TextTable table, boolean new_sort)
	throws CodedException, FormatException{
		final DataBlock data=new DataBlock();
		in.loadResource(data, "COMP", 0);
		// try to load new-style compression
		if (!new_sort){
			loadFromAlphabet(data, table);
			return;
		}
		loadIndexTables(data);
	}

	private void loadIndexTables(final DataBlock data) throws FormatException{
		// 16 bytes are needed for the table size at 0x00, map size at 0x0C and rule count at 0x0E.
		if (data.length<0x10){
			throw new FormatException( (3<<8) + 2);
		}
		int tableSize=readInt(data, 0x00);
		mapSize=readChar(data, 0x0C);
		ruleCount=readChar(data, 0x0E);
		// Done in long so large counts cannot overflow past the check. For example, table size 16,
		// 3 map entries and 2 rules need 16+12+32=60 bytes.
		if (tableSize<0 ||
		        (long) tableSize + (long) mapSize*2*2 + (long) ruleCount*8*2 > data.length){
			throw new FormatException( (3<<8) + 2);
		}
		// These tables are used as read, so the data must already keep charMap sorted by key for
		// mapChar and rules grouped by first key char for matchRule.
		charMap=new CharEntry[mapSize];
		ruleTable=new RuleEntry[ruleCount];
		for (int i=0; i<mapSize; i++){
			charMap[i]=new CharEntry();
			// Each map entry is a little-endian key char followed by its value char.
			charMap[i].key=readChar(data, tableSize+ (i*2*2));
			charMap[i].value=readChar(data, tableSize+ (i*2*2)+2);
		}
		// Rules follow the map: each one is four key chars and then four value chars.
		int ruleOff=tableSize+mapSize*2*2;
		for (int i=0; i<ruleCount; i++){
			ruleTable[i]=new RuleEntry();
			for (int n=0; n<4; n++){
				ruleTable[i].keys[n]=readChar(data, ruleOff);
				ruleOff+=2;
			}
			for (int n=0; n<4; n++){
				ruleTable[i].values[n]=readChar(data, ruleOff);
				ruleOff+=2;
			}
		}
	}

	// load 4 bytes as little-endian int
	private static int readInt(final DataBlock _in, final int off){
		int val=0;
		for (int i=0; i<4; i++){
			// Little-endian: bytes 01 02 00 00 give 513.
			val|= (0xff & _in.data[off+i])<<(i)*8;
		}
		return val;
	}

	// load 2 bytes as little-endian char
	private static char readChar(final DataBlock _in, final int off){
		int val=0;
		for (int i=0; i<2; i++){
			val|= (0xff & _in.data[off+i])<<(i)*8;
		}
		return (char) val;
	}

	private static int readBigEndianInt(final DataBlock data, final int off){
		int val=0;
		for (int i=0; i<4; i++){
			val|= (0xff & data.data[off+i])<<8*(3-i);
		}
		return val;
	}

	/**
	 * compare two arrays of <code>char[]</code> (terminated by
	 * '\0'
	 * character)
	 */
	public final int compareKeys(final char[] key1, final char[] key2){
		// Returns -1, 0 or 1. Both arrays must hold a 0 terminator within bounds. Characters that
		// map to 0 are skipped in both passes.
		char code1=0;
		char code2=0;
		char ind1=0;
		char ind2=0;
		char keyptr1=0;
		char keyptr2=0;
		//initialize the key buffers
		for (int i=0; i<keyBuf1.length; i++){
			keyBuf1[i]=0;
			keyBuf2[i]=0;
		}
		//first run compare the string with the sort table
		while ( (key1[ind1]!=0 || keyBuf1[keyptr1+1]!=0) &&
		        (key2[ind2]!=0 || keyBuf2[keyptr2+1]!=0)){
			//read the first key (if the word is empty, add the empty key
			//and read the next key)
			while (key1[ind1]!=0){
				code1=mapChar(key1[ind1]);
				if (code1!=0){
					break;
				}
				//it is empty: add another key
				ind1++;
			}
			//read the second key
			while (key2[ind2]!=0){
				code2=mapChar(key2[ind2]);
				if (code2!=0){
					break;
				}
				//it is empty: add another key
				ind2++;
			}
			if ( (key1[ind1]==0 && keyBuf1[keyptr1+1]==0) ||
			        (key2[ind2]==0 && keyBuf2[keyptr2+1]==0)){
				break;
			}
			//read a character from the first word
			if (keyBuf1[keyptr1+1]==0){
				// A set high bit marks the index of the character's first rule; matchRule reports
				// how many characters it consumed and fills keyBuf from slot 0.
				if ( (code1&0x8000)!=0){
					ind1+=matchRule(key1, ind1, (char) (code1&0x7fff), keyBuf1);
					code1=0;
					keyptr1=0;
				}
				else{
					keyBuf1[keyptr1]=code1;
					ind1++;
				}
			}
			else{
				//we still have characters pending
				keyptr1++;
			}
			//read a character from the second word
			if (keyBuf2[keyptr2+1]==0){
				if ( (code2&0x8000)!=0){
					ind2+=matchRule(key2, ind2, (char) (code2&0x7fff), keyBuf2);
					code2=0;
					keyptr2=0;
				}
				else{
					keyBuf2[keyptr2]=code2;
					ind2++;
				}
			}
			else{
				//we still have characters pending
				keyptr2++;
			}
			//compare the two characters
			if (keyBuf1[keyptr1]<keyBuf2[keyptr2]){
				return -1;
			}
			if (keyBuf1[keyptr1]>keyBuf2[keyptr2]){
				return 1;
			}
		}
		//second run compare the string without the sort table
		//first compare the pending buffer characters
		if (keyBuf1[keyptr1+1]>keyBuf2[keyptr2+1]){
			return 1;
		}
		if (keyBuf1[keyptr1+1]<keyBuf2[keyptr2+1]){
			return -1;
		}
		//read the first key (if the word is empty, add the empty key
		//and read the next key)
		while (key1[ind1]!=0){
			code1=mapChar(key1[ind1]);
			if (code1!=0){
				break;
			}
			//it is empty: add another key
			ind1++;
		}
		//read the second key
		while (key2[ind2]!=0){
			code2=mapChar(key2[ind2]);
			if (code2!=0){
				break;
			}
			//it is empty: add another key
			ind2++;
		}
		// When all weights are equal, the key with characters left sorts after the other.
		if (key1[ind1]==0 && key2[ind2]==0){
			//all the keys match
			return 0;
		}
		else if (key1[ind1]==0){
			//the first word is shorter
			return -1;
		}
		else{
			//the second word is shorter
			return 1;
		}
	}

	// map character
	private char mapChar(final char c){
		// Binary search over charMap, which must be sorted by key. mapSize must be at least 1, and
		// a missing character maps to 0.
		int min=0;
		int max=mapSize-1;
		int mid=(min+max)/2;
		// Stops once min and max are adjacent; for example, with mapSize 2 the loop is skipped and
		// both ends are checked below.
		while (max-min>1){
			if (charMap[mid].key>c){
				max=mid;
			}
			else if (charMap[mid].key<c){
				min=mid;
			}
			else{
				return charMap[mid].value;
			}
			mid=(min+max)/2;
		}
		//now min and max are adjacent
		if (charMap[min].key==c){
			return charMap[min].value;
		}
		if (charMap[max].key==c){
			return charMap[max].value;
		}
		//we couldn't find the character
		return 0;
	}

	// match combination of characters using compression rules
	private char matchRule(final char[] key, final char ind, char rule, final char[] buffer){
		//loop through all the equivalent rules
		char clen=0;
		char rlen=0;
		char rrule=0;
		// Rules sharing a first key char must sit next to each other from rule onward. The longest
		// complete match wins and its length, at least 1, is returned.
		while (rule<ruleCount && (ruleTable[rule].keys[0]==key[ind])){
			//find the length of the rule
			for (clen=1; clen<4; clen++){
				if ( (ruleTable[rule].keys[clen]==key[ind+clen]) &&
				        (key[ind+clen]!=0)){
					continue;
				}
				break;
			}
			//check if we have the neccessary number of characters
			if (rlen<clen){
				// A shorter match counts only if the rule's key ends there (next key char is 0) or
				// all four chars matched.
				if (!(clen<4) || !(ruleTable[rule].keys[clen]!=0)){
					//we can use characters in the buffer for this match
					rlen=clen;
					//save this rule as the best one so far
					rrule=rule;
				}
			}
			//increment the rule counter to go to the next rule
			rule++;
		}
		//if we didn't find such rule, return
		if (rlen==0){
			// With no match, one character is consumed with weight 0; slots 1-3 keep whatever they
			// held.
			buffer[0]=0x00;
			rlen=1;
		}
		else{
			//otherwise copy the rule's value into the buffer
			buffer[0]=ruleTable[rrule].values[0];
			buffer[1]=ruleTable[rrule].values[1];
			buffer[2]=ruleTable[rrule].values[2];
			buffer[3]=ruleTable[rrule].values[3];
		}
		return rlen;
	}

	// load sort table from header structure
	private void loadFromAlphabet(final DataBlock in, final TextTable table) throws FormatException{
		// Layout: 256 big-endian ints from 0x000, a rule count at 0x400, then 32-byte rules from
		// 0x404.
		mapSize=256;
		if (in.length<0x404){
			throw new FormatException( (3<<8) + 2);
		}
		ruleCount=readBigEndianInt(in, 0x400);
		// Computed in long to avoid overflow; for example, 2 rules need 0x404+64=0x444 bytes.
		if (ruleCount<0 || 0x404 + (long) ruleCount*32 > in.length){
			throw new FormatException( (3<<8) + 2);
		}
		charMap=new CharEntry[mapSize];
		ruleTable=new RuleEntry[ruleCount];
		// load character map
		for (int i=0; i<mapSize; i++){
			charMap[i]=new CharEntry();
			charMap[i].key=table.lookupChar((char) i);
			int compCode=readBigEndianInt(in, i*4);
			if (compCode==0xFFFFFFFF){
				// no compression for the character
				charMap[i].value=0;
			}
			else if (compCode<0xFF){
				// char-to-char compression
				charMap[i].value=(char) (compCode|0x8000);
			}
			else{
				// character to multi-value compression
				charMap[i].value=(char) (compCode>>8);
			}
		}
		// load rules
		RuleHeader rule=new RuleHeader();
		char[] keyPieces=new char[4];
		for (int i=0; i<ruleCount; i++){
			readRule(in, rule, 0x404 + (i*32));
			// check rule semantics
			if ( (rule.key & rule.mask)!= (rule.value & rule.mask)){
				// semantic error in the rule
				throw new FormatException( (3<<8) + 1);
			}
			// Masked key bytes, most significant first; 0x01020000 gives pieces 1, 2, 0, 0.
			int key=rule.key & rule.mask;
			keyPieces[0]=(char) ((key>>>24)&0xFF);
			keyPieces[1]=(char) ((key>>>16)&0xFF);
			keyPieces[2]=(char) ((key>>>8)&0xFF);
			keyPieces[3]=(char) (key&0xFF);
			// fill in RuleEntry
			ruleTable[i]=new RuleEntry();
			for (int j=0; j<4; j++){
				ruleTable[i].keys[j]=table.lookupChar(keyPieces[j]);
				if (rule.values[j]==0xFFFFFFFF){
					ruleTable[i].values[j]=0;
				}
				else{
					ruleTable[i].values[j]=(char) (rule.values[j]>>8);
				}
			}
		}
		// sort
		sortRules();
		// mark the compression rules
		markRuleGroups();
		// mapChar binary-searches charMap, so it is sorted last. markRuleGroups needs the rule
		// indices that exist only after sortRules.
		sortCharMap();
	}

	// sorts character map
	private void sortCharMap(){
		// Ascending bubble sort by key; only key order matters to mapChar.
		for (int i=mapSize-1; i>0; i--){
			for (int j=0; j<i; j++){
				if (charMap[j].key>charMap[j+1].key){
					CharEntry tmp=charMap[j];
					charMap[j]=charMap[j+1];
					charMap[j+1]=tmp;
				}
			}
		}
	}

	// sort rules
	private void sortRules(){
		for (int i=ruleCount-1; i>0; i--){
			for (int j=0; j<i; j++){
				// Swaps when compareCharsUpTo reports the earlier key as lower; the grouping by
				// first char that matchRule relies on comes from this order.
				if (TextTable.compareCharsUpTo(ruleTable[j].keys, ruleTable[j+1].keys, 4)<0){
					RuleEntry tmp=ruleTable[j];
					ruleTable[j]=ruleTable[j+1];
					ruleTable[j+1]=tmp;
				}
			}
		}
	}

	// mark groups of rules
	private void markRuleGroups(){
		for (int i=0; i<ruleCount; i++){
			if ( (i==0) || (ruleTable[i].keys[0]!=ruleTable[i-1].keys[0])){
				for (int j=0; j<mapSize; j++){
					if (charMap[j].key==ruleTable[i].keys[0]){
						// Points the character at its group's first rule, flagged by 0x8000; a
						// group starting at rule 5 gives 0x8005.
						charMap[j].value=(char) (i | 0x8000);
					}
				}
			}
		}
	}

	// read rule from resource block
	private void readRule(final DataBlock in, final RuleHeader rule, int off) throws FormatException{
		// A 32-byte record: key, value, mask, 4 skipped bytes and four values, all big-endian.
		if (in.length<off + 32){
			throw new FormatException( (3<<8) + 2);
		}
		rule.key=readBigEndianInt(in, off);
		off+=4;
		rule.value=readBigEndianInt(in, off);
		off+=4;
		rule.mask=readBigEndianInt(in, off);
		off+=8; // skip unused field
		rule.values[0]=readBigEndianInt(in, off);
		off+=4;
		rule.values[1]=readBigEndianInt(in, off);
		off+=4;
		rule.values[2]=readBigEndianInt(in, off);
		off+=4;
		rule.values[3]=readBigEndianInt(in, off);
	}

	/**
	 * Raw rule as read, before key chars are translated through the text table.
	 */
	private static final class RuleHeader{
		int key;
		int value;
		int mask;
		int values[]=new int[4];
	}

	private static final class RuleEntry{
		/**
		 * rules sequence of character keys
		 */
		char keys[]=new char[4];
		/**
		 * rules character value
		 */
		char values[]=new char[4];
	}

	private static final class CharEntry{
		/**
		 * source character
		 */
		char key;
		/**
		 * character's value
		 */
		char value;
	}
}
