/*
 * Shows one string from an options Vector inside a TextField and steps through the strings with
 * arrow keys, drawing two triangle arrows beside the text. mode selects the arrow layout: 1 stacks
 * up and down arrows at the right edge, 3 puts left and right arrows together at the right, and
 * any other value becomes 2, with one arrow on each side. layout sizes the arrows from the height
 * and font height, then shrinks maxTextWidth before TextField.layoutText runs. Presses change
 * index and text and light an arrow, and releases clear it. paint and the key handlers read
 * options, so setOptions has to be called first.
 */
package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class OptionSelector extends TextField {

    private Vector options;
    private int arrowHeight, arrowWidth;
    private int separatorWidth = 2, arrowGap = 6,
    				arrowPadding = 1, arrowColor = 0x000000;
    private int disabledArrowColor = 0xbebebe, activeArrowColor = 0xff0000;
    /**
     * Arrow layout, 1, 2 or 3; the constructor turns any other value into 2.
     */
    private int mode = 2;
    private int index = 0;
    /**
     * baseX is the padding before mode 2 adds room for the left arrow, and baseWidth is the text
     * width before any arrows are subtracted; layout starts from these, so repeated calls neither
     * shrink the text again nor shift it further.
     */
    private int baseX, baseWidth;

    /**
     * Set while a direction key is held so that paint draws that arrow in activeArrowColor;
     * handleKeyRelease clears it.
     */
    final ArrowFlags arrowFlags = new ArrowFlags();
    static class ArrowFlags {
    	boolean leftActive = false, rightActive = false;
    }

    public OptionSelector (WidgetContainer parent, int x, int y, int width, int height, int mode) {
    	super(parent, x, y, width, height, "");

    	// At this point maxTextWidth is still TextField's width minus padding and border on both
    	// sides.
    	baseWidth = maxTextWidth;
    	baseX = padding;
    	// With running false the blink loop in run ends at once, and setEditing is overridden
    	// below, so no cursor is drawn.
    	running = false; // no cursor
    	if (1 != mode && 3 != mode)
    		mode = 2;
    	this.mode = mode;
        layout();
    }

    /** 为Options分配资源 */
    public final void setOptions (Vector options) {
    	// A null Vector is ignored; an empty one is stored but leaves the text unchanged, and
    	// index resets to 0 whenever a Vector is stored.
    	if (null != options) {
            this.options = options;
            if (options.size() > 0)
                super.setText((String)options.elementAt(0)); //set default text to the first entry in the options vector
            this.index = 0;
    	}
     }

     public final int getIndex () { return index; }

    /** 根据现有资源以及系统能力来布局组件 */
	public void layout () {
		// layout text
		if (1 == mode) {
			// Mode 1 splits the inner height between two stacked arrows and the separator, and
			// each arrow is twice as wide as it is high. For example, height 20, border 1,
			// separator 2 and arrow padding 1 give 7 high and 14 wide; a 12-pixel font caps this
			// at 12 wide and 6 high.
			arrowHeight = (height - 2 * borderWidth - separatorWidth - 2 * arrowPadding) / 2;
	    	arrowWidth = arrowHeight * 2;
	    	if (arrowWidth > graphics.getTextRenderer().getHeight()) {
                arrowWidth = graphics.getTextRenderer().getHeight();
                arrowHeight = arrowWidth / 2;
	    	}
		} else {
			// Horizontal arrows are arrowHeight high and half that wide. For example, height 20
			// with border 1 gives 16 high and 8 wide, capped by the font height.
			arrowHeight = height - 2 * borderWidth - 2 * arrowPadding;
	    	arrowWidth = arrowHeight / 2;
	    	if (arrowHeight > graphics.getTextRenderer().getHeight()) {
                arrowHeight = graphics.getTextRenderer().getHeight();
                arrowWidth = arrowHeight / 2;
	    	}
		}

		// The arrows and their gaps come out of baseWidth. In mode 2, baseWidth 100 with 8-wide
		// arrows and gap 6 leaves 100 - (16 + 12) = 72, and the text starts at baseX + 14, past
		// the left arrow.
		if (1 == mode)
			maxTextWidth = baseWidth  - (arrowWidth + arrowGap);
		else if (3 == mode)
			maxTextWidth = baseWidth  - (arrowWidth * 2 + separatorWidth + arrowGap);
		else {
			maxTextWidth = baseWidth  - (arrowWidth * 2 + 2 * arrowGap);
			padding = baseX + arrowWidth + arrowGap;
		}

		// Refits the visible text to the new maxTextWidth.
		layoutText();
	}

    /**
     * The parent may change the height here, so layout reruns to size the arrows for it;
     * setHeightScale below does the same.
     */
    public final void setAutoHeight (boolean autoHeight) {
    	super.setAutoHeight(autoHeight);
    	layout();
	}

    public final void setHeightScale (double scale) {
    	super.setHeightScale(scale);
    	layout();
	}
    
	/** 绘制箭头, direction: 0上 1下 2左 3右 */
	private void drawArrow (int x, int y, int width, int height, int direction) {
		// Each triangle fills the width-by-height box at (x, y), with its base on one side and its
		// tip at the middle of the opposite side, pointing in the given direction.
		if (0 == direction)
			graphics.fillTriangle(x, y + height, x + width / 2, y, x + width, y + height);
		else if (1 == direction)
			graphics.fillTriangle(x, y, x + width / 2, y + height, x + width, y);
		else if (2 == direction)
			graphics.fillTriangle(x + width, y, x, y + height / 2, x + width, y + height);
		else
			graphics.fillTriangle(x, y, x + width, y + height / 2, x, y + height);
	}

    public final boolean paint () {
    	// super.paint draws background, border, text, highlight and cursor, so the arrows go on
    	// top.
    	boolean drawChildren = super.paint();

    	// Two groups of five values, x, y, width, height and direction, one per arrow; in every
    	// mode the first group is the up or left arrow.
    	int[] args = new int[] {
	    		0, 0, 0, 0, 0,
	    		0, 0, 0, 0, 0,
	    	};
    	// This local index only fills args and hides the field, so the selected position is read
    	// as this.index below.
    	int index = 0;
    	if (1 == mode) {
			args[index++] = width - borderWidth - arrowGap - arrowWidth;
			// The up arrow ends half a separator above the middle and the down arrow starts half a
			// separator below it; with height 20, separator 2 and arrow height 6 they sit at y 3
			// and y 11.
			args[index++] = -arrowHeight + (height - separatorWidth) / 2;
			args[index++] = arrowWidth;
			args[index++] = arrowHeight;
			args[index++] = 0; // 向上箭头
			args[index++] = width - borderWidth - arrowGap - arrowWidth;
			args[index++] = (height + separatorWidth) / 2;
			args[index++] = arrowWidth;
			args[index++] = arrowHeight;
			args[index++] = 1; // 向下箭头
    	} else if (3 == mode) {
			// Mode 3 puts the left arrow a separator's width to the left of the right arrow, both
			// against the right border.
			args[index++] = width - borderWidth - arrowGap - arrowWidth * 2 - separatorWidth;
			args[index++] = (height - arrowHeight) / 2;
			args[index++] = arrowWidth;
			args[index++] = arrowHeight;
			args[index++] = 2; // 向左箭头
			args[index++] = width - borderWidth - arrowGap - arrowWidth;
			args[index++] = (height - arrowHeight) / 2;
			args[index++] = arrowWidth;
			args[index++] = arrowHeight;
			args[index++] = 3; // 向右箭头
    	} else {
			// Mode 2 puts one arrow gap pixels inside each border, both centred vertically.
			args[index++] = borderWidth + arrowGap;
			args[index++] = (height - arrowHeight) / 2;
			args[index++] = arrowWidth;
			args[index++] = arrowHeight;
			args[index++] = 2; // 向左箭头
			args[index++] = width - borderWidth - arrowGap - arrowWidth;
			args[index++] = (height - arrowHeight) / 2;
			args[index++] = arrowWidth;
			args[index++] = arrowHeight;
			args[index++] = 3; // 向右箭头
        }

        // The first arrow is grey at the first entry, in the active colour while its key is held,
        // and in arrowColor otherwise.
        if (0 == this.index)
        	graphics.setColor(disabledArrowColor);
        else if (arrowFlags.leftActive)
        	graphics.setColor(activeArrowColor);
        else
        	graphics.setColor(arrowColor);
        drawArrow(args[0], args[1], args[0+2], args[0+3], args[0+4]);
        // The second arrow is grey at the last entry; with an empty Vector the last index is -1,
        // so it does not grey.
        if (options.size() - 1 == this.index)
        	graphics.setColor(disabledArrowColor);
        else if (arrowFlags.rightActive)
        	graphics.setColor(activeArrowColor);
        else
        	graphics.setColor(arrowColor);
        drawArrow(args[5], args[6], args[5+2], args[5+3], args[5+4]);

        return drawChildren;
    }

    public final void setIndex (int i) {
        // An out-of-range index is ignored without notifying the listener; an accepted one
        // replaces the text through TextField.setText, which moves the cursor to the end.
        if (i < options.size() && i >= 0) {
            this.index = i;
            super.setText((String)options.elementAt(i));
            if (null != listener)
            	listener.onQueryChanged();
        }
    }

    public final void setArrowColor (int rgb) {
        arrowColor = rgb;
    }
    public final void setDisabledArrowColor (int rgb) {
    	disabledArrowColor = rgb;
    }
    public final void setBorderColor (int rgb) {
        this.borderColor = rgb;
    }
    public final void setBackgroundColor (int rgb) {
        this.backgroundColor = rgb;
    }

	public final boolean handleKeyRelease (int keyCode, int gameAction) {
		// Uses the same direction mapping as handleKeyPress: releasing a direction the mode uses
		// clears that arrow's flag, repaints and returns false to stop dispatch; any other release
		// returns true.
		switch (gameAction) {
		case Canvas.LEFT:
		case Canvas.UP:
	    	// Mode 2 ignores up and mode 1 ignores left; mode 3 takes both.
	    	if (Canvas.UP == gameAction && 2 == mode
	    		|| Canvas.LEFT == gameAction && 1 == mode)
	    		return true;
			arrowFlags.leftActive = false;
			repaint();
			return false;
		case Canvas.RIGHT:
		case Canvas.DOWN:
	    	if (Canvas.DOWN == gameAction && 2 == mode
	    		|| Canvas.RIGHT == gameAction && 1 == mode)
	    		return true;
			arrowFlags.rightActive = false;
			repaint();
			return false;
		default:
		}

		return true;
	}

	public final boolean handleKeyRepeat (int keyCode, int gameAction) {
		// A held key keeps stepping through the options, one entry per repeat.
		return handleKeyPress(keyCode, gameAction);
	}

    public final synchronized boolean handleKeyPress (int keyCode, int gameAction) {
    	// The two soft keys are not handled here and pass on with true.
    	if (keyCode != SoftKeyConfig.rightKeyCode
    	    && SoftKeyConfig.leftKeyCode != keyCode)
    	{
			switch (gameAction) {
			case Canvas.LEFT:
			case Canvas.UP:
		    	if (Canvas.UP == gameAction && 2 == mode
		    		|| Canvas.LEFT == gameAction && 1 == mode)
		    		return true;
				if (index > 0) {
	                index--;
	                super.setText((String)options.elementAt(index)); //pass in the text corresponding to the index
	                synchronized (arrowFlags) {
	                	arrowFlags.leftActive = true;
					}
	                if (null != listener)
	                	listener.onQueryChanged();
	                repaint ();
					return false;
				}
				// At the first entry nothing changes, and true lets the key go on to the
				// container.
				return true;
			case Canvas.RIGHT:
			case Canvas.DOWN:
		    	if (Canvas.DOWN == gameAction && 2 == mode
		    		|| Canvas.RIGHT == gameAction && 1 == mode)
		    		return true;
				if (index < options.size() - 1) {
	                index++;
	                super.setText((String)options.elementAt(index));
	                arrowFlags.rightActive = true;
	                if (null != listener)
	                	listener.onQueryChanged();
	                repaint ();
					return false;
				}
				// At the last entry nothing changes, and true lets the key go on.
				return true;
			case Canvas.FIRE:
				// Fire reports the current choice to the listener without changing it and still
				// returns true.
				if (null != listener)
					listener.onQueryChanged();
				break;
			default:
			}
		}

		return true;
    }

	/**
	 * Because this stays empty, TextField.setEditing never runs for this class, so the text is
	 * never all selected and no blink thread starts.
	 */
	public final void setEditing (boolean editing) {
		/*
		Editing for OptionSelector is always false. Important
		to override it with a empty method.
		*/
	}

	/**
	 * baseX must follow the new padding before super.setPadding reapplies the bounds. Otherwise
	 * the text width and mode 2's arrow offset would come from a stale base.
	 */
	public final void setPadding (int padding) {
		this.baseX = padding;
		// TextField.setPadding calls setBounds, which dispatches to the override below and
		// rebuilds baseWidth from the baseX set just above.
		super.setPadding(padding);
		layout();
	}

	/**
	 * The text width is measured again from the new width, as in the constructor.
	 */
	public final void setBounds (int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// TextField.setBounds has already set maxTextWidth; baseWidth is rebuilt the same way from
		// baseX, so width 120, baseX 6 and border 1 give 106, and layout then takes the arrows out
		// of it.
		baseWidth = width - baseX * 2 - borderWidth * 2;
		layout();
	}

	public final void setActiveArrowColor (int rgb) {
		activeArrowColor = rgb;
	}
}
