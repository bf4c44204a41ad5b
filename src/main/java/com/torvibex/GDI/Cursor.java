package com.torvibex.GDI;

/**
 * Where an OptionMenu stands: the open slot (-1 when closed), the highlighted popup item, and
 * whether a direct action slot waits for its key release.
 */
final class Cursor {
	int slot = -1;
	MenuItem item;
	boolean pending;
}
