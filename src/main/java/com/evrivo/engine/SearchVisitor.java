package com.evrivo.engine;

/**
 * Callbacks; visit gets the dictionary, the section's TreeHeader (or null) and a char buffer.
 */
public abstract interface SearchVisitor
{
  public abstract void enter(int paramInt, int[] paramArrayOfInt);
  
  public abstract boolean test(int paramInt, int[] paramArrayOfInt);
  
  public abstract boolean visit(ArticleDictionary dictionary, TreeHeader section, char[] text, int chunk, int size);
}
