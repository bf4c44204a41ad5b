package com.torvibex.GDI;

import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Canvas;

/**
 * Multi-tap input component for LCD display.
 * 
 * <p>Draws a 3x3 keypad and turns key presses into characters.</p>
 * 
 * <ul>
 * <li>1-key: cancels input</li>
 * <li>2-key to 9-key: cycle through the characters of their label</li>
 * <li>*-key and 0-key: produce a space</li>
 * </ul>
 *
 * <p>This control does not contain any text editing logic. That responsibility
 * is delegated to a registered {@link InputListener} event handler.</p>
 * 
 * <p>Expected key input: [*][#][0]...[9].</p>
 */
public class MultiTapField extends Component
{
	protected int timeoutMs = 1000;
	protected final Timer timer = new Timer();
	protected TimerTask timeoutTask;
	protected final IndexRange pressState = new IndexRange();
	protected int marginX = 4;
	protected int marginY = 4;
	protected int gapX = 2;
	protected int gapY = 2;
	protected int cornerRadius = 0;
	protected int cursorRadius = 0;
	protected int charSpacing = 2;
	protected int cursorInset = 1;
	protected boolean autoSize = false;
	protected double scale = 1.2;
	protected int backColor = 0xBEFFBE;
	protected int frameColor = 0x000000;
	protected int activeColor = 0xBEBEBE;
	protected int cellBorderColor = 0x000000;
	protected int textColor = 0x000000;
	protected int selectedTextColor = 0xFFFFFF;
	protected int cursorColor = 0x0000FF;
	protected int cursorBorderColor = 0x000000;
	protected InputListener listener;
	protected char[][] labels = new char[9][];
	protected int[][] labelWidths = new int[9][];
	protected int[] labelTotalWidths = new int[9];
	protected int cellW;
	protected int cellH;
	protected IndexRange drawState = new IndexRange();

	/**
	 * Constructs a new instance of the control using the specified bounds
	 * 
	 * @param width  {@link #width}
	 * @param height {@link #height}
	 */
	public MultiTapField(WidgetContainer parent, int x, int y, int width, int height) {
		// The constructor loads the default nine labels and sizes the cells. "abc" on key 2 is
		// group 1, and ".,-" on key 1 is group 0.
		super(parent, x, y, width, height);
		setLabels(".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz");
		recalcCellSize();
	}

	/** Sets or resets the control's event listener. */
	public final void setListener(InputListener listener) {
		this.listener = listener;
	}

	/** Updates internal layout parameters based on current configuration settings. */
	protected void recalcCellSize() {
		//compute cell size
		cellW = (width - gapX * 2 - marginX * 2) / 3;
		// With autoSize the height follows the font rather than the bounds. A font height of 10 at
		// scale 1.2 gives cellH 12 and height 12*3 + 2*2 + 4*2 = 48.
		if (autoSize) {
			cellH = (int)(graphics.getTextRenderer().getHeight() * scale);
			height = cellH * 3 + gapY * 2 + marginY * 2;
		} else
			cellH = (height - gapY * 2 - marginY * 2) / 3;
	}

	/** Measures the width of each label. */
	protected final void measureLabels() {
		//measure texts
		for (int j = 0; j < 9; j++) {
			// Only the arrays made by setLabels are filled. The total includes charSpacing between
			// characters but not after the last one: three 5-pixel characters with spacing 2 give
			// 5+2+5+2+5 = 19.
			labelTotalWidths[j] = 0;
			for (int k = 0; k < labelWidths[j].length; k++) {
				labelWidths[j][k] = graphics.getTextRenderer().getCharWidth(labels[j][k]);
				labelTotalWidths[j] += labelWidths[j][k];
				if (k < labelWidths[j].length - 1)
					labelTotalWidths[j] += charSpacing;
			}
		}
	}

	@Override
	public boolean handleKeyPress(int keyCode, int gameAction) {
		// Any pending timeout is cancelled first, so a timer that is already scheduled cannot
		// commit a sequence this key is about to continue.
		if (timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}

		//map keycode to virtual pointer
		int group = -1;
		// Key n maps to group n-1, which is also its cell index in the 3x3 grid. Star is 9, 0 is
		// 10 and # is 11. Any other key stays at -1.
		switch (keyCode) {
			case Canvas.KEY_NUM0:
				group = 10;
				break;
			case Canvas.KEY_NUM1:
				group = 0;
				break;
			case Canvas.KEY_NUM2:
				group = 1;
				break;
			case Canvas.KEY_NUM3:
				group = 2;
				break;
			case Canvas.KEY_NUM4:
				group = 3;
				break;
			case Canvas.KEY_NUM5:
				group = 4;
				break;
			case Canvas.KEY_NUM6:
				group = 5;
				break;
			case Canvas.KEY_NUM7:
				group = 6;
				break;
			case Canvas.KEY_NUM8:
				group = 7;
				break;
			case Canvas.KEY_NUM9:
				group = 8;
				break;
			case Canvas.KEY_STAR:
				group = 9;
				break;
			case Canvas.KEY_POUND:
				group = 11;
				break;
		}

		//handle virtual pointer
		if (group == 0) {
			boolean committed = false;
			// Key 1 commits a pending character before cancelling, so that character is kept.
			// onCancel fires even when nothing was pending.
			synchronized (pressState) {
				if (pressState.valid) {
					committed = true;
					pressState.valid = false;
				}
			}
			if (listener != null && committed)
				listener.onCommit();
			if (listener != null)
				listener.onCancel();
			repaint();
			// Returning false means the key was consumed here, so the host stops passing it on.
			return false;
		} else if (group != -1 && group < 9) {
			//cycle through the characters of the pressed key
			char ch = 0;
			boolean committed = false;
			synchronized (pressState) {
				// A first press starts a sequence at the first character of the group. Each group
				// that can be pressed needs at least one character, because index 0 is read.
				if (pressState.valid == false) {
					pressState.valid = true;
					pressState.startIndex = group;
					pressState.endIndex = 0;
					ch = labels[pressState.startIndex][pressState.endIndex];
				} else if (group == pressState.startIndex) {
					// Repeating the same key steps through its label and wraps around. Pressing 2
					// gives a, b, c, then a again.
					pressState.endIndex++;
					if (pressState.endIndex >= labels[group].length)
						pressState.endIndex = 0;
					ch = labels[pressState.startIndex][pressState.endIndex];
				} else {
					// A different key commits the previous character and starts a new sequence.
					// pressState.valid stays true.
					committed = true;
					ch = labels[group][0];
					pressState.startIndex = group;
					pressState.endIndex = 0;
				}

				//start timeout task
				timeoutTask = new TimerTask()
				{
					// This runs on the timer thread. If no key arrives within timeoutMs, the
					// pending character is committed. The shared state is changed only under the
					// pressState lock, and the listener is called outside it.
					public final void run() {
						boolean committed = false;
						synchronized (pressState) {
							if (pressState.valid) {
								committed = true;
								pressState.valid = false;
							}
						}
						if (listener != null && committed)
							listener.onCommit();
						repaint();
					}
				};
				timer.schedule(timeoutTask, timeoutMs);
			}
			// onCommit must come before onCharInput, so the previous character is final before the
			// new one is inserted.
			if (listener != null) {
				if (committed)
					listener.onCommit();
				listener.onCharInput(ch);
			}
			repaint();
			return false;
		} else if (group != -1 && (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_NUM0)) {
			//space
			boolean committed = false;
			synchronized (pressState) {
				if (pressState.valid) {
					committed = true;
					pressState.valid = false;
				}
			}
			// A pending character is committed before the space. The space is then committed at
			// once, so it never stays pending.
			if (listener != null && committed)
				listener.onCommit();
			if (listener != null) {
				listener.onCharInput(' ');
				listener.onCommit();
			}
			repaint();
			return false;
		} else {
			// Unmapped keys and # commit any pending character. They return true so the host keeps
			// passing the key on.
			boolean committed = false;
			synchronized (pressState) {
				if (pressState.valid) {
					committed = true;
					pressState.valid = false;
					repaint();
				}
			}
			if (listener != null && committed)
				listener.onCommit();
		}

		return true;
	}

	@Override
	public boolean handleKeyRepeat(int keyCode, int gameAction) {
		// Holding a key acts like repeated presses and keeps cycling its characters.
		return handleKeyPress(keyCode, gameAction);
	}

	@Override
	public boolean paint() {
		graphics.setColor(backColor);
		graphics.fillRect(0, 0, width, height);

		//draw frame
		graphics.setColor(frameColor);
		graphics.drawRect(0, 0, width - 1, height - 1);

		//draw cells
		synchronized (pressState) {
			// drawState is a copy taken under the lock, so a whole frame is painted from one
			// consistent state while the timer thread may change pressState.
			drawState.valid = pressState.valid;
			drawState.endIndex = pressState.endIndex;
			drawState.startIndex = pressState.startIndex;
		}

		for (int subRow = 0; subRow < 3; subRow++) {
			for (int subCol = 0; subCol < 3; subCol++) {
				int x = subCol * (cellW + gapX) + marginX;
				int y = subRow * (cellH + gapY) + marginY;
				graphics.setColor(activeColor);
				graphics.fillRoundRect(x, y, cellW, cellH, cornerRadius, cornerRadius);
				graphics.setColor(cellBorderColor);
				graphics.drawRoundRect(x, y, cellW - 1, cellH - 1, cornerRadius, cornerRadius);

				// Cell order matches the key mapping: row 0 holds keys 1 to 3, so group = row*3 +
				// col.
				int group = subRow * 3 + subCol;
				// The label is centred horizontally: with cellW 36 and a total width of 19, the
				// text starts 8 pixels in.
				int tx = x + (cellW - labelTotalWidths[group]) / 2;
				int ty = y + (cellH - graphics.getTextRenderer().getHeight()) / 2;
				for (int j = 0; j < labels[group].length; j++) {
					if (drawState.valid && (drawState.startIndex == group && drawState.endIndex == j)) {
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
			}
		}

		return false;
	}

	/**
	 * Loads a new set of labels for display.
	 * 
	 * @param labels character sets joined by '|' separator, eg: abc|def|ghi
	 */
	public final void setLabels(String labels) {
		// Labels are split on '|' into exactly nine groups. Segments beyond the ninth are ignored.
		// Missing segments and "||" both give an empty group.
		int pos = 0;
		for (int i = 0; i < 9; i++) {
			int len = 0;
			while (pos + len < labels.length() && labels.charAt(pos + len) != '|')
				len++;
			this.labels[i] = new char[len];
			labelWidths[i] = new int[len];
			labelTotalWidths[i] = 0;

			for (int j = 0; j < len; j++)
				this.labels[i][j] = labels.charAt(pos + j);
			pos += len;
			if (pos < labels.length() && labels.charAt(pos) == '|') {
				pos++;
			}
		}

		//measure texts
		measureLabels();
	}

	/**
	 * Edit for {@link #backColor}
	 * 
	 * @param backColor color to use
	 */
	public final void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	/**
	 * Edit for {@link #frameColor}
	 * 
	 * @param frameColor color to use
	 */
	public final void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	/**
	 * Edit for {@link #activeColor}
	 * 
	 * @param activeColor color to use
	 */
	public final void setActiveColor(int activeColor) {
		this.activeColor = activeColor;
	}

	/**
	 * Edit for {@link #cellBorderColor}
	 * 
	 * @param cellBorderColor color to use
	 */
	public final void setCellBorderColor(int cellBorderColor) {
		this.cellBorderColor = cellBorderColor;
	}

	/**
	 * Edit for {@link #textColor}
	 * 
	 * @param textColor color to use
	 */
	public final void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Edit for {@link #selectedTextColor}
	 * 
	 * @param selectedTextColor color to use
	 */
	public final void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	/**
	 * Edit for {@link #cursorColor}
	 * 
	 * @param cursorColor color to use
	 */
	public final void setCursorColor(int cursorColor) {
		this.cursorColor = cursorColor;
	}

	/**
	 * Edit for {@link #cursorBorderColor}
	 * 
	 * @param cursorBorderColor color to use
	 */
	public final void setCursorBorderColor(int cursorBorderColor) {
		this.cursorBorderColor = cursorBorderColor;
	}

	/**
	 * Edit for {@link #cornerRadius}
	 * 
	 * @param cornerRadius pixels to use for corners of the cells
	 */
	public final void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	/**
	 * Edit for {@link #gapX}
	 * 
	 * @param gapX pixels to use for horizontal space between columns
	 */
	public final void setGapX(int gapX) {
		this.gapX = gapX;
		recalcCellSize();
	}

	/**
	 * Edit for {@link #gapY}
	 * 
	 * @param gapY pixels to use for vertical space between rows
	 */
	public final void setGapY(int gapY) {
		this.gapY = gapY;
		recalcCellSize();
	}

	/**
	 * Edit for {@link #marginY}
	 * 
	 * @param marginY pixels to use for vertical space along top and bottom edges of frame
	 */
	public final void setMarginY(int marginY) {
		this.marginY = marginY;
		recalcCellSize();
	}

	/**
	 * Edit for {@link #marginX}
	 * 
	 * @param marginX pixels to use for horizontal space along left and right edges of frame
	 */
	public final void setMarginX(int marginX) {
		this.marginX = marginX;
		recalcCellSize();
	}

	/**
	 * Changes location and/or size of control, then recalculates the cell size.
	 * 
	 * @param width  {@link #width}
	 * @param height {@link #height}
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		recalcCellSize();
	}

	/**
	 * Changes font used by control for drawing labels, then recalculates bounds of cells.
	 * 
	 * @param font font to use for the labels
	 */
	public final void setFont(TextFont font) {
		graphics.setTextRenderer(font);
		measureLabels();
		recalcCellSize();
	}

	/**
	 * Edit for {@link #autoSize}
	 * 
	 * @param autoSize true to force height to match content scale
	 */
	public final void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
		recalcCellSize();
	}

	/**
	 * Edit for {@link #scale}
	 * 
	 * @param scale if {@link #autoSize} is true, factor applied to the font height to get the cell height
	 */
	public final void setScale(double scale) {
		this.scale = scale;
		recalcCellSize();
	}

	/**
	 * Edit for {@link #cursorRadius}
	 * 
	 * @param cursorRadius pixels to use for corner radius of selection
	 */
	public final void setCursorRadius(int cursorRadius) {
		this.cursorRadius = cursorRadius;
	}
}
