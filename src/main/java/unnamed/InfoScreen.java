/*
 * Lists the "about" entry and the information articles of the current dictionary, with the option
 * menu at the bottom and a hint label at the top. onEnter picks the dictionary and sets the list
 * range; the list then calls toText for each row, and toText reads titles through a small
 * per-dictionary cache. Picking a row leads to command 21 via onChanged, and accepts turns that
 * into command 16 for the about row or command 17 for an article. onEnter and toText must pick the
 * dictionary by the same rule so that the row count and the titles agree.
 */
package unnamed;

import com.torvibex.GDI.CharMapper;
import com.torvibex.GDI.Component;
import com.torvibex.GDI.FontManager;
import com.torvibex.GDI.Label;
import com.torvibex.GDI.ListBox;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;
import com.evrivo.engine.CodedException;
import com.evrivo.engine.DictionaryEngine;

/**
 * Lists the "about" entry and the information articles of the current dictionary.
 */
public final class InfoScreen extends Component implements Node, CharMapper, SelectionListener, Runnable {
	private App application;

	private OptionMenu keyboard;

	private ListBox infoList;

	/**
	 * Two cache slots, each keyed in cacheVersions by a dictionary header offset; a version of 0
	 * marks a free slot.
	 */
	private String[][] textCache = new String[2][];
	private int[] cacheVersions = new int[2];

	public final boolean handleKeyPress(int keyCode, int gameAction) {
		return infoList.handleKeyPress(keyCode, gameAction);
	}

	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		return infoList.handleKeyRepeat(keyCode, gameAction);
	}

	public final boolean handleKeyRelease(int keyCode, int gameAction) {
		return infoList.handleKeyRelease(keyCode, gameAction);
	}

	public InfoScreen(App root) {
		super(App.getCanvas());

		setVisible(false);

		application = root;

		keyboard = new OptionMenu(this, 36);
		keyboard.setListener(application);
		keyboard.setBgColor((byte) -2);
		ScreenStyler.stylePanel(keyboard);

		Label label = new Label(this, 0, 0, getWidth(), 10, Strings.get("shdd.info"));
		ScreenStyler.styleHintLabel(label);

		// The list fills the space between the label's bottom edge and the top of the option menu.
		int infoHeight = (getHeight() - keyboard.getMenuHeight() - label.getY() -
			label.getHeight());

		infoList = new ListBox(this, 0, label.getY() + label.getHeight(),
			getWidth(), infoHeight, this, 0, 0);
		infoList.setListener(this);
		ScreenStyler.styleList(infoList);
	}

	public final void onCommand(Command cmd) {
		MenuItem.attach((MenuItem) cmd, keyboard);
	}

	public final void onEnter() {
		DictionaryEngine dictionary;

		dictionary = application.getMidlet().getEngine().getParent();
		int major = dictionary.getHeader().getSourceLanguageCode();
		int minor = dictionary.getHeader().getTargetLanguageCode();
		Version language = new Version(major, minor);
		
		// When the saved alternate pair differs from the engine's dictionary, the titles come from
		// that dictionary's parent instead.
		if (!AppStateStore.getAltLanguagePair().equals(language)) {
			dictionary = dictionary.getParent();
		}

		// Row 0 is the "about" entry, so the range 0..countInfoPages yields countInfoPages + 1 rows.
		infoList.setRange(0, dictionary.countInfoPages());
		infoList.setSelectedIndex(0);

		keyboard.layout();
		keyboard.activate();

		setVisible(true);
		repaint();
	}

	/**
	 * Returns the slot for this dictionary, claiming the first free one. For example, with offsets
	 * 500 and 700 already cached, a third offset of 900 gets null, and toText then reads every
	 * title from the engine without caching it.
	 */
	private String[] getCache(DictionaryEngine parent) {
		int i;
		int id = parent.getHeader().getOffset();

		for (i = 0; i < cacheVersions.length; ++i) {
			if (cacheVersions[i] == 0) {
				cacheVersions[i] = id;
				textCache[i] = new String[parent.countInfoPages()];
				return textCache[i];
			} else if (cacheVersions[i] == id) {
				return textCache[i];
			}
		}

		return null;
	}

	public final boolean accepts(Command cmd) {
		setVisible(false);

		int id = cmd.getId();

		// Row 0 opens the about entry (command 16); any other row stores its article index,
		// shifted down by one, with position 2 before running command 17. The command is reported
		// as not accepted once dispatched, and every other command as accepted.
		if (id == 21) {
			int index = infoList.getSelectedIndex();

			if (index == 0) {
				application.executeById(16);
				return false;
			}

			AppStateStore.setCount(index - 1);
			AppStateStore.setPosition(2);
			App.getCanvas().flushBuffer();
			application.executeById(17);
			return false;
		}

		return true;
	}
	
	public final String toText(int index) {		
		if (index == 0)
			return Strings.get("shdd.about");

		DictionaryEngine dict = application.getMidlet().getEngine().getParent();
		int major = dict.getHeader().getSourceLanguageCode();
		int minor = dict.getHeader().getTargetLanguageCode();
		Version language = new Version(major, minor);
		
		if (!AppStateStore.getAltLanguagePair().equals(language)) {
			dict = dict.getParent();
		}

		String text = "";

		try {
			String[] cache = getCache(dict);

			// When there is no slot, or the row lies beyond the cached array, the title is read
			// straight from the engine.
			if (cache == null || cache.length <= index - 1)
				return dict.getInfoTitle(index - 1);

			if (cache[index - 1] == null) {
				cache[index - 1] = dict.getInfoTitle(index - 1);
			}

			return cache[index - 1];
		} catch (OutOfMemoryError err) {
			FontManager.invalidateAll();
			Runtime.getRuntime().gc();
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ex) {
			}
		} catch (CodedException codex) {
			codex.printStackTrace();
			// Posting this screen leads to run, which executes command 15.
			App.getCanvas().post(this);
		}
		
		return text;
	}

	public final void onIndexSelected(int index) {
	}

	/**
	 * A changed selection is routed through command 21, which accepts handles.
	 */
	public final void onChanged() {
		application.execute(application.getCommand(21));
	}

	public final void run() {
		application.executeById(15);
	}
}
