/*
 * Converts between byte strings and zero-terminated char arrays and compares keys. Conversion runs
 * either as UTF-8 or through code tables loaded from up to three UNIC resources. Each table holds
 * 256 pairs of chars: byte b maps to cell 2*b and, when cell 2*b+1 is non-zero, also to a second
 * char. loadTable must run before the instance methods; it also loads the SortTable that compareTo
 * uses and records whether decode reads UTF-8. The static helpers copy, join, measure and compare
 * zero-terminated arrays without a table.
 */
package com.evrivo.engine;

import unnamed.ResourceLoader;

public final class TextTable
{
  private char[][] table;
  
  private SortTable sortTable;
  
  private boolean utf8;
  
  /**
   * Length up to the first zero byte, or the whole array when it has none.
   */
  public static int byteLength(byte[] word)
  {
    for (int i = 0; i < word.length; i++) {
      if (word[i] == 0) {
        return i;
      }
    }
    return word.length;
  }
  
  /**
   * Same rule as byteLength, applied to chars.
   */
  public static int charLength(char[] word)
  {
    for (int i = 0; i < word.length; i++) {
      if (word[i] == 0) {
        return i;
      }
    }
    return word.length;
  }
  
  public static void decodeUtf8(char[] dst, byte[] src)
  {
    // The last dst slot is kept for the terminator, so at most dst.length - 1 chars are decoded.
    decodeUtf8Range(dst, 0, src, 0, dst.length - 1);
  }
  
  private static void decodeUtf8Range(char[] dst, int dstPosition, byte[] src, int srcPosition, int maxLength)
  {
    // count limits decoded chars, not source bytes; decoding also stops at a zero byte.
    int count = 0;
    
    int s = srcPosition;
    
    int d = dstPosition;
    while ((src[s] != 0) && (count < maxLength))
    {
      if ((src[s] & 0x80) == 0)
      {
        dst[d] = ((char)src[s]);
      }
      else if ((src[s] & 0xE0) == 192)
      {
        // Two-byte form: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
        dst[d] = ((char)((src[(s++)] & 0x1F) << 6));
        dst[d] = ((char)(dst[d] | src[s] & 0x3F));
      }
      else if ((src[s] & 0xF0) == 224)
      {
        // The lead byte is not masked, but its 1110 marker lands above bit 15 and the char cast
        // drops it: E4 B8 AD gives 0x4000 | 0xE00 | 0x2D = 0x4E2D.
        dst[d] = ((char)(src[(s++)] << 12));
        dst[d] = ((char)(dst[d] | (src[(s++)] & 0x3F) << 6));
        dst[d] = ((char)(dst[d] | src[s] & 0x3F));
      }
      else {
        // unsupported sequence: stop without terminating the output
        return;
      }
      s++;count++;d++;
    }
    dst[d] = 0;
  }
  
  public static void encodeUtf8(byte[] dst, char[] src)
  {
    int d = 0;
    int s = 0;
    while (src[s] != 0) {
      // Chars above 0x7FF take three bytes and those above 0x7F take two, so dst needs up to three
      // bytes per char plus the terminator; 0xE9 becomes C3 A9.
      if (src[s] > 2047)
      {
        dst[d] = ((byte)(0xE0 | src[s] >>> 12));d++;
        dst[d] = ((byte)(0x80 | src[s] >>> 6 & 0x3F));d++;
        dst[d] = ((byte)(0x80 | src[s] & 0x3F));d++;
      }
      else if (src[s] > 127)
      {
        dst[d] = ((byte)(0xC0 | src[s] >> 6 & 0x1F));d++;
        dst[d] = ((byte)(0x80 | src[s] & 0x3F));d++;
      }
      else
      {
        dst[d] = ((byte)src[s]);d++;
      }
      s++;
    }
    dst[d] = 0;
  }
  
  public final void decodeWithTable(char[] dst, byte[] src, int tableId)
  {
    int s = 0;
    
    int d = 0;
    while (src[s] != 0)
    {
      char c = (char)(src[s] & 0xFF);
      // Each byte owns two cells, so one byte can expand to two chars, and dst needs up to twice
      // the byte count plus one.
      c = (char)(c * 2);
      dst[(d++)] = table[tableId][c];
      if (table[tableId][(c + 1)] != 0) {
        dst[(d++)] = table[tableId][(c + 1)];
      }
      s++;
    }
    dst[d] = 0;
  }
  
  private void decodeWithTableRange(char[] dst, int dstPosition, byte[] src, int srcPosition, int maxLength, int tableId)
  {
    int count = 0;
    
    int s = srcPosition;
    
    int d = dstPosition;
    // maxLength limits source bytes, not output chars, since a byte may yield two chars.
    while ((count < maxLength) && (src[s] != 0))
    {
      char c = (char)(src[s] & 0xFF);
      c = (char)(c * 2);
      dst[(d++)] = table[tableId][c];
      if (table[tableId][(c + 1)] != 0) {
        dst[(d++)] = table[tableId][(c + 1)];
      }
      s++;count++;
    }
    dst[d] = 0;
  }
  
  public final void encodeWithTable(byte[] dst, char[] src, int tableId)
  {
    int d = 0;
    for (int s = 0; src[s] != 0; s++) {
      // When the char's own cell maps back to it, the char is its own byte code. Otherwise the 256
      // pairs are scanned for one whose first cell equals it, and a char with no match is left out
      // of the output.
      if ((2 * src[s] >= table[tableId].length) || (table[tableId][(2 * src[s])] != src[s])) {
        for (int c = 0; c < 256; c++) {
          if (table[tableId][(2 * c)] == src[s])
          {
            dst[(d++)] = ((byte)c);
            break;
          }
        }
      } else {
        dst[(d++)] = ((byte)src[s]);
      }
    }
    dst[d] = 0;
  }
  
  public final void loadTable(ResourceLoader loader, boolean utf8)
    throws CodedException, FormatException
  {
    // Three tables of 512 chars, which is 256 pairs each; the record buffer is reused across
    // loads, so only record.length counts.
    this.table = new char[3][512];
    
    DataBlock record = new DataBlock();
    for (int t = 0; t < 3; t++) {
      try
      {
        loader.loadResource(record, "UNIC", t);
      }
      catch (CodedException e)
      {
        // only the third table is optional
        if (t >= 2) {
          break;
        }
        throw e;
      }
      for (int i = 0; i < record.length / 2; i++) {
        // Cells are stored little-endian, two bytes per char.
        this.table[t][i] = ((char)(record.data[(2 * i)] & 0xFF | (record.data[(2 * i + 1)] & 0xFF) << 8));
      }
    }
    this.sortTable = new SortTable();
    // SortTable.load receives this object after the tables are filled. utf8 is assigned only after
    // that call returns, so decode calls made during the load see the earlier flag.
    this.sortTable.load(loader, this, utf8);
    
    this.utf8 = utf8;
  }
  
  public static void appendBytes(byte[] dst, byte[] src)
  {
    // dst needs room for both strings and the terminator.
    int p = byteLength(dst);
    int s = 0;
    for (; src[s] != 0; s++) {
      dst[(p + s)] = src[s];
    }
    dst[(p + s)] = 0;
  }
  
  public static void prependBytes(byte[] dst, byte[] src)
  {
    int p = byteLength(dst);
    int q = byteLength(src);
    // Shifts dst, terminator included, right by the length of src, then writes src in front: dst
    // "cd" with src "ab" becomes "abcd"; System.arraycopy handles the overlap.
    System.arraycopy(dst, 0, dst, q, p + 1);
    System.arraycopy(src, 0, dst, 0, q);
  }
  
  public static void copyBytes(byte[] dst, byte[] src)
  {
    int index = 0;
    // Copying stops at the end of either array or at src's terminator, and dst is then terminated
    // at that index.
    for (; (index < src.length) && (index < dst.length) && (src[index] != 0); index++) {
      dst[index] = src[index];
    }
    dst[index] = 0;
  }
  
  public static void copyChars(char[] dst, char[] src)
  {
    int index = 0;
    for (; (index < src.length) && (index < dst.length) && (src[index] != 0); index++) {
      dst[index] = src[index];
    }
    dst[index] = '\000';
  }
  
  public final void decode(char[] dst, int dstPosition, byte[] src, int srcPosition, int maxLength)
  {
    // The flag set by loadTable picks UTF-8 or table 0.
    if (this.utf8) {
      decodeUtf8Range(dst, dstPosition, src, srcPosition, maxLength);
    } else {
      decodeWithTableRange(dst, dstPosition, src, srcPosition, maxLength, 0);
    }
  }
  
  public final char lookupChar(char key)
  {
    // Returns the first cell of key's pair in table 0, ignoring any second char.
    return this.table[0][(key * 2)];
  }
  
  public static int compareChars(char[] key1, char[] key2)
  {
    int index = 0;
    // Compares by raw char value; both keys must be zero-terminated, and the loop ends at the
    // first difference or at a shared terminator.
    while ((key1[index] == key2[index]) && (key1[index] != 0)) {
      index++;
    }
    if (key1[index] == key2[index]) {
      return 0;
    }
    if (key1[index] > key2[index]) {
      return 1;
    }
    return -1;
  }
  
  public static int compareCharsUpTo(char[] key1, char[] key2, int maxLength)
  {
    int index = 0;
    // The length test comes last, so positions 0 through maxLength are compared: with maxLength 2,
    // "abc" against "abd" stops at index 2 and returns -1.
    while ((key1[index] == key2[index]) && (key1[index] != 0) && (index < maxLength)) {
      index++;
    }
    if (key1[index] == key2[index]) {
      return 0;
    }
    if (key1[index] > key2[index]) {
      return 1;
    }
    return -1;
  }
  
  public final int compareTo(char[] key1, char[] key2)
  {
    // Collation from the SortTable, which PageIndex.findByKey uses for its binary search.
    return this.sortTable.compareKeys(key1, key2);
  }
}
