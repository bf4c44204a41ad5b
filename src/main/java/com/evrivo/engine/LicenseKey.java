/*
 * Checks a 24-character key: two prefix characters, four seed characters, then three
 * dash-separated five-digit groups. The digits become an 8-byte number split into two words; the
 * second word's odd bits form a subkey that unscrambles the first, and a checksum over the key's
 * first seven characters and both words must match the even bits. Only a passing call sets
 * extended and params.
 */
package com.evrivo.engine;

/**
 * Class that validates license key and extracts its parameters
 */
public final class LicenseKey{

	private boolean extended;
	private int[] params;
	private int seed;

	public LicenseKey(){
	}

	/**
	 * Validate license key. Returns true if it is valid, otherwise false.
	 */
	public final boolean validate(final String value, final String prefix_){
		int[] rcsum={0}, rcxor={0};
		int[][] xorsum={ {0}, {0} };
		char[] srand={0};
		char[] subkey={0};
		char[] card={0, 0, 0, 0, 0, 0, 0, 0};
		int[] arg={0, 0};

		if (null==prefix_ || null==value){
			return false;
		}
		if (24 != value.length()){
			return false;
		}
		if (2 != prefix_.length()){
			return false;
		}
		if ( (value.charAt(0) != prefix_.charAt(0)) || (value.charAt(1) != prefix_.charAt(1))){
			return false;
		}
		if ( ('-' != value.charAt(6)) || ('-' != value.charAt(12)) || ('-' != value.charAt(18))){
			return false;
		}
		//read the seed
		seed=0;
		for (int i=0; i<4; i++){
			// Seed characters 2 to 5 pack big-endian, one byte each; "AB1234" gives 0x31323334.
			seed|=(0x00000FF & value.charAt(2+i))<<32-(i+1)*8;
		}

		//read and expand the key
		String num=value.substring(7, 12).concat(value.substring(13, 18).concat(value.substring(19, 24)));

		// Digits are read last to first, each step multiplying by ten, so "123" becomes 321,
		// stored little-endian as 0x41, 0x01.
		expandDigits(num.getBytes(), num.length(), card, 8);
		for (int i=0; i<4; i++){
			xorsum[0][0]|=(0x00000FF & card[i])<<(i*8);
		}
		for (int i=0; i<4; i++){
			xorsum[1][0]|=(0x00000FF & card[i+4])<<(i*8);
		}
		//calculate subkey
		splitBits(xorsum[1][0], srand, subkey);
		// The second word is replaced by its odd-bit half, a value of at most 0xFFFF.
		xorsum[1][0]=subkey[0];
		xorsum[0][0]-=scrambleWord(xorsum[1][0]);
		//check RC sums
		rcsum[0]=0x0000985E;
		for (int i=0; i<7; i++){
			rcsum[0]+=mixChar(value.charAt(i));
		}
		for (int i=0; i<4; i++){
			rcsum[0]+=mixChar((char)((xorsum[0][0]>>>(i*8))&0x00000FF));
		}
		for (int i=0; i<4; i++){
			rcsum[0]+=mixChar((char) ((xorsum[1][0]>>>(i*8))&0x00000FF));
		}
		// Only the low 9 bits are compared, so an even-bit half above 0x1FF always fails.
		if (srand[0] != (char)((rcsum[0] & 0x1FF) & 0x0000FFFF)){
			return false;
		}
		//convert parameters
		rcxor[0]=xorsum[0][0];
		// Bits 25-31 and 9-16 of the unscrambled word move down to bits 16-22 and 8-15, and the
		// subkey's low byte fills bits 0-7; arg[1] likewise takes bits 17-24 and 1-8, and bit 0 is
		// the extended flag.
		arg[0]= ((rcxor[0]&0xFE000000)>>>9)|((rcxor[0]&0x001FE00)>>>1)|(0x000000FF&xorsum[1][0]);
		arg[1]=(char)( ((rcxor[0]&0x01FE0000)>>>9)|((rcxor[0]&0x00001FE)>>>1));
		extended=(0!=(rcxor[0]&0x1));
		//success!
		params=new int[3];
		params[0]=arg[0];
		params[1]=arg[1];
		params[2]=300;
		return true;
	}

	/**
	 * Read the seed taken from the key.
	 */
	public final int getSeed(){
		return seed;
	}

	/**
	 * Whether the extended bit of the key is set.
	 */
	public final boolean isExtended(){
		return extended;
	}

	/**
	 * Read license key parameters.
	 */
	public final int[] getParams(){
		return params;
	}

	private static void expandDigits(byte[] number, int srclen, char[] dst, int dstlen){
		int carry=0;
		for (int i=0; i<dstlen; i++){
			dst[i]=0;
		}
		for (int i=srclen-1; i>=0; i--){
			carry=number[i]-'0';
			for (int j=0; j<dstlen; j++){
				int res;
				res=dst[j]*10;
				res+=carry;
				carry=0;
				carry=res>>8;
				dst[j]=(char) (res & 0xFF);
			}
		}
	}

	private static void splitBits(int arg, char[] even, char[] odd){
		int mask=1;
		char i=0;
		even[0]=0;
		odd[0]=0;
		for (i=0; i<16; i++){
			even[0]|= (arg&mask)>>i;
			mask<<=1;
			odd[0]|= (arg&mask)>>(i+1);
			mask<<=1;
		}
	}

	private static int scrambleWord(int value){
		int i=0;
		int temp=value;
		for (i=10; i>0; i--){
			if (0!=(temp&0x01)){
				temp=(temp>>>1)^ 0xEDB85364;
			}
			else{
				temp>>>=1;
			}
		}
		return temp;
	}

	private static char mixChar(char value){
		char i=0;
		char temp=value;
		for (i=0; i<8; i++){
			if (0!=(temp&0x01)){
				temp=(char) ((temp>>1)^ 0x3DB5);
			}
			else{
				temp>>=1;
			}
		}
		return temp;
	}
}
