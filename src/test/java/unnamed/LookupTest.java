package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.evrivo.engine.DictionaryEngine;
import com.torvibex.GDI.ListBox;

/** Looking words up through the running MIDlet: search, article, links, back, cancel, history, directions. */
public class LookupTest {

	@Test
	public void typingMovesTheListAsLettersComeAndTheNativeBoxSearchesToo() throws Exception {
		SearchScreen search = fresh();
		Phone.type("7777"); // s
		Phone.type("6"); // commits s (no such word: the nearest), m is pending
		assertEquals("school", selected());
		Thread.sleep(1300); // the multi-tap timeout commits m
		Phone.settle();
		assertEquals("small", selected());
		Phone.type("##");
		assertEquals("an empty field lists from the first headword", 0, list().getSelectedIndex());
		Phone.type("1"); // the keypad's 1 opens the native text box
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int i = 0; i < 100 && !(display.getCurrent() instanceof TextBox); i++)
			Thread.sleep(50);
		TextBox box = (TextBox) display.getCurrent();
		box.setString("Tree");
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		display.commandAction((Command) ((Vector) commands.invoke(box)).elementAt(0), box);
		Phone.settle();
		assertEquals("tree", Phone.field(SearchScreen.class, "query").get(search).toString());
		assertEquals("tree", selected());
		assertTrue(display.getCurrent() instanceof Canvas); // the phone shows the program again
	}

	@Test
	public void translateShowsTheArticleWithItsSectionStyles() throws Exception {
		open("6665553"); // old
		assertTrue(Phone.app.getAnimation().getContainer() instanceof FrameScreen); // the loading screen ran
		assertEquals("English - Germanold adjectivealtan old house - ein altes Haussee: house", article());
		assertStyle("old", 0x000080, true, false, false, 1);
		assertStyle("adjective", 0x808080, false, true, false, 2);
		assertStyle("alt", 0x0000C0, true, false, false, 0);
		assertStyle("see", 0x800000, false, false, true, 0);
	}

	@Test
	public void backReturnsToTheSearchScreenWithTheWordKept() throws Exception {
		SearchScreen search = open("6665553");
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN); // Translate, OK
		Phone.press(Phone.FIRE);
		assertSame(search, Phone.current());
		assertEquals("old", Phone.field(SearchScreen.class, "query").get(search).toString());
		assertEquals("old", selected());
	}

	@Test
	public void cancelledLoadingReturnsToTheSearchScreen() throws Exception {
		SearchScreen search = open("6665553");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals("see", Phone.app.contentView.getCurrentText());
		Phone.press(Phone.FIRE); // no headword "see": the loader cancels (4)
		assertSame(search, Phone.waitFor(SearchScreen.class));
		Phone.settle();
		assertEquals("see", Phone.field(SearchScreen.class, "query").get(search).toString());
		assertEquals("small", selected());
	}

	@Test
	public void aLinkIntoThePartnerOpensItsArticleInTheOtherDirection() throws Exception {
		open("6665553");
		Phone.press(Phone.DOWN);
		assertEquals("alt", Phone.app.contentView.getCurrentText());
		Phone.press(Phone.FIRE);
		waitForArticle();
		assertTrue(article(), article().startsWith("German - Englishalt Adjektiv"));
		assertEquals("germ-engl", AppStateStore.getAltLanguagePair().toString());
	}

	@Test
	public void aLinkWithinTheDictionaryOpensThatArticle() throws Exception {
		open("6665553");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.RIGHT);
		assertEquals("house", Phone.app.contentView.getCurrentText());
		Phone.press(Phone.FIRE);
		waitForArticle();
		assertTrue(article(), article().startsWith("English - Germanhouse noun"));
	}

	@Test
	public void historyListsNewestFirstSurvivesARestartAndReopens() throws Exception {
		open("6665553");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // alt, German-English
		waitForArticle();
		Phone.app.executeById(39);
		Phone.exit();
		// a new process starts with nothing in memory: the list comes from the record store
		Phone.field(RecentHistory.class, "loaded").set(null, Boolean.FALSE);
		((Vector) Phone.field(RecentHistory.class, "entries").get(null)).removeAllElements();
		Phone.start();
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN); // Translate, History
		Phone.press(Phone.FIRE);
		HistoryScreen history = (HistoryScreen) Phone.current();
		assertEquals("alt (Ger-Eng)", history.toText(0));
		assertEquals("old (Eng-Ger)", history.toText(1));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		waitForArticle();
		assertTrue(article(), article().startsWith("English - Germanold adjective"));
		assertEquals("old", RecentHistory.getName(0));
	}

	@Test
	public void directionsSwapTheLanguagePair() throws Exception {
		SearchScreen search = fresh();
		Phone.app.executeById(5);
		assertSame(search, Phone.current());
		assertEquals("germ-engl", AppStateStore.getLanguagePair().toString());
		DictionaryEngine english = Phone.app.getMidlet().getEngine().getParent();
		assertSame(english.getParent(), Phone.field(SearchScreen.class, "dictionary").get(search));
		Phone.app.executeById(5);
		assertSame(english, Phone.field(SearchScreen.class, "dictionary").get(search));
	}

	@Test
	public void aViewWithABackgroundImageDrawsItsNewLayoutAfterAResize() throws Exception {
		Phone.start();
		assertTrue(Arrays.equals(drawn(false), drawn(true)));
	}

	/** The back buffer's left 80 columns: a text laid out 80 wide, or 200 wide, drawn, then resized to 80 and drawn. */
	private static int[] drawn(boolean resized) {
		Image buffer = Image.createImage(200, 60);
		TextView view = new TextView(Phone.app, App.getCanvas(), 0, 0, resized ? 200 : 80, 60, null, buffer);
		view.setVisible(false);
		SearchHandler text = new SearchHandler();
		text.addEntry("one two three four five six", (byte) 0, false, false, 0, false, false, false, false, null, true);
		view.setDocument(text);
		view.drawTo(Image.createImage(200, 60).getGraphics());
		if (resized) {
			view.setBounds(0, 0, 80, 60);
			view.drawTo(Image.createImage(200, 60).getGraphics());
		}
		App.getCanvas().removeItem(view);
		int[] pixels = new int[80 * 60];
		buffer.getRGB(pixels, 0, 80, 0, 0, 80, 60);
		return pixels;
	}

	/**
	 * The search screen of a new start on a phone that has shown no article yet: the unregistered
	 * trial counts the views, so each test starts its count afresh.
	 */
	private static SearchScreen fresh() throws Exception {
		Phone.start();
		Phone.exit();
		RecordStore.deleteRecordStore("shddEvriVoSAState");
		Phone.field(AppStateStore.class, "recordTable").set(null, null);
		Phone.start();
		return (SearchScreen) Phone.waitFor(SearchScreen.class);
	}

	/** Types the keys, translates with fire and waits for the article. */
	private static SearchScreen open(String keys) throws Exception {
		SearchScreen search = fresh();
		Phone.type(keys);
		Phone.press(Phone.FIRE);
		waitForArticle();
		return search;
	}

	/** current is set before the screen's onEnter has run on the UI thread: wait for that too. */
	private static void waitForArticle() throws Exception {
		Phone.waitFor(MenuScreen.class);
		Phone.settle();
	}

	private static ListBox list() throws Exception {
		return (ListBox) Phone.field(SearchScreen.class, "wordList").get(Phone.current());
	}

	/** The selected headword, read on the UI thread (the engine also draws the list there). */
	private static String selected() throws Exception {
		final String[] text = new String[1];
		final SearchScreen search = (SearchScreen) Phone.current();
		final int index = list().getSelectedIndex();
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				text[0] = search.toText(index);
			}
		});
		Phone.settle();
		return text[0];
	}

	/** The article's text blocks joined (line breaks are not kept). */
	private static String article() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < AppStateStore.fallback.blocks.size(); i++)
			text.append(((Headword) AppStateStore.fallback.blocks.elementAt(i)).text);
		return text.toString();
	}

	/** Headword's style fields: offset = colour, bold, italic, underlined; alignment 0 normal, 1 large, 2 small. */
	private static void assertStyle(String word, int colour, boolean bold, boolean italic, boolean underlined, int size) {
		for (int i = 0; i < AppStateStore.fallback.blocks.size(); i++) {
			Headword block = (Headword) AppStateStore.fallback.blocks.elementAt(i);
			if (block.text.equals(word)) {
				assertEquals(word, colour, block.offset);
				assertEquals(word, bold + " " + italic + " " + underlined + " " + size,
						block.bold + " " + block.italic + " " + block.underlined + " " + block.alignment);
				return;
			}
		}
		throw new AssertionError(word + " not in " + article());
	}
}
