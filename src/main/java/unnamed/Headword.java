package unnamed;

import com.torvibex.GDI.TextFont;
import com.evrivo.engine.TextTable;
import com.evrivo.engine.TreeHeader;

final class Headword {
	String text;
	boolean visible;
	boolean bold;
	boolean italic;
	byte alignment;
	byte indent;
	int offset;
	byte kind;
	boolean readOnly;
	short left;
	short right;
	int width;
	boolean underlined;
	boolean hidden;
	String note;
	boolean marked;
	TextFont layout;

	public Headword() {}

	/**
	 * Copies the text and style flags only; readOnly, left, right, width, underlined and layout
	 * keep their defaults.
	 */
	public Headword(Headword old) {
		this.text = old.text;
		this.visible = old.visible;
		this.bold = old.bold;
		this.italic = old.italic;
		this.alignment = old.alignment;
		this.indent = old.indent;
		this.offset = old.offset;
		this.kind = old.kind;
		this.hidden = old.hidden;
		this.note = old.note;
		this.marked = old.marked;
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
		this.visible = header.isBold();
		this.bold = header.isItalic();
		this.indent = (byte) header.getBaselineShift();
		this.alignment = (byte) header.getTextSize();
		this.offset = header.getTextColor();
		this.italic = header.isUnderlined();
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
