/*
 * Runs the word search screen: a logo and a language-pair label at the top, a text field, a word
 * list, an on-screen keypad and an option menu. Typing in the field calls onQueryChanged, and
 * findWord moves the list selection to the closest headword. Choosing a row copies the word into
 * the field, and onChanged then runs command 3. accepts saves the last word and the language state
 * before every command leaves the screen. Engine errors post this screen to the canvas, and run
 * then records an error message and runs command 16. A native TextBox opened by onCancel offers
 * another way to type, and its result comes back through commandAction.
 */
package unnamed;

import com.torvibex.GDI.CharMapper;
import com.torvibex.GDI.Component;
import com.torvibex.GDI.ImageView;
import com.torvibex.GDI.InputListener;
import com.torvibex.GDI.Label;
import com.torvibex.GDI.ListBox;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.PopupInputField;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.SoftKeyConfig;
import com.torvibex.GDI.TextField;
import com.torvibex.uicontroller.Node;
import com.evrivo.engine.CodedException;
import com.evrivo.engine.DecodeException;
import com.evrivo.engine.DictionaryEngine;
import com.evrivo.engine.EngineException;
import com.evrivo.engine.TextTable;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class SearchScreen extends Component implements Node, CharMapper, SelectionListener, InputListener, CommandListener, Runnable {
	private App application;

	private OptionMenu keyboard;

	/**
	 * Mirrors whether the option menu has a selection; while it does, the text field stops
	 * editing.
	 */
	private boolean active = false;

	private ImageView logo;

	private TextField searchField;

	private Label resultLabel;

	private StringBuffer query;

	private PopupInputField suggestions;

	private ListBox wordList;

	private DictionaryEngine dictionary;

	private int maxLength = 100;
	
	// Typing this key sequence runs command 40.
	private final char[] secretCode = new char[]{'*', '3', '0', '2', '#'};
	/**
	 * Position of the next expected key in secretCode; a mismatching key resets it to 0 without
	 * checking that key against the first character, so the keys * 3 * 3 0 2 # do not trigger the
	 * command.
	 */
	private int codeIndex;

	public final boolean handleKeyPress(int keyCode, int gameAction) {
		// Only soft keys, the four directions, fire, digits, star, hash and the key codes -8, -10
		// and -11 reach the normal handling; any other key runs command 40 at once.
		if (SoftKeyConfig.isLeftBound() ||
		    SoftKeyConfig.isRightBound() ||
			gameAction == Canvas.FIRE ||
			gameAction == Canvas.UP ||
		    gameAction == Canvas.LEFT ||
			gameAction == Canvas.RIGHT ||
			gameAction == Canvas.DOWN ||
			(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) ||
		    keyCode == '*' || 
		    keyCode == '#' ||
			keyCode == -8 ||
			keyCode == -11 ||
			keyCode == -10)
		{
			if (secretCode[codeIndex] == keyCode) {
				codeIndex++;
				if (codeIndex == secretCode.length) {
					codeIndex = 0;
					application.executeById(40);
					return true;
				}
			} else {
				codeIndex = 0;
			}
			
			// Keys pass down the chain keyboard, then keypad, then word list, and each one is
			// offered to the next only while the previous handler returns true.
			if (keyboard.handleKeyPress(keyCode, gameAction)) {
				if (suggestions.handleKeyPress(keyCode, gameAction)) {
					return wordList.handleKeyPress(keyCode, gameAction);
				}
			} else if (keyboard.hasSelection() != active) {
				active = keyboard.hasSelection();

				// When the menu gains a selection, editing stops; when it loses it, editing
				// resumes only if the screen is visible.
				if (!active && visible || active) {
					searchField.setEditing(!active);
				}
			}
		} else {
			application.executeById(40);
			return true;
		}

		return false;
	}

	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		if (keyboard.handleKeyRepeat(keyCode, gameAction)) {
			if (suggestions.handleKeyRepeat(keyCode, gameAction)) {
				return wordList.handleKeyRepeat(keyCode, gameAction);
			}
		}

		// Repeats and releases follow the same keyboard, keypad, word list chain as presses,
		// without the key filter or the key sequence check.
		return false;
	}

	public final boolean handleKeyRelease(int keyCode, int gameAction) {
		if (keyboard.handleKeyRelease(keyCode, gameAction)) {
			if (suggestions.handleKeyRelease(keyCode, gameAction)) {
				return wordList.handleKeyRelease(keyCode, gameAction);
			}
		}

		return false;
	}

	public SearchScreen(App root) {
		super(App.getCanvas());

		setVisible(false);

		application = root;

		dictionary = root.getMidlet().getEngine().getParent();

		logo = new ImageView(this);

		try {
			logo.loadImage("/logo.png");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		logo.setBounds((getWidth() - logo.getWidth()) / 2, 0, logo.getWidth(), logo.getHeight() + 4);

		resultLabel = new Label(this, 0, 0, 0, 0, "");
		ScreenStyler.styleTitleLabel(resultLabel);

		// The label is sized to 1.1 times the width of a sample pair text until onEnter sizes it
		// to the real pair.
		int w = (int) (resultLabel.getFont().getStringWidth("Www-Www") * 1.1);

		resultLabel.setBounds(width - w, 0, w, Math.max(logo.getHeight(), resultLabel.getFont().getHeight()));

		// If the centred logo would reach the label, it moves to the left edge.
		if (logo.getX() + logo.getWidth() >= resultLabel.getX()) {
			logo.setPosition(0, logo.getY());
		}

		keyboard = new OptionMenu(this, 36);
		keyboard.setListener(root);
		keyboard.setBgColor((byte) -2);
		ScreenStyler.stylePanel(keyboard);

		// The search field starts below whichever is taller, the logo or the label.
		int searchBarY = Math.max(logo.getY() + logo.getHeight(), resultLabel.getY() + resultLabel.getHeight());

		searchField = new TextField(this, 3, searchBarY, getWidth() - 6, 28, "");

		query = searchField.getText();

		searchField.setEditing(true);
		searchField.setListener(this);
		ScreenStyler.styleTextItem(searchField);

		suggestions = new PopupInputField(this, 0, 0, getWidth(), 10);
		suggestions.setPadY((byte) -1);
		suggestions.setEditor(searchField);
		suggestions.setCancelListener(this);
		ScreenStyler.styleKeypad(suggestions);

		// The keypad sits directly above the option menu; the word list gets its real bounds
		// later, in layoutList.
		suggestions.setBounds(suggestions.getX(), getHeight() - keyboard.getMenuHeight() - suggestions.getBaseHeight(),
			suggestions.getBaseWidth(), suggestions.getBaseHeight());

		wordList = new ListBox(this, 0, 0, 10, 10, this, 0, 0);
		wordList.setListener(this);
		ScreenStyler.styleList(wordList);
	}

	public final void onCommand(com.torvibex.uicontroller.Command cmd) {
		MenuItem.attach((MenuItem) cmd, keyboard);
	}

	public final void onEnter() {
		// On the first entry the dictionary's own pair becomes the saved language pair, and the
		// dirty flag keeps later entries from overwriting it.
		if (!AppStateStore.isDirty()) {
			int major = dictionary.getHeader().getSourceLanguageCode();
			int minor = dictionary.getHeader().getTargetLanguageCode();
			AppStateStore.setLanguagePair(new Version(major, minor));
			AppStateStore.setDirty(true);
		}

		{
			int major = dictionary.getHeader().getSourceLanguageCode();
			int minor = dictionary.getHeader().getTargetLanguageCode();
			Version language = new Version(major, minor);

			// If the saved pair differs, the parent dictionary is used when there is one;
			// otherwise the saved pair is reset to this dictionary's pair.
			if (!AppStateStore.getLanguagePair().equals(language)) {
				if (dictionary.getParent() != null) {
					dictionary = dictionary.getParent();
				} else {
					AppStateStore.setLanguagePair(language);
				}
			}
		}

		wordList.setRange(0, dictionary.getHeader().getHeadwordCount() - 1);

		{
			// Each optional item is detached first and then attached only if it applies, so each
			// entry starts from the same menu state: history (37) needs recorded entries and 14
			// needs the state not to be paused.
			MenuItem item = (MenuItem) application.getCommand(37);
			MenuItem.detach(item, keyboard);

			if (RecentHistory.count() > 0) {
				MenuItem.attach(item, keyboard);
			}
		}

		{
			MenuItem infoItem = (MenuItem) application.getCommand(38);
			MenuItem aboutItem = (MenuItem) application.getCommand(1);
			MenuItem.detach(infoItem, keyboard);
			MenuItem.detach(aboutItem, keyboard);

			// Only one of "info" (38) and "about" (1) is offered, chosen by whether the
			// dictionary has entries.
			if (dictionary.countInfoPages() > 0) {
				MenuItem.attach(infoItem, keyboard);
			} else {
				MenuItem.attach(aboutItem, keyboard);
			}
		}

		{
			MenuItem item = (MenuItem) application.getCommand(14);
			MenuItem.detach(item, keyboard);

			if (!AppStateStore.isPaused()) {
				MenuItem.attach(item, keyboard);
			}
		}

		searchField.setText(AppStateStore.getLastWord());
		searchField.setEditing(true);
		searchField.setHasSelection(false);
		searchField.setMaxLength(maxLength);

		findWord();

		resultLabel.setText(AppStateStore.getLanguagePair().formatDisplay());

		int w = (int) (resultLabel.getFont().getBufferWidth(resultLabel.getText()) * 1.1);
		resultLabel.setBounds(width - w, 0, w, resultLabel.getHeight());
		
		logo.setPosition((getWidth() - logo.getWidth()) / 2, 0);

		// Unlike the constructor, an overlapping logo here is moved so that it ends right where
		// the label starts.
		if (logo.getX() + logo.getWidth() >= resultLabel.getX()) {
			logo.setPosition(resultLabel.getX() - logo.getWidth(), logo.getY());
		}

		// The keypad labels follow the keyboard layout of the pair's source language.
		suggestions.setLabels(AppStateStore.getLanguagePair().getMajor().keyboardLayout());

		layoutList(AppStateStore.isShowHints());

		layout();
		activate();

		setVisible(true);
		repaint();
	}

	/**
	 * Sizes the word list to run from 1 pixel below the search field down to the menu; in wide
	 * mode the keypad is turned off and its height is still taken from the list. For example, with
	 * a height of 320, a field at y 40 and 28 high, and a menu 30 high, the list is 221 high, or
	 * 161 in wide mode with a keypad 60 high.
	 */
	private void layoutList(boolean wide) {
		suggestions.setActive(!wide);

		int y = getHeight() - searchField.getY() - searchField.getHeight() - 
		    keyboard.getMenuHeight() - 1;

		if (wide) {
			y -= suggestions.getBaseHeight();
		}

		wordList.setBounds(0, searchField.getY() + searchField.getHeight() + 1, getWidth(), y);
	}

	public final boolean accepts(com.torvibex.uicontroller.Command cmd) {
		// Every command first saves the current query as the last word and stores the state.
		int id = cmd.getId();
		searchField.setHasSelection(false);
		searchField.setEditing(false);
		AppStateStore.setLastWord(query.toString());
		AppStateStore.saveState();

		// Command 3 stores the selected headword index with position 1; commands 3 and 38 copy the
		// current pair into the alternate pair, which InfoScreen compares to choose its
		// dictionary; command 5 swaps the source and target languages.
		if (id == 3) {
			AppStateStore.setCount(wordList.getSelectedIndex());
			AppStateStore.setPosition(1);
			AppStateStore.setAltLanguagePair(AppStateStore.getLanguagePair());
			App.getCanvas().flushBuffer();
		} else if (id == 38) {
			AppStateStore.setAltLanguagePair(AppStateStore.getLanguagePair());
		} else if (id == 5) {
			AppStateStore.setLanguagePair(AppStateStore.getLanguagePair().reverse());
		}

		setFocus(null);

		setVisible(false);
		return true;
	}

	private void findWord() {
		// one extra char as terminator for the engine
		char[] input = new char[query.length() + 1];
		query.getChars(0, query.length(), input, 0);

		try {
			// If the engine comparison matches, the loop walks forward through the following
			// entries that still compare equal and stops at the first exact character match. For
			// example, if entries 10, 11 and 12 compare equal and only 12 matches exactly, 12 is
			// selected; if none matches exactly, the selection returns to 10.
			int index = dictionary.findEntry(input);
			char[] word = dictionary.seekEntry(index, 0);

			if (dictionary.compareWords(word, input) == 0) {
				int i = index;
				boolean match = false;

				do {
					if (0 == TextTable.compareChars(word, input)) {
						match = true;
					} else if (++index < dictionary.getHeader().getHeadwordCount()) {
						word = dictionary.seekEntry(index, 0);
						
						if (dictionary.compareWords(word, input) == 0) {
							continue;
						}
					}

					break;
				} while (true);

				if (match == false) {
					index = i;
				}
			}

			wordList.setSelectedIndex(index);
		} catch (CodedException codex) {
			codex.printStackTrace();
		} catch (DecodeException codecx) {
			codecx.printStackTrace();
		}

		// The list is repainted even when the lookup failed, keeping its previous selection.
		wordList.repaint();
	}

	public final void onQueryChanged() {
		findWord();
	}

	public final String toText(int index) {
		try {
			return dictionary.lookupWord(index, 0);
		} catch (EngineException exc) {
			// A lookup failure shows an empty row and posts this screen, which leads to run.
			App.getCanvas().post(this);
		}

		return "";
	}

	public final void onIndexSelected(int index) {
		searchField.setText(toText(index));

		// Selecting the whole word lets the next keystroke replace it.
		searchField.selectAll(true);
		searchField.repaint();
	}

	public final void onChanged() {
		application.executeById(3);
	}

	public final void onCharInput(char c) {
	}

	public final void onCommit() {
	}

	public final void onCancel() {
		try {
			// Opens a native text box holding the current query, limited to maxLength characters,
			// with one OK command handled by commandAction; any failure is ignored and the screen
			// stays as it is.
			TextBox ask = new TextBox("", query.toString(), maxLength, 0);
			ask.addCommand(new Command(Strings.get("shdd.ok"), Command.OK, 0));
			ask.setCommandListener(this);
			application.getDisplay().setCurrent(ask);
		} catch (Exception err) {
		}
	}

	public final void commandAction(Command cmd, Displayable src) {
		try {
			TextBox ask = (TextBox) src;
			// The typed text is lowercased before it is searched, and then the canvas is shown and
			// repainted in full.
			searchField.setText(ask.getString().toLowerCase());
			findWord();
			App.getCanvas().show();
			App.getCanvas().setVisible(true);
			App.getCanvas().repaintAll();
		} catch (Exception err) {
		}
	}

	public final void run() {
		// Clears the pending entry and stores an error title and hint before command 16 opens the
		// entry view.
		AppStateStore.setIndex(0);
		AppStateStore.setPendingText("");
		AppStateStore.savePending();
		AppStateStore.setQuery(Strings.get("shdd.error.cant_init_downloaded_prc"));
		AppStateStore.setHint(Strings.get("shdd.error"));
		application.executeById(16);
	}
}
