/*
 * Looks up a text entry by language and code, trying the LanguageReader first and falling back to
 * the header's code table when it returns null. load must run before getEntry, because it creates
 * that reader.
 */
package com.evrivo.engine;

import unnamed.ResourceLoader;

public final class ArticleDictionary
  extends DictionaryHeader
  implements Dictionary
{
  LanguageReader source;
  
  public final void load(ResourceLoader rs)
    throws CodedException
  {
    super.load(rs);
    
    this.source = new LanguageReader();
    this.source.setSource(rs);
  }
  
  public final String getEntry(int lang, int code)
  {
    String entry;
    if ((entry = this.source.findString(lang, code)) == null) {
      entry = super.getByCode(code);
    }
    return entry;
  }
}
