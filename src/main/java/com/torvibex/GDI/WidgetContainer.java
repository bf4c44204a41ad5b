/*
 * Base for nodes of the widget tree. items holds child Components in descending layer order, and
 * drawItems paints them in that order within the dirty rectangle bounds, translating and clipping
 * to each child. The key handlers return true by default so dispatch continues, and subclasses
 * supply focus moves, posting and the parent. setVisible calls onVisibilityChanged only when the
 * value actually changes.
 */
package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class WidgetContainer {
	/** 根据层级排序的Component子部件 */
	protected Vector items = new Vector();
	protected int x, y, width, height;
	/**
	 * Built while width and height are still 0; drawItems treats right and bottom as inclusive
	 * edges.
	 */
	Rect bounds = new Rect (0, 0, width, height);

	/* Container是否可见 */
	protected boolean visible = true;

	protected final void addItem (Component item) {
		if (null == item)
			return;

		byte layer = item.getLayer();
		Component ext;
        // Inserts before the first item whose layer is not higher, keeping descending layer order
        // and putting a new item ahead of equal layers; if every item is higher, it goes last.
        for (int i = 0; i < items.size(); ++i) {
			ext = (Component)items.elementAt(i);
			if (ext.getLayer() <= layer) {

				items.insertElementAt(item, i);
				return;
			}
		}

		items.addElement(item);
	}
	public final void removeItem (Component item) {
		items.removeElement(item);
	}

	public final int getX () { return x; }
	public final int getY () { return y; }
	public final int getWidth () { return width; }
	public final int getHeight () { return height; }

	public void setBounds (int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; }

	protected abstract void moveFocus (Component item);

	// 事件处理接口
	/** 返回false将不会继续进行键盘事件的分发 */
	public boolean handleKeyPress (int keyCode, int gameAction) { return true; }
	/** 返回false将不会继续进行键盘事件的分发 */
	public boolean handleKeyRepeat (int keyCode, int gameAction) { return true; }
	/** 返回false将不会继续进行键盘事件的分发 */
	public boolean handleKeyRelease (int keyCode, int gameAction) { return true; }

	/**
	 * Draws each visible item that meets bounds (the dirty area, in this container's coordinates)
	 * into g at the item's own origin: DisplayHost for the screen, Component for its children.
	 */
	final void drawItems (Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			Component component = (Component)items.elementAt(i);
			// Hidden children and children outside the dirty area are skipped.
			if (!component.visible || !bounds.intersects(component.x, component.y, component.width, component.height))
				continue;

			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			// The clip is narrowed to the child and to the dirty area, whose right and bottom are
			// inclusive, hence the + 1.
			g.clipRect(component.getX(), component.getY(), component.getWidth(), component.getHeight());
			g.clipRect(bounds.left, bounds.top, bounds.right - bounds.left + 1, bounds.bottom - bounds.top + 1);
			g.translate(component.getX(), component.getY());
			// The dirty area is shifted into the child's coordinates for its own drawing: a left
			// edge of 30 with the child at x 10 becomes 20.
			component.bounds.set(bounds.left - (component.x), bounds.top - (component.y), bounds.right - (component.x), bounds.bottom - (component.y));
			component.drawTo(g);
			g.translate(-component.getX(), -component.getY());
			// Translation is undone and the saved clip restored, so the next child starts from the
			// caller's state.
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

    public final boolean isVisible () { return visible; }
    public final void setVisible (boolean visible) {
    	boolean changed = this.visible != visible;
        if (!changed)
        	return;

        this.visible = visible;

        onVisibilityChanged(visible);
    }
    abstract public void post(Runnable runnable);
    abstract public WidgetContainer getParent();

	protected void onVisibilityChanged (boolean visible) {
	}
}
