package com.torvibex.GDI;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class implements the GDI Graphics object functionality,
 * This class should be used to perform all graphics operations.
 */
public final class Painter
{

  /** Width for repeating GDI pattern. @see #fillPattern */
  static int tileSize=16;

  /** Storage for pre-rendered GDI patterns. @see #fillPattern */
  static Hashtable imageCache;

    /** The underlying Graphics context to be used for rendering */
    Graphics graphics;
  /**
   * Held here rather than on the Graphics. Every drawing method copies it to the Graphics first,
   * so setColor also works on a Painter built without a Graphics.
   */
  private int color;
  TextFont textRenderer;

  /**
   * Constructs a Painter suitable for keeping track of gdi objects
   * and can be used for required size calculations.
   */
  public Painter()
  {
    // graphics stays null here, so this Painter can only measure text; any drawing call needs a
    // Graphics.
    textRenderer=FontManager.getCurrent();
  }
  /**
   * Constructs a Painter for drawing on a mutable Image object.
   * @param image an instance of {@link javax.microedition.lcdui.Image Image} to paint on
   */
  public Painter(Image image)
  {
    // textRenderer is left unset here; call setTextRenderer before drawing or measuring text.
    graphics= image.getGraphics();
  }

 /**
  * Returns the {@link TextFont} used for drawing text.
  * @return the current TextFont instance
  */
  public final TextFont getTextRenderer()
  {
    return textRenderer;
  }
 /**
  * Sets the {@link TextFont} used for drawing text
  * @param textRenderer a TextFont instance which must not be null
  */
  public final void setTextRenderer(TextFont textRenderer)
  {
    this.textRenderer=textRenderer;
  }

  /**
   * Sets the color used for subsequent drawing in RGB
   * The format is 0xRRGGBB
   * @param color color
   */
  public final void setColor(int color)
  {
    this.color=color;
  }

/**
 * Returns the color used for subsequent drawing
 */

  public final int getColor()
  {
    return color;
  }
  /**
   * Draws a single pixel at the specified position with the given color
   * @param x x coord
   * @param y y coord
   */
  public final void drawPoint(int x,int y)
  {
    graphics.setColor(color);
    graphics.drawLine(x,y,x,y);
  }
   /**
   * Draws a line between two points
   * @param x1 x coord
   * @param y1 y coord
   * @param x2 x coord
   * @param y2 y coord
   */
  public final void drawLine(int x1,int y1,int x2,int y2)
  {
    graphics.setColor(color);
    graphics.drawLine(x1,y1,x2,y2);
  }
 /**
   * Draws the outline of a rectangle
   * @param x x coord for top left corner
   * @param y y coord for top left corner
   * @param width width of rect
   * @param height height of rect
   */
  public final void drawRect(int x,int y,int w,int h)
  {
    graphics.setColor(color);
    graphics.drawRect(x,y,w,h);
  }
  /**
   * Draws the outline of a rectangle
   * @param x x coord for top left corner
   * @param y y coord for top left corner
   * @param width width of rect
   * @param height height of rect
   */
  private void drawInsetRect(int x,int y,int w,int h,int thickness)
  {
    graphics.setColor(color);
    // Each ring sits one pixel inside the previous one. For example, w=10 and thickness=3 draw
    // rects of width 10, 8 and 6. The loop also stops once i reaches w.
    for(int i=0;(i<thickness && i<w);i++)
    {
      graphics.drawRect(x+i,y+i,w-(i*2),h-(i*2));
    }
  }
   /**
   * Fills a rectangle with the current color
   * @param x x coord for top left corner
   * @param y y coord for top left corner
   * @param width width of rect
   * @param height height of rect
   */
  public final void fillRect(int x,int y,int w,int h)
  {
    graphics.setColor(color);
    graphics.fillRect(x,y,w,h);
  }
 /**
   * Draws the outline of a round cornered rectangle
   * @param x x coord for top left corner
   * @param y y coord for top left corner
   * @param width width of rect
   * @param height height of rect
   * @param arc_width width of arc
   * @param arc_height height of arc
   */
  public final void drawRoundRect(int x,int y,int w,int h,int a_width,int a_height)
  { if(w>2 && h>2)
    {
      // Reached only when both sides exceed 2; smaller boxes fall back to a plain drawRect.
      graphics.setColor(color);
      graphics.drawRoundRect(x,y,w,h,a_width,a_height);
    }
    else
    {
      drawRect(x,y,w,h);
    }
  }
 /**
   * Draws the outline of a round cornered rectangle of specified thickness
   * @param x x coord for top left corner
   * @param y y coord for top left corner
   * @param width width of rect
   * @param height height of rect
   * @param arc_width width of arc
   * @param arc_height height of arc
   * @param thickness thickness of outline
   */
  public final void drawThickRoundRect(int x,int y,int w,int h,int a_width,int a_height,int t)
  {
   if(a_width>0 && a_height>0)
   {
    graphics.setColor(color);
    graphics.drawRoundRect(x,y,w,h,a_width,a_height);
    // Thickens sideways by redrawing the outline shifted right and shrunk from the right, one
    // pixel per step. The step count is capped at half the width plus one.
    for(int i=1;i<t && i<((w/2)+1);i++)
    {
      graphics.drawRoundRect(x+i,y,w-i,h,a_width,a_height);
      graphics.drawRoundRect(x,y,w-i,h,a_width,a_height);
    }
    // Same thickening, applied vertically with the height cap.
    for(int i=1;i<t && i<((h/2)+1);i++)
    {
      graphics.drawRoundRect(x,y+i,w,h-i,a_width,a_height);
      graphics.drawRoundRect(x,y,w,h-i,a_width,a_height);
    }
   }
   else //fallback solution
   {
     // Square inset rings are used in place of rounded ones.
     drawInsetRect(x,y,w,h,t);
   }
  }
 /**
   * Fills a round cornered rectangle with the current color
   * @param x x coord for top left corner
   * @param y y coord for top left corner
   * @param width width of rect
   * @param height height of rect
   * @param arc_width width of arc
   * @param arc_height height of arc
   */
   public final void fillRoundRect(int x,int y,int w,int h,int arc_w,int arc_h)
   { if(w>2 && h>2)
     {
       graphics.setColor(color);
       graphics.fillRoundRect(x,y,w,h,arc_w,arc_h);
     }
     else
     {
       fillRect(x,y,w,h);
     }
   }
   /**
   * Draws the text specified by the supplied string at the specified location
   * @param str String to draw
   * @param x left x coord of string
   * @param y top y coord of string
   */
  public final void drawString(String str,int x,int y)
  {
    graphics.setColor(color);
    // The TextFont draws through this Painter, so the Graphics color must be set first.
    textRenderer.drawString(x,y,str,this);
  }
  /**
   * Only space and tab count as break points where the break character itself is skipped on the
   * next line.
   */
  private static boolean isSpace(char c)
  {
    switch(c)
    {
      case ' ':
      case '\t':
      return true;
      default:
      return false;

    }
  }
  /**
   * Break points inside a word. Letters A-Z (65-90), a-z (97-122), control codes and codes above
   * 187 never qualify; digits do.
   */
  private static boolean isBreakChar(char c)
  {
    if(c >= 33 && c <= 64)
    {
      return true;
    }
    if(c >= 91 && c <= 96)
    {
      return true;
    }
    if(c >= 123 && c <= 187)
    {
      return true;
    }
    return false;
  }
/**
 * Calculates how many lines the supplied
 * string would occupy if drawn using the supplied width restraint.
 * Note that the measurement algorithm is the same as used by {@link #drawWrappedString(String,int,int,int,int,int) drawWrappedString}
 * @param str string to use
 * @param width width restraint
 * @param wrap set true for word-wrapping behaviour Set false for single line measurement
 */
public final int measureLines(String str,int width,boolean wrap)
{
  // Without wrapping, lines = textWidth / width + 1. For example, 250 px in 100 gives 3, and
  // exactly 200 also gives 3. width must not be zero.
  if(wrap==false)
  {
    int w;
    w=textRenderer.getStringWidth(str);
    w=w/width;
    w++;
    return w;
  }
  else
  {
      int y=0;
      int w=1;
      int slength=str.length();
      // Each pass consumes one line starting at y. w starts at 1 so that the final line, which
      // leaves through the break, is counted.
      while(y+1<= slength){
        int nextPos=str.length();
        int width2=textRenderer.getWidthRange(str,y,nextPos-y);
        // Trims one character at a time from the end until the remaining run fits the width.
        while(nextPos> y && width2>width)
        {
          width2=textRenderer.getWidthAt(str.substring(y,nextPos),width2);
          nextPos --;
        }

        //number of chars that fit on this line
        int nChars=nextPos-y;
        // Everything left fits, so this is the last line.
        if(y+nChars>=slength)
        {
          break;
        }
        //see if last char fits but without pixel gaps
        if(nChars>1)
        {
          int trial=textRenderer.getWidthRange(str,y,nChars);
          if(trial>width)
          {
            nChars--;
          }
        }
        //remember current position
        int opos=nChars;
        boolean wrapped=false;
        //see if we need to wrap
        while(nChars>1){
          if(isSpace(str.charAt(y+nChars)))
          {
            wrapped=true;
            break;
          }
          nChars--;
        }
        if(!wrapped)
        {
          //check for break on any non-letter char
          boolean broken=false;
          // Scans from one before opos. On success, +1 below keeps the break character on this
          // line.
          nChars=opos-1;
          while(nChars>1)
          {
            if(isBreakChar(str.charAt(y+nChars)))
            {
              broken=true;
              break;
            }
            nChars--;
          }
          if(!broken)
          {
            // must break in splitting word
            nChars=opos;
          }
          else
          {
            //avoid re drawing break char
            nChars=nChars+1;
          }
        }
        y+=nChars;
        //skip the space the line was broken at
        if(wrapped)
        {
          y++;
        }
        w++;
      }
      return w;
  }
}

 /**
   * Draws as much of the text specified by the supplied string as will fit within the specified rect.
   * @param str String to draw
   * @param x left x coord of rect
   * @param y top y coord of rect
   * @param w width of rect
   * @param h height of rect
   * @param align alignment flags: 2 word wraps the text, 1 trims it with an ellipsis
   */
  public final void drawWrappedString(String str,int x,int y,int w,int h,int align)
  {
    drawTextInRect(str,x,y,w,h,align,false,0);
  }
  /**
   * Draws as much of the text specified by the supplied string as will fit within the specified rect.
   * @param str String to draw
   * @param x left x coord of rect
   * @param y top y coord of rect
   * @param w width of rect
   * @param h height of rect
   * @param align alignment flags: 2 word wraps the text, 1 trims it with an ellipsis
   * @param ellipsis ellipsed support
   * @param maxLines max number of permitted lines
   */
  public final void drawTextInRect(String str,int x,int y,int w,int h,int align,boolean ellipsis,int maxLines)
  {
            //set clip
            int oldX = graphics.getClipX();
            // The caller's clip is saved and restored on every return path. clipRect intersects
            // it, so nothing draws outside the rect.
            int oldY = graphics.getClipY();
            int oldWidth = graphics.getClipWidth();
            int oldHeight = graphics.getClipHeight();
            graphics.clipRect(x,y,w,h);
            graphics.setColor(color);
            //word wrap flag
            if((align&2) != 0){
              int y2 = y;
              int lines = 1;

              int slength = str.length();
              int nChars;
              boolean wrapped;
              // pos advances by the line length, plus one when the line broke at a space, so the
              // space never starts the next line.
              for(int pos = 0; pos + 1 <= slength; pos += nChars + (wrapped ? 1 : 0)){
                int nextPos = str.length();
                int width2 = textRenderer.getWidthRange(str, pos, nextPos - pos);
                while(nextPos > pos && width2 > w) {
                  width2 = textRenderer.getWidthAt(str.substring(pos, nextPos), width2);
                  nextPos--;
                }

                //number of chars that fit on this line
                nChars = nextPos - pos;
                // With ellipsis on and maxLines zero or less, this path is skipped and the check
                // below ends the loop, so nothing is drawn.
                if(pos + nChars >= slength && (!ellipsis || maxLines > 0)) {
                  textRenderer.drawSubstring(x, y2, str, pos, nChars, this);
                  graphics.setClip(oldX, oldY, oldWidth, oldHeight);
                  return;
                }
                if(nChars > 1) {
                  int trial = textRenderer.getWidthRange(str, pos, nChars);
                  if(trial > w) {
                    nChars--;
                  }
                }

                int opos = nChars;
                wrapped = false;
                //see if we need to wrap
                while(nChars > 1) {
                  if(isSpace(str.charAt(pos + nChars)) ) {
                    wrapped = true;
                    break;
                  }
                  nChars--;
                }

                if(!wrapped) {
                  boolean broken = false;
                  nChars = opos - 1;
                  while(nChars > 1) {
                    if(isBreakChar(str.charAt(pos + nChars)) ) {
                      broken = true;
                      break;
                    }
                    nChars--;
                  }
                  if(!broken) {
                    nChars = opos;
                  } else {
                    nChars = nChars + 1;
                  }
                }
                // In ellipsis mode, lines beyond maxLines stop the loop. drawWrappedString passes
                // maxLines 0, which lines (starting at 1) never equals, so all its lines draw
                // plainly.
                if(ellipsis && lines > maxLines){
                  break;
                }
                if(lines == maxLines) {
                  if(textRenderer.getStringWidth(str) <= w) {
                    textRenderer.drawSubstring(x, y2, str, pos, nChars, this);
                  } else {
                    // On the last permitted line, characters are dropped until text plus the
                    // ellipsis fits. The ellipsis is then drawn at x+a, right after the trimmed
                    // text.
                    int offset = textRenderer.getStringWidth("\u2026");
                    int a = textRenderer.getWidthRange(str, pos, nChars);
                    while(a + offset > w) {
                      nChars--;
                      a = textRenderer.getWidthRange(str, pos, nChars);
                    }
                    textRenderer.drawSubstring(x, y2, str, pos, nChars, this);
                    textRenderer.drawString(x + a, y2, "\u2026", this);
                  }
                } else {
                  textRenderer.drawSubstring(x, y2, str, pos, nChars, this);
                }

                lines++;
                // Lines advance by font height; the clip hides any that run past h.
                y2 += textRenderer.getHeight();
              }
               graphics.setClip(oldX, oldY, oldWidth, oldHeight);
              return;
            }
            // Single-line trimming applies only when the text is at least w wide. It trims from
            // the end until text plus ellipsis is strictly narrower than w.
            if((align&1) != 0){
               int textW = textRenderer.getStringWidth(str);
               if(textW >= w) {
                  int trm = str.length();
                  int iofs = textRenderer.getStringWidth("\u2026");
                  int nu = 0;
                  do{
                    trm--;
                    nu = textRenderer.getWidthRange(str, 0, trm);
                  } while(nu + iofs >= w);
                  if(!ellipsis || maxLines > 0) {
                    textRenderer.drawSubstring(x, y, str, 0, trm, this);
                    textRenderer.drawString(x + nu, y, "\u2026", this);
                  }
                   //reset clip
                  graphics.setClip(oldX, oldY, oldWidth, oldHeight);
                  return;
               }

            }
            // Text narrower than w, or no flag bit set: drawn whole at the top left, with the clip
            // cutting any overflow.
            textRenderer.drawString(x, y, str, this);
            graphics.setClip(oldX, oldY, oldWidth, oldHeight);
  }

   /**
   * Fills a rectangle by tiling a pre-rendered image filled with the supplied color
   * @param x x coord for top left corner
   * @param y y coord for top left corner
   * @param width width of rect
   * @param height height of rect
   * @param color ARGB color of the pattern
   */
  public final void fillPattern(int x,int y,int w,int h,int color)
  {
    Image img;
    // One 16x16 tile is cached per distinct color value. Later calls with the same color reuse it.
    Integer key=new Integer(color);
    if(imageCache==null)
    {
      imageCache=new Hashtable();
    }
    if(imageCache.containsKey(key))
    {
      img=(Image)imageCache.get(key);
    }
    else
    {
        try{
          int pixelCount = tileSize *  tileSize;
          int[] pixels = new int[pixelCount];
          for(int i=0; i < pixelCount; i++){
            pixels[i] = color;
          }
          // processAlpha is true, so the alpha byte of color is honored in the tile.
          img= Image.createRGBImage(pixels, tileSize,  tileSize, true);
          imageCache.put(key,img);


        }
        catch(OutOfMemoryError oome){
          // Without memory for a tile, the rect is filled solid. Graphics.setColor ignores the
          // alpha byte. Nothing is cached, so the next call tries again.
          graphics.setColor(color);
          graphics.fillRect(x,y,w,h);
          return;
        }
    }
    int oldX= graphics.getClipX();
    int oldY=graphics.getClipY();
    int oldWidth=graphics.getClipWidth();
    int oldHeight=graphics.getClipHeight();
    graphics.clipRect(x,y,w,h);

    // <= adds one tile past each edge to cover any remainder, and the clip trims it. For example,
    // w=40 draws at 0, 16 and 32.
    for(int i=0;i<=w;i+= tileSize){
      for(int j=0;j<=h;j+= tileSize){
        graphics.drawImage(img,x+i,y+j,Graphics.TOP|Graphics.LEFT);
      }
    }
   graphics.setClip(oldX,oldY,oldWidth,oldHeight);
  }
  /**
   * Draws a character at the specified location
   * @param c character to draw
   * @param x left x coord of character
   * @param y top y coord of character
   */
  public final void drawChar(char c,int x,int y)
  {
    graphics.setColor(color);
    textRenderer.drawChar(c,x,y,this);
  }
  /**
   * Draws an Image at the specified location using the supplied anchor style
   * @param image Image to draw
   * @param x x coord for supplied anchor
   * @param y y coord for supplied anchor
   * @param anchor anchor style
   */
  public final void drawImage(Image image,int x,int y,int anchor)
  {
    // A null image is skipped without drawing.
    if(image==null)
    {
      return;
    }
    graphics.drawImage(image,x,y,anchor);
  }
  /**
   * Fills a filled triangle
   * @param x x coord for 1st vertex
   * @param y y coord for 1st vertex
   * @param x2 x coord for 2nd vertex
   * @param y2 y coord for 2nd vertex
   * @param x3 x coord for 3rd vertex
   * @param y3 y coord for 3rd vertex
   */
  public final void fillTriangle(int x,int y,int x2,int y2,int x3,int y3)
  {
    graphics.setColor(color);
    graphics.fillTriangle(x,y,x2,y2,x3,y3);
  }

    /**
     * Set the stroke style used for drawing lines, rectangles, arcs and triangles.
     * @param style one of SOLID or DOTTED
     *
     * @see Graphics#DOTTED
     * @see Graphics#SOLID
     */
    public final void setStrokeStyle(int style) {
      // Unlike color, this is set on the Graphics directly and stays in effect for later calls.
      graphics.setStrokeStyle(style);
    }
}
