package com.evrivo.engine;

/**
 * Read-only view of a dictionary's headword count, header strings, language codes and id.
 */
public interface Dictionary{
	public int getHeadwordCount();
	public String getEntry(int lang, int code);
	public int getSourceLanguageCode();
	public int getTargetLanguageCode();
	public int getOffset();
}
