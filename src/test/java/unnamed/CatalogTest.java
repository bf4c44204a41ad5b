/*
 * Drives the Dictionaries screen and Check updates through the running MIDlet. One stub catalog
 * server is started per class as a separate Java process on a loopback port, and each update test
 * points the HTTP proxy system properties at it, at a dead port, or at a hand-written server that
 * cuts its reply short, before running command 8. The @After hook clears those properties so the
 * proxy does not carry into later tests. Stored state is prepared by deleting the stored catalog
 * or setting the level, and results are read back through AppStateStore and CatalogStore.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.torvibex.GDI.TextFont;
import com.torvibex.GDI.ListBox;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.OptionSelector;

/** The Dictionaries screen on the bundled catalog, and Check updates against the stub server in stubs/. */
public class CatalogTest {

	private static Process stub;
	private static int stubPort;

	@BeforeClass
	public static void startStub() throws Exception {
		// The port is only chosen here and passed on the stub's command line; the stub binds it
		// itself.
		stubPort = freePort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the stub's source file directly with this JVM's java launcher, with the port and
		// catalog file as arguments; stderr is merged into stdout so the line read below is
		// whatever the process printed first, banner or error.
		stub = new ProcessBuilder(java, "stubs/CatalogServer.java", "" + stubPort, "stubs/catalog.xml")
				.redirectErrorStream(true).start();
		// readLine blocks until the stub prints, so no test runs before the server is up; if the
		// process ends first, it returns null and the assertion fails showing that.
		String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		assertTrue("stub started: " + line, line != null && line.startsWith("catalog server on"));
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The product list: a selection whose rows above reach the middle exactly is scrolled to start there. */
	@Test(timeout = 10000)
	public void aProductListRowMeetingTheMiddleExactlyIsScrolledToIt() throws Exception {
		Phone.start();
		TextListView list = new TextListView(App.getCanvas(), 0, 0, 200, 100, new ScreenListener() {
			public String toText(int index) {
				return "Product " + index;
			}

			public boolean allowsTraversal() {
				return true;
			}
		}, 0, 0);
		list.setVisible(false);
		try {
			// The row height comes from the list's normal renderer font, read by reflection.
			int row = ((TextFont) Phone.field(ListBox.class, "normalRenderer").get(list)).getHeight();
			// Eight rows tall, so the middle of the view lies 4 rows down.
			list.setBounds(0, 0, 200, 8 * row);
			list.setRange(0, 19);
			list.setSelectedIndex(6); // rows 2..5 end at the middle, row 1 passes it
			// Pixel top of the selected row in the view: with topIndex 2 and scrollOffset 0 it is
			// (6 - 2) * row = 4 * row, the middle.
			int top = (6 - Phone.field(ListBox.class, "topIndex").getInt(list)) * row - list.scrollOffset;
			assertEquals("the selection starts at the middle", 4 * row, top);
		} finally {
			// The list was added to the shared canvas, so it is removed even when the assertion
			// fails.
			App.getCanvas().removeItem(list);
		}
	}

	@Test
	public void theCatalogScreenListsTheProductsOfTheChosenDirection() throws Exception {
		App app = Phone.start();
		deleteStoredCatalog(); // so the bundled /catalog.xml is read
		// Command 46 opens the Dictionaries screen, as the cast on the next line expects.
		app.executeById(46);
		DictionarySelectScreen screen = (DictionarySelectScreen) Phone.waitFor(DictionarySelectScreen.class);
		assertEquals(Arrays.asList("English-German Large (1.5 Mb)", "English-German Pocket (150.0 Kb)"),
				choose(screen, "English", "German"));
		Phone.press(Phone.RIGHT_SOFT); // Back
		app.executeById(46); // now from the record store
		// choose is handed the screen object from the first opening, so it reads the pickers and
		// matches of that instance.
		assertEquals(Arrays.asList("German-English Travel (80.0 Kb)", "English-German Large (1.5 Mb)"),
				choose(screen, "German", "English"));
		Phone.press(Phone.RIGHT_SOFT);
		// Back from the Dictionaries screen leads to the search screen.
		assertTrue(Phone.current() instanceof SearchScreen);
	}

	@Test
	public void aNewerCatalogIsStoredAndTheLevelRaised() throws Exception {
		App app = Phone.start();
		AppStateStore.setLevel(3); // the bundled catalog's version; the stub holds version 4
		checkUpdates(app, stubPort);
		assertEquals(4, AppStateStore.getLevel());
		DictionaryDescriptor stored = CatalogStore.loadCatalog();
		assertEquals(4, stored.entryCount);
		assertEquals(6, stored.entries.size()); // with the new 104 and this program's build 3653
		assertTrue(stored.sourceLang.startsWith("A new English-German business dictionary"));
		// Command 15 is the one checkUpdates waited for on the right soft key; running it leaves
		// the update screen.
		app.executeById(15);
	}

	@Test
	public void aCurrentCatalogUpdatesOnlyTheTexts() throws Exception {
		App app = Phone.start();
		deleteStoredCatalog(); // the previous catalog is then the bundled one, version 3
		// The level equals the stub's version, so the entry count and entries stay those of the
		// bundled catalog (3 and 4) and only the texts change.
		AppStateStore.setLevel(4);
		checkUpdates(app, stubPort);
		assertEquals(4, AppStateStore.getLevel());
		DictionaryDescriptor stored = CatalogStore.loadCatalog();
		assertEquals(3, stored.entryCount);
		assertEquals(4, stored.entries.size());
		assertTrue(stored.sourceLang.startsWith("A new English-German business dictionary"));
		assertTrue(stored.copyright.startsWith("The dictionaries are sold in the shop"));
		app.executeById(15);
	}

	@Test
	public void aFailedConnectionShowsTheFailedToConnectMessage() throws Exception {
		App app = Phone.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// freePort closes its socket before returning, so the connection to this port is refused.
		System.setProperty("http.proxyPort", "" + freePort()); // nothing listens there
		app.executeById(8);
		// The failure is reported on PlatformLinkScreen, with the error title as hint and the
		// failed-to-connect text as query.
		assertTrue(Phone.waitFor(PlatformLinkScreen.class) instanceof PlatformLinkScreen);
		assertEquals(Strings.get("shdd.error"), AppStateStore.getHint());
		assertEquals(Strings.get("shdd.error.failed_to_connect"), AppStateStore.getQuery());
		app.executeById(39);
	}

	@Test
	public void aResponseCutShortStoresNothingAndShowsTheFailedToConnectMessage() throws Exception {
		App app = Phone.start();
		AppStateStore.setLevel(3);
		// Port 0 lets the system choose a free port; backlog 1 on loopback is enough for the
		// single connection served.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread() { // the connection ends after the first half of the catalog it announced
			public void run() {
				try {
					Socket socket = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					// Skips the request line and headers, up to the blank line that ends them.
					while (!"".equals(in.readLine())) // the request
						;
					byte[] body = Files.readAllBytes(Paths.get("stubs/catalog.xml"));
					OutputStream out = socket.getOutputStream();
					// Content-Length announces the whole body, yet only half is sent before the
					// socket closes, so the client meets end of stream early.
					out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
					out.write(body, 0, body.length / 2);
					socket.close();
					server.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getLocalPort());
		app.executeById(8);
		assertTrue(Phone.waitFor(PlatformLinkScreen.class) instanceof PlatformLinkScreen);
		assertEquals(Strings.get("shdd.error.failed_to_connect"), AppStateStore.getQuery());
		// The level stays 3, showing the partial catalog was not stored.
		assertEquals(3, AppStateStore.getLevel());
		app.executeById(39);
	}

	/** Runs Check updates through the stub and waits until the right soft key turns from Cancel to Back. */
	private static void checkUpdates(App app, int port) throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		app.executeById(8);
		UpdateCheckScreen screen = (UpdateCheckScreen) Phone.waitFor(UpdateCheckScreen.class);
		OptionMenu bar = screen.titleBar;
		// Polls every 50 ms for up to 200 rounds (10 s) until slot 1 of the title bar holds the
		// very item of command 15, compared by identity.
		for (int i = 0; i < 200 && bar.getSlots()[1] != ((MenuItem) app.getCommand(15)).item; i++)
			Thread.sleep(50);
		// Fails when the 10 s passed without the switch.
		assertTrue(bar.getSlots()[1] == ((MenuItem) app.getCommand(15)).item);
	}

	/** Sets the pickers with the arrow keys, then Select (left soft key); returns the listed rows. */
	private static List<String> choose(DictionarySelectScreen screen, String from, String to) throws Exception {
		// pickers[0] holds the source language and pickers[1] the target, read by reflection.
		OptionSelector[] pickers = (OptionSelector[]) Phone.field(DictionarySelectScreen.class, "pickers").get(screen);
		// At most 5 presses right; if the language never shows, the loop stops and the returned
		// rows fail the caller's assertion.
		for (int i = 0; i < 5 && !from.equals(pickers[0].getText().toString()); i++)
			Phone.press(Phone.RIGHT);
		// DOWN moves the focus from the first picker to the second.
		Phone.press(Phone.DOWN);
		for (int i = 0; i < 5 && !to.equals(pickers[1].getText().toString()); i++)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.LEFT_SOFT);
		// matches holds the products found for the chosen pair; each row is rendered through the
		// screen's own toText.
		Vector matches = (Vector) Phone.field(DictionarySelectScreen.class, "matches").get(screen);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < matches.size(); i++)
			rows.add(screen.toText(i));
		return rows;
	}

	private static void deleteStoredCatalog() throws Exception {
		try {
			// Deleting the store makes the next opening fall back to the bundled catalog; the
			// not-found exception only means nothing was stored.
			RecordStore.deleteRecordStore("shddEvriVoSaCatalog");
		} catch (RecordStoreNotFoundException e) {
			// not stored yet
		}
	}

	private static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
