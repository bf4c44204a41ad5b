package com.evrivo.engine;

/**
 * Callbacks; visit gets the dictionary, a MultiTapState and a char buffer.
 */
public abstract interface SearchVisitor
{
  public abstract void enter(int paramInt, int[] paramArrayOfInt);
  
  public abstract boolean test(int paramInt, int[] paramArrayOfInt);
  
  public abstract boolean visit(ArticleDictionary paramArticleDictionary, MultiTapState paramMultiTapState, char[] paramArrayOfChar, int paramInt1, int paramInt2);
}
