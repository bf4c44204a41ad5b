package com.evrivo.engine;

/**
 * Container of <code>byte[]</code> arrays to exchange data between engine
 * functions.
 */
public final class DataBlock{
	/**
	 * Parsers compare offsets with length, not data.length, before reading.
	 */
	public int length;
	public byte[] data=null;
}
