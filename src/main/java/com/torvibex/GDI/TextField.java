/*
 * An editable single-line text box. text holds the content, cursorPos the cursor and scrollOffset
 * the first character shown; layoutText turns these into displayText, the run from scrollOffset
 * that fits maxTextWidth, plus the pixel offsets paint uses for the cursor and the highlighted
 * character. handleKeyPress inserts digits, deletes on the clear and # keys, and moves and scrolls
 * on left and right, telling the listener through onQueryChanged after edits. setEditing(true)
 * starts a thread running run, which blinks the cursor until running is cleared. As in
 * WidgetContainer, handlers return false to stop further dispatch.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;

import unnamed.SearchScreen;

public class TextField extends Component implements Runnable {
	protected SearchScreen listener;
	protected Thread thread;

	protected StringBuffer text; 		//text variable
	protected int maxLength = -1; 		//maximum length of the text possible, -1 for no limit
	protected long blinkInterval = 800;	//rate at which the cursor blinks
	protected int maxTextWidth;			//maximum width of text before which string length cannot be increased.
	protected boolean running = false;	//whether this textField is currently being edited by the user.
	protected boolean autoHeight = false;
	/**
	 * With autoHeight, height is lineHeight times this, truncated: a 12-pixel font gives 14.
	 */
	protected double heightScale = 1.2;
	protected int borderColor = 0x000000, backgroundColor = 0xfffdff;
	protected int textColor = 0x000000, selectionColor = 0x0000ff, selectedTextColor = 0xffffff;
	protected int highlightColor = 0x0000ff, highlightTextColor = 0x000000;
	/**
	 * cursorColor takes textColor's initial value; a later setTextColor does not change it.
	 */
	protected int borderWidth = 1, cursorColor = textColor;
	protected int padding = 6, cornerRadius = 4;

	/**
	 * The visible slice of text, rebuilt by layoutText.
	 */
	protected StringBuffer displayText = new StringBuffer();
	protected int displayWidth;
	protected int lineHeight;

	protected boolean allSelected = false; // whether or not the whole string is selected
	/**
	 * hasSelection highlights only the character just before the cursor; selectedChar,
	 * selectionOffset and selectedWidth give its glyph, x offset and width within displayText.
	 */
	protected boolean hasSelection = false;
	protected char selectedChar;
	protected int selectionOffset = 0, selectedWidth = 0;

	protected int cursorPos = 0, cursorX = 0; 	//position of the cursor in the text

	/**
	 * Index in text of the first character shown; characters before it are scrolled off to the
	 * left.
	 */
	int scrollOffset = 0;
	/**
	 * Blink phase, flipped by run; paint draws the cursor only while it is true.
	 */
	private boolean cursorVisible = false;

	public TextField (WidgetContainer parent, int x, int y, int width, int height, String defaultText) {
		super(parent, x, y, width, height);

		this.text = new StringBuffer(defaultText);
		// Room for text inside padding and border on both sides: width 100 gives 100 - 12 - 2 =
		// 86.
		maxTextWidth = width - padding * 2 - borderWidth * 2;
		lineHeight = graphics.getTextRenderer().getHeight();
		layoutText();
	}

	/** 根据系统能力与现有资源，进行布局 */
	protected final void layoutText () {
        displayText.setLength(0);
        // Characters are appended until the buffer is wider than maxTextWidth, then the last one
        // is dropped: with 8-pixel glyphs and maxTextWidth 30 the fourth makes 32, so three
        // remain.
        for (int i = scrollOffset; i < text.length(); i++) {
            displayText.append(text.charAt(i));
            if (graphics.getTextRenderer().getBufferWidth(displayText) > maxTextWidth) {
                displayText.setLength (displayText.length () - 1);
                break;
            }
        }

		displayWidth = graphics.getTextRenderer().getBufferWidth(displayText);
		// cursorX is the pixel width of the text from scrollOffset up to the cursor, so the cursor
		// sits right after it.
		cursorX = graphics.getTextRenderer().getBufferWidthRange(text, scrollOffset, cursorPos - scrollOffset);
		// There is no highlight geometry when the cursor is at the start or the character before
		// it is scrolled off.
		if (cursorPos <= 0 || cursorPos - 1 < scrollOffset) {
			selectedWidth = 0;
			selectionOffset = 0;
		} else {
			// selectionOffset measures up to the character before the cursor, so its difference
			// from cursorX is that character's width.
			selectionOffset = graphics.getTextRenderer().getBufferWidthRange(text, scrollOffset, cursorPos - 1 - scrollOffset);
			selectedChar = text.charAt(cursorPos - 1);
			selectedWidth = cursorX - selectionOffset;
		}
	}
	
	public final void setListener (SearchScreen listener) {
		this.listener = listener;
	}

	public boolean paint () {
        graphics.setColor(backgroundColor);
        graphics.fillRoundRect(0, 0, width, height, cornerRadius, cornerRadius);

        //draw the border
        graphics.setColor(borderColor);
        graphics.drawThickRoundRect(0, 0, width - 1, height - 1, cornerRadius, cornerRadius, borderWidth);

        if (allSelected) {
        	// 绘制选中的文本的背景色
        	graphics.setColor(selectionColor);
        	// The selection band spans the drawn text's width at line height, centred vertically
        	// like the text.
        	graphics.fillRect(borderWidth + padding, height / 2 - lineHeight / 2, displayWidth, lineHeight);
			graphics.setColor(selectedTextColor);
        } else
			graphics.setColor(textColor);
		// The text top is centred: height 20 and a 12-pixel line give y 4.
		graphics.drawString(displayText.toString(), padding + borderWidth, height / 2 - lineHeight / 2);

		// 绘制高亮的字符
        if (hasSelection) {
        	// The highlighted character is drawn again over its own band so it shows in
        	// highlightTextColor.
        	graphics.setColor(highlightColor);
        	graphics.fillRect(borderWidth + padding + selectionOffset, height / 2 - lineHeight / 2, selectedWidth, lineHeight);
			graphics.setColor(highlightTextColor);
			graphics.drawChar(selectedChar, borderWidth + padding + selectionOffset, height / 2 - lineHeight / 2);
        }

		// The cursor also needs editing to be on and the blink phase to be visible.
		if (!allSelected && isRunning() && cursorVisible) { // no cursor when selected
			graphics.setColor (cursorColor);
	        graphics.drawLine(padding + borderWidth + cursorX, height / 2 - lineHeight / 2,
	        	padding + borderWidth + cursorX, height / 2 + lineHeight / 2);
        }
        return true;
	}

	public final void setTextColor (int rgb) {
        this.textColor = rgb;
    }
	
    public final StringBuffer getText () {
    	return text;
    }

    public final void setMaxLength (int maxLength) {
        this.maxLength = maxLength;
        // A negative limit means no limit. Lowering the limit truncates the existing text, and a
        // cursor past the new end moves to it.
        if (maxLength >= 0 && text.length () > maxLength) {
        	text.setLength (maxLength);
        	if (cursorPos > maxLength)
        		cursorPos = maxLength;
        }
        layoutText ();
    }

    public final void setSelectionColor (int rgb) {
        selectionColor = rgb;
    }
	public final void setSelectedTextColor (int rgb) {
        selectedTextColor = rgb;
    }

    /** 删除光标前面的字符 */
    protected final void deleteChar () {
		if (cursorPos == 0) {// 光标在最前面，没有可删除的字符，直接返回
			return;
		}
		// Any deletion drops the character highlight.
		hasSelection = false;

        text.deleteCharAt(cursorPos - 1);
        cursorPos--;

        // Once the cursor reaches the left edge of the visible run, the view scrolls back so as
        // much text before the cursor shows as fits. With 10-pixel glyphs, maxTextWidth 30 and
        // both cursor and scrollOffset at 5, the loop stops at 2, where the width reaches 30, and
        // the step after it returns to 3, leaving two characters before the cursor.
        if (cursorPos <= scrollOffset && scrollOffset > 0) {
			while (scrollOffset > 0
				&& graphics.getTextRenderer().getWidthRange (text.toString(), scrollOffset, cursorPos - scrollOffset) < maxTextWidth)
			{
				scrollOffset--;
			}
			if (scrollOffset < text.length()
				&& graphics.getTextRenderer().getWidthRange (text.toString(), scrollOffset, cursorPos - scrollOffset) >= maxTextWidth)
			{
				scrollOffset++;
			}
        }
        layoutText ();
    }

	/**
	 * Synchronized so the blink thread sees changes made by setRunning on another thread.
	 */
	public final synchronized boolean isRunning () {
		return running;
	}
	public final synchronized void setRunning (boolean b) {
		running = b;
	}

	public final void selectAll (boolean all) {
		allSelected = all;
		cursorVisible = true;
	}
	public final boolean isAllSelected () {
		return allSelected;
	}
    public final void setHasSelection (boolean b) {
        hasSelection = b;
    }
    public final void notifyListener () {
    	if (null != listener)
    		listener.onQueryChanged();
	}
    public final void setCornerRadius (int radius) {
    	this.cornerRadius = radius;
	}
    public final void setBorderWidth (int width) {
    	this.borderWidth = width;
    	// Reapplies the bounds so the text width follows the new border.
    	setBounds(x, y, this.width, height);
	}
    public final void setCursorColor (int rgb) {
    	this.cursorColor = rgb;
	}
    public final void setHighlightColor (int rgb) {
    	this.highlightColor = rgb;
	}
    public final void setHighlightTextColor (int rgb) {
    	this.highlightTextColor = rgb;
	}

    public final TextFont getFont () { return graphics.getTextRenderer(); }
    public final int getPadding () { return padding; }
	public final int getBorderWidth () { return borderWidth; }
    public final int getMaxLength () { return maxLength; }

	public final void setFont (TextFont font) {
		// lineHeight and, with autoHeight, the height follow the new font; maxTextWidth does not
		// depend on the font, so only the text is refitted.
		graphics.setTextRenderer(font);
		lineHeight = graphics.getTextRenderer().getHeight();
		if (autoHeight)
			super.height = (int)(lineHeight * heightScale);
		layoutText();
	}

	public void setHeightScale (double scale) {
		// The scale only affects the height while autoHeight is on, and the text is not refitted
		// here.
		this.heightScale = scale;
		if (autoHeight)
			super.height = (int)(lineHeight * heightScale);
	}

	public void setAutoHeight (boolean auto) {
		// Turning auto height off keeps the current height.
		autoHeight = auto;
		lineHeight = graphics.getTextRenderer().getHeight();
		if (autoHeight)
			super.height = (int)(lineHeight * heightScale);
	}

    /** 设置当前文本内容 */
    public void setText (String string) {
		text.setLength (0);
		// When maxLength is not -1, longer input keeps only its first maxLength characters.
		if (maxLength != -1 && string.length () > maxLength)
			text.append(string.substring (0, maxLength));
		else
	    	text.append(string);
		// The cursor moves to the end and the view back to the start.
		cursorPos = text.length ();
		scrollOffset = 0;
		layoutText ();
		// Clearing both selection states after layout ends any all-selected or highlighted state
		// from before.
		allSelected = false;
		hasSelection = false;
    }

    /** 插入一个新字符 */
    public final boolean insertChar (char c) {
		// A highlighted character is replaced by the typed one.
		if (hasSelection)
			deleteChar (); // 删除选中的字符，再进行输入
    	// A negative maxLength means no limit; at the limit nothing is inserted and false is
    	// returned.
    	if (maxLength < 0 || text.length () < maxLength) {
	        text.insert(cursorPos++, c);

	        // Scrolls forward until the text from scrollOffset to the cursor fits: with 10-pixel
	        // glyphs, maxTextWidth 30 and the cursor now at 4, width 40 moves scrollOffset from 0
	        // to 1, where it is 30.
	        while(scrollOffset < text.length() - 1
	        	&& graphics.getTextRenderer().getWidthRange (text.toString(), scrollOffset, cursorPos - scrollOffset) > maxTextWidth)
	        {
	            scrollOffset++;
	        }
	        layoutText();
	        return true;
        }
        return false;
    }

	public synchronized boolean handleKeyPress (int keyCode, int gameAction) {
		switch (keyCode) {
		case -8: // 清除键
		case Canvas.KEY_POUND: // #键
			// With empty text the key is not used and passes on with true.
			if (text.length() > 0) {
				// 如果选择了全部，就删除全部内容
				if (!allSelected)
					deleteChar();
				else {
					// With everything selected, the key clears the whole text.
					scrollOffset = 0;
					setText("");
				}
				if (null != listener)
					listener.onQueryChanged();
				repaint(); // 重绘文本
				return false;
			}
			return true;
		case Canvas.KEY_NUM0:
		case Canvas.KEY_NUM1:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM3:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case Canvas.KEY_NUM7:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM9:
			// 如果选择了全部，就删除全部内容
			if (allSelected)
				setText("");

			// Canvas.KEY_NUM0 to KEY_NUM9 equal the character codes of '0' to '9', so the cast
			// yields the digit. The listener is told and false is returned even when maxLength
			// blocked the insert.
			insertChar ((char)keyCode);
			if (null != listener)
				listener.onQueryChanged();
			
			repaint(); // 重绘文本
			return false;
		default:
			// 继续进行处理
			break;
		}
		
		switch (gameAction) {
		// Up and down are left to the container.
		case Canvas.UP:
		case Canvas.DOWN:
			return true;
        case Canvas.LEFT:
    		{
    			boolean selectionChanged = false;

    			// 从Editing State切换到Cursor State
        		if (allSelected) {
        			// Leaving the all-selected state puts the cursor at the start, so the step
        			// below has nothing to move.
        			allSelected = false;
        			cursorPos = 0;

        			selectionChanged = true;
        		}
				hasSelection = false;
	            if(cursorPos > 0) {
	                cursorPos--;
        			selectionChanged = true;
                }

				// The same back-scroll as in deleteChar.
				if(cursorPos <= scrollOffset && scrollOffset > 0) {
					while (scrollOffset > 0
						&& graphics.getTextRenderer().getWidthRange (text.toString(), scrollOffset, cursorPos - scrollOffset) < maxTextWidth)
					{
						scrollOffset--;
						selectionChanged = true;
					}
					if (scrollOffset < text.length()
						&& graphics.getTextRenderer().getWidthRange (text.toString(), scrollOffset, cursorPos - scrollOffset) >= maxTextWidth)
					{
						scrollOffset++;
					}
				}
				layoutText ();
				this.cursorVisible = true; // 立即显示
				repaint();
				// True when neither cursor nor view moved, as at the start, so the key can go on.
				if (!selectionChanged)
					return true;
    		}
			// 需要继续进行绘制，返回false跳过后续处理
			return false;
        case Canvas.RIGHT:
    		{
    			boolean selectionChanged = false;

    			// 从Editing State切换到Cursor State
		        if (allSelected) {
                    // Leaving the all-selected state puts the cursor at the end.
                    allSelected = false;
                    cursorPos = text.length ();;

	                selectionChanged = true;
                }
				hasSelection = false;
		        if(cursorPos < text.length()) {
		            cursorPos++;
	                selectionChanged = true;
	            } 

		        // Scrolls while the text up to the cursor is at least maxTextWidth wide, whereas
		        // insertChar scrolls only while it is wider.
		        while (scrollOffset < text.length() - 1
		        	&& graphics.getTextRenderer().getWidthRange (text.toString(), scrollOffset, cursorPos - scrollOffset) >= maxTextWidth)
		        {
	        		selectionChanged = true;
		            scrollOffset++;
		        }
		        layoutText ();
				this.cursorVisible = true; // 立即显示
				repaint();
				// At the end with no scroll, true lets the key go on.
				if (!selectionChanged)
					return true;
    		}
			// 需要继续进行绘制，返回false跳过后续处理
			return false;
        default:
			// 继续进行后续处理
		}

		return true;
	}

	public boolean handleKeyRepeat (int keyCode, int gameAction) {
		// A repeated * is swallowed. Any other repeat runs the press handling again.
		if (keyCode == Canvas.KEY_STAR)
			return false;
		else
			return handleKeyPress(keyCode, gameAction);
	}

    public void setEditing (boolean set) {
		if (text.length () > 0) // 如果没有文本，刚进来时setEditing会导致一个无操作
			allSelected = set;
		else
			allSelected = false;

        // Each true call starts a new thread and replaces thread; an older thread finds it is no
        // longer current after its next sleep and returns.
        if (set) {
        	setRunning(true);
        	thread = new Thread(this);
			thread.start();

		    repaint ();
        } else 
        	setRunning(false);
    }

    public void run () {
    	// The loop ends once setRunning(false) is seen after a sleep.
    	while(isRunning()) {
    		try {
				// 切换cursorVisible状态，如果必要的话
				if (!allSelected) {
					// While everything is selected, the phase is left unchanged.
					cursorVisible = !cursorVisible;
					// 添加到无效的区域，让OS安排进行重绘
					invalidateRect(padding + borderWidth + cursorX, height / 2 - lineHeight / 2,
				    	padding + borderWidth + cursorX + 1, height / 2 + lineHeight / 2 + 1);
				}
			    Thread.sleep(blinkInterval);
			    if (Thread.currentThread() == thread) //check that this is still the current blink thread
			        continue;
			    else
			        return;
			} catch(InterruptedException e) {
                // An interrupt only logs; the loop goes on while running stays true.
                e.printStackTrace();
            }

    	}
    }

	/**
	 * The text width follows the new width, padding and border, as in the constructor.
	 */
	public void setBounds (int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Width 100 with padding 6 and border 1 leaves 86 pixels for text.
		maxTextWidth = width - padding * 2 - borderWidth * 2;
		layoutText();
	}

    public  void setPadding(int padding) {
    	this.padding = padding;
    	// Reapplies the bounds so the text width follows the new padding.
    	setBounds(x, y, width, height);
    }

	public void setBorderColor(int rgb) {
        this.borderColor = rgb;
    }

	public void setBackgroundColor(int rgb) {
        this.backgroundColor = rgb;
    }
}
