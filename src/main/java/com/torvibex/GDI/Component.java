package com.torvibex.GDI;

import javax.microedition.lcdui.Graphics;

/**
 * A widget inside a parent container. It registers with the parent when created, draws itself
 * through its own Painter and then its children, and passes focus, posted tasks and repaints up
 * to the DisplayHost at the root.
 */
public class Component extends WidgetContainer {
	protected WidgetContainer parent;
	/** Created before any subclass constructor runs, with the current default font. */
	protected Painter graphics = new Painter();

	/** Covers the whole area of the parent. */
	public Component (WidgetContainer parent) {
		this(parent, 0, 0, parent.width, parent.height);
	}

	public Component (WidgetContainer parent, int x, int y, int width, int height) {
		this.parent = parent;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		parent.addItem(this);
	}

	public void setPosition (int x, int y) {
		setBounds(x, y, width, height);
	}

	public byte getLayer () {
		return 0;
	}

	/**
	 * Draws this component at its own origin. Returning false leaves the children undrawn.
	 */
	public boolean paint () {
		return true;
	}

	/**
	 * Paints this component into g, already translated to its origin and clipped. bounds holds the
	 * area to redraw in this component's coordinates; each visible child meeting it is drawn
	 * clipped to its own area, as DisplayHost draws its components.
	 */
	public void drawTo (Graphics g) {
		graphics.graphics = g;
		if (paint())
			drawItems(g);
	}

	public void repaint () {
		invalidateRect(0, 0, width, height);
	}

	/**
	 * Asks the root to redraw the area from (x1, y1) up to, not including, (x2, y2) in this
	 * component's coordinates. Safe from any thread.
	 */
	public void invalidateRect (int x1, int y1, int x2, int y2) {
		int left = x + x1, top = y + y1;
		WidgetContainer root = parent;
		for (; root.getParent() != null; root = root.getParent()) {
			left += root.x;
			top += root.y;
		}
		((DisplayHost)root).invalidate(left, top, x2 - x1, y2 - y1);
	}

	/** Gives the key focus to c; null leaves nothing focused. */
	public void setFocus (Component c) {
		moveFocus(c);
	}

	public void activate () {
		setFocus(this);
	}

	/** Told by the root when this component gains or loses the key focus. */
	public void setFocused (boolean focused) {
	}

	/** True when this component and all its ancestors are visible. */
	public boolean isShown () {
		for (WidgetContainer c = this; c != null; c = c.getParent())
			if (!c.visible)
				return false;
		return true;
	}

	public WidgetContainer getContainer () {
		return parent;
	}

	/** Moves this component from its parent into another container. */
	public void setParent (WidgetContainer parent) {
		this.parent.removeItem(this);
		this.parent = parent;
		parent.addItem(this);
	}

	/** Lays out the children. */
	public void layout () {
		for (int i = 0; i < items.size(); i++)
			((Component)items.elementAt(i)).layout();
	}

	public void post (Runnable runnable) {
		parent.post(runnable);
	}

	public WidgetContainer getParent () {
		return parent;
	}

	protected void moveFocus (Component item) {
		parent.moveFocus(item);
	}

	/** A component shown or hidden needs its area redrawn. */
	protected void onVisibilityChanged (boolean visible) {
		repaint();
	}
}
