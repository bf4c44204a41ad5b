package com.torvibex.GDI;

import java.util.Vector;

/**
 * Base for anything that owns Components. items is ordered by layer, highest first, and visibility
 * changes are only acted on when the value actually flips.
 */
public abstract class WidgetContainer {
	/** 根据层级排序的Component子部件 */
	protected Vector items = new Vector();
	protected int x, y, width, height;
	Rect bounds = new Rect (0, 0, width, height);

	/* Container是否可见 */
	protected boolean visible = true;

	/**
	 * Inserts before the first item whose layer is less than or equal to the new one. Items
	 * therefore stay in descending layer order, and among equal layers the most recently added
	 * comes first. Null is ignored.
	 */
	protected final void addItem (Component item) {
		if (null == item)
			return;

		byte layer = item.getLayer();
		Component ext;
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

	protected abstract void attachItem (Component item);

	// 事件处理接口
	/** 返回false将不会继续进行键盘事件的分发 */
	public boolean handleKeyPress (int keyCode, int gameAction) { return true; }
	/** 返回false将不会继续进行键盘事件的分发 */
	public boolean handleKeyRelease (int keyCode, int gameAction) { return true; }
	/** 返回false将不会继续进行键盘事件的分发 */
	public boolean handleKeyHold (int keyCode, int gameAction) { return true; }

    public final boolean isVisible () { return visible; }
    /**
     * Setting the same visibility again does nothing, so onVisibilityChanged runs only on a real
     * change.
     */
    public final void setVisible (boolean visible) {
    	boolean changed = this.visible != visible;
        if (!changed)
        	return;

        this.visible = visible;

        onVisibilityChanged(visible);
    }
    abstract public void post(Runnable runnable);
    abstract public WidgetContainer copy();

	protected void onVisibilityChanged (boolean visible) {
	}
}
