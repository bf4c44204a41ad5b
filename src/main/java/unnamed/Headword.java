package unnamed;

import com.torvibex.GDI.TextFont;
import com.evrivo.engine.TextTable;
import com.evrivo.engine.TreeHeader;

final class Headword {
	String text;
	boolean bold;
	boolean italic;
	boolean underlined;
	byte alignment;
	byte script;
	int offset;
	byte kind;
	boolean readOnly;
	short width;
	short x;
	int y;
	boolean noBreakBefore;
	boolean centered;
	String url;
	boolean keepWhole;
	TextFont font;

	public Headword() {}

	/**
	 * Copies the text and style flags only; readOnly, width, x, y, noBreakBefore and font
	 * keep their defaults.
	 */
	public Headword(Headword old) {
		this.text = old.text;
		this.bold = old.bold;
		this.italic = old.italic;
		this.underlined = old.underlined;
		this.alignment = old.alignment;
		this.script = old.script;
		this.offset = old.offset;
		this.kind = old.kind;
		this.centered = old.centered;
		this.url = old.url;
		this.keepWhole = old.keepWhole;
	}

	public Headword(char[] val, TreeHeader header) {
		int length = TextTable.charLength(val);

		for (int i = 0; i < length; ++i) {
			// Tabs are replaced with spaces in the caller's array itself.
			if (val[i] == '\t') {
				val[i] = 32;
			}
		}

		this.text = new String(val, 0, length);
		this.bold = header.isBold();
		this.italic = header.isItalic();
		this.script = (byte) header.getBaselineShift();
		this.alignment = (byte) header.getTextSize();
		this.offset = header.getTextColor();
		this.underlined = header.isUnderlined();
		// Text kinds 0, 1 and 2 map to kinds of the same number; any other value leaves kind 6.
		this.kind = 6;

		switch (header.getTextKind()) {
			case 0: {
				this.kind = 0;
				break;
			}
			case 1: {
				this.kind = 1;
				break;
			}
			case 2: {
				this.kind = 2;
				break;
			}
		}
	}
}
