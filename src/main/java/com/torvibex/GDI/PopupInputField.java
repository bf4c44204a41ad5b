package com.torvibex.GDI;

/**
 * Temporary overlay for character input.
 * 
 * <p>Handles character insertion into the active {@link TextField} component.</p>
 */
public final class PopupInputField extends MultiTapField implements InputListener
{
	private int posX = 10;
	private int posY = 10;
	private int popupHeight = 10;
	private int popupWidth = 10;
	private int baseX;
	private int baseY;
	private int baseWidth;
	private int baseHeight;
	private int padY = 2;
	private int padX = 4;
	private TextField editor;
	private InputListener cancelListener;
	private final StateFlag visibleFlag = new StateFlag();
	private final StateFlag shownFlag = new StateFlag();
	private final Rect popupBounds = new Rect(0, 0, 0, 0);

	public PopupInputField(WidgetContainer parent, int x, int y, int width, int height) {
		super(parent, x, y, width, height);
		baseX = x;
		baseY = y;
		baseWidth = width;
		baseHeight = height;
	}

	//same as the base version, but auto-size changes the non-popup height
	protected final void recalcCellSize() {
		//compute cell size
		cellW = (width - gapX * 2 - marginX * 2) / 3;
		if (autoSize) {
			cellH = (int)(graphics.getTextRenderer().getHeight() * scale);
			baseHeight = cellH * 3 + gapY * 2 + marginY * 2;
		} else
			cellH = (baseHeight - gapY * 2 - marginY * 2) / 3;
	}

	/**
	 * Where all drawing is done.
	 * 
	 * <p>When inactive, draws the full keypad. When active, draws a popup with the
	 * characters of the key being pressed, below the editor.</p>
	 */
	public final boolean paint() {
		//get current state
		synchronized (pressState) {
			drawState.valid = pressState.valid;
			drawState.endIndex = pressState.endIndex;
			drawState.startIndex = pressState.startIndex;
		}

		//handle activation
		synchronized (shownFlag) {
			// setActive writes visibleFlag under the shownFlag lock, so it is read under that same
			// lock here. The rest of the frame uses the copied value.
			shownFlag.active = visibleFlag.active;
		}

		// When inactive, the full keypad is drawn. When active but with no pending character,
		// nothing is drawn.
		if (!shownFlag.active) {
			return super.paint();
		}
		if (!drawState.valid)
			return true;
		if (editor != null) {
			// The popup lines up with the editor's selection and sits one gapY below the editor.
			posX = editor.x + editor.padding + editor.borderWidth + editor.selectionOffset;
			posY = editor.y + editor.height + gapY;
		}
		final int group = drawState.startIndex;

		popupHeight = graphics.getTextRenderer().getHeight() + padY * 2;
		// popupWidth is the label width plus padding on both sides: 19 + 4*2 = 27.
		popupWidth = labelTotalWidths[group] + padX * 2;

		// The popup is pushed left to stay inside the width. With width 128, popupWidth 27 and
		// posX 110, posX becomes 100.
		if (posX + popupWidth > width)
			posX = width - popupWidth - 1;

		//skip drawing when the popup is outside the area to repaint
		popupBounds.set(posX, posY, posX + popupWidth, posY + popupHeight);
		// super.bounds is the repaint area in this component's coordinates, as set by the host
		// before drawing.
		if (!super.bounds.intersects(popupBounds)) {
			return false;
		}

		//draw cells
		graphics.setColor(activeColor);
		graphics.fillRoundRect(posX, posY, popupWidth, popupHeight, cornerRadius, cornerRadius);
		graphics.setColor(cellBorderColor);
		graphics.drawRoundRect(posX, posY, popupWidth - 1, popupHeight - 1, cornerRadius, cornerRadius);

		//draw label data
		int tx = posX + (popupWidth - labelTotalWidths[group]) / 2;
		int ty = posY + (popupHeight - graphics.getTextRenderer().getHeight()) / 2;
		// Only the pressed group is drawn, so comparing endIndex alone places the cursor.
		for (int j = 0; j < labels[group].length; j++) {
			if (drawState.endIndex == j) {
				//draw cursor box
				graphics.setColor(cursorColor);
				graphics.fillRoundRect(tx - cursorInset, ty - cursorInset, labelWidths[group][j] + cursorInset * 2, graphics.getTextRenderer().getHeight() + cursorInset * 2, cursorRadius, cursorRadius);
				graphics.setColor(cursorBorderColor);
				graphics.drawRoundRect(tx - cursorInset, ty - cursorInset, labelWidths[group][j] + cursorInset * 2 - 1, graphics.getTextRenderer().getHeight() + cursorInset * 2 - 1, cursorRadius, cursorRadius);
				graphics.setColor(selectedTextColor);
			} else {
				graphics.setColor(textColor);
			}
			graphics.drawChar(labels[group][j], tx, ty);
			tx += labelWidths[group][j] + charSpacing;
		}

		return true;
	}

	/**
	 * Handles input events from child control.
	 * 
	 * @param ch character pressed by user
	 */
	public final void onCharInput(char ch) {
		if (editor == null)
			return;
		// Typing over text that is fully selected replaces it.
		if (editor.isAllSelected())
			editor.setText("");
		// The inserted character stays selected until onCommit clears the selection.
		if (editor.insertChar(ch))
			editor.setHasSelection(true);
		editor.repaint();
	}

	/**
	 * Handles input events from child control.
	 */
	public final void onCommit() {
		if (editor == null)
			return;
		editor.setHasSelection(false);
		editor.repaint();

		// The selection is cleared before the editor's listener is notified.
		editor.notifyListener();
	}

	/**
	 * Handles input events from child control.
	 */
	public final void onCancel() {
		//escalate canceled popup to user
		if (cancelListener != null)
			cancelListener.onCancel();
	}

	/**
	 * Activates or deactivates input overlay.
	 * 
	 * @param active true to cover the parent, false to return to the base bounds
	 */
	public final void setActive(boolean active) {
		// When active, the popup covers the parent's whole area. When inactive, it returns to the
		// base bounds saved in the constructor and in setBounds.
		synchronized (shownFlag) {
			visibleFlag.active = active;
			if (active) {
				x = 0;
				y = 0;
				width = parent.width;
				height = parent.height;
			} else {
				x = baseX;
				y = baseY;
				width = baseWidth;
				height = baseHeight;
			}
		}

		repaint();
	}

	public final boolean handleKeyPress(int keyCode, int gameAction) {
		// Only keys the multi-tap handling does not consume, such as # and non-digit keys, reach
		// the editor.
		if (!super.handleKeyPress(keyCode, gameAction))
			return false;
		if (editor == null)
			return true;
		return editor.handleKeyPress(keyCode, gameAction);
	}

	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		if (!super.handleKeyRepeat(keyCode, gameAction))
			return false;
		if (editor == null)
			return true;
		return editor.handleKeyRepeat(keyCode, gameAction);
	}

	public final boolean handleKeyRelease(int keyCode, int gameAction) {
		if (!super.handleKeyRelease(keyCode, gameAction))
			return false;
		if (editor == null)
			return true;
		return editor.handleKeyRelease(keyCode, gameAction);
	}

	/**
	 * Sets the parent editor for text insertion.
	 * 
	 * @param editor editor that receives the entered characters
	 */
	public final void setEditor(TextField editor) {
		this.editor = editor;
		// The popup registers itself as listener, so characters from the keypad go into the
		// editor.
		setListener(this);
	}

	/**
	 * Edit for {@link #padY}
	 * 
	 * @param padY top and bottom padding between label edges and popup box edges
	 */
	public final void setPadY(int padY) {
		this.padY = padY;
	}

	/**
	 * Edit for {@link #padX}
	 * 
	 * @param padX left and right padding between label edges and popup box edges
	 */
	public final void setPadX(int padX) {
		this.padX = padX;
	}

	/**
	 * Edit for {@link #x}, {@link #y}, {@link #width}, {@link #height}
	 * 
	 * @param x      {@link #x}
	 * @param y      {@link #y}
	 * @param width  {@link #width}
	 * @param height {@link #height}
	 */
	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// The requested bounds are kept as the base, so setActive(false) can restore them.
		this.baseX = x;
		this.baseY = y;
		this.baseWidth = width;
		this.baseHeight = height;
	}

	/**
	 * Returns the base width in non-popup mode.
	 * 
	 * @return base bounds width
	 */
	public final int getBaseWidth() {
		return this.baseWidth;
	}

	/**
	 * Returns the base height in non-popup mode.
	 * 
	 * @return base bounds height
	 */
	public final int getBaseHeight() {
		return this.baseHeight;
	}

	/**
	 * Registers a listener to handle cancel key presses.
	 * 
	 * @param listener event callback to dispatch event to
	 */
	public final void setCancelListener(InputListener listener) {
		this.cancelListener = listener;
	}
}
