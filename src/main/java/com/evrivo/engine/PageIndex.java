/*
 * Searches a sorted index resource of fixed-size records, either by number or by text. Each record
 * holds a numeric key, a data offset, an optional HWRD offset and a short text key. open must run
 * first: it loads the QIDX resource, reads the record count and keeps the format version, which
 * picks the record size and field positions. Both finders run the same binary search for the last
 * record not above the target. They copy its fields into one EngineState owned by this object, so
 * each call overwrites the previous result.
 */
package com.evrivo.engine;

import unnamed.ResourceLoader;

public final class PageIndex
{
  private DataBlock index;
  private int count;
  private EngineState result;
  private TextTable textTable;
  private int version;
  private char[] keyBuffer;
  
  public final void open(ResourceLoader rs, int numericVersion, TextTable table)
    throws CodedException
  {
    this.index = new DataBlock();
    
    rs.loadResource(this.index, "QIDX", 0);
    
    // The first four bytes hold the record count, big-endian; records start at byte 4.
    this.count = readIntAt(0);
    
    this.version = numericVersion;
    this.textTable = table;
    this.result = new EngineState();
    
    // Scratch buffer for record text during findByKey, kept apart from result.key.
    this.keyBuffer = new char[8];
  }
  
  /**
   * Big-endian: bytes 00 00 01 02 give 258.
   */
  private int readIntAt(int pos)
  {
    int i = 0;
    int v = 0;
    for (; i < 4; i++) {
      v |= (this.index.data[(pos + i)] & 0xFF) << (3 - i) * 8;
    }
    return v;
  }
  
  /**
   * Little-endian, unlike readIntAt: bytes 41 00 give 'A'.
   */
  private char readCharAt(int pos)
  {
    return (char)(this.index.data[pos] & 0xFF | (this.index.data[(pos + 1)] & 0xFF) << 8);
  }
  
  public final EngineState findByValue(int value)
  {
    // Narrows the range toward the last record whose key is not above value, assuming ascending
    // keys. With keys 10, 20, 30 and value 25, middle 1 (20) moves bottom to 1, then middle 1 (30)
    // shrinks size to 1, leaving record 1.
    int bottom = 0;
    int size = this.count;
    while (size > 1)
    {
      int middle = size / 2;
      int key = readEntryKey(bottom + middle);
      if (value > key) {
        bottom += middle;
        size -= middle;
      } else if (value < key) {
        size = middle;
      } else {
        bottom += middle;
        break;
      }
    }
    // bottom stays 0 both when record 0 fits and when value lies below every key, so record 0 is
    // checked again to tell them apart.
    if ((bottom == 0) && (value < readEntryKey(0)))
    {
      this.result.entryIndex = -1;
      this.result.offset = 0;
      this.result.hwrdOffset = 0;
      this.result.key[0] = 0;
      return this.result;
    }
    // entryIndex is the stored key minus one, so key 20 yields 19.
    this.result.entryIndex = (readEntryKey(bottom) - 1);
    this.result.offset = readEntryOffset(bottom);
    this.result.hwrdOffset = readEntryHwrdOffset(bottom);
    readEntryText(bottom, this.result.key);
    return this.result;
  }
  
  public final EngineState findByKey(char[] value)
  {
    int bottom = 0;
    int size = this.count;
    int middle = 0;
    while (size > 1)
    {
      middle = size / 2;
      readEntryText(bottom + middle, this.keyBuffer);
      int i;
      // Text order comes from the TextTable's sort table rather than raw char values.
      if ((i = this.textTable.compareTo(value, this.keyBuffer)) > 0) {
        bottom += middle;
        size -= middle;
      } else if (i < 0) {
        size = middle;
      } else {
        bottom += middle;
        break;
      }
    }
    // As in findByValue, a zero bottom is rechecked against record 0 to detect a key below the
    // first record.
    if (bottom == 0)
    {
      readEntryText(bottom, this.keyBuffer);
      int i;
      if ((i = this.textTable.compareTo(value, this.keyBuffer)) < 0)
      {
        this.result.entryIndex = -1;
        this.result.offset = 0;
        this.result.hwrdOffset = 0;
        this.result.key[0] = 0;
        return this.result;
      }
    }
    this.result.entryIndex = (readEntryKey(bottom) - 1);
    this.result.offset = readEntryOffset(bottom);
    this.result.hwrdOffset = readEntryHwrdOffset(bottom);
    readEntryText(bottom, this.result.key);
    return this.result;
  }
  
  /**
   * Record layout: key at +0, offset at +4, HWRD offset at +8 from version 615, then the text.
   */
  private int readEntryKey(int index)
  {
    // Record size is 16 bytes before version 615, 20 up to 617 and 28 from 618; for version 618,
    // record 2 gives 4 + 28*2 = 60.
    int pos = 0;
    if (this.version < 615) {
      pos = 4 + 16 * index;
    } else if (this.version < 618) {
      pos = 4 + 20 * index;
    } else {
      pos = 4 + 28 * index;
    }
    return readIntAt(pos);
  }
  
  private int readEntryOffset(int index)
  {
    int pos = 0;
    if (this.version < 615) {
      pos = 8 + 16 * index;
    } else if (this.version < 618) {
      pos = 8 + 20 * index;
    } else {
      pos = 8 + 28 * index;
    }
    return readIntAt(pos);
  }
  
  private int readEntryHwrdOffset(int index)
  {
    int pos = 0;
    // Formats before 615 have no HWRD field, so 0 is returned.
    if (this.version < 615) {
      return 0;
    }
    if (this.version < 618) {
      pos = 12 + 20 * index;
    } else {
      pos = 12 + 28 * index;
    }
    return readIntAt(pos);
  }
  
  private void readEntryText(int index, char[] key)
  {
    int pos = 0;
    if (this.version < 618)
    {
      if (this.version < 615) {
        pos = 4 + (8 + 16 * index);
      } else {
        pos = 4 + (12 + 20 * index);
      }
      // Older formats store seven encoded bytes, decoded as UTF-8 or through table 0 depending on
      // the TextTable.
      this.textTable.decode(key, 0, this.index.data, pos, 7);
    }
    else
    {
      // From version 618 the text is eight little-endian chars at record offset +12; record 2
      // starts at 4 + 12 + 56 = 72.
      pos = 4 + (12 + 28 * index);
      for (int i = 0; i < 8; i++) {
        key[i] = readCharAt(pos + 2 * i);
      }
    }
    // Forcing a terminator at index 7 caps every key at seven chars, so the eighth char read in
    // the 618 format is discarded.
    key[7] = 0;
  }
}
