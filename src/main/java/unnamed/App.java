package unnamed;

import com.torvibex.GDI.AnimatedImage;
import com.torvibex.GDI.Component;
import com.torvibex.GDI.DisplayHost;
import com.torvibex.GDI.SoftKeyConfig;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;
import com.torvibex.uicontroller.UiController;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The screen state machine. Holds the root DisplayHost every screen is parented to, the shared
 * TextView, the busy animation and the commands (unnamed.MenuItem); build() wires the screens
 * with ribs. Left as a node itself, it ends the MIDlet (command 10, Exit; the search screen, the
 * only one with Exit, saves the state before any command).
 */
public final class App extends UiController implements Node {

	private static DisplayHost root;

	private final EvriVo midlet;

	TextView contentView;

	private AnimatedImage animation;

	private Component[] screens;

	public App(EvriVo midlet) {
		this.midlet = midlet;
		root = new DisplayHost(getDisplay(), true, true, this);
		EvriVo.screenWidth = root.getWidth();
		DictionaryLoader.setApp(this);
		SoftKeyConfig.setSettingsListener(this);
		contentView = new TextView(this, root, 0, 0, root.getWidth(), root.getHeight(), null, null);
		ScreenStyler.styleTextView(contentView);
		Vector frames = new Vector();
		try {
			while (true) {
				frames.addElement(Image.createImage("/busy" + frames.size() + ".png"));
			}
		} catch (IOException ex) {
			// the frames end at the first missing one
		}
		animation = new AnimatedImage(root, 0, 0, frames, true);
		// Left out of the root's children until a screen takes it.
		root.removeItem(animation);
		animation.pause();
		createScreens();
	}

	private void createScreens() {
		screens = new Component[] { new SearchScreen(this), new SplashScreen(this), new PlainSplashScreen(this),
				new MenuScreen(this), new InfoScreen(this), new AboutScreen(this), new HistoryScreen(this),
				new HelpScreen(this), new SettingsScreen(this), new WizardScreen(this), new RegistrationForm(this),
				new PlatformLinkScreen(this), new MoveConfirmScreen(this), new DictionarySelectScreen(this),
				new UpdateCheckScreen(this) };
		reset();
	}

	/**
	 * Slot 0 is the left soft key, 1 the right one; slot 2 is on no soft key, for commands only
	 * run from code.
	 */
	private MenuItem command(int id, String key, int slot, int order) {
		MenuItem item = new MenuItem(id, key == null ? "" : Strings.get(key), slot, order,
				slot == 1 ? SoftKeyConfig.rightKeyCode : SoftKeyConfig.leftKeyCode);
		registerCommand(item);
		return item;
	}

	public final void build() {
		Node search = (Node) screens[0];
		// Without a back buffer there is no snapshot to dim, so the plain loading screen is used.
		Node loading = (Node) (root.isBuffered() ? screens[1] : screens[2]);
		Node article = (Node) screens[3];
		Node info = (Node) screens[4];
		Node about = (Node) screens[5];
		Node history = (Node) screens[6];
		Node help = (Node) screens[7];
		Node settings = (Node) screens[8];
		Node wizard = (Node) screens[9];
		Node registration = (Node) screens[10];
		Node message = (Node) screens[11];
		Node move = (Node) screens[12];
		Node directions = (Node) screens[13];
		Node updates = (Node) screens[14];

		MenuItem translate = command(3, "shdd.translate", 0, 0);
		MenuItem historyItem = command(37, "shdd.history", 0, 1);
		MenuItem infoItem = command(38, "shdd.info", 0, 2);
		MenuItem aboutItem = command(1, "shdd.about", 0, 2);
		MenuItem register = command(14, "shdd.registration", 0, 3);
		MenuItem directionsItem = command(5, "shdd.directions", 0, 4);
		MenuItem settingsItem = command(6, "shdd.settings", 0, 5);
		MenuItem updatesItem = command(8, "IDS_MENU_CHECK_UPDATES", 0, 6);
		MenuItem helpItem = command(9, "shdd.help", 0, 7);
		MenuItem exit = command(10, "shdd.exit", 1, 0);
		MenuItem ok = command(39, "shdd.ok", 0, 9);
		MenuItem more = command(20, "shdd.more", 0, 1);
		MenuItem select = command(21, "shdd.select", 0, 0);
		MenuItem download = command(41, "shdd.download", 0, 0);
		MenuItem link = command(34, "shdd.open", 0, 0);
		MenuItem buy = command(7, "shdd.buy", 0, 10);
		MenuItem rules = command(42, "shdd.sms.rules", 0, 11);
		MenuItem confirm = command(43, "shdd.ok", 0, 0);
		MenuItem back = command(15, "shdd.back", 1, 0);
		MenuItem cancel = command(4, "shdd.cancel", 1, 0);
		MenuItem showMessage = command(16, null, 2, 0);
		MenuItem showArticle = command(17, null, 2, 0);
		MenuItem loaded = command(23, null, 2, 0);
		MenuItem softKeys = command(40, null, 2, 0);
		MenuItem dictionariesItem = command(46, "shdd.dictionaries", 0, 4);
		MenuItem moveItem = command(47, "shdd.moveBaseToStorage", 0, 6);

		addRib(search, translate, loading);
		addRib(search, historyItem, history);
		addRib(search, infoItem, info);
		addRib(search, aboutItem, about);
		addRib(search, register, registration);
		addRib(search, directionsItem, search);
		addRib(search, settingsItem, settings);
		addRib(search, updatesItem, updates);
		addRib(search, helpItem, help);
		addRib(search, exit, this);
		addRib(search, softKeys, wizard);
		addRib(search, showMessage, message);
		addRib(search, dictionariesItem, directions);
		addRib(search, moveItem, move);

		addRib(loading, loaded, article);
		addRib(loading, cancel, search);
		addRib(loading, showMessage, message);

		addRib(article, translate, loading);
		addRib(article, more, loading);
		addRib(article, ok, search);

		addRib(info, select, info);
		addRib(info, back, search);
		addRib(info, showMessage, about);
		addRib(info, showArticle, loading);

		addRib(about, link, about);
		addRib(about, back, search);

		addRib(history, translate, loading);
		addRib(history, back, search);

		addRib(help, back, search);

		addRib(settings, ok, search);
		addRib(settings, back, search);

		addRib(wizard, ok, search);

		addRib(registration, ok, registration);
		addRib(registration, buy, registration);
		addRib(registration, rules, message);
		addRib(registration, back, search);
		addRib(registration, showMessage, message);
		addRib(registration, showArticle, message);

		addRib(message, link, message);
		addRib(message, ok, search);

		addRib(move, confirm, search);
		addRib(move, back, search);

		addRib(directions, select, search);
		addRib(directions, download, directions);
		addRib(directions, back, search);
		addRib(directions, showMessage, message);

		addRib(updates, cancel, search);
		addRib(updates, back, search);
		addRib(updates, link, updates);
		addRib(updates, showMessage, message);
		addRib(updates, showArticle, message);

		initial = search;
	}

	public static DisplayHost getCanvas() {
		return root;
	}

	public final EvriVo getMidlet() {
		return midlet;
	}

	public final Display getDisplay() {
		return Display.getDisplay(midlet);
	}

	public final AnimatedImage getAnimation() {
		return animation;
	}

	/**
	 * Runs a command from a worker thread on the UI thread.
	 */
	public final void postCommand(final int id) {
		root.post(new Runnable() {
			public void run() {
				executeById(id);
			}
		});
	}

	/**
	 * Rebuilds the screens and commands with the texts of the new UI language.
	 */
	public final void reload() {
		MenuItem.clearMenus();
		for (int i = 0; i < screens.length; i++) {
			root.removeItem(screens[i]);
		}
		createScreens();
	}

	/**
	 * Runs the command that wraps the chosen GDI item.
	 */
	public final void onItemSelected(com.torvibex.GDI.MenuItem item) {
		for (Enumeration e = commands.elements(); e.hasMoreElements();) {
			MenuItem command = (MenuItem) e.nextElement();
			if (command.item == item) {
				execute(command);
				return;
			}
		}
	}

	/**
	 * Gives the items on the soft keys the key codes just bound.
	 */
	public final void onSoftKeysChanged() {
		MenuItem.refreshMenus();
		for (Enumeration e = commands.elements(); e.hasMoreElements();) {
			MenuItem command = (MenuItem) e.nextElement();
			if (command.slotIndex == 0) {
				command.item.keyCode = SoftKeyConfig.leftKeyCode;
			} else if (command.slotIndex == 1) {
				command.item.keyCode = SoftKeyConfig.rightKeyCode;
			}
		}
	}

	public final void onCommand(Command command) {
	}

	public final void onEnter() {
		animation.stop();
		midlet.notifyDestroyed();
	}

	public final boolean accepts(Command command) {
		return true;
	}
}
