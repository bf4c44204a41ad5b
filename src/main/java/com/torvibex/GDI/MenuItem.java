package com.torvibex.GDI;

/**
 * An entry of an OptionMenu: a soft key slot or an item of a slot's popup list.
 */
public final class MenuItem {
	/** The key that opens or runs this item when it sits on a slot. */
	public int keyCode;
	public String label;
	/** Popup items are kept sorted by this. */
	public int order;
	/** Numeric key that selects this popup item directly when labels are shown. */
	public int shortcutKey;
	/** When set, running this item from a slot closes the slot and repaints the bar. */
	public boolean closeOnSelect;
	/** Label sizes cached by OptionMenu, for the popup and for the bar. */
	int itemTextWidth, itemTextHeight, slotTextWidth, slotTextHeight;

	public MenuItem (String label, int keyCode) {
		this(label, keyCode, 0);
	}

	public MenuItem (String label, int keyCode, int order) {
		this.label = label;
		this.keyCode = keyCode;
		this.order = order;
	}
}
