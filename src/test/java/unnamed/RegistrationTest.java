/*
 * Drives registration, buying and the unregistered trial count through the MIDlet running under
 * Phone's headless host, reading its screens and static state by reflection. Each test begins with
 * restart(), so a new MIDlet instance is started while the record store files are kept. The trial
 * test also deletes the stored record and clears the cached record table, so its count starts from
 * no views.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

import com.torvibex.GDI.OptionMenu;

/** Registration, Buy and the unregistered trial, driven through the running MIDlet (no valid key exists). */
public class RegistrationTest {

	@Test
	public void aWrongSerialShowsTheInvalidSerialMessage() throws Exception {
		App app = restart();
		// Command 14's item must appear in the first entry of the search screen's keyboard menu
		// before the test runs that command directly.
		OptionMenu menu = (OptionMenu) Phone.field(SearchScreen.class, "keyboard").get(Phone.current());
		assertTrue(menu.getItems()[0].contains(((MenuItem) app.getCommand(14)).item));
		app.executeById(14);
		Phone.type("123456789011111");
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		// A rejected serial leads to PlatformLinkScreen, with the invalid-serial message stored as
		// the query and the app not paused.
		assertSame(PlatformLinkScreen.class, Phone.current().getClass());
		assertEquals(Strings.get("IDS_INVALID_SN"), AppStateStore.getQuery());
		assertFalse(AppStateStore.isPaused());
	}

	@Test
	public void theFirstEightArticlesAreShownAndTheCountOutlivesARestart() throws Exception {
		restart();
		Phone.exit();
		// a phone on which no article was ever shown: nothing stored, nothing left in memory
		RecordStore.deleteRecordStore("shddEvriVoSAState");
		// Clearing the cached table makes the next start read the record store again instead of
		// keeping what memory held.
		Phone.field(AppStateStore.class, "recordTable").set(null, null);
		App app = Phone.start();
		Phone.waitFor(SearchScreen.class);
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.FIRE);
			Phone.waitFor(MenuScreen.class);
			// Each of the eight views must leave fallback as the null object.
			assertSame("view " + (i + 1), AppStateStore.nullObject, AppStateStore.fallback);
			app.executeById(39);
		}
		// The saved record is keyed by the parent engine's header offset, read here before the
		// exit.
		int id = app.getMidlet().getEngine().getParent().getHeader().getOffset();
		Phone.exit();
		// Cleared again so that readRecord reads what was written to the store, not the cache;
		// saved[2] holds the view count, here 8.
		Phone.field(AppStateStore.class, "recordTable").set(null, null);
		Phone.start();
		int[] saved = new int[3];
		assertTrue(AppStateStore.readRecord(id, saved));
		assertEquals(8, saved[2]);
	}

	@Test
	public void buyOpensTheShopWithTheBaseAndTheUiLanguage() throws Exception {
		App app = restart();
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		final String[] requested = new String[1];
		// Only platformRequest behaves differently: it records the requested URL and returns
		// false, and every other call goes to the real emulator.
		MIDletBridge.setMicroEmulator(new MicroEmulator() {
			public boolean platformRequest(String url) {
				requested[0] = url;
				return false;
			}

			public RecordStoreManager getRecordStoreManager() {
				return emulator.getRecordStoreManager();
			}

			public Launcher getLauncher() {
				return emulator.getLauncher();
			}

			public String getAppProperty(String key) {
				return emulator.getAppProperty(key);
			}

			public InputStream getResourceAsStream(String name) {
				return emulator.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context) {
				emulator.notifyDestroyed(context);
			}

			public void destroyMIDletContext(MIDletContext context) {
				emulator.destroyMIDletContext(context);
			}

			public int checkPermission(String permission) {
				return emulator.checkPermission(permission);
			}
		});
		try {
			app.executeById(14);
			Phone.press(Phone.LEFT_SOFT);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE);
		} finally {
			// Restored in finally, so later tests get the real emulator even if a key press
			// throws.
			MIDletBridge.setMicroEmulator(emulator);
		}
		// The shop URL must end with the code of the current UI language.
		assertEquals("http://go.shop.example/fcgid/go.fcg?shell=4549&base=01B2&lang=" + Strings.getLanguage().code(),
				requested[0]);
	}

	/** Exit and start again (started first when no test has started the MIDlet yet). */
	private static App restart() throws Exception {
		// Phone.restart begins with exit, which runs a command on the running app, so the MIDlet
		// is started first when nothing is running.
		Phone.start();
		return Phone.restart();
	}
}
