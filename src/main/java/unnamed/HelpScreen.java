/*
 * Shows a help page: a hint label at the top, the help text in the application's shared content
 * view, and an option menu at the bottom. onEnter builds the text from localized strings and hands
 * it to the shared view, sized to fit between label and menu. accepts hides the screen and
 * detaches the text again. While the screen is up, key events go straight to the shared view.
 */
package unnamed;

import com.torvibex.GDI.OptionMenu;
import com.torvibex.uicontroller.Node;

public final class HelpScreen extends com.torvibex.GDI.Component implements Node, LinkListener {
	App parentApp;
	OptionMenu menu;
	private com.torvibex.GDI.Label label;
	private SearchHandler text;
	private com.evrivo.engine.DictionaryEngine dict;

	/**
	 * Returns whatever the shared content view returns, so cursor and paging keys act on the help
	 * text.
	 */
	public final boolean handleKeyPress(int keyCode, int gameAction) {
		return parentApp.contentView.handleKeyPress(keyCode, gameAction);
	}

	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		return parentApp.contentView.handleKeyRepeat(keyCode, gameAction);
	}

	public final boolean handleKeyRelease(int keyCode, int gameAction) {
		return parentApp.contentView.handleKeyRelease(keyCode, gameAction);
	}

	/**
	 * Starts hidden until onEnter shows it; menu commands are sent to the application, not to this
	 * screen.
	 */
	public HelpScreen(App help) {
		super(App.getCanvas());
		setVisible(false);
		parentApp = help;
		dict = help.getMidlet().getEngine().getParent();
		menu = new OptionMenu(this, 36);
		menu.setListener(help);
		menu.setBgColor((byte)-2);
		ScreenStyler.stylePanel(menu);
	}

	public final void onCommand(com.torvibex.uicontroller.Command command) {
		if (command instanceof MenuItem) {
			MenuItem.attach((MenuItem)command, menu);
		}

	}

	public final void onEnter() {
		// The label and text holder are made on the first entry only and reused on later entries.
		if (null == label) {
			label = new com.torvibex.GDI.Label(this, 0, 0, width, 10, Strings.get("shdd.help"));
			ScreenStyler.styleHintLabel(label);
			text = new SearchHandler();
		}

		int prevLangFrom = dict.getHeader().getSourceLanguageCode();
		int prevLangTo = dict.getHeader().getTargetLanguageCode();
		Version pair = new Version(prevLangFrom, prevLangTo);
		// When the stored language pair differs from the dictionary header's pair, the parent
		// dictionary is used for the info-page count below.
		if (!AppStateStore.getLanguagePair().equals(pair)) {
			dict = dict.getParent();
		}

		String info;
		if (dict.countInfoPages() > 0) {
			info = Strings.get("shdd.info");
		} else {
			info = Strings.get("shdd.about");
		}

		String changeDirs = Strings.format(Strings.get("shdd.help.change.direction"), new String[]{
				Strings.get("shdd.directions")});
		String helpText = Strings.format(Strings.get("shdd.help1.text"),
				new String[]{
					Strings.get("shdd.translate"),
					changeDirs,
					Strings.get("shdd.history"),
					Strings.get("shdd.settings"),
					Strings.get("shdd.registration"),
					Strings.get("IDS_MENU_CHECK_UPDATES"),
					info,
					Strings.get("shdd.help"),
					Strings.get("shdd.exit")});

		text.appendMoreBlock();
		text.addEntry(helpText, (byte)0, false, false, 0, false, false, false, false, null, true);
		// Detaching first means the setBounds call below finds no document, so it does not lay out
		// the old text for the new size.
		parentApp.contentView.setDocument((TextSplitter)null);
		parentApp.contentView.setParent(this);
		// The view takes the full width, from the label's bottom edge down to the top of the menu.
		parentApp.contentView.setBounds(0, label.getY() + label.getHeight(), getWidth(), getHeight() - menu.getMenuHeight() - label.getY() - label.getHeight());
		parentApp.contentView.setListener(this);
		parentApp.contentView.setDocument(text);
		menu.refresh();
		menu.activate();
		setVisible(true);
		repaint();
	}

	public final boolean accepts(com.torvibex.uicontroller.Command command) {
		// The shared view is left without this text, and returning true lets every command
		// through.
		setVisible(false);
		parentApp.contentView.setDocument((TextSplitter)null);
		return true;
	}

	public final void onLink(String link) {
	}

	public final void onResult(boolean hasResult, String link) {
	}
}
