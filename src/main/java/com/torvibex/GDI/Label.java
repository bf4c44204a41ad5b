package com.torvibex.GDI;

/**
 * A line of text shown in a text field frame, without the field's inner padding: callers size
 * labels to their text.
 */
public class Label extends TextField {
	public Label (WidgetContainer parent, int x, int y, int width, int height, String text) {
		super(parent, x, y, width, height, text);
		padding = 0;
		setBounds(x, y, width, height);
	}
}
