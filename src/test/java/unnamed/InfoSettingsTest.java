/*
 * Drives Info, About, Help, Settings, the soft-key wizard and Exit through key presses and command
 * ids on a freshly restarted MIDlet, then reads the results from AppStateStore, record stores, or
 * the shared view's document through reflection. Settings persist across restarts, so the @After
 * hook sets the language back to Automatic and the keyboard on before the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.evrivo.engine.DictionaryEngine;
import com.torvibex.GDI.AnimatedImage;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.SoftKeyConfig;

/** Info, About, Help, Settings, the soft-key wizard and Exit, driven through the running MIDlet. */
public class InfoSettingsTest {

	/** Settings back to Auto and the virtual keyboard on, for the other tests. */
	@After
	public void automaticLanguageAndKeyboardOn() throws Exception {
		// Two presses left undo the two presses right used by the tests that pick German.
		choose(-2, true);
	}

	@Test
	public void infoListsAboutAndTheInfoPagesAndOpensAPage() throws Exception {
		App app = restart();
		// Command 38 opens Info; row 0 is About, and the rows after it are the info pages.
		app.executeById(38);
		InfoScreen info = (InfoScreen) Phone.current();
		assertEquals("About", info.toText(0));
		assertEquals("About this dictionary", info.toText(1));
		assertEquals("Abbreviations", info.toText(2));
		// DOWN then FIRE opens row 1, About this dictionary.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(MenuScreen.class);
		assertTrue(shown(), shown().startsWith("English-German sample dictionary"));
	}

	@Test
	public void moreAfterAPageCutShortByMemoryGoesOnAfterItsLastWholeBlock() throws Exception {
		App app = restart();
		int minFreeMemory = AppConfig.minFreeMemory;
		AppConfig.minFreeMemory = Integer.MAX_VALUE; // the first block that splits into pieces runs short
		try {
			app.executeById(38);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.FIRE); // Abbreviations: "noun" whole, then " - a word that names a thing"
			Phone.waitFor(MenuScreen.class);
			Phone.settle();
		} finally {
			// Restored in finally so later tests run with the normal memory limit.
			AppConfig.minFreeMemory = minFreeMemory;
		}
		// The page stopped after one whole block, so the bookmark points at block 1.
		assertEquals(1, AppStateStore.getBookmark());
		// Command 20 continues the page from the bookmark.
		app.executeById(20);
		Phone.waitFor(MenuScreen.class);
		Phone.settle();
		assertTrue(shown(), shown().startsWith(" - a word that names a thing"));
	}

	@Test
	public void aboutShowsTheRunningProgramsValues() throws Exception {
		App app = restart();
		app.executeById(38);
		// FIRE on row 0 opens About.
		Phone.press(Phone.FIRE);
		assertSame(AboutScreen.class, Phone.current().getClass());
		DictionaryEngine dictionary = app.getMidlet().getEngine().getParent();
		String about = shown();
		// The text begins with header entry 0 for the UI language's packed code.
		assertTrue(about, about.startsWith(dictionary.getHeader().getEntry(Strings.getLanguage().getPackedCode(), 0)));
		assertTrue(about, about.indexOf("Version " + app.getMidlet().getAppProperty("MIDlet-Version")) > 0);
		assertTrue(about, about.indexOf("Unregistered version") > 0);
		assertTrue(about, about.indexOf("Vendor: " + app.getMidlet().getAppProperty("MIDlet-Vendor")) > 0);
		assertTrue(about, about.indexOf("Active direction: English-German") > 0);
		assertTrue(about, about.indexOf("Articles: " + dictionary.getHeader().getHeadwordCount()) > 0);
		assertTrue(about, about.endsWith("English-German Sample DictionaryGenerated sample data, free to use"));
	}

	@Test
	public void helpIsBuiltFromTheMenuNames() throws Exception {
		App app = restart();
		app.executeById(9);
		String help = shown();
		// Command ids whose labels must each appear in the help followed by a colon; index above 0
		// means found after the start.
		int[] menu = { 3, 5, 37, 6, 14, 8, 38, 9, 10 };
		for (int i = 0; i < menu.length; i++) {
			String name = ((MenuItem) app.getCommand(menu[i])).item.label;
			assertTrue(name, help.indexOf(name + ":") > 0);
		}
	}

	@Test
	public void settingsAreKeptAcrossARestart() throws Exception {
		// Two presses right of Automatic gives German, as asserted below, and the keyboard off.
		choose(2, false);
		restart();
		assertFalse(AppStateStore.isEnabled());
		assertTrue(Strings.getLanguage().isSameLanguage(new Language("de")));
		assertFalse(AppStateStore.isShowHints());
	}

	@Test
	public void aLanguageChangeShowsTheUiInThatLanguageAtOnce() throws Exception {
		choose(2, true);
		SearchScreen search = (SearchScreen) Phone.current();
		assertTrue(search.isVisible());
		// The Exit command's label is already German, without a restart.
		assertEquals("Beenden", ((MenuItem) Phone.app.getCommand(10)).item.label);
		Phone.app.executeById(9);
		assertTrue(shown().startsWith("Tippen Sie ein Wort"));
	}

	@Test
	public void wizardStoresTheTwoSoftKeysAndTheMenusAnswerToThem() throws Exception {
		try {
			wizard(-21, -22);
			// Record 1 of GdiStorage holds the left and then the right key code as two ints.
			RecordStore store = RecordStore.openRecordStore("GdiStorage", false);
			DataInputStream stored = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			assertEquals(-21, stored.readInt());
			assertEquals(-22, stored.readInt());
			// The new left key now opens the search screen's keyboard menu.
			Phone.press(-21);
			OptionMenu menu = (OptionMenu) Phone.field(SearchScreen.class, "keyboard").get(Phone.current());
			assertTrue(menu.hasSelection());
		} finally {
			// Restores the standard soft keys even when an assertion fails.
			wizard(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
		}
	}

	@Test
	public void wizardRefusesDigitsStarPoundNavigationKeysAndTheLeftKeyAgain() throws Exception {
		restart();
		Phone.type("*302#");
		Phone.type("1*#");
		int[] refused = { Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.FIRE };
		for (int i = 0; i < refused.length; i++)
			Phone.press(refused[i]);
		// The first LEFT_SOFT is taken as the left key; the second is refused because it is the
		// left key again.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		assertTrue(Phone.current() instanceof WizardScreen);
		Phone.press(Phone.RIGHT_SOFT);
		assertTrue(Phone.current() instanceof SearchScreen);
		// Choosing the standard keys again leaves both codes as they were.
		assertEquals(Phone.LEFT_SOFT, SoftKeyConfig.leftKeyCode);
		assertEquals(Phone.RIGHT_SOFT, SoftKeyConfig.rightKeyCode);
	}

	@Test
	public void exitSavesTheStateAndEndsTheMidlet() throws Exception {
		App app = restart();
		Phone.type("3");
		Phone.exit();
		// A null context means the MIDlet has ended.
		assertNull(MIDletBridge.getMIDletContext(app.getMidlet()));
		assertFalse("the busy animation's thread ends with the MIDlet", animating());
		// Clearing the word in memory means the "d" read after the next start must come from the
		// state saved on exit.
		AppStateStore.setLastWord("");
		Phone.start();
		assertEquals("d", AppStateStore.getLastWord());
		// Cleared and saved so later tests start without a last word.
		AppStateStore.setLastWord("");
		AppStateStore.saveState();
	}

	/** Settings: the language that many presses right of Automatic (-2: back to it), the keyboard; OK. */
	private static void choose(int language, boolean keyboard) throws Exception {
		restart().executeById(6);
		// Positive counts press right and negative counts press left, starting from the current
		// language.
		for (int i = 0; i < Math.abs(language); i++)
			Phone.press(language > 0 ? Phone.RIGHT : Phone.LEFT);
		Phone.press(Phone.DOWN);
		// On the second row, LEFT turns the keyboard on and RIGHT turns it off.
		Phone.press(keyboard ? Phone.LEFT : Phone.RIGHT);
		Phone.press(Phone.LEFT_SOFT);
	}

	/** *302# on the search screen, then the two keys. */
	private static void wizard(int left, int right) throws Exception {
		restart();
		Phone.type("*302#");
		assertSame(WizardScreen.class, Phone.current().getClass());
		Phone.press(left);
		Phone.press(right);
	}

	/** Exit and start again (started first when no test has started the MIDlet yet). */
	private static App restart() throws Exception {
		Phone.start();
		return Phone.restart();
	}

	/** Whether a thread still runs an AnimatedImage, 1 s after it was asked to end. */
	private static boolean animating() throws Exception {
		// Each thread whose stack has an AnimatedImage frame is given up to 1 s to end; any that
		// is still alive makes the result true.
		for (Iterator i = Thread.getAllStackTraces().entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Thread thread = (Thread) entry.getKey();
			StackTraceElement[] stack = (StackTraceElement[]) entry.getValue();
			for (int j = 0; j < stack.length; j++) {
				if (stack[j].getClassName().equals(AnimatedImage.class.getName())) {
					thread.join(1000);
					if (thread.isAlive())
						return true;
				}
			}
		}
		return false;
	}

	/** The text of the document the shared view shows (its line breaks are not kept). */
	private static String shown() throws Exception {
		// The document field of the shared content view is read by reflection; the text of its
		// Headword blocks is joined with no separator.
		TextSplitter document = (TextSplitter) Phone.field(TextView.class, "document").get(Phone.app.contentView);
		StringBuffer text = new StringBuffer();
		for (Enumeration e = document.blocks.elements(); e.hasMoreElements();)
			text.append(((Headword) e.nextElement()).text);
		return text.toString();
	}
}
