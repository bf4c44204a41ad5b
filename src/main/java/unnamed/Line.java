package unnamed;

/**
 * One laid-out line of a TextView: its top, ascent and descent in pixels and the range of word
 * indexes (both inclusive) it holds.
 */
final class Line {
	int top;
	int descent;
	int ascent;
	int startIndex;
	int endIndex;
}
