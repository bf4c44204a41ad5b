/*
 * Draws a scrolling, selectable list of text rows whose labels come from a model by index, over
 * the inclusive range firstIndex..lastIndex. layoutItems derives the row count, row height and row
 * width from the component height and the taller of the two text renderers, and decides whether
 * scroll bar width is reserved. adjustScroll then picks topIndex so the selected row is visible
 * and pushes it to the scroll bar. Key handling moves the selection one row at a time, rescrolls,
 * notifies the listener and repaints, while paint draws rows from topIndex down.
 */
package com.torvibex.GDI;

import javax.microedition.lcdui.Canvas;

public class ListBox extends Component
{
  /** How many rows to display */
  protected int visibleRows=5;

  /** Whether to use word-wrapping. */
  protected boolean wrapText=false;
  /**
   * Divides the row count only when wrapText is set; at 1 it leaves the count unchanged.
   */
  private int rowDivisor=1;
  protected boolean autoScroll=true;
   /**
   * Background color of the list
   */
  protected int backgroundColor=12517310;
  protected int highlightColor=12500670;
   /**
   * Color of frame
   */
  protected int frameColor=0;
   /**
   * Color of none highlighted item label
   */
  protected int itemColor=0;
   /**
   * Fill color of the highlighted item
   */
  protected int focusFillColor=16777215;
   /**
   * Color of box around the text for a highlighted item label
   */
  protected int focusColor=0;
   /**
   * Color of text for a selected item label
   */
  protected int selectedColor=255;
   /** Inset of text for items - this is the left coord of an item's text */
  protected int textInset=10;
    /**Horizontal padding for items*/
  protected int paddingX=10;

  /**
   * Width in pixels for border
   */
  protected int borderWidth=1;
   /**
    * Width the scroll bar
    */
  protected int scrollBarWidth=10;
  /**
   * Holds the width reserved for the scroll bar, either scrollBarWidth or 0, as recomputed by
   * layoutItems; paint tests it for non-zero.
   */
  protected int hasScrollBar=scrollBarWidth;
  protected int cornerRadius=0;

  /**
   * Height of stdbox is calced based on rect size
   */
  protected int itemHeight;
  protected int itemWidth;

  /**
   * Index of the item drawn in the first visible row.
   */
  protected int topIndex=0;
  protected int selectedIndex;
  protected CharMapper model;
  protected SelectionListener listener;
  /** Min and max legal bounds  */
  protected int firstIndex,lastIndex;
  /**
   * Set by setRange on a reversed range; paint then draws only background and frame.
   */
  protected boolean invalidRange;

  protected ScrollBar scrollBar;

  protected TextFont normalRenderer;
  protected TextFont selectedRenderer;

  public boolean paint()
  {
      graphics.setColor(backgroundColor);
      graphics.fillRect(0,0,width,height);
      graphics.setColor(frameColor);
      graphics.drawRect(0,0,width-1,height-1);
    if(invalidRange){
      return false;
    }
    int x=paddingX,
	y=borderWidth;
    if(model==null)
    {
      return false;
    }
    //vertical line up
    for(int r=0;(r<visibleRows && r<=(lastIndex-topIndex));r++)
    {
      String text=model.toText(topIndex+r);
      if(selectedIndex==topIndex+r)
      {
        graphics.setTextRenderer(selectedRenderer);
        graphics.setColor(focusFillColor);
        graphics.fillRoundRect(x,y,itemWidth,itemHeight,cornerRadius,cornerRadius);
        graphics.setColor(focusColor);
        graphics.drawRoundRect(x,y,itemWidth-1,itemHeight-1,cornerRadius,cornerRadius);
        graphics.setColor(selectedColor);
      }
      else
      {
        graphics.setTextRenderer(normalRenderer);
        // Stripes depend on the item index, not the row, so each item keeps its shade while the
        // list scrolls.
        if((topIndex+r)%2!=0){
          graphics.setColor(highlightColor);
            graphics.fillRoundRect(x,y,itemWidth,itemHeight,cornerRadius,cornerRadius);
        }
        graphics.setColor(itemColor);
      }
      if(wrapText)
      {
        graphics.drawWrappedString(text,x+textInset,y,itemWidth-textInset,itemHeight,2);
      }
      else
      {
        // Centers one line vertically: a row height of 20 with a 12 pixel font starts the text 4
        // pixels down.
        graphics.drawWrappedString(text,x+textInset,y+((itemHeight-graphics.getTextRenderer().getHeight())/2),itemWidth-textInset,itemHeight,1);
      }
      y+=itemHeight;
    }
    // Returns true only when scroll bar width is reserved.
    if(hasScrollBar!=0)
    {
      return true;
    }
    return false;
  }
  public ListBox(WidgetContainer parent,int x,int y,int width,int height,CharMapper menuModel,int index,int lastIndex)
  {
    super(parent,x,y,width,height);
    firstIndex=index;
    this.topIndex=index;
    selectedIndex=index;
    this.lastIndex=lastIndex;
    model=menuModel;
      // The scroll bar must exist before layoutItems, which sets its span.
      scrollBar=new ScrollBar(this,width-scrollBarWidth,0,scrollBarWidth,height,lastIndex,index,topIndex,1);
      // Both renderers start as the painter's current one; layoutItems reads their heights, so
      // they must be set first.
      selectedRenderer =normalRenderer =graphics.getTextRenderer();
      layoutItems();
    adjustScroll();
  }
  protected void layoutItems()
  {
    int max=Math.max(normalRenderer.getHeight(),selectedRenderer.getHeight());
    // With height 100, border 1 and a tallest font of 14, (100-2)/14 gives 7 rows.
    visibleRows=(height-(borderWidth*2))/max;
    if(wrapText){
      visibleRows=visibleRows/rowDivisor;
    }
    if(visibleRows<=0)
    {
      visibleRows=1;
    }
    // The range holds lastIndex-firstIndex+1 items, so 0..7 with 7 rows has 8 items and needs the
    // bar.
    if(lastIndex-firstIndex>=visibleRows)
    {
      hasScrollBar=scrollBarWidth;
    }
    else{
      hasScrollBar=0;
    }
    // Rows share the inner height evenly; 98/7 gives 14 pixels, and any remainder is left blank at
    // the bottom.
    itemHeight=(height-(borderWidth*2))/visibleRows;
    itemWidth=width-(paddingX*2)-hasScrollBar;
    scrollBar.setSpan(visibleRows);
  }
  public final int getFirstIndex()
  {
    return firstIndex;
  }
  public final int getLastIndex()
  {
    return lastIndex;
  }
  protected void adjustScroll()
  {
    // Centers the selection when autoScroll is on and the range is long enough. With range 0..20,
    // 5 rows and selection 19, top becomes 17, then 20-17 is under 5, so it is pulled back to 16,
    // showing 16..20.
    if(autoScroll==true && (lastIndex-firstIndex)>visibleRows){
      topIndex=selectedIndex-(visibleRows/2);
      if(topIndex<firstIndex)
      {
        topIndex=firstIndex;
      }
      else
        if((lastIndex-topIndex)<visibleRows)
        {
          topIndex=lastIndex-visibleRows+1;
        }
    }
    else
      if(selectedIndex<topIndex)
      {
        topIndex=selectedIndex;
      }
      else
        if(selectedIndex>topIndex+visibleRows-1){
	  topIndex=selectedIndex-visibleRows+1;
        }
    scrollBar.setValue(topIndex);
  }
  public boolean handleKeyPress(int keyCode,int gameAction)
  {
  // Returns false when the list acted on the key, true otherwise, including UP at the first item,
  // DOWN at the last, and FIRE with no listener.
  switch(gameAction)
  {
    case Canvas.UP:
    if(selectedIndex==firstIndex)
    {
      return true;
    }
    selectedIndex--;
    // Scrolling comes before the listener call, so the listener already sees the new topIndex.
    adjustScroll();
    if(listener!=null)
    {
      listener.onIndexSelected(selectedIndex);
    }
    repaint();
    return false;
    case Canvas.FIRE:
    if(listener!=null){
       listener.onChanged();
       return false;
    }
    break;
    case Canvas.DOWN:
    if(selectedIndex==lastIndex)
    {
      return true;
    }
    selectedIndex++;
    adjustScroll();
    if(listener!=null)
    {
      listener.onIndexSelected(selectedIndex);
    }
    repaint();
    return false;

  }
  return true;
  }
  public boolean handleKeyRepeat(int keyCode,int gameAction)
  {
    return handleKeyPress(keyCode,gameAction);
  }

  public final void setListener(SelectionListener l)
  {
    listener=l;
  }
  public final int getSelectedIndex()
  {
    return selectedIndex;
  }
 /**
  * Sets the selected index and scrolls it into view
  * @param value index of the item to select
  */
  public void setSelectedIndex(int value)
  {
    // Not clamped to the range and neither notifies nor repaints; the caller must pass an index
    // within firstIndex..lastIndex.
    selectedIndex=value;
    adjustScroll();
  }
  public final void setBackgroundColor(int value)
  {
    backgroundColor=value;
  }
  public final void setFrameColor(int value)
  {
    frameColor=value;
  }
  public final void setItemColor(int value)
  {
    itemColor=value;
  }
  public void setRange(int first,int last)
  {
    // A reversed range resets to 0..0 and marks invalidRange, so paint draws only background and
    // frame. Layout and scroll bar are left as they were. A valid range keeps the selection,
    // moved to the nearer end when it falls outside.
    if(first>last){
      topIndex = 0 ;
      this.firstIndex=0;
      this.lastIndex=0;
      invalidRange = true;
      return;
    }
    invalidRange = false;
    topIndex=first;
    this.firstIndex=first;
    this.lastIndex=last;
    if(selectedIndex<first)
      selectedIndex=first;
    else if(selectedIndex>last)
      selectedIndex=last;
    scrollBar.setTotal(last);
    scrollBar.setOffset(first);
    layoutItems();
    adjustScroll();
  }
  public final void setBounds(int x,int y,int width, int height)
  {
    super.setBounds(x,y,width,height);
    // Places the scroll bar against the right edge of the new width.
    scrollBar.setBounds(width-scrollBarWidth, 0 ,scrollBarWidth,height);
    layoutItems();
    adjustScroll();
  }
  public final void setFocusFillColor(int value)
  {
    focusFillColor=value;
  }
  public final void setFocusColor(int value)
  {
    focusColor=value;
  }
  public final void setSelectedColor(int value)
  {
    selectedColor=value;
  }
  public final void setHighlightColor(int value)
  {
    highlightColor=value;
  }
  public final void setPaddingX(int value)
  {
    paddingX=value;
  }
  public final void setBorderWidth(int value)
  {
    borderWidth=value;
  }
   public final void setCornerRadius(int value)
  {
    cornerRadius=value;
  }
  public final ScrollBar getScrollBar()
  {
    return scrollBar;
  }
  public final void setScrollBarWidth(int value)
  {
    scrollBarWidth=value;
    // Reapplies the current bounds so the scroll bar and row width pick up the new width.
    setBounds(x,y,width,height);
  }
  public final void setTextInset(int value)
  {
    textInset=value;
  }
  public final void setNormalRenderer(TextFont t)
  {
    // Row count depends on font height, so layout and scroll are recomputed.
    normalRenderer=t;
    layoutItems();
    adjustScroll();
  }
   public final void setSelectedRenderer(TextFont t)
  {
    selectedRenderer=t;
    layoutItems();
    adjustScroll();
  }
  public final void setAutoScroll(boolean value)
  {
    autoScroll=value;
  }
}
