/*
 * Derives a thumb length from the track's usable height and the ratio of span to the range from
 * offset to total. paint places the thumb in proportion to value within that range and clamps it
 * to the track's end. The setters that change the range, span or vertical geometry recompute the
 * length. The position is worked out afresh on every paint, so setValue only stores the value.
 */
package com.torvibex.GDI;

// Scroll bar widget: a rounded track with a thumb whose position and
// length follow the value, offset, total and span settings.

public final class ScrollBar extends Component {

    private int trackColor       = 0x00beffbe;
    private int trackBorderColor = 0x00000000;
    private int thumbColor       = 0x00bebebe;
    private int thumbBorderColor = 0x00000000;

    /**
     * total and offset bound the scrolled range, value is the current position in it, and span is
     * the visible amount. Together they set the thumb's length and position.
     */
    private int total;
    private int offset;
    private int value;
    private int span;
    private int minThumbLength = 2;
    private int thumbLength;
    private int arcWidth  = 0;
    private int arcHeight = 0;
    private int thumbX    = 2;
    private int padding   = 2;
    private int insetX    = 1;
    private int insetY    = 1;

    public ScrollBar(WidgetContainer parent, int x, int y, int w, int h,
            int total, int offset, int value, int span) {
        super(parent, x, y, w, h);
        this.total  = total;
        this.offset = offset;
        this.value  = value;
        this.span   = span;
        updateThumbLength();
    }

    /**
     * Usable length is the height minus insetY and padding at both ends: height 100, insetY 1 and
     * padding 2 give 94. With total 49, offset 0 and span 10 the thumb is 94*10/50 = 18. When
     * total equals offset the thumb fills the track. Any result under minThumbLength is raised to
     * it.
     */
    private void updateThumbLength() {
        int usable = height - 2 * insetY - 2 * padding;
        if (total == offset) {
            thumbLength = usable;
        } else {
            thumbLength = usable * span / (total - offset + 1);
        }
        if (thumbLength < minThumbLength) {
            thumbLength = minThumbLength;
        }
    }

    public final void setValue(int v) {
        value = v;
    }

    public final boolean paint() {
        graphics.setColor(trackColor);
        // The track uses arcWidth for both arc sizes, and the thumb uses arcHeight for both.
        graphics.fillRoundRect(insetX, insetY,
                width - 2 * insetX, height - 2 * insetY,
                arcWidth, arcWidth);
        graphics.setColor(trackBorderColor);
        graphics.drawRoundRect(insetX, insetY,
                width - 2 * insetX - 1, height - 2 * insetY - 1,
                arcWidth, arcWidth);

        // The position scales value minus offset by the same divisor as the length, then is
        // clamped so the thumb ends at the track's end. In the example, value 45 gives 84+3 = 87;
        // 87+18 passes 97, so the thumb moves up to 79.
        int trackUsable = height - 2 * insetY - 2 * padding;
        int thumbPos = trackUsable * (value - offset)
                / (total - offset + 1) + padding + insetY;
        if (thumbPos + thumbLength >= insetY + padding + trackUsable) {
            thumbPos = insetY + padding + trackUsable - thumbLength;
        }

        graphics.setColor(thumbColor);
        // The thumb spans the width minus thumbX on each side.
        graphics.fillRoundRect(thumbX, thumbPos,
                width - 2 * thumbX, thumbLength,
                arcHeight, arcHeight);
        graphics.setColor(thumbBorderColor);
        graphics.drawRoundRect(thumbX, thumbPos,
                width - 2 * thumbX - 1, thumbLength - 1,
                arcHeight, arcHeight);
        return true;
    }

    public final void setTrackColor(int c) { trackColor = c; }

    public final void setTrackBorderColor(int c) {
        trackBorderColor = c;
    }

    public final void setThumbColor(int c) { thumbColor = c; }

    public final void setThumbBorderColor(int c) {
        thumbBorderColor = c;
    }

    /**
     * This length holds until a setter that calls updateThumbLength replaces it.
     */
    public final void setThumbLength(int l) { thumbLength = l; }

    public final void setTotal(int t) {
        total = t;
        updateThumbLength();
    }

    public final void setOffset(int o) {
        offset = o;
        updateThumbLength();
    }

    public final void setSpan(int s) {
        span = s;
        updateThumbLength();
    }

    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        updateThumbLength();
    }

    public final void setArcWidth(int w) { arcWidth = w; }

    public final void setArcHeight(int h) { arcHeight = h; }

    public final void setThumbX(int x) { thumbX = x; }

    public final void setPadding(int p) {
        padding = p;
        updateThumbLength();
    }

    public final void setInsetX(int x) { insetX = x; }

    public final void setInsetY(int y) {
        insetY = y;
        updateThumbLength();
    }
}
