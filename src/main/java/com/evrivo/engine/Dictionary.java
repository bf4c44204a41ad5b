package com.evrivo.engine;

/**
 * Read-only view of a dictionary's counts, entries, flags and offset.
 */
public interface Dictionary{
	public int getHeadwordCount();
	public String getEntry(int index, int mode);
	public int getPageCount();
	public int getFlags2();
	public int getOffset();
}
