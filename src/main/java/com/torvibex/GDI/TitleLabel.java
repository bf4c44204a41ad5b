package com.torvibex.GDI;

/**
 * The label at the top of a screen.
 */
public class TitleLabel extends Label {
	public TitleLabel (WidgetContainer parent, int x, int y, int width, int height, String text) {
		super(parent, x, y, width, height, text);
	}
}
