/*
 * Lays out a list of words as wrapped lines and draws them with a scroll bar and a key-driven
 * cursor that jumps between selectable words. setDocument measures, splits and wraps the
 * document's words into Line records, centres marked lines and places the cursor. paint then draws
 * the visible lines, either directly or through an off-screen image that is redrawn only after a
 * layout or scroll. The cursor and scroll methods share cursorIndex, firstLine and scrollY; every
 * scroll call sets scrollY to the top of line firstLine. The listener hears the cursor word's url
 * after each move and on activation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class TextView extends com.torvibex.GDI.Component {
	private LinkListener listener;
	/**
	 * Guards only the listener; layout and cursor state rely on the object's own monitor through
	 * the synchronized methods.
	 */
	private final Object lock = new Object();
	private int backgroundColor = 16777215;
	private int cursorColor = 255;
	private int markColor = 255;
	private TextSplitter document;
	/**
	 * Index of the first line shown; scrollY holds that line's top in pixels.
	 */
	private int firstLine;
	/**
	 * Index into document.blocks of the word the cursor starts on; the cursor frame also covers
	 * the rest of that word's run on its line.
	 */
	private int cursorIndex;
	/**
	 * Set whenever a layout or scroll changes what the off-screen image must show; only the image
	 * path reads it.
	 */
	private boolean needsRedraw;
	private int scrollY = 0;
	private Image backgroundImage;
	private com.torvibex.GDI.Painter backBuffer;
	private com.torvibex.GDI.ScrollBar scrollBar;
	private int scrollBarWidth = 10;
	/**
	 * True when the laid-out text is taller than textHeight; the scroll bar is updated only then.
	 */
	private boolean scrollable;
	/**
	 * False when advanceCursor found no selectable word; paint and activation then skip the
	 * cursor.
	 */
	private boolean hasCursor;
	/**
	 * Line records in top-to-bottom order, each holding an inclusive startIndex to endIndex range
	 * of word indexes.
	 */
	private Vector lines = new Vector();
	private int totalHeight;
	/**
	 * Width left for text after the scroll bar and both side margins; a word ending at or past it
	 * wraps.
	 */
	private int textWidth;
	private int textHeight;
	private int marginX = 2;
	private int marginY = 0;

	public TextView(com.torvibex.uicontroller.UiController uiController, com.torvibex.GDI.WidgetContainer container, int x, int y, int width, int height, LinkListener listener, Image backgroundImage) {
		super(container, x, y, width, height);
		this.listener = listener;
		this.backgroundImage = backgroundImage;
		// Without a background image, paint draws every line straight to the screen; with one,
		// lines are drawn into the image and the image is copied out.
		if (backgroundImage != null) {
			this.backBuffer = new com.torvibex.GDI.Painter(backgroundImage);
		}
		scrollBar = new com.torvibex.GDI.ScrollBar(this, width - scrollBarWidth, 0, scrollBarWidth, height - 1, 10, 0, 0, 1);
		textWidth = width - scrollBarWidth - 2 * marginX;
		textHeight = height - 2 * marginY;
	}

	private void paintLines(com.torvibex.GDI.Painter painter) {
		painter.setColor(backgroundColor);
		painter.fillRect(0, 0, width, height);
		int lineIndex = firstLine;
		int size = lines.size();
		for (; lineIndex < size; lineIndex++) {
			Line line;
			// Lines are ordered by top, so the first line starting below the visible height ends
			// the loop.
			if ((line = (Line)lines.elementAt(lineIndex)).top - scrollY >= textHeight) {
				return;
			}
			// Lines lying wholly above the scroll position are skipped.
			if (line.top + line.descent + line.ascent >= scrollY) {
				Headword headword;
				// A line whose first word is kind 3 or 7 gets a filled band, which stops short of
				// the scroll bar while the view is scrollable.
				if ((headword = (Headword)document.blocks.elementAt(line.startIndex)).kind == 3 || headword.kind == 7) {
					painter.setColor(markColor);
					painter.fillRect(0, line.top - scrollY, scrollable ? textWidth : width, line.ascent + line.descent + marginY);
				}

				// Kind 5 words take up room but are never drawn.
				for (int index = line.startIndex; index <= line.endIndex; index++) {
					Headword word;
					if ((word = (Headword)document.blocks.elementAt(index)).kind != 5) {
						painter.setColor(word.offset);
						painter.setTextRenderer(word.font);
						painter.drawString(word.text, word.x + marginX, word.y - scrollY + marginY);
						// The line sits one pixel below the line's ascent and is as long as the
						// word's width.
						if (word.underlined) {
							painter.drawLine(word.x + marginX, word.y - scrollY + marginY + line.ascent + 1, word.x + marginX + word.width, word.y - scrollY + marginY + line.ascent + 1);
						}
					}
				}
			}
		}

	}

	private void paintCursor() {
		Headword headword;
		byte kind = (headword = (Headword)document.blocks.elementAt(cursorIndex)).kind;
		int x1 = headword.x + marginX;
		int y1 = headword.y - scrollY + marginY;
		int cursorWidth = headword.width;
		int cursorHeight = headword.font.getHeight();
		int lineIndex = lineIndexOf(cursorIndex);
		Line line = (Line)lines.elementAt(lineIndex);

		// the cursor spans the following words of the same kind on this line
		for (int wordIndex = cursorIndex + 1; wordIndex <= line.endIndex && kind == (headword = (Headword)document.blocks.elementAt(wordIndex)).kind; wordIndex++) {
			cursorWidth += headword.width;
		}

		// Drawn on the screen graphics rather than the back buffer, so the frame sits on top of
		// the copied image and moving the cursor needs no back-buffer redraw.
		graphics.setColor(cursorColor);
		graphics.setStrokeStyle(1);
		graphics.drawRect(x1 - 1, y1, cursorWidth + 2, cursorHeight + 1);
		graphics.setStrokeStyle(0);
	}

	public final synchronized boolean paint() {
		if (document == null) {
			return false;
		} else {
			if (backBuffer != null) {
				if (needsRedraw) {
					paintLines(backBuffer);
					needsRedraw = false;
				}

				// Anchor 20 is the top-left anchor of MIDP Graphics.
				graphics.drawImage(backgroundImage, 0, 0, 20);
			} else {
				paintLines(graphics);
			}

			if (hasCursor) {
				paintCursor();
			}

			// Returns true only when the view can scroll, after syncing the scroll bar to the
			// current offset.
			if (!scrollable) {
				return false;
			} else {
				scrollBar.setValue(scrollY);
				return true;
			}
		}
	}

	/**
	 * A line holding only kind 5 and kind 7 words counts as blank and is folded into the line
	 * before it.
	 */
	private boolean isBlankLine(Line line) {
		for (int index = line.startIndex; index <= line.endIndex; index++) {
			Headword headword;
			if ((headword = (Headword)document.blocks.elementAt(index)).kind != 5 && headword.kind != 7) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Hands the blank line's words to the last kept line by stretching its endIndex; with no kept
	 * line yet, those words belong to no line and lineIndexOf returns -1 for them.
	 */
	private void extendLastLine(Line line) {
		if (lines.size() > 0) {
			((Line)lines.elementAt(lines.size() - 1)).endIndex = line.endIndex;
		}

	}

	/**
	 * Rebuilds lines from scratch. Words must be measured before splitting because splitWords
	 * reads each word's font.
	 */
	private void layoutLines() {
		measureWords();
		splitWords();
		int index = 0;
		// Makes the first word start a line, so index - 1 is valid for every later word that does
		// not start one.
		int startLine = 1;
		lines.removeAllElements();
		Line current = null;

		while (index < document.blocks.size()) {
			Headword headword = (Headword)document.blocks.elementAt(index);
			// This method only ever sets readOnly, marking words that start a line, so a word that
			// began a line in an earlier layout starts one again.
			if (startLine != 0 || headword.readOnly) {
				headword.readOnly = true;
				headword.x = 0;
				startLine = 0;
				if (current != null) {
					current.endIndex = index - 1;
					if (!isBlankLine(current)) {
						lines.addElement(current);
					} else {
						extendLastLine(current);
					}
				}

				(current = new Line()).startIndex = index;
				current.descent = 0;
				current.ascent = 0;
				current.top = 0;
				if (lines.size() > 0) {
					Line previous = (Line)lines.elementAt(lines.size() - 1);
					// Tops build on the last kept line, so a blank line that was folded away adds
					// no height.
					current.top = previous.top + previous.descent + previous.ascent;
				}
			}

			short ascent = (short)headword.font.getAscent();
			short descent = (short)headword.font.getDescent();
			// Words with a script are placed around the middle of the previous word's font. Ascent
			// plus descent always equals the word's own font height. Example: previous font height 16,
			// ascent 13, own height 8. Script 2 gives ascent 3 and descent 5. Other scripts give
			// descent 13 and ascent -5.
			if (headword.script != 0) {
				com.torvibex.GDI.TextFont font;
				if (index > 0) {
					font = ((Headword)document.blocks.elementAt(index - 1)).font;
				} else {
					font = com.torvibex.GDI.FontManager.findBest(EvriVo.normalFontSize, false, false, false);
				}

				if (headword.script == 2) {
					ascent = (short)(font.getHeight() / 2 - font.getAscent() + headword.font.getHeight());
					descent = (short)(font.getAscent() - font.getHeight() / 2);
				} else {
					descent = (short)(headword.font.getHeight() - (font.getHeight() / 2 - font.getAscent()));
					ascent = (short)(font.getHeight() / 2 - font.getAscent());
				}
			}

			if (!headword.readOnly) {
				Headword previousWord = (Headword)document.blocks.elementAt(index - 1);
				headword.x = (short)(previousWord.x + previousWord.width);
				// Example: a previous word at x 100 with width 40 puts this word at 140; with
				// textWidth 150, a width of 10 or more ends at or past 150 and wraps.
				if (headword.x + headword.width >= textWidth) {
					// the word does not fit: wrap before it, or before the last word that may be broken
					if (headword.noBreakBefore) {
						// Walks back to the nearest word without the noBreakBefore flag and breaks
						// before it. At least one word is kept on the current line. With none
						// found, the break falls before the current word.
						int resumeIndex = index;
						boolean found = false;

						while (index - current.startIndex > 1) {
							--index;
							if (!((Headword)document.blocks.elementAt(index)).noBreakBefore) {
								found = true;
								break;
							}
						}

						if (!found) {
							index = resumeIndex;
						}
					}

					// Index is not advanced, so the same word is handled again as the first word
					// of a new line.
					startLine = 1;
					continue;
				}
			}

			// Kind 5 and kind 7 words never set the line's height.
			if (headword.kind != 5 && headword.kind != 7) {
				if (ascent > current.ascent) {
					current.ascent = ascent;
				}

				if (descent > current.descent) {
					current.descent = descent;
				}
			}

			++index;
		}

		// An empty document leaves lines empty and keeps the previous totalHeight and scrollable
		// values.
		if (index != 0) {
			if (current != null) {
				current.endIndex = index - 1;
				if (!isBlankLine(current)) {
					lines.addElement(current);
				} else {
					extendLastLine(current);
				}
			}

			// Second pass: sums the line heights and sets each word's y, which needs the final
			// ascent of its line.
			totalHeight = 0;

			for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
				Line line = (Line)lines.elementAt(lineIndex);
				totalHeight += line.ascent + line.descent;

				for (int wordIndex = line.startIndex; wordIndex <= line.endIndex; wordIndex++) {
					Headword headword;
					int wordAscent;
					if ((headword = (Headword)document.blocks.elementAt(wordIndex)).script == 0) {
						wordAscent = headword.font.getAscent();
					} else {
						com.torvibex.GDI.TextFont font;
						if (wordIndex > 0) {
							font = ((Headword)document.blocks.elementAt(wordIndex - 1)).font;
						} else {
							font = com.torvibex.GDI.FontManager.findBest(EvriVo.normalFontSize, false, false, false);
						}

						if (headword.script == 2) {
							wordAscent = font.getHeight() / 2 - font.getAscent() + headword.font.getHeight();
						} else {
							wordAscent = font.getHeight() / 2 - font.getAscent();
						}
					}

					// Example: line top 40, line ascent 4, word ascent 3 gives a y of 41.
					headword.y = line.top + line.ascent - wordAscent;
				}
			}

			// Text exactly as tall as the view still counts as fitting.
			if (totalHeight <= textHeight) {
				scrollable = false;
			} else {
				scrollBar.setOffset(0);
				scrollBar.setTotal(totalHeight);
				scrollBar.setSpan(textHeight);
				scrollable = true;
			}

		}
	}

	public final void setDocument(TextSplitter document) {
		synchronized (this) {
			this.document = document;
			if (document == null) {
				// Returning here also skips notifyCursor, which reads the document's words.
				lines.removeAllElements();
				return;
			}

			// These run on the document before layoutLines reads document.blocks.
			document.rebuildBlocks();
			document.markSpacing();
			document.reset();
			cursorIndex = 0;
			firstLine = 0;
			layoutLines();
			centerLines();
			scrollY = 0;
			needsRedraw = true;
			// advanceCursor reports whether any selectable word exists; repeating pageUp until it
			// fails then walks the cursor and view back up as far as they go.
			hasCursor = advanceCursor();
			if (hasCursor) {
				while(pageUp());
			}
		}

		notifyCursor();
	}

	/**
	 * Centres lines whose first word has centered set. Example: text width 162 and words 100 wide
	 * shift each word right by 31. A line wider than the text width gets a negative shift.
	 */
	private void centerLines() {
		for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
			Line line = (Line)lines.elementAt(lineIndex);
			Headword headword;
			if ((headword = (Headword)document.blocks.elementAt(line.startIndex)).centered) {
				int total = headword.width;

				int k;
				for (k = line.startIndex + 1; k <= line.endIndex; k++) {
					total += ((Headword)document.blocks.elementAt(k)).width;
				}

				k = (textWidth - total) / 2;

				for (int wordIndex = line.startIndex; wordIndex <= line.endIndex; wordIndex++) {
					(headword = (Headword)document.blocks.elementAt(wordIndex)).x += k;
				}
			}
		}

	}

	private synchronized boolean advanceCursor() {
		int startIndex = cursorIndex;
		int size = document.blocks.size();
		Headword headword;
		byte kind = (headword = (Headword)document.blocks.elementAt(cursorIndex)).kind;
		++cursorIndex;

		// Skips the rest of the cursor's run, meaning the following words of the same kind that do
		// not start a line.
		while (cursorIndex < size && !(headword = (Headword)document.blocks.elementAt(cursorIndex)).readOnly && kind == headword.kind) {
			++cursorIndex;
		}

		if (cursorIndex >= size) {
			// On failure the cursor is left where it was.
			cursorIndex = startIndex;
			return false;
		} else {
			// Then scans on to the next word of kind 0 or 1, the kinds the cursor moves to; the
			// scan stops at the last word.
			for (; cursorIndex < size - 1 && headword.kind != 0 && headword.kind != 1; headword = (Headword)document.blocks.elementAt(cursorIndex)) {
				++cursorIndex;
			}

			if (headword.kind != 0 && headword.kind != 1) {
				cursorIndex = startIndex;
				return false;
			} else {
				int lineIndex = lineIndexOf(cursorIndex);
				Line line;
				// Scrolls only when the target line's bottom lies below the view or above its top;
				// that line becomes the first one shown, and adjustScroll removes any blank space
				// left below the last line.
				if ((line = (Line)lines.elementAt(lineIndex)).top - scrollY + line.descent + line.ascent > textHeight || line.top - scrollY + line.descent + line.ascent < 0) {
					scrollToLine(lineIndex);
					adjustScroll();
				}

				return true;
			}
		}
	}

	private synchronized void adjustScroll() {
		int total = 0;

		for (int lineIndex = firstLine; lineIndex < lines.size(); lineIndex++) {
			Line line = (Line)lines.elementAt(lineIndex);
			total += line.descent + line.ascent;
		}

		// Example: lines from firstLine summing 60 pixels in a view 100 high leave a gap, so the
		// view scrolls up until the last line sits at the bottom.
		if (total < height - 1) {
			scrollUpTo(lines.size() - 1);
		}

	}

	private synchronized boolean retreatCursor() {
		if (cursorIndex == 0) {
			return false;
		} else {
			int startIndex = cursorIndex;
			--cursorIndex;
			Headword headword;
			// Steps back to the nearest earlier word of kind 0 or 1, stopping at word 0.
			for (headword = (Headword)document.blocks.elementAt(cursorIndex); cursorIndex > 0 && headword.kind != 0 && headword.kind != 1; headword = (Headword)document.blocks.elementAt(cursorIndex)) {
				--cursorIndex;
			}

			if (headword.kind != 0 && headword.kind != 1) {
				cursorIndex = startIndex;
				return false;
			} else {
				byte kind = headword.kind;

				int lineIndex;
				Headword other;
				// Then walks back to the start of that run, stopping at a word that starts a line;
				// lineIndex serves as a word index here.
				for (lineIndex = cursorIndex - 1; lineIndex >= 0 && !headword.readOnly && (other = (Headword)document.blocks.elementAt(lineIndex)).kind == kind; --lineIndex) {
					--cursorIndex;
					headword = other;
				}

				lineIndex = lineIndexOf(cursorIndex);
				Line line;
				// If the line's top lies above or below the view, the view scrolls so this line is
				// the lowest one shown.
				if ((line = (Line)lines.elementAt(lineIndex)).top - scrollY < 0 || line.top - scrollY > textHeight) {
					scrollUpTo(lineIndex);
				}

				return true;
			}
		}
	}

	private synchronized boolean stepDown() {
		int lastVisible = lastVisibleLine();
		int lineIndex;
		if ((lineIndex = lineIndexOf(cursorIndex)) < lines.size() - 1) {
			Line line = (Line)lines.elementAt(lineIndex);
			int savedCursor = cursorIndex;
			// Starting from the line's last word makes advanceCursor look past this line.
			cursorIndex = line.endIndex;
			if (advanceCursor()) {
				// If advancing scrolled beyond the next screen, the view moves instead so the line
				// after the old last visible one comes first.
				if (firstLine > lastVisible + 1) {
					scrollToLine(lastVisible + 1);
				}

				// A target still below the view restores the old cursor but keeps the scroll, so
				// the key still counts as handled.
				if ((lineIndex = lineIndexOf(cursorIndex)) > lastVisibleLine()) {
					cursorIndex = savedCursor;
				}

				return true;
			}

			cursorIndex = savedCursor;
		}

		// With no selectable word further down, pages the view so the line after the last visible
		// one comes first, unless the last line is already shown.
		if (lastVisible < lines.size() - 1) {
			scrollToLine(lastVisible + 1);
			adjustScroll();
			return true;
		} else {
			return false;
		}
	}

	private synchronized boolean stepUp() {
		int firstBefore = firstLine;
		int lineIndex;
		if ((lineIndex = lineIndexOf(cursorIndex)) > 0) {
			Line line = (Line)lines.elementAt(lineIndex);
			int savedCursor = cursorIndex;
			cursorIndex = line.startIndex;
			if (retreatCursor()) {
				lineIndex = lineIndexOf(cursorIndex);
				Line newLine = (Line)lines.elementAt(lineIndex);

				// Every earlier match overwrites cursorIndex, so the cursor ends on the first word
				// of kind 0 or 1 on its new line.
				for (int index = cursorIndex; index >= newLine.startIndex; --index) {
					Headword headword;
					if ((headword = (Headword)document.blocks.elementAt(index)).kind == 0 || headword.kind == 1) {
						cursorIndex = index;
					}
				}

				// If the view jumped wholly above the line before the old first line, it is
				// scrolled back so that line is the lowest one shown.
				if (lastVisibleLine() < firstBefore - 1) {
					scrollUpTo(firstBefore - 1);
				}

				// A target above the view restores the old cursor position.
				if (lineIndex < firstLine) {
					cursorIndex = savedCursor;
				}

				return true;
			}

			cursorIndex = savedCursor;
		}

		// With no selectable word further up, scrolls so the line above the old first line is the
		// lowest shown.
		if (firstBefore > 0) {
			scrollUpTo(firstBefore - 1);
			return true;
		} else {
			return false;
		}
	}

	private synchronized boolean pageDown() {
		int lastVisible = lastVisibleLine();
		boolean moved = false;

		while (stepDown()) {
			moved = true;
			// Stops once the old last visible line has reached the top, so one press moves about a
			// screen.
			if (firstLine >= lastVisible) {
				break;
			}
		}

		return moved;
	}

	private synchronized boolean pageUp() {
		int firstBefore = firstLine;
		boolean moved = false;

		while (stepUp()) {
			moved = true;
			// Stops once the old first line has reached the bottom, so one press moves about a
			// screen.
			if (lastVisibleLine() <= firstBefore) {
				break;
			}
		}

		return moved;
	}

	/**
	 * Reports the cursor word's url only while the cursor's line is fully on screen.
	 */
	private void activateCurrent() {
		if (hasCursor) {
			synchronized (lock) {
				if (listener != null) {
					int lineIndex = lineIndexOf(cursorIndex);
					if (firstLine > lineIndex) {
						return;
					}

					if (lineIndex > lastVisibleLine()) {
						return;
					}

					Headword headword = (Headword)document.blocks.elementAt(cursorIndex);
					listener.onLink(headword.url);
				}
			}
		}

	}

	private void notifyCursor() {
		synchronized (lock) {
			if (listener != null) {
				Headword headword = (Headword)document.blocks.elementAt(cursorIndex);
				int lineIndex = lineIndexOf(cursorIndex);
				// visible is false when there is no cursor or its line is not fully in view; the
				// url is passed either way.
				boolean visible = hasCursor && lineIndex >= firstLine && lineIndex <= lastVisibleLine();
				listener.onResult(visible, headword.url);
			}
		}
	}

	public final boolean handleKeyPress(int keyCode, int gameAction) {
		// Game actions 1, 2, 5, 6 and 8 are MIDP's UP, LEFT, RIGHT, DOWN and FIRE. A move that
		// succeeds repaints, reports the cursor and returns false; a move that fails falls through
		// to the key-code checks and finally returns true.
		switch (gameAction) {
			case 1:
				if (stepUp()) {
					repaint();
					notifyCursor();
					return false;
				}
				break;
			case 2:
				if (retreatCursor()) {
					repaint();
					notifyCursor();
					return false;
				}
				break;
			case 5:
				if (advanceCursor()) {
					repaint();
					notifyCursor();
					return false;
				}
				break;
			case 6:
				if (stepDown()) {
					repaint();
					notifyCursor();
					return false;
				}
				break;
			case 8:
				activateCurrent();
				return false;
			default:
				break;
		}

		// Key codes 51 and 57 are the 3 and 9 keys, which page up and down.
		switch (keyCode) {
			case 51:
				if (pageUp()) {
					repaint();
					notifyCursor();
					return false;
				}
				break;
			case 57:
				if (pageDown()) {
					repaint();
					notifyCursor();
					return false;
				}
				break;
			default:
				break;
		}

		return true;
	}

	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		// Held keys repeat the press action.
		return this.handleKeyPress(keyCode, gameAction);
	}

	// returns -1 when no line holds the word
	private int lineIndexOf(int index) {
		int lineIndex = 0;
		Line line;

		// Linear search for the line whose inclusive word range holds index.
		while (lineIndex < lines.size() && ((line = (Line)lines.elementAt(lineIndex)).startIndex > index || line.endIndex < index)) {
			++lineIndex;
		}

		return lineIndex < lines.size() ? lineIndex : -1;
	}

	private synchronized void scrollUpTo(int lineIndex) {
		Line line = (Line)lines.elementAt(lineIndex);

		int accumulated;
		for (accumulated = line.ascent + line.descent; accumulated < textHeight && lineIndex > 0; accumulated += line.ascent + line.descent) {
			--lineIndex;
			line = (Line)lines.elementAt(lineIndex);
		}

		if (accumulated > textHeight) {
			++lineIndex;
			line = (Line)lines.elementAt(lineIndex);
		}

		firstLine = lineIndex;
		scrollY = line.top;
		needsRedraw = true;
	}

	private synchronized void scrollToLine(int lineIndex) {
    Line line = (Line)lines.elementAt(lineIndex);
    firstLine = lineIndex;
    scrollY = line.top;
    needsRedraw = true;
 }

	private synchronized int lastVisibleLine() {
		int lineIndex = firstLine;

		Line line;
		int last;
		// Returns firstLine even when that line alone is taller than the view.
		for (last = lineIndex; lineIndex < lines.size() && (line = (Line)lines.elementAt(lineIndex)).top - scrollY + line.ascent + line.descent <= textHeight; ++lineIndex) {
			last = lineIndex;
		}

		return last;
	}

	public final int getCursor() {
		return cursorIndex;
	}

	public final com.torvibex.GDI.ScrollBar getScrollBar() {
		return scrollBar;
	}

	public final void setCursorColor(int cursorColor) {
		this.cursorColor = cursorColor;
	}

	public final void setMarkColor(int markColor) {
		this.markColor = markColor;
	}

	public final synchronized String getCurrentText() {
		Headword headword;
		byte kind = (headword = (Headword)document.blocks.elementAt(cursorIndex)).kind;

		String text = headword.text;
		// Joins the text of the cursor's run, ending at a word of another kind or a word that
		// starts a line.
		for (int wordIndex = cursorIndex + 1; wordIndex < document.blocks.size() && kind == (headword = (Headword)document.blocks.elementAt(wordIndex)).kind && !headword.readOnly; ++wordIndex) {
			text = text + headword.text;
		}

		return text;
	}

	public final void setListener(LinkListener listener) {
		synchronized (lock) {
			this.listener = listener;
		}

	}

	public final synchronized void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Keeps the scroll bar against the new right edge and recomputes the text area before the
		// relayout.
		scrollBar.setBounds(width - scrollBarWidth, 0, scrollBarWidth, height - 1);
		textWidth = width - scrollBarWidth - 2 * marginX;
		textHeight = height - 2 * marginY;
		if (document != null) {
			layoutLines();
			centerLines();
			needsRedraw = true;
			// Each of these scrolls when the word it reaches is out of view, so after word
			// positions change the cursor returns to a selectable run and is shown.
			advanceCursor();
			retreatCursor();
		}
	}

	public final void setScrollBarWidth(int scrollBarWidth) {
		this.scrollBarWidth = scrollBarWidth;
		// Reapplies the current bounds so textWidth and the scroll bar pick up the new width.
		setBounds(x, y, width, height);
	}

	public final int getTotalHeight() {
		return totalHeight;
	}

	/**
	 * Picks a font only for words without one and re-measures every word's width. An alignment
	 * other than 0, 1 or 2 asks for size 0. Words with a script get half size, e.g. 16 becomes 8.
	 */
	private void measureWords() {
		int size = document.blocks.size();

		for (int index = 0; index < size; index++) {
			Headword headword;
			if ((headword = (Headword)document.blocks.elementAt(index)).font == null) {
				int fontSize = 0;
				if (headword.alignment == 0) {
					fontSize += EvriVo.normalFontSize;
				} else if (headword.alignment == 1) {
					fontSize += EvriVo.largeFontSize;
				} else if (headword.alignment == 2) {
					fontSize += EvriVo.smallFontSize;
				}

				if (headword.script != 0) {
					fontSize >>= 1;
				}

				headword.font = com.torvibex.GDI.FontManager.findBest(fontSize, headword.bold, headword.italic, headword.kind == 2);
			}

			// Every word is measured again, including words that already had a font.
			headword.width = (short)headword.font.getStringWidth(headword.text);
		}

	}

	private void splitWords() {
		for (int index = 0; index < document.blocks.size(); index++) {
			Headword headword;
			(headword = (Headword)document.blocks.elementAt(index)).width = (short)headword.font.getStringWidth(headword.text);
			// Only multi-character words wider than textWidth are split; a single character stays
			// whole even when too wide.
			if (headword.text.length() != 1 && headword.width > textWidth) {
				Headword rest;
				(rest = new Headword(headword)).font = headword.font;

				// Each pass drops one trailing character from the first piece and takes the width
				// that getWidthAt reports, until the piece fits or one character is left.
				while (headword.text.length() != 1) {
					short fitWidth = (short)headword.font.getWidthAt(headword.text, headword.width);
					headword.text = headword.text.substring(0, headword.text.length() - 1);
					headword.width = fitWidth;
					if (fitWidth <= textWidth) {
						break;
					}
				}

				// The rest starts where the first piece ends and is inserted right after it, so
				// the loop reaches it next and splits it again if it is still too wide.
				rest.text = rest.text.substring(headword.text.length());
				rest.width = (short)rest.font.getStringWidth(rest.text);
				document.blocks.insertElementAt(rest, index + 1);
			}
		}

	}
}
