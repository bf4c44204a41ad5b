/*
 * Mutable result that PageIndex lookups fill and return; entryIndex is -1 and the key is empty
 * when no record matches.
 */
package com.evrivo.engine;

final class EngineState
{
  int entryIndex;
  int offset;
  int hwrdOffset;
  char[] key = new char[8];
}
