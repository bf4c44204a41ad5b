package unnamed;

import com.torvibex.GDI.ListBox;
import com.torvibex.GDI.WidgetContainer;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * List box with wrapped, variable-height items. Item heights are cached by index.
 */
final public class TextListView extends ListBox {

   /** internal data model */
   protected ScreenListener traversalModel;

   /** specify a custom text color */
   protected int textColor = 0x00bebebe;

   /** padding around each list item */
   protected int padding = 0;
   protected boolean wrapLines = true;

   /** current offset of the scrollbar */
   protected int scrollOffset;
   /** maximum number of entries kept in the line height cache */
   protected int maxCache = 50;

   /** index after which the selection is shown on the last page */
   protected int firstVisibleLine;
   /** index of the top item of the last page */
   protected int lastVisibleLine = 0;
   /** percentage of component height used by scroll bar elements */
   protected double thumbRatio = 0.2;
   /**
    * mapping of model indeces to cell heights, used as a cache
    * to reduce number of redundant calls to lineHeight().
    */
   Hashtable lineHeightCache = new Hashtable();

   /**
    * @param traversalModel internal data model of the widget
    */
   public TextListView(WidgetContainer parent, int x, int y, int w, int h,
         ScreenListener traversalModel, int first, int last) {
      super(parent, x, y, w, h, traversalModel, first, last);

      this.traversalModel = traversalModel;
   }

   /**
    * Draw the list.
    *
    * @return true if a scroll bar was drawn
    */
   public final boolean paint() {

      graphics.setColor(backgroundColor);
      graphics.fillRect(0, 0, width, height);

      graphics.setColor(frameColor);
      graphics.drawRect(0, 0, width - 1, height - 1);
      int xPos = paddingX;
      int yPos = borderWidth;

      if (invalidRange) {
         return false;
      }

      // ensure model is still set
      if (traversalModel == null) {
         return false;
      }
      // A positive scrollOffset moves the first item up so that it is partly hidden.
      yPos += -scrollOffset;
      for (int i = 0; i <= lastIndex - topIndex; i++) {
         graphics.setTextRenderer(normalRenderer);
         
         String t = model.toText(topIndex + i);
         
         int lh = normalRenderer.getHeight();
         int lineCount = graphics.measureLines(t, itemWidth - textInset - hasScrollBar, wrapLines);

         // Drawing stops when less than half a normal line would still fit.
         if (yPos + 0.5d * lh > height) {
            break;
         }

         int h;
         int size;
         // The selected item measures line count with the normal font but multiplies by the
         // selected font's line height.
         if (selectedIndex == topIndex + i) {
            h = lineCount * selectedRenderer.getHeight();
            int boxHeight = h + 2 * padding;
            size = boxHeight;

            //draw selected item
            graphics.setTextRenderer(selectedRenderer);
            graphics.setColor(focusFillColor);
            graphics.fillRoundRect(xPos, yPos, itemWidth, boxHeight, cornerRadius, cornerRadius);
            graphics.setColor(focusColor);
            graphics.drawRoundRect(xPos, yPos, itemWidth - 1, boxHeight - 1, cornerRadius, cornerRadius);
            graphics.setColor(selectedColor);
         } else {

            graphics.setTextRenderer(normalRenderer);

            h = lineCount * normalRenderer.getHeight();
            int boxHeight = 2 * padding + h;
            size = boxHeight;

            //draw regular item with highlight
            if ((topIndex + i) % 2 != 0) {
               graphics.setColor(highlightColor);
               graphics.fillRoundRect(xPos, yPos, itemWidth, boxHeight, cornerRadius, cornerRadius);
            }

            if (traversalModel.allowsTraversal()) {
               graphics.setColor(itemColor);
            } else {
               graphics.setColor(textColor);
            }
         }

         graphics.drawTextInRect(t, xPos + textInset, yPos + padding,
            itemWidth - textInset - hasScrollBar, h, 2, true, lineCount);

         yPos += size;

         if (yPos > height) {
            break;
         }
      }
      graphics.setColor(frameColor);
      graphics.drawRect(0, 0, width - 1, height - 1);

      // The return value reports only whether scroll bar width is reserved.
      if (hasScrollBar != 0) {
         return true;
      }
      return false;
   }

   /**
    * Set the scroll bar range to the model's index range.
    */
   private void applyRange() {
      scrollBar.setOffset(firstIndex);
      scrollBar.setTotal(lastIndex);
   }

   private void applyScroll() {

      if (lastVisibleLine == 0) {
         scrollBar.setValue(0);
         return;
      } else {
         // Scales topIndex to the bar range. For example, top 5, last 40 and last page top 20 give
         // 5 * 40 / 20 = 10. The zero branch above avoids division by zero.
         int position = topIndex * lastIndex / lastVisibleLine;
         scrollBar.setValue(position);
      }
   }

   /**
    * Resize and reset the list according to the current values of
    * item count, bounds, cell dimensions.
    */
   protected final void layoutItems() {

      // Rows are counted with the taller font, with at least one row.
      int lh = Math.max(normalRenderer.getHeight(), selectedRenderer.getHeight());
      visibleRows = (height - 2 * borderWidth) / lh;
      if (visibleRows <= 0) {
         visibleRows = 1;
      }

      // clear height cache
      if (lineHeightCache != null) {
         lineHeightCache.clear();
      }

      // update scroll bar range
      applyRange();

      // Layout resets the selection and first assumes there is no scroll bar.
      selectedIndex = 0;
      hasScrollBar = 0;
      scrollBar.setSpan(visibleRows);
      scrollBar.setThumbLength((int) (height * thumbRatio));
      itemWidth = width - 2 * paddingX - hasScrollBar;
      applyScroll();

      firstVisibleLine = 0;
      lastVisibleLine = 0;

      if (lastIndex == firstIndex) {
         return;
      }

      // iteratively construct vertically-centered list
      int sum = 0;
      boolean itemsRemaining = false;
      // Walks up from the last item and sums heights. firstVisibleLine is where the sum passes
      // half the height. When the sum reaches the full height, the pass restarts with scroll bar
      // width reserved and a cleared cache, because item heights depend on hasScrollBar. If
      // everything fits, lastVisibleLine stays 0.
      for (int i = lastIndex; i >= 0; i--) {
         // add current height to sum
         sum += lineHeight(i);

         // out of range case
         if (!itemsRemaining && sum < 0) {
            firstVisibleLine = lastIndex;
            lastVisibleLine = 0;
            return;
         }

         // have we made it to the center yet?
         if (!itemsRemaining && sum > height / 2) {
            firstVisibleLine = i;
            itemsRemaining = true;
         }

         // are we done visible bounds?
         if (sum < height) {
            continue;
         }

         // are we done the whole process?
         if (hasScrollBar == scrollBarWidth) {
            lastVisibleLine = i + 1;
            return;
         }

         // reset everything
         lastVisibleLine = 0;
         firstVisibleLine = 0;
         sum = 0;
         itemsRemaining = false;
         // The loop decrements this, so the second pass starts again at lastIndex.
         i = lastIndex + 1;
         hasScrollBar = scrollBarWidth;
         lineHeightCache.clear();
      }
   }

   /**
    * Choose the top item so that the selected item is shown, performing
    * re-positioning of scroll bar and offset when a scroll-bar is present.
    */
   protected final void adjustScroll() {

      // Repositioning happens only when a scroll bar is shown and items have positive width.
      if (lastIndex == firstIndex) {
         return;
      }
      if (hasScrollBar == 0) {
         return;
      }
      if (itemWidth <= 0) {
         return;
      }

      scrollOffset = 0;

      if (selectedIndex > topIndex + visibleRows) {
         topIndex = selectedIndex;
      }

      // large item
      int selectedHeight = lineHeight(selectedIndex);
      // An item taller than the view is shown from its top.
      if (selectedHeight > height) {
         topIndex = selectedIndex;
         applyScroll();
         return;
      }

      // normal item, but after vertically-centered list...
      if (selectedIndex > firstVisibleLine) {
         topIndex = lastVisibleLine;
         applyScroll();
         return;
      }

      // still need to find proper topIndex
      topIndex = 0;
      int sum = 0;
      // Walks up from the selection to find a top item for which the selected item straddles the
      // middle of the view.
      for (int i = selectedIndex - 1; i >= firstIndex; i--) {
         sum += lineHeight(i);
         int tmp = selectedHeight + sum;
         if (sum < (height / 2) && tmp > (height / 2)) {
            topIndex = i;
            break;
         }
         if (sum > (height / 2)) {

            // need to find offset..
            int offstep = 0;
            // Steps back one normal line (line height + 2 * padding) at a time until the selection
            // straddles the middle; a top exactly at the middle counts, as a step can land on it.
            // With line height 12 and padding 2, each step adds 16 to scrollOffset.
            while (true) {
               if (sum <= (height / 2) && tmp > (height / 2)) {
                  scrollOffset = offstep
                     * (normalRenderer.getHeight() + (2 * padding));
                  topIndex = i;
                  break;
               }
               offstep++;
               sum -= (normalRenderer.getHeight() + (2 * padding));
               tmp = sum + selectedHeight;
            }
            applyScroll();
            return;
         }
         if (i == firstIndex) {
            topIndex = 0;
            break;
         }
      }
      applyScroll();
   }

   /**
    * Resets model, index, first, and last, and adjust views to
    * new model if necessary.
    *
    * @param first index of first item to set
    * @param last index of last item to set
    */
   public final void setRange(int first, int last) {
      // first > last marks the list empty with zero indices, so paint draws nothing.
      if (first > last) {
         topIndex = 0;
         firstIndex = 0;
         lastIndex = 0;
         invalidRange = true;
         return;
      }
      invalidRange = false;

      topIndex = first;
      lastIndex = last;
      firstIndex = first;

      layoutItems();
      adjustScroll();
   }

   /**
    * Up and down skip while traversalModel.allowsTraversal() is false. They return true at either
    * end of the list and false after moving.
    */
   public final boolean handleKeyPress(int keyCode, int gameAction) {
      int i;
      switch (gameAction) {
         case Canvas.UP:
            i = getSelectedIndex();
            if (i == getFirstIndex()) {
               return true;
            }
            if (traversalModel != null) {
               i--;
               while (!traversalModel.allowsTraversal()) {
                  if (i == getFirstIndex()) {
                     return false;
                  }
                  i--;
               }
               setSelectedIndex(i);
               if (listener != null) {
                  listener.onIndexSelected(i);
               }
            } else {
               setSelectedIndex(i - 1);
               if (listener != null) {
                  listener.onIndexSelected(i - 1);
               }
            }
            repaint();
            return false;
         case Canvas.DOWN:
            i = getSelectedIndex();
            if (i == getLastIndex()) {
               return true;
            }
            if (traversalModel != null) {
               i++;
               while (!traversalModel.allowsTraversal()) {
                  if (i == getLastIndex()) {
                     return false;
                  }
                  i++;
               }
               setSelectedIndex(i);
               if (listener != null) {
                  listener.onIndexSelected(i);
               }
            } else {
               setSelectedIndex(i + 1);
               if (listener != null) {
                  listener.onIndexSelected(i + 1);
               }
            }
            repaint();
            return false;
         default:

            return super.handleKeyPress(keyCode, gameAction);
      }
   }

   /**
    * Set the index of the currently selected item.
    *
    * @param index item to pre-select
    */
   public final void setSelectedIndex(int index) {
      // The selection changes only when traversalModel is absent or set.
      if (traversalModel == null || traversalModel.allowsTraversal()) {
         super.setSelectedIndex(index);
      }
   }

   /**
    * Get height of item at given index
    *
    * @param i index of item
    * @return height of item
    */
   private int lineHeight(int i) {
      int lh = normalRenderer.getHeight();

      int h = lh;

      Integer key = new Integer(i);

      graphics.setTextRenderer(normalRenderer);

      // cached value?
      if (lineHeightCache != null) {
         if (lineHeightCache.containsKey(key)) {
            return ((Integer) lineHeightCache.get(key)).intValue();
         }
      }

      // A null model or null item gives 0 and is not cached.
      if (model == null) {
         return 0;
      }
      String t = model.toText(i);
      if (t == null) {
         return 0;
      }
      // Height depends on the width minus scroll bar width, so the cache must be cleared when
      // either changes.
      int lineCount = graphics.measureLines(t, itemWidth - textInset - hasScrollBar, wrapLines);
      h = lineCount * lh;
      int s = h + 2 * padding;
      if (lineHeightCache != null) {
         // clear cell height cache if it's too big
         if (lineHeightCache.size() == maxCache) {
            lineHeightCache.clear();
         }
         // store in cache
         lineHeightCache.put(key, new Integer(s));
      }
      return s;
   }
}
