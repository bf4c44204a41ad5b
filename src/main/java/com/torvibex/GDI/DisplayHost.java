package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.App;

/**
 * Top-level entry point for device.
 * 
 * <p>Provides key dispatch, rendering, and image caching functions
 * for child components.</p>
 */
public final class DisplayHost extends WidgetContainer implements Runnable
{
	private Component activeComponent;
	private Display display;
	private boolean buffered;
	private Canvas canvas = new Canvas()
	{
		private WidgetContainer focusedAtPress;

		protected final void sizeChanged(int w, int h) {
			resizeBuffer();
			invalidateRect(0, 0, width, height);
		}

		protected final void keyPressed(int keyCode) {
			int gameAction = 0;
			try {
				// getGameAction and getKeyName throw IllegalArgumentException for an invalid key code.
				// That case falls back to 0.
				gameAction = getGameAction(keyCode);
				if (!SoftKeyConfig.isBothBound())
					SoftKeyConfig.handleSoftKey(getKeyName(keyCode), keyCode, gameAction);
			} catch (IllegalArgumentException ex) {
			}

			//propagate until parent says stop
			for (WidgetContainer component = focusedAtPress = activeComponent; component != null; component = component.getParent()) {
				if (!component.visible)
					return;
				if (!component.handleKeyPress(keyCode, gameAction))
					return;
			}
		}

		protected final void keyRepeated(int keyCode) {
			if (focusedAtPress != activeComponent)
				return;
			int gameAction = 0;
			try {
				gameAction = getGameAction(keyCode);
			} catch (IllegalArgumentException ex) {
			}

			//propagate until parent says stop
			for (WidgetContainer component = activeComponent; component != null; component = component.getParent()) {
				if (!component.visible)
					return;
				if (!component.handleKeyRepeat(keyCode, gameAction))
					return;
			}
		}

		protected final void keyReleased(int keyCode) {
			if (focusedAtPress != activeComponent)
				return;
			int gameAction = 0;
			try {
				gameAction = getGameAction(keyCode);
			} catch (IllegalArgumentException ex) {
			}

			//propagate until parent says stop
			for (WidgetContainer component = activeComponent; component != null; component = component.getParent()) {
				if (!component.visible)
					return;
				if (!component.handleKeyRelease(keyCode, gameAction))
					return;
			}
		}

		protected final void paint(Graphics screen) {
			Graphics g = screen;
			// With a back buffer, all drawing goes off-screen and is copied to the screen in one
			// draw at the end.
			if (backBuffer != null)
				g = backBuffer.getGraphics();

			if (!visible)
				return;
			//nothing to redraw; a repaint the platform asks for still gets the buffered picture
			if (bounds.isEmpty()) {
				if (backBuffer != null)
					screen.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
				return;
			}

			//draw background and clipped areas of all components to the buffer
			g.setColor(0xFFFFFF);
			// The widths add 1, treating bounds.right and bounds.bottom as inclusive edges.
			g.fillRect(bounds.left, bounds.top, bounds.right - bounds.left + 1, bounds.bottom - bounds.top + 1);
			drawItems(g);
			// The dirty area is cleared only after every component has drawn.
			bounds.reset();
			if (backBuffer != null)
				screen.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		protected final void showNotify() {
			invalidateRect(0, 0, width, height);
		}
	};
	private Image backBuffer;
	private Image snapshot;
	private App callback;
	private final Rect dirtyRect = new Rect(0, 0, width, height);

	private void resizeBuffer() {
		width = canvas.getWidth();
		height = canvas.getHeight();
		// The buffer is reallocated only when buffering is on and the canvas size has changed.
		if (buffered && (backBuffer == null || backBuffer.getWidth() != width || backBuffer.getHeight() != height)) {
			backBuffer = Image.createImage(width, height);
		}
	}

	/**
	 * Sets up initial state of the component manager.
	 * 
	 * <ul>
	 * <li>Sets the full-screen mode of the canvas</li>
	 * <li>Sets the width/height to match the canvas instance</li>
	 * <li>Allocates the back buffer if buffering is enabled</li>
	 * </ul>
	 * 
	 * @param isFullScreen true for full-screen mode
	 */
	public DisplayHost(Display display, boolean isFullScreen, boolean buffered, App callback) {
		this.display = display;
		this.buffered = buffered;

		y = 0;
		x = 0;
		canvas.setFullScreenMode(isFullScreen);
		resizeBuffer();
		this.callback = callback;
	}

	/**
	 * Makes the canvas of this display the current screen.
	 */
	public final void show() {
		display.setCurrent(canvas);
	}

	/**
	 * Moves the keyboard focus to the given component.
	 * 
	 * @param component component to set focus to
	 */
	protected final void moveFocus(Component component) {
		// The old focus is cleared before the new one is set. A null component leaves nothing
		// focused, so key events are not delivered.
		if (activeComponent != null)
			activeComponent.setFocused(false);
		activeComponent = component;
		if (activeComponent != null)
			activeComponent.setFocused(true);
	}

	/**
	 * Queues the command to be run serially on the UI thread of the display.
	 * 
	 * @param runnable command
	 */
	public final void post(Runnable runnable) {
		display.callSerially(runnable);
	}

	/**
	 * The display is the root of the widget hierarchy.
	 * 
	 * @return null
	 */
	public final WidgetContainer getParent() {
		return null;
	}

	/**
	 * This is a full-frame rendering refresh command.
	 * 
	 * <p>To perform a partial refresh, call {@link #invalidate(int, int, int, int)}.</p>
	 */
	public final void repaintAll() {
		invalidateRect(0, 0, width, height);
	}

	/**
	 * Requests a repaint of the given area.
	 * 
	 * @param x x coordinate of left edge
	 * @param y y coordinate of top edge
	 * @param w width of redraw rectangle
	 * @param h height of redraw rectangle
	 */
	public final void invalidate(int x, int y, int w, int h) {
		invalidateRect(x, y, w, h);
	}

	/**
	 * Adds the given area to the area to repaint on the next paint cycle, then dispatches the redraw
	 * event through the internal canvas.
	 * 
	 * @param x x coordinate of left edge
	 * @param y y coordinate of top edge
	 * @param w width of redraw rectangle
	 * @param h height of redraw rectangle
	 */
	private void invalidateRect(int x, int y, int w, int h) {
		// invalidateRect may be called from any thread, including the timer thread through
		// repaint. The area is merged under the lock, and the repaint is queued on the UI thread.
		synchronized (dirtyRect) {
			dirtyRect.union(x, y, w, h);
		}
		post(this);
	}

	/**
	 * Copies the current back buffer into the snapshot image, creating it if needed.
	 */
	public final void flushBuffer() {
		if (backBuffer == null)
			return;

		// The snapshot is sized to the canvas only when first created. Without a back buffer, no
		// snapshot is taken.
		if (snapshot == null) {
			snapshot = Image.createImage(canvas.getWidth(), canvas.getHeight());
		}
		Graphics g = snapshot.getGraphics();
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns the current snapshot from the canvas.
	 * 
	 * @return snapshot that was taken of the canvas, or null if none exists
	 */
	public final Image getSnapshot() {
		return snapshot;
	}

	/**
	 * Event callback executed by platform UI thread, should not be called directly.
	 * 
	 * <p>Moves the pending dirty area into the paint bounds and repaints the canvas.</p>
	 */
	public final void run() {
		synchronized (dirtyRect) {
			// When several posts are queued, the first one takes the whole merged area. Later ones
			// find it empty and return, so many invalidations cost one paint.
			if (dirtyRect.isEmpty())
				return;
			bounds.union(dirtyRect);
			dirtyRect.reset();
		}
		canvas.repaint();
	}

	/**
	 * Sets the full-screen mode of the canvas.
	 * 
	 * @param fullScreen true for full screen
	 */
	public final void onVisibilityChanged(boolean fullScreen) {
		canvas.setFullScreenMode(fullScreen);
	}

	/**
	 * Clears the snapshot image.
	 */
	public final void clearSnapshot() {
		snapshot = null;
	}

	/**
	 * Returns true if this display draws through a back buffer.
	 * 
	 * @return true if the updates to the display are buffered
	 */
	public final boolean isBuffered() {
		return this.buffered;
	}
}
