/*
 * Gives the GDI widgets one shared look through static methods that keep no state. Each method
 * asks FontManager.findBest for EvriVo's small, normal or large size. It sets colours from a small
 * fixed set led by the accent 0x0095E0 and derives spacing from EvriVo.screenWidth at the moment
 * it is called. The 1.4 scale recurs in panel, field, keypad, button and label styling. styleList
 * and styleTextView both route their scroll bars through styleScrollBar.
 */
package unnamed;

import com.torvibex.GDI.TextFont;
import com.torvibex.GDI.FontManager;
import com.torvibex.GDI.Label;
import com.torvibex.GDI.ListBox;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.OptionSelector;
import com.torvibex.GDI.PopupInputField;
import com.torvibex.GDI.ScrollBar;
import com.torvibex.GDI.TextField;

/**
 * Static styling helpers. Sizes are integer fractions of EvriVo.screenWidth, so they truncate.
 * With 240, /20 gives 12, /60 gives 4 and /120 gives 2. Any value below 120 makes the /120 sizes 0.
 */
public final class ScreenStyler {

	/**
	 * Label font uses the normal size, item font the small size with the first flag set. At width
	 * 240 the arcs and top pad are 12, the selection arc 8, the title pad 4 and the text inset X
	 * 6.
	 */
	public static void stylePanel(OptionMenu panel) {
		TextFont font = FontManager.findBest(EvriVo.normalFontSize, false, false, false);
		panel.setUseRatio(true);
		panel.setRatio(1.4);
		panel.setItemFont(FontManager.findBest(EvriVo.smallFontSize, true, false, false));
		panel.setHighlightArc(EvriVo.screenWidth / 20);
		panel.setPadY(1);
		panel.setPadX(1);
		panel.setLabelFont(font);
		panel.setItemArc(EvriVo.screenWidth / 20);
		panel.setSelectionArc(EvriVo.screenWidth / 30);
		panel.setItemPadX(1);
		panel.setItemPadY(0);
		panel.setTopPad(EvriVo.screenWidth / 20);
		panel.setTitlePad(EvriVo.screenWidth / 60);
		panel.setTextInsetX(EvriVo.screenWidth / 40);
		panel.setTextInsetY(EvriVo.screenWidth / 120);
		// Room for two '9' glyphs in the label font: if '9' is 7 pixels wide, labels get 14.
		int width = font.getStringWidth("9") * 2;
		panel.setLabelWidth(width);
		panel.setLabelsVisible(true);
		panel.setBgColor(0x0095E0);
		panel.setBorderColor(0x0095E0);
		panel.setSlotBorderColor(0x0095E0);
		panel.setSlotColor(0x0095E0);
		panel.setSlotTextColor(0xFFFFFF);
		// Focus and selection use 0xCCEEFF with text colour 0, while item and slot text is
		// 0xFFFFFF on the accent.
		panel.setFocusColor(0xCCEEFF);
		panel.setFocusBorderColor(0x0095E0);
		panel.setFocusTextColor(0);
		panel.setOptionColor(0x0095E0);
		panel.setOptionBorderColor(0xB5B5B5);
		panel.setItemTextColor(0xFFFFFF);
		panel.setSelectionColor(0xCCEEFF);
		panel.setSelectionBorderColor(0xCCEEFF);
		panel.setSelectedTextColor(0);
	}

	/**
	 * Background and border share one value, and unlike the hint and highlight labels no auto
	 * height is set.
	 */
	public static void styleTitleLabel(Label label) {
		label.setBackgroundColor(0x00FFFFFF);
		label.setBorderColor(0x00FFFFFF);
		label.setTextColor(0);
		label.setFont(FontManager.findBest(EvriVo.normalFontSize, true, false, false));
	}

	/**
	 * Matches styleLinkItem except for the font request (EvriVo.smallFontSize with true here,
	 * EvriVo.largeFontSize with false there).
	 */
	public static void styleTextItem(TextField field) {
		field.setAutoHeight(true);
		field.setHeightScale(1.4);
		field.setFont(FontManager.findBest(EvriVo.smallFontSize, true, false, false));
		// At width 240 the border and padding are 2 and the corner radius 12.
		field.setBorderWidth(EvriVo.screenWidth / 120);
		field.setCornerRadius(EvriVo.screenWidth / 20);
		field.setPadding(EvriVo.screenWidth / 120);
		field.setBackgroundColor(0xFFFFFF);
		field.setBorderColor(0xB5B5B5);
		field.setTextColor(0);
		field.setSelectionColor(0x0095E0);
		field.setHighlightColor(0x0095E0);
		field.setSelectedTextColor(0x00FFFFFF);
		field.setCursorColor(0);
		field.setHighlightTextColor(0xFFFFFF);
	}

	public static void styleLinkItem(TextField field) {
		field.setAutoHeight(true);
		field.setHeightScale(1.4);
		field.setFont(FontManager.findBest(EvriVo.largeFontSize, false, false, false));
		field.setBorderWidth(EvriVo.screenWidth / 120);
		field.setCornerRadius(EvriVo.screenWidth / 20);
		field.setPadding(EvriVo.screenWidth / 120);
		field.setBackgroundColor(0xFFFFFF);
		field.setBorderColor(0xB5B5B5);
		field.setTextColor(0);
		field.setSelectionColor(0x0095E0);
		field.setHighlightColor(0x0095E0);
		field.setSelectedTextColor(0x00FFFFFF);
		field.setCursorColor(0);
		field.setHighlightTextColor(0xFFFFFF);
	}

	public static void styleKeypad(PopupInputField field) {
		field.setAutoSize(true);
		field.setScale(1.4);
		field.setFont(FontManager.findBest(EvriVo.largeFontSize, false, false, false));
		// Margins stay 1 at any width; padding and both gaps are a sixtieth of it, 4 at width 240.
		field.setCornerRadius(EvriVo.screenWidth / 20);
		field.setPadX(EvriVo.screenWidth / 60);
		field.setMarginX(1);
		field.setMarginY(1);
		field.setGapX(EvriVo.screenWidth / 60);
		field.setGapY(EvriVo.screenWidth / 60);
		field.setActiveColor(0x0095E0);
		field.setCellBorderColor(0x0095E0);
		field.setCursorColor(0x0095E0);
		field.setFrameColor(0xB5B5B5);
		field.setBackColor(0xFFFFFF);
		field.setTextColor(0);
		field.setSelectedTextColor(0xFFFFFF);
	}

	/**
	 * Fonts, colours and the scroll bar; the rows share the list height.
	 */
	public static void styleList(ListBox list) {
		// Normal and selected rows are given fonts from identical findBest requests.
		list.setNormalRenderer(FontManager.findBest(EvriVo.largeFontSize, false, false, false));
		list.setSelectedRenderer(FontManager.findBest(EvriVo.largeFontSize, false, false, false));
		// Text inset is 8 at width 240; the scroll bar width is 10, the same value styleTextView
		// uses.
		list.setTextInset(EvriVo.screenWidth / 30);
		list.setBackgroundColor(0xFFFFFF);
		list.setItemColor(0);
		list.setFocusFillColor(0x0095E0);
		list.setFocusColor(0x0095E0);
		list.setSelectedColor(0xFFFFFF);
		list.setHighlightColor(0x00F0F0F0);
		list.setScrollBarWidth(EvriVo.screenWidth / 24);
		styleScrollBar(list.getScrollBar());
	}

	private static void styleScrollBar(ScrollBar scroll) {
		// A list or view without a scroll bar keeps the width set just before, and bar styling is
		// skipped.
		if (null == scroll) {
			return;
		}
		scroll.setInsetY(EvriVo.screenWidth / 60);
		scroll.setInsetX(EvriVo.screenWidth / 60);
		scroll.setThumbX(EvriVo.screenWidth / 120);
		scroll.setPadding(EvriVo.screenWidth / 120);
		scroll.setTrackColor(0xB5B5B5);
		scroll.setThumbColor(0xB5B5B5);
		scroll.setTrackBorderColor(0xB5B5B5);
	}

	/**
	 * Only cursor, mark and scroll bar are set; fonts and background are left as they are.
	 */
	public static void styleTextView(TextView view) {
		view.setCursorColor(0x0095E0);
		view.setMarkColor(0x0095E0);
		view.setScrollBarWidth(EvriVo.screenWidth / 24);
		styleScrollBar(view.getScrollBar());
	}

	public static void styleField(OptionSelector field, boolean reverseColors,
			boolean fullSize) {
		// Only the reversed set gives an active arrow colour; the normal set leaves it unchanged.
		if (!reverseColors) {
			field.setBackgroundColor(0xFFFFFF);
			field.setBorderColor(0xB5B5B5);
			field.setTextColor(0);
			field.setArrowColor(0x0095E0);
		} else {
			field.setBackgroundColor(0x0095E0);
			field.setBorderColor(0x0095E0);
			field.setTextColor(0xFFFFFF);
			field.setArrowColor(0xFFFFFF);
			field.setActiveArrowColor(0xCCEEFF);
		}
		// Without fullSize, font, height and borders keep whatever the field already had.
		if (fullSize) {
			field.setAutoHeight(true);
			field.setHeightScale(1.4);
			field.setFont(FontManager.findBest(EvriVo.smallFontSize, true, false, false));
			field.setBorderWidth(EvriVo.screenWidth / 120);
			field.setCornerRadius(EvriVo.screenWidth / 20);
		}
	}

	/**
	 * Border matches background, and no corner radius or border width is set, unlike the text
	 * items.
	 */
	public static void styleButton(TextField button) {
		button.setBackgroundColor(0xFFFFFF);
		button.setBorderColor(0xFFFFFF);
		button.setTextColor(0);
		button.setAutoHeight(true);
		button.setHeightScale(1.4);
		button.setFont(FontManager.findBest(EvriVo.largeFontSize, false, false, false));
	}

	/**
	 * Same auto height and scale as styleHintLabel, but with the large font, text 0 on a 0xFFFFFF
	 * background.
	 */
	public static void styleHighlightLabel(Label label) {
		label.setBackgroundColor(0x00FFFFFF);
		label.setBorderColor(0x00FFFFFF);
		label.setTextColor(0);
		label.setAutoHeight(true);
		label.setHeightScale(1.4);
		label.setFont(FontManager.findBest(EvriVo.largeFontSize, true, false, false));
	}

	/**
	 * Used for the title labels of AboutScreen and HistoryScreen: small font with the first flag
	 * set, text 0xFFFFFF on the accent.
	 */
	public static void styleHintLabel(Label hint) {
		hint.setAutoHeight(true);
		hint.setHeightScale(1.4);
		hint.setFont(FontManager.findBest(EvriVo.smallFontSize, true, false, false));
		hint.setBackgroundColor(0x0095E0);
		hint.setBorderColor(0x0095E0);
		hint.setTextColor(0xFFFFFF);
	}

}
