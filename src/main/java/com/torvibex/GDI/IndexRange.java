/*
 * Plain holder pairing a start and end index with a valid flag.
 */
package com.torvibex.GDI;

final class IndexRange {
	public boolean      valid;
	public int          startIndex,
	                    endIndex;
}
