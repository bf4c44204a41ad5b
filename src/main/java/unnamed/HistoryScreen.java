/*
 * Shows RecentHistory as a ListBox under a title label, one row per entry, with toText rendering
 * each as the name followed by its dictionary's formatDisplay in parentheses. Key events go to the
 * list. onChanged runs command 3, and accepts for command 3 copies the selected entry's name,
 * position 0 and language pair into AppStateStore, the fields DictionaryLoader reads for its title
 * lookup. Every accepted command hides the screen.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.Label;
import com.torvibex.GDI.ListBox;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.SelectionListener;
import com.torvibex.GDI.CharMapper;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;

public final class HistoryScreen extends Component implements Node, CharMapper,
		SelectionListener {

	/**
	 * App this is a component of.
	 */
	private App app;
	private OptionMenu titleBar;
	private ListBox historyList;

	public final boolean handleKeyPress(int keyCode, int gameAction) {
		return this.historyList.handleKeyPress(keyCode, gameAction);
	}

	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		return this.historyList.handleKeyRepeat(keyCode, gameAction);
	}

	public final boolean handleKeyRelease(int keyCode, int gameAction) {
		return this.historyList.handleKeyRelease(keyCode, gameAction);
	}

	public HistoryScreen(App app) {
		super(App.getCanvas());
		setVisible(false);
		this.app = app;
		this.titleBar = new OptionMenu(this, 36);
		this.titleBar.setListener(app);
		this.titleBar.setBgColor((byte) -2);
		ScreenStyler.stylePanel(this.titleBar);
		Label history = new Label(this, 0, 0, getWidth(), 10,
				Strings.get("shdd.history"));
		ScreenStyler.styleHintLabel(history);
		// The list fills the space between label and menu: screen height minus menu height minus
		// the label's bottom edge.
		int listHeight = getHeight() - this.titleBar.getMenuHeight()
				- history.getY() - history.getHeight();
		this.historyList = new ListBox(this, 0, history.getY()
				+ history.getHeight(), getWidth(), listHeight, this, 0, 0);
		this.historyList.setListener(this);
		ScreenStyler.styleList(this.historyList);
	}

	public final void onCommand(Command cmd) {
		MenuItem.attach((MenuItem) cmd, this.titleBar);
	}

	public final void onEnter() {
		// Three entries give range 0 to 2 with the first row selected; the range is recomputed on
		// each visit, so new history entries appear.
		this.historyList.setRange(0, RecentHistory.count() - 1);
		this.historyList.setSelectedIndex(0);
		this.titleBar.activate();
		this.setVisible(true);
		this.repaint();
	}

	public final boolean accepts(Command cmd) {
		int command = cmd.getId();
		if (3 == command) {
			int count = RecentHistory.count();
			// With no history, command 3 is refused and the screen stays visible.
			if (count < 1) {
				return false;
			}
			int index = this.historyList.getSelectedIndex();
			String item = RecentHistory.getName(index);
			Version lang = RecentHistory.getDictionary(index);
			AppStateStore.setTitle(item);
			AppStateStore.setPosition(0);
			AppStateStore.setAltLanguagePair(lang);
			App.getCanvas().flushBuffer();
		}
		this.setVisible(false);
		return true;
	}

	public final String toText(int index) {
		StringBuffer buffer = new StringBuffer();
		String name = RecentHistory.getName(index);
		buffer.append(name);
		Version version = RecentHistory.getDictionary(index);
		buffer.append(" (" + version.formatDisplay() + ")");
		return buffer.toString();
	}

	/**
	 * Ignores selection moves; only onChanged acts, and accepts reads the list's current selection
	 * itself.
	 */
	public final void onIndexSelected(int index) {
	}

	public final void onChanged() {
		this.app.execute(this.app.getCommand(3));
	}

}
