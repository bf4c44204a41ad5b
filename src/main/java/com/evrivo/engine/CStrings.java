package com.evrivo.engine;

/**
 * Helper functions to parse binary strings, represented as byte arrays.
 * These strings are string of characters ending with token '\0' and
 * are not Unicode!
 */
public final class CStrings{

	/**
	 * @param b array of bytes, from which C String is extracted
	 * @param off position of C string beginning
	 * @return  returns parsed string
	 */
	public static String readString(byte[] b, int off){
		int len=cStringLength(b, off);
		StringBuffer buf=new StringBuffer(len);
		for (int i=0; i<b.length && i<len; i++){
			// Each byte becomes the char with the same value 0-255; no charset decoding is done.
			buf.append((char) unsignedByteAt(b, off+i));
		}
		return buf.toString();
	}

	/**
	 * count the characters in the array &lt;b&gt; from position off up to
	 * the terminating '\0'
	 */
	private static int cStringLength(byte[] b, int off){
		int len=0;
		// There must be a 0 byte at or after off, or the scan runs past the array end and throws.
		for (byte ch=b[off]; ch!=0; ch=b[off]){
			off++;
			len++;
		}
		return len;
	}

	private static int unsignedByteAt(byte[] arr, int off){
		return arr[off]&0x000000FF;
	}
}
