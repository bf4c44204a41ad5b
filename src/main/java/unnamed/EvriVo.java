package unnamed;

import com.torvibex.GDI.FontManager;
import com.evrivo.engine.DictionaryEngine;
import com.evrivo.engine.SearchVisitor;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet. Holds the screen width and the pixel font sizes the screens are styled with, and
 * the dictionary engine: the partner of the bundled dictionary, so that the screens, which start
 * from getEngine().getParent(), start from the bundled one.
 */
public final class EvriVo extends MIDlet {

	/** screen width in pixels, set once the root display exists */
	static int screenWidth;
	/** normal font size */
	static int normalFontSize = 14;
	/** large font size */
	static int largeFontSize = 16;
	/** small font size */
	static int smallFontSize = 12;

	private DictionaryEngine engine;

	private App app;

	protected final void startApp() throws MIDletStateChangeException {
		// startApp runs again after pauseApp; the set-up is done once.
		if (app != null) {
			App.getCanvas().show();
			return;
		}
		AppStateStore.loadState(this);
		AppStateStore.loadPending(this);
		if (AppStateStore.isEnabled()) {
			Strings.reload();
		} else {
			Strings.setLanguage(AppStateStore.getSettings());
		}
		FontManager.createAll(0, false, AppConfig.fontFiles);
		DictionaryEngine base = new DictionaryEngine();
		try {
			// The engine fills slot 2 itself; it must not start out null.
			base.open(AppConfig.baseDictionaryId, AppConfig.baseDictionaryId, new SearchVisitor[] { AppStateStore.nullObject,
					AppStateStore.otherObject, AppStateStore.nullObject }, new ResourceLoader());
		} catch (Exception ex) {
			throw new MIDletStateChangeException(ex.toString());
		}
		engine = base.getParent();
		app = new App(this);
		App.getCanvas().show();
		app.start();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		if (app != null)
			app.getAnimation().stop();
	}

	public final DictionaryEngine getEngine() {
		return engine;
	}
}
