/*
 * Builds the about page and shows it in the app's shared contentView. Each onEnter picks the
 * engine for the stored language pair and fills a SearchHandler document from its header, app
 * state and string resources. It then re-parents, resizes and attaches contentView to that
 * document. The view reports links through onLink and onResult: onResult keeps the URL and shows
 * or hides command 34, and accepts passes that URL to platformRequest. Any other accepted command
 * hides the screen and detaches the document.
 */
package unnamed;

import com.torvibex.GDI.Component;
import com.torvibex.GDI.Label;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.StreamUtils;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;
import com.evrivo.engine.DictionaryEngine;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * About screen. Its text is rebuilt on every onEnter and shown in the shared app.contentView,
 * which this screen borrows while it is visible.
 */
public final class AboutScreen extends Component implements Node, LinkListener {

	/**
	 * App this is a component of.
	 */
	App app;
	/**
	 * Its listener is the app, so commands chosen from it go to App.
	 */
	OptionMenu titleBar;
	Label titleLabel;

	/**
	 * Key input goes to the shared article view, because that view draws the about text.
	 */
	public final boolean handleKeyPress(int keyCode, int gameAction) {
		return this.app.contentView.handleKeyPress(keyCode, gameAction);
	}

	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		return this.app.contentView.handleKeyRepeat(keyCode, gameAction);
	}

	public final boolean handleKeyRelease(int keyCode, int gameAction) {
		return this.app.contentView.handleKeyRelease(keyCode, gameAction);
	}

	public AboutScreen(App app) {
		super(App.getCanvas());
		setVisible(false);
		this.app = app;
		this.titleBar = new OptionMenu(this, 36);
		this.titleBar.setListener(app);
		this.titleBar.setBgColor((byte) -2);
		ScreenStyler.stylePanel(this.titleBar);
		this.titleLabel = new Label(this, 0, 0, this.width, 10, Strings.get(
				"shdd.about"));
		ScreenStyler.styleHintLabel(this.titleLabel);
	}

	public final void onCommand(Command cmd) {
		// Only MenuItem commands are attached to the title bar; other Command types are ignored.
		if (cmd instanceof MenuItem) {
			MenuItem.attach((MenuItem) cmd, this.titleBar);
		}
	}

	public final void onEnter() {
		DictionaryEngine dict = this.app.getMidlet().getEngine();
		int dirId = dict.getHeader().getSourceLanguageCode();
		int subdict = dict.getHeader().getTargetLanguageCode();
		Version requested = new Version(dirId, subdict);
		// When the stored pair does not match the engine's source and target codes, the parent
		// engine is used instead, and every header read below comes from it.
		if (!AppStateStore.getLanguagePair().matchesVersion(requested)) {
			dict = dict.getParent();
		}
		// The document is created on the first visit and kept afterwards; every visit calls
		// appendMoreBlock on it before adding the entries.
		if (null == this.textView) {
			this.textView = new SearchHandler();
		}
		this.textView.appendMoreBlock();
		// Header entry 0 in the UI language, chosen by its packed code; entries 9 and 10 are read
		// the same way below.
		String aboutName = dict.getHeader().getEntry(Strings.getLanguage().getPackedCode(), 0);
		this.textView.addEntry(aboutName, (byte) 1, true, false, 0, true, false,
				true, false, null, true);
		String desc = Strings.format(Strings.get("shdd.about_text0"),
				new String[] { AppStateStore.getAppVersion() });
		this.textView.addEntry(desc, (byte) 2, false, false, 0, true, false,
				true, false, null, true);
		// Empty entries with the last flag false separate the groups of lines.
		this.textView.addEntry("", (byte) 1, false, false, 0, true, false,
				false, false, null, false);
		// Only the line from the else branch passes 0x00FF0000 as the fifth argument, where the
		// others pass 0 or 0xff.
		if (AppStateStore.isPaused()) {
			this.textView.addEntry(Strings.get("IDS_REGISTERED"), (byte) 2, false,
					false, 0, true, false, false, false, null, true);
		} else {
			this.textView.addEntry(Strings.get("IDS_UNREGISTERED2"), (byte) 2,
					false, false, 0x00FF0000, true, false, false, false, null,
					true);
		}
		this.textView.addEntry("", (byte) 1, false, false, 0, true, false,
				false, false, null, false);
		desc = Strings.format(Strings.get("shdd.about_text1"),
				new String[] { this.app.getMidlet().getAppProperty(
						"MIDlet-Vendor") });
		this.textView.addEntry(desc, (byte) 2, false, false, 0, true, false,
				false, false, null, true);
		this.textView.addEntry("", (byte) 1, false, false, 0, true, false,
				false, false, null, false);
		this.textView.addEntry(Strings.get("shdd.interested"), (byte) 2, false,
				false, 0, true, false, false, false, null, true);
		// The only entry with a non-null tenth argument, the shdd.about_text4 string, and with the
		// seventh and ninth flags set.
		this.textView.addEntry(Strings.get("shdd.about_text3"), (byte) 2, true,
				false, 0xff, true, true, false, true, Strings
						.get("shdd.about_text4"), false);
		this.textView.addEntry("", (byte) 1, false, false, 0, true, false,
				false, false, null, false);
		desc = Strings.get("shdd.about_text5");
		this.textView.addEntry(desc, (byte) 2, false, false, 0, true, false,
				false, false, null, true);
		desc = Strings.get("shdd.about_text6");
		this.textView.addEntry(desc, (byte) 2, true, false, 0xff, true, false,
				false, false, null, true);
		this.textView.addEntry("", (byte) 1, false, false, 0, true, false,
				false, false, null, false);
		desc = Strings.format(Strings.get("shdd.about.activeDirection"),
				new String[] { AppStateStore.getLanguagePair().formatLocalized() });
		this.textView.addEntry(desc, (byte) 2, false, false, 0, true, false,
				false, false, null, true);
		desc = Strings.format(Strings.get("shdd.about.articles"),
				new String[] { "" + dict.getHeader().getHeadwordCount() });
		this.textView.addEntry(desc, (byte) 2, false, false, 0, true, false,
				false, false, null, true);

		this.textView.addEntry("", (byte) 1, false, false, 0, true, false,
				false, false, null, false);
		desc = Strings.get("shdd.about_text7");
		this.textView.addEntry(desc, (byte) 2, false, false, 0, true, false,
				false, false, null, true);
		desc = dict.getHeader().getEntry(Strings.getLanguage().getPackedCode(), 9);
		this.textView.addEntry(desc, (byte) 2, false, false, 0, false, false,
				false, false, null, true);
		desc = dict.getHeader().getEntry(Strings.getLanguage().getPackedCode(), 10);
		this.textView.addEntry(desc, (byte) 2, false, false, 0xff, true, false,
				false, false, null, true);
		// The old document is dropped before re-parenting and resizing; the new one is attached
		// only after bounds and listener are set.
		this.app.contentView.setDocument((TextSplitter) null);
		this.app.contentView.setParent(this);
		int topMargin = this.titleLabel.getY() + this.titleLabel.getHeight();
		// With the label at y 0 and 20 high, a 320-high screen and a 40-pixel menu, the view
		// starts at 20 and is 320 - 40 - 0 - 20 = 260 high.
		this.app.contentView.setBounds(
				0,
				topMargin,
				this.getWidth(),
				this.getHeight() - this.titleBar.getMenuHeight()
						- this.titleLabel.getY() - this.titleLabel.getHeight());
		this.app.contentView.setListener(this);
		this.app.contentView.setDocument(this.textView);
		this.titleBar.activate();
		this.setVisible(true);
		this.repaint();
	}

	/**
	 * Returns false only when platformRequest throws, and then the screen stays as it is. Command
	 * 34 leaves the screen and document in place; any other id hides the screen and removes the
	 * document from contentView.
	 */
	public final boolean accepts(Command cmd) {
		int command = cmd.getId();
		if (34 == command) {
			try {
				this.app.getMidlet().platformRequest(StreamUtils
						.urlEncode(this.linkUrl));
			} catch (ConnectionNotFoundException cnfex) {
				cnfex.printStackTrace();
				return false;
			} catch (SecurityException secex) {
				secex.printStackTrace();
				return false;
			}
		} else {
			this.setVisible(false);
			this.app.contentView.setDocument((TextSplitter) null);
		}
		return true;
	}

	private SearchHandler textView;

	/**
	 * Only triggers command 34; the URL it gets is not stored here, since accepts opens the
	 * linkUrl last set by onResult.
	 */
	public final void onLink(String url) {
		if (null != url) {
			this.app.executeById(34);
		}
	}

	/**
	 * Written only by onResult and read only by accepts for command 34.
	 */
	private String linkUrl;

	/**
	 * The open-link command is always detached first, so it is never attached twice. It is re-added
	 * only for a link with a non-null URL. Otherwise linkUrl is cleared, so an earlier link cannot
	 * be opened.
	 */
	public final void onResult(boolean link, String url) {
		MenuItem openLink = (MenuItem) this.app.getCommand(34);
		MenuItem.detach(openLink, this.titleBar);
		this.linkUrl = null;
		if (link && null != url) {
			MenuItem.attach(openLink, this.titleBar);
			this.linkUrl = url;
		}
		this.titleBar.refresh();
	}

}
