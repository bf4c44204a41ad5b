/*
 * Draws a bar of two slots at the bottom of the component and, when a slot has popup rows, a popup
 * above the bar, all driven by key events. setSlot, addItem, removeItem and the font setters
 * measure labels and call layout to size each popup, and paint reads those sizes. The shared
 * cursor records the open or armed slot, the highlighted row and a pending flag. handleKeyPress
 * opens a popup or arms a slot with no rows, handleKeyRelease fires an armed slot, and each choice
 * goes to the listener's onItemSelected. setSlot, addItem, removeItem, paint, reset and the press
 * and release handlers are synchronized on the menu.
 */
package com.torvibex.GDI;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import unnamed.App;

// Option menu widget: a bar of slots along the bottom edge; a slot can
// open a popup list of selectable items. Selections are passed to the
// registered listener.

public final class OptionMenu extends Component {

    /**
     * slotCount sets the length of every per-slot array made in the constructor. setSlot, addItem
     * and removeItem ignore slot indices at or above it.
     */
    private int slotCount = 2;
    /**
     * Height of the bar in pixels. paint draws the bar in the bottom menuHeight rows and stacks
     * popups above it.
     */
    private int menuHeight = 0;
    private int bgColor = 0x00beffbe;
    private int borderColor = 0x00000000;
    private int slotGap = 4;
    private int padX = 4;
    private int padY = 4;
    private int slotColor = 0x00bebebe;
    private int slotBorderColor = 0x00000000;
    private int focusColor = 0x00ffffff;
    private int focusBorderColor = 0x00000000;
    private int slotTextColor = 0x00000000;
    private int focusTextColor = 0x000000ff;

    /**
     * Shared by paint and the key handlers. slot is the open or armed slot, with -1 meaning none.
     * item is the highlighted popup row. pending means a slot with no rows is waiting for its key
     * release.
     */
    private final Cursor cursor = new Cursor();

    /**
     * As paint uses them, itemPadY sets the popup's horizontal gap from the screen edge and
     * itemPadX sets its vertical gap above the bar.
     */
    private int itemPadX = 4;
    private int itemPadY = 4;
    /**
     * titlePad pads the popup above its first row and below its last. topPad pads each side of the
     * row text horizontally. Both enter the size sums in layout.
     */
    private int titlePad = 4;
    private int topPad = 4;
    private int itemSpacing = 2;
    private int optionColor = 0x00beffbe;
    private int optionBorderColor = 0x00000000;
    private int itemTextColor = 0x00000000;
    private int selectedTextColor = 0x00ffffff;
    private int selectionColor = 0x000000ff;
    private int selectionBorderColor = 0x00000000;
    private int textInsetX = 2;
    private int textInsetY = 2;

    /**
     * Per-slot popup width and height come from layout. The placement codes come from
     * classifySlot. paint reads all three.
     */
    private int[] slotHeights;
    private int[] slotWidths;
    private int[] slotTypes;

    /**
     * showLabels adds a column of shortcut digits, labelWidth pixels wide, to the left of each
     * popup row, so every popup grows by labelWidth.
     */
    private boolean showLabels = false;
    private int labelWidth = 18;
    private int highlightArc = 0;
    private int itemArc = 0;
    private int selectionArc = 0;

    /**
     * When useRatio is set, menuHeight is itemFont's height times ratio, truncated. A 14-pixel
     * font with ratio 1.2 gives 16.
     */
    private boolean useRatio = false;
    private double ratio = 1.2;

    /**
     * itemFont measures and draws the slot labels on the bar. labelFont measures and draws the
     * popup rows and shortcut digits.
     */
    private TextFont itemFont;
    private TextFont labelFont;
    private App listener;

    /**
     * slots holds each bar entry. items holds each slot's popup rows sorted by order, or null when
     * the slot acts directly on key release.
     */
    private MenuItem[] slots;
    private Vector[] items;

    private final Rect rect = new Rect(0, 0, 0, 0);

    /**
     * Both fonts start as the graphics context's current text renderer. The menuHeight argument is
     * used unless useRatio is set.
     */
    public OptionMenu(WidgetContainer parent, int menuHeight) {
        super(parent);
        slotHeights = new int[slotCount];
        slotWidths = new int[slotCount];
        slotTypes = new int[slotCount];
        slots = new MenuItem[slotCount];
        items = new Vector[slotCount];
        labelFont = graphics.getTextRenderer();
        itemFont = graphics.getTextRenderer();
        if (!useRatio) {
            this.menuHeight = menuHeight;
        } else {
            this.menuHeight = (int) (itemFont.getHeight() * ratio);
        }
    }

    public final synchronized void setSlot(int index, MenuItem item) {
        if (index >= slotCount) return;
        slots[index] = item;
        // Clearing a slot also drops its popup items, and closes its popup if open.
        if (item == null) {
            items[index] = null;
            if (cursor.slot == index) {
                cursor.slot = -1;
                cursor.item = null;
            }
            return;
        }
        // The item's key code picks the popup placement, and its label is measured with itemFont
        // so it can be centred on the bar. A popup list already on the slot is kept when its item
        // is replaced.
        slotTypes[index] = classifySlot(item.keyCode);
        updateSlotMetrics(item);
    }

    /**
     * Measures a popup row with labelFont. layout and paint read these values.
     */
    private void updateMetrics(MenuItem item) {
        item.itemTextWidth = labelFont.getStringWidth(item.label);
        item.itemTextHeight = labelFont.getHeight();
    }

    private void updateSlotMetrics(MenuItem item) {
        item.slotTextWidth = itemFont.getStringWidth(item.label);
        item.slotTextHeight = itemFont.getHeight();
    }

    /**
     * Recomputes each popup's size from its rows. Slots without a bar item or without rows are
     * skipped and keep their earlier values. Height is 2*titlePad plus the row heights plus
     * itemSpacing between rows: three 12-pixel rows with titlePad 4 and spacing 2 give 8+36+4 =
     * 48. Width is the widest row plus 2*topPad, plus labelWidth when labels show: 40+8+18 = 66.
     */
    public void layout() {
        int labelExtra = showLabels ? labelWidth : 0;
        int maxLabel = labelExtra + 2 * topPad;
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] == null || items[i] == null) continue;
            slotWidths[i] = 0;
            slotHeights[i] = 2 * titlePad;
            for (int j = 0; j < items[i].size(); j++) {
                MenuItem item = (MenuItem) items[i].elementAt(j);
                slotHeights[i] += item.itemTextHeight;
                if (j < items[i].size() - 1) {
                    slotHeights[i] += itemSpacing;
                }
                if (slotWidths[i] < item.itemTextWidth + maxLabel) {
                    slotWidths[i] = item.itemTextWidth + maxLabel;
                }
            }
        }
    }

    /**
     * Does nothing when the slot index is out of range, the slot has no bar item, or item is null.
     */
    public final synchronized void addItem(int slotIndex, MenuItem item) {
        if (slotIndex >= slotCount) return;
        if (slots[slotIndex] == null) return;
        if (item == null) return;

        if (items[slotIndex] == null) {
            items[slotIndex] = new Vector(4, 4);
        }

        // The new row goes after every row whose order is not greater, so rows stay sorted and
        // rows with equal order keep the order they were added. Orders 1,3,3,5 with a new 3 give
        // insertAt 3, after both 3s.
        int insertAt = 0;
        for (int j = 0; j < items[slotIndex].size(); j++) {
            MenuItem other = (MenuItem) items[slotIndex].elementAt(j);
            if (other.order <= item.order) {
                insertAt = j + 1;
            } else {
                break;
            }
        }

        items[slotIndex].insertElementAt(item, insertAt);
        updateMetrics(item);
        layout();
    }

    public final synchronized void removeItem(int slotIndex, MenuItem item) {
        if (slotIndex >= slotCount) return;
        if (slots[slotIndex] == null) return;
        if (items[slotIndex] == null) return;

        // Closes any open popup, on any slot, before removing. An item that is not in the list
        // leaves the list unchanged.
        cursor.slot = -1;
        cursor.item = null;

        items[slotIndex].removeElement(item);
        // An emptied slot reverts to null, which handleKeyPress treats as a direct action slot and
        // which keeps elementAt(0) in handleKeyPress valid.
        if (items[slotIndex].size() == 0) {
            items[slotIndex] = null;
        }
        updateMetrics(item);
        layout();
    }

    public final synchronized boolean paint() {
        // The bar fills the bottom menuHeight rows. Drawing is skipped only when no popup is open
        // and that band does not intersect bounds.
        rect.set(0, height - menuHeight, width, height);
        if (cursor.item == null && !bounds.intersects(rect)) return false;

        graphics.setColor(bgColor);
        graphics.fillRect(0, height - menuHeight, width, menuHeight);
        graphics.setColor(borderColor);
        graphics.drawRect(0, height - menuHeight, width - 1, menuHeight - 1);

        // Each slot gets an equal share of what is left after side padding and gaps. Width 240,
        // padX 4 and slotGap 4 give (240-8-4)/2 = 114, so the slots start at x 4 and 122. x also
        // advances past empty slots, so each slot keeps its position.
        int slotWidth = (width - 2 * padX - slotGap * (slotCount - 1)) / slotCount;
        int slotHeight = menuHeight - 2 * padY;
        int x = padX;
        int y = height - menuHeight + padY;

        graphics.setTextRenderer(itemFont);

        for (int i = 0; i < slotCount; i++) {
            if (slots[i] != null) {
                // The open or armed slot is drawn in the focus colours. Its label is centred using
                // the metrics from updateSlotMetrics.
                if (cursor.slot == i) {
                    graphics.setColor(focusColor);
                    graphics.fillRoundRect(x, y, slotWidth, slotHeight,
                            highlightArc, highlightArc);
                    graphics.setColor(focusBorderColor);
                    graphics.drawRoundRect(x, y, slotWidth - 1, slotHeight - 1,
                            highlightArc, highlightArc);
                    graphics.setColor(focusTextColor);
                    graphics.drawString(slots[i].label,
                            x + (slotWidth - slots[i].slotTextWidth) / 2,
                            y + (slotHeight - slots[i].slotTextHeight) / 2);
                } else {
                    graphics.setColor(slotColor);
                    graphics.fillRoundRect(x, y, slotWidth, slotHeight,
                            highlightArc, highlightArc);
                    graphics.setColor(slotBorderColor);
                    graphics.drawRoundRect(x, y, slotWidth - 1, slotHeight - 1,
                            highlightArc, highlightArc);
                    graphics.setColor(slotTextColor);
                    graphics.drawString(slots[i].label,
                            x + (slotWidth - slots[i].slotTextWidth) / 2,
                            y + (slotHeight - slots[i].slotTextHeight) / 2);
                }
            }
            x += slotWidth + slotGap;
        }

        // Everything below draws the open popup of cursor.slot.
        if (cursor.item == null) return false;

        int i = cursor.slot;
        // The default position is right-aligned and above the bar, itemPadY from the right edge
        // and itemPadX above the bar's top.
        int ox = width - slotWidths[i] - itemPadY;
        int oy = height - menuHeight - slotHeights[i] - itemPadX;

        // Popup placement: 4097 left, 257 right, 272 top right, else centred.
        if (slotTypes[cursor.slot] == 4097) {
            ox = itemPadY;
        } else if (slotTypes[cursor.slot] == 257) {
            // already at right
        } else if (slotTypes[cursor.slot] == 272) {
            ox = width - slotWidths[i] - itemPadY;
            oy = itemPadX;
        } else {
            // Any other placement code centres the popup horizontally. Width 240 and popup width
            // 66 give x 87.
            ox = (width - slotWidths[i]) / 2;
        }

        graphics.setColor(optionColor);
        graphics.fillRoundRect(ox, oy, slotWidths[i], slotHeights[i],
                itemArc, itemArc);
        graphics.setColor(optionBorderColor);
        graphics.drawRoundRect(ox, oy, slotWidths[i] - 1, slotHeights[i] - 1,
                itemArc, itemArc);

        // Row text starts topPad inside the popup, moved right past the digit column when labels
        // show.
        int labelX = ox + topPad;
        if (showLabels) {
            labelX += labelWidth;
        }
        int ty = oy + titlePad;

        graphics.setTextRenderer(labelFont);

        for (int j = 0; j < items[i].size(); j++) {
            MenuItem item = (MenuItem) items[i].elementAt(j);

            // The highlighted row gets a box inset textInsetX from the popup sides, reaching
            // textInsetY above and below the row text.
            if (cursor.item == item) {
                graphics.setColor(selectionColor);
                graphics.fillRoundRect(ox + textInsetX, ty - textInsetY,
                        slotWidths[i] - 2 * textInsetX,
                        item.itemTextHeight + 2 * textInsetY,
                        selectionArc, selectionArc);
                graphics.setColor(selectionBorderColor);
                graphics.drawRoundRect(ox + textInsetX, ty - textInsetY,
                        slotWidths[i] - 2 * textInsetX - 1,
                        item.itemTextHeight + 2 * textInsetY - 1,
                        selectionArc, selectionArc);
                graphics.setColor(selectedTextColor);
            } else {
                graphics.setColor(itemTextColor);
            }

            // The digit goes in the column that starts at ox, before the row text at labelX.
            drawLabel(ox, ty, item);
            graphics.drawString(item.label, labelX, ty);

            // This advance matches how layout adds item heights and spacing.
            ty += item.itemTextHeight + itemSpacing;
        }

        return false;
    }

    /**
     * Maps shortcuts KEY_NUM0 to KEY_NUM9 to their digit and right-aligns it so it ends labelWidth
     * past x. An 18-pixel column and a 6-pixel digit draw at x+12. Any other shortcut key draws
     * nothing.
     */
    private void drawLabel(final int x, final int y, MenuItem item) {
        if (!showLabels) return;

        String label;
        switch (item.shortcutKey) {
            case Canvas.KEY_NUM0:
                label = "0";
                break;
            case Canvas.KEY_NUM1:
                label = "1";
                break;
            case Canvas.KEY_NUM2:
                label = "2";
                break;
            case Canvas.KEY_NUM3:
                label = "3";
                break;
            case Canvas.KEY_NUM4:
                label = "4";
                break;
            case Canvas.KEY_NUM5:
                label = "5";
                break;
            case Canvas.KEY_NUM6:
                label = "6";
                break;
            case Canvas.KEY_NUM7:
                label = "7";
                break;
            case Canvas.KEY_NUM8:
                label = "8";
                break;
            case Canvas.KEY_NUM9:
                label = "9";
                break;
            default:
                return;
        }

        int labelTextWidth = labelFont.getStringWidth(label);
        int lx = x + labelWidth - labelTextWidth;
        graphics.drawString(label, lx, y);
    }

    /**
     * The left soft key gives 4097, the right gives 257, and any other key 4353. paint places the
     * popup left, right or centred from these codes.
     */
    private static int classifySlot(int keyCode) {
        if (keyCode == SoftKeyConfig.leftKeyCode) {
            return 4097;
        } else if (keyCode == SoftKeyConfig.rightKeyCode) {
            return 257;
        } else {
            return 4353;
        }
    }

    public final synchronized boolean handleKeyPress(int keyCode, int gameAction) {
        // A slot set with no item means a direct action is waiting for handleKeyRelease, so keys are
        // ignored here.
        if (cursor.slot != -1 && cursor.item == null) return false;

        // With no popup open, the first slot whose key matches is used. A slot with no rows is
        // armed for release; otherwise its popup opens on the first, lowest-order row. A key that
        // matches no slot returns true.
        if (cursor.slot == -1) {
            for (int i = 0; i < slotCount; i++) {
                if (slots[i] == null || slots[i].keyCode != keyCode) {
                    continue;
                }

                cursor.slot = i;
                if (items[i] == null) {
                    cursor.pending = true;
                    repaint();
                    return false;
                }

                cursor.item = (MenuItem) items[i].elementAt(0);
                repaint();
                return false;
            }
            return true;
        }

        if (cursor.item == null) return true;

        // While a popup is open, the key of any slot, its own or another's, closes the popup
        // without selecting anything.
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] == null) continue;
            if (slots[i].keyCode == keyCode) {
                cursor.slot = -1;
                cursor.item = null;
                repaint();
                return false;
            }
        }

        // Shortcuts work only while labels show. The first row, in order, whose shortcutKey
        // matches is selected and the popup closes.
        if (showLabels) {
            for (int i = 0; i < items[cursor.slot].size(); i++) {
                MenuItem item = (MenuItem) items[cursor.slot].elementAt(i);
                if (item.shortcutKey == keyCode) {
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }

                    cursor.item = null;
                    cursor.slot = -1;
                    repaint();
                    return false;
                }
            }
        }

        // UP and DOWN wrap around. With three rows, UP from row 0 goes to row 2, and DOWN from row
        // 2 goes to row 0.
        if (gameAction == Canvas.UP) {
            int idx = items[cursor.slot].indexOf(cursor.item);
            idx--;
            if (idx < 0) {
                idx = items[cursor.slot].size() - 1;
            }
            cursor.item = (MenuItem) items[cursor.slot].elementAt(idx);
            repaint();
            return false;
        } else if (gameAction == Canvas.DOWN) {
            int idx = items[cursor.slot].indexOf(cursor.item);
            idx++;
            if (idx >= items[cursor.slot].size()) {
                idx = 0;
            }
            cursor.item = (MenuItem) items[cursor.slot].elementAt(idx);
            repaint();
            return false;
        } else if (gameAction == Canvas.FIRE) {
            if (listener != null) {
                listener.onItemSelected(cursor.item);
            }
            cursor.slot = -1;
            cursor.item = null;
            repaint();
            return false;
        }

        // Any other key also returns false and leaves the popup open.
        return false;
    }

    public final synchronized boolean handleKeyRelease(int keyCode, int gameAction) {
        // Acts only on a direct action slot that handleKeyPress marked pending.
        if (!cursor.pending) return true;

        // The release must be of the armed slot's own key.
        if (cursor.slot == -1 || cursor.item != null ||
                keyCode != slots[cursor.slot].keyCode) {
            return true;
        }

        // Read first: the command may enter a screen that empties this slot.
        boolean close = slots[cursor.slot].closeOnSelect;
        if (listener != null) {
            cursor.pending = false;
            listener.onItemSelected(slots[cursor.slot]);
        }

        // closeOnSelect decides whether the bar is repainted. The slot is reset either way.
        if (close) {
            cursor.slot = -1;
            repaint();
        }
        cursor.slot = -1;
        return false;
    }

    /**
     * A held UP or DOWN keeps moving the highlight through handleKeyPress.
     */
    public final boolean handleKeyRepeat(int keyCode, int gameAction) {
        // Only UP and DOWN are forwarded to handleKeyPress.
        if (gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
            return true;
        }
        return handleKeyPress(keyCode, gameAction);
    }

    /**
     * Closes any open popup.
     */
    public final synchronized void reset() {
        // Unlike removeItem, this also clears pending, so a later key release fires nothing.
        cursor.slot = -1;
        cursor.item = null;
        cursor.pending = false;
        repaint();
    }

    /**
     * The setters for padding, spacing, label width and label visibility do not run layout
     * themselves; this call applies their changes.
     */
    public final void refresh() {
        layout();
        repaint();
    }

    public final void setListener(App listener) {
        this.listener = listener;
    }

    public final int getSlotCount() { return slotCount; }

    public final int getMenuHeight() { return menuHeight; }

    public final void setPadX(int padX) { this.padX = padX; }

    public final void setPadY(int padY) { this.padY = padY; }

    public final void setBgColor(int bgColor) { this.bgColor = bgColor; }

    public final void setBorderColor(final int color) {
        this.borderColor = color;
    }

    public final void setSlotColor(final int color) {
        this.slotColor = color;
    }

    public final void setSlotBorderColor(final int color) {
        this.slotBorderColor = color;
    }

    public final void setFocusColor(final int color) {
        this.focusColor = color;
    }

    public final void setFocusBorderColor(final int color) {
        this.focusBorderColor = color;
    }

    public final void setSlotTextColor(final int color) {
        this.slotTextColor = color;
    }

    public final void setFocusTextColor(final int color) {
        this.focusTextColor = color;
    }

    public final void setTitlePad(final int px) { this.titlePad = px; }

    public final void setTopPad(final int px) { this.topPad = px; }

    public final void setOptionColor(final int color) {
        this.optionColor = color;
    }

    public final void setOptionBorderColor(final int color) {
        this.optionBorderColor = color;
    }

    public final void setItemTextColor(final int color) {
        this.itemTextColor = color;
    }

    public final void setSelectedTextColor(final int color) {
        this.selectedTextColor = color;
    }

    public final void setSelectionColor(final int color) {
        this.selectionColor = color;
    }

    public final void setSelectionBorderColor(final int color) {
        this.selectionBorderColor = color;
    }

    public final void setTextInsetX(final int px) { this.textInsetX = px; }

    public final void setTextInsetY(final int px) { this.textInsetY = px; }

    public final void setLabelWidth(final int px) { this.labelWidth = px; }

    public final void setHighlightArc(final int px) {
        this.highlightArc = px;
    }

    public final void setItemArc(final int px) { this.itemArc = px; }

    public final void setSelectionArc(final int px) {
        this.selectionArc = px;
    }

    public final void setItemPadX(final int px) { this.itemPadX = px; }

    public final void setItemPadY(final int px) { this.itemPadY = px; }

    public final void setLabelsVisible(final boolean visible) {
        this.showLabels = visible;
    }

    /**
     * Turning ratio mode off keeps the last derived height, because the constructor's height
     * argument is not stored.
     */
    public final void setUseRatio(final boolean flag) {
        this.useRatio = flag;
        if (flag) {
            this.menuHeight = (int) (itemFont.getHeight() * ratio);
        }
    }

    public final void setRatio(final double ratio) {
        this.ratio = ratio;
        if (useRatio) {
            this.menuHeight = (int) (itemFont.getHeight() * ratio);
        }
    }

    /**
     * Re-measures every bar label. Popup sizes depend only on labelFont, so no layout is needed.
     */
    public final void setItemFont(final TextFont font) {
        this.itemFont = font;
        if (useRatio) {
            this.menuHeight = (int) (font.getHeight() * ratio);
        }
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] != null) {
                updateSlotMetrics(slots[i]);
            }
        }
    }

    /**
     * Re-measures every popup row with the new font, then lays out again.
     */
    public final void setLabelFont(final TextFont font) {
        this.labelFont = font;
        for (int i = 0; i < slotCount; i++) {
            if (slots[i] != null && items[i] != null) {
                for (int j = 0; j < items[i].size(); j++) {
                    updateMetrics((MenuItem) items[i].elementAt(j));
                }
            }
        }
        layout();
    }

    /**
     * Returns the live arrays. Changes made through them skip the measuring and layout that
     * setSlot and addItem do.
     */
    public final MenuItem[] getSlots() { return slots; }

    public final Vector[] getItems() { return items; }

    /**
     * True while a popup is open with a highlighted row.
     */
    public final boolean hasSelection() { return cursor.item != null; }
}
