/*
 * Fetches the dictionary catalog over HTTP on a worker thread, stores it and shows the catalog
 * entry for this application's product id, if any, as a link in the shared content view. onEnter
 * shows a connecting message, leaves only cancel in the title bar and schedules updateChecker,
 * whose task is this object's run. run follows redirects, reads the body by its declared length,
 * saves or merges the parsed catalog in a record store and builds the result document. A failure
 * becomes error texts plus a posted command. accepts handles cancel, opening downloadUrl and
 * leaving.
 */
package unnamed;

import com.torvibex.GDI.AnimatedImage;
import com.torvibex.GDI.Component;
import com.torvibex.GDI.Label;
import com.torvibex.GDI.OptionMenu;
import com.torvibex.GDI.StreamUtils;
import com.torvibex.uicontroller.Command;
import com.torvibex.uicontroller.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class UpdateCheckScreen extends Component
    implements Node, LinkListener, Runnable
{
	/**
	 * Keys go to the content view, which scrolls the document and activates its link.
	 */
	public final boolean handleKeyPress(int keyCode, int gameAction) {
		return this.app.contentView.handleKeyPress(keyCode, gameAction);
	}

	public final boolean handleKeyRepeat(int keyCode, int gameAction) {
		return app.contentView.handleKeyRepeat(keyCode, gameAction);
	}

	public final boolean handleKeyRelease(int keyCode, int gameAction) {
		return this.app.contentView.handleKeyRelease(keyCode, gameAction);
	}

	App app;

	OptionMenu titleBar;

	Label statusLabel;

	Label progressLabel;

	/**
	 * Runs run on its own thread. Cancel calls stop, and run and readResponse poll isStopped so
	 * they can quit early.
	 */
	WorkerThread updateChecker;

	/**
	 * Set only by onResult. Command 34 opens it when it is non-null.
	 */
	private String downloadUrl;

	public UpdateCheckScreen(App app) {
		super(App.getCanvas());
		setVisible(false);
		this.app = app;
		titleBar = new OptionMenu(this, 36);
		titleBar.setListener(app);
		titleBar.setBgColor((byte) -2);
		ScreenStyler.stylePanel(titleBar);
		statusLabel = new Label(this, 0, 0, width, 10, "");
		ScreenStyler.styleHintLabel(statusLabel);
		progressLabel = new Label(this, 0, 0, width, 10, "");
		ScreenStyler.styleHighlightLabel(progressLabel);
		updateChecker = new WorkerThread();
		updateChecker.setTask(this);
	}

	public final void onCommand(Command command) {
	}

	/**
	 * The content view is sized to the whole screen so getTotalHeight can measure the message,
	 * then set to that height below statusLabel.
	 */
	public final void onEnter() {
		SearchHandler commandBar = new SearchHandler();
		commandBar.addEntry(Strings.get("shdd.network_phase_1"),
				(byte) 1, true, false, 0, true, false, true, false, null, true);
		app.contentView.setDocument((TextSplitter) null);
		app.contentView.setParent(this);
		app.contentView.setBounds(0, 0, getWidth(), getHeight());
		app.contentView.setListener((LinkListener) null);
		app.contentView.setDocument(commandBar);
		int cy = app.contentView.getTotalHeight();
		app.contentView.setBounds(0, statusLabel.getY() + statusLabel.getHeight(), getWidth(),
				cy);
		progressLabel.setVisible(false);
		MenuItem cancel = (MenuItem) app.getCommand(4);
		MenuItem openLink = (MenuItem) app.getCommand(34);
		MenuItem back = (MenuItem) app.getCommand(15);
		// The three commands are detached and only cancel is attached, so the title bar offers
		// just cancel while the check runs.
		MenuItem.detach(cancel, titleBar);
		MenuItem.detach(openLink, titleBar);
		MenuItem.detach(back, titleBar);
		MenuItem.attach(cancel, titleBar);
		statusLabel.setText(Strings.get("IDS_MENU_CHECK_UPDATES"));
		titleBar.activate();
		setVisible(true);
		repaint();
		// Starts the background check only after the screen is visible.
		updateChecker.schedule();
	}

	/**
	 * Cancel stops the checker and then falls through to hide the screen. Command 34 with a URL
	 * opens it and keeps the screen, and returns false if opening fails. Every other command,
	 * including 34 without a URL, hides the screen and detaches the content view's document and
	 * listener.
	 */
	public final boolean accepts(Command command) {
		int id = command.getId();
		if (id == 4)
			updateChecker.stop();
		else if (id == 34 && downloadUrl != null) {
			try {
				app.getMidlet()
						.platformRequest(StreamUtils.urlEncode(downloadUrl));
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (SecurityException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		setVisible(false);
		app.contentView.setDocument((TextSplitter) null);
		app.contentView.setListener((LinkListener) null);
		return true;
	}

	/**
	 * Any activated link runs command 34, which opens downloadUrl rather than the link string
	 * itself.
	 */
	public final void onLink(String link) {
		if (link != null) {
			app.executeById(34);
		}
	}

	/**
	 * Offers command 34 only when a result is available with a link, and remembers that link.
	 * Otherwise downloadUrl is cleared.
	 */
	public final void onResult(boolean available, String link) {
		MenuItem openLink = (MenuItem) app.getCommand(34);
		MenuItem.detach(openLink, titleBar);
		downloadUrl = null;
		if (available && link != null) {
			MenuItem.attach(openLink, titleBar);
			downloadUrl = link;
		}
		titleBar.repaint();
	}

	/**
	 * Runs on the worker thread. The busy animation is centred, e.g. x=(240-40)/2=100, and shown
	 * until the finally block.
	 */
	public final void run() {
		String url = buildRequestUrl();
		HttpConnection connection = null;
		InputStream istream = null;
		String errorMessage = null;
		int errorType = 0;
		AnimatedImage animation = app.getAnimation();
		animation.setParent(this);
		animation.setPosition((width - animation.getWidth()) / 2, (height - animation.getHeight()) / 2);
		animation.setVisible(true);
		animation.resume();
		try {
			connection = (HttpConnection) Connector.open(
					StreamUtils.urlEncode(url));
			while (connection.getResponseCode() == HttpConnection.HTTP_MOVED_PERM 
					|| connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP) 
			{
				String location = connection.getHeaderField("location");
				if (location == null)
					location = connection.getHeaderField("Location");
				if (location == null)
					throw new IOException("wrong redirect response!");
				if (location.startsWith("/") || location.startsWith("\\"))
					location = connection.getHost() + location;
				if (!location.startsWith("http://") && !location.startsWith("https://"))
					location = "http://" + location;
				connection.close();
				connection = (HttpConnection) Connector.open(location);
			}
			// Any final status other than 200 ends in the connection error.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException();
			istream = connection.openInputStream();
			SearchHandler commandBar = new SearchHandler();
			commandBar.addEntry(Strings.get("IDS_STATUS_CHECK_UPDATE_IN_PROGRESS"),
					(byte) 1, true, false, 0, true, false, true, false, null, true);
			if (updateChecker.isStopped())
				return;
			// The content view may now belong to another screen, so it is updated only while this
			// screen owns it and is shown.
			if (app.contentView.getContainer() == this && isShown()) {
				app.contentView.setDocument(commandBar);
				int cy = app.contentView.getTotalHeight();
				app.contentView.setBounds(0, statusLabel.getY()
								+ statusLabel.getHeight(), getWidth(), cy);
				progressLabel.setText("");
				progressLabel.setPosition(0, app.contentView.getY() + app.contentView.getHeight()
								+ 3);
				progressLabel.setVisible(true);
			}
			app.contentView.repaint();
			// The body length must be declared; an unknown length (-1) fails, and the buffer is
			// sized exactly to it.
			int size = (int) connection.getLength();
			if (size < 0)
				throw new IOException();
			byte[] bytes = new byte[size];
			boolean complete = readResponse(bytes, istream);
			if (updateChecker.isStopped())
				return;
			if (!complete)
				throw new IOException();

			DictionaryDescriptor catalog = new DictionaryDescriptor();
			CatalogStore.parseCatalog(new ByteArrayInputStream(bytes),
					catalog);
			// A catalog with entries replaces record 1, or is added as the first record when the
			// store is empty. Its entryCount is then saved as the level that buildRequestUrl sends
			// with the next request.
			if (catalog.entries.size() != 0) {
				RecordStore storage = RecordStore.openRecordStore(
						"shddEvriVoSaCatalog", true);
				try {
					ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
					DataOutputStream out_writer = new DataOutputStream(out_stream);
					catalog.write(out_writer);
					byte[] savedBytes = out_stream.toByteArray();
					out_writer.close();
					out_stream.close();
					if (storage.getNumRecords() > 0)
						storage.setRecord(1, savedBytes, 0, savedBytes.length);
					else
						storage.addRecord(savedBytes, 0, savedBytes.length);
				} finally {
					storage.closeRecordStore();
				}
				AppStateStore.setLevel(catalog.entryCount);
				AppStateStore.saveState();
			} else if (catalog.sourceLang != null
					|| catalog.targetLang != null
					|| catalog.copyright != null) {
				DictionaryDescriptor previousCatalog = CatalogStore.loadCatalog();
				if (previousCatalog != null) {
					previousCatalog.targetLang = catalog.targetLang;
					previousCatalog.copyright = catalog.copyright;
					previousCatalog.sourceLang = catalog.sourceLang;
					catalog = previousCatalog;
				}
				RecordStore storage = RecordStore.openRecordStore(
						"shddEvriVoSaCatalog", true);
				try {
					ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
					DataOutputStream out_writer = new DataOutputStream(out_stream);
					catalog.write(out_writer);
					byte[] savedBytes = out_stream.toByteArray();
					out_writer.close();
					out_stream.close();
					if (storage.getNumRecords() > 0)
						storage.setRecord(1, savedBytes, 0, savedBytes.length);
					else
						storage.addRecord(savedBytes, 0, savedBytes.length);
				} finally {
					storage.closeRecordStore();
				}
			} else {
				catalog = CatalogStore.loadCatalog();
			}
			// Takes the last entry whose id is this product's. If its updated value equals the
			// fixed string, it is offered only when the shdd.sou.updated property exists and
			// differs from it; any other such entry is offered.
			DictionaryInfo newestVersion = null;
			if (catalog != null) {
				String skipVersion = app.getMidlet().getAppProperty(
						"shdd.sou.updated");
				for (int li = catalog.entries.size() - 1; li >= 0; li--) {
					DictionaryInfo info = (DictionaryInfo) catalog.entries
							.elementAt(li);
					if (info.id != AppConfig.productId)
						continue;
					if (info.updated.equals("2009-07-20")) {
						if (skipVersion != null
								&& !info.updated.equals(skipVersion))
							newestVersion = info;
						break;
					}
					newestVersion = info;
					break;
				}
			}
			// Builds the result document: the catalog name, then each of the three texts under its
			// heading when longer than two characters, separated by blank entries, then the
			// entry's name as a link to its URL and its size.
			commandBar =
				new SearchHandler();
			if (catalog != null && catalog.name != null) {
				commandBar.addEntry(catalog.name, (byte) 2, false, false, 0, true, false, false, false, null, true);
			}
			if (newestVersion != null) {
				if (catalog.sourceLang != null && catalog.sourceLang.length() > 2) {
					if (commandBar.blocks.size() > 0) {
						commandBar.addEntry("", (byte) 2, false, false, 0, true, false, false, false, null, false);
					}
					commandBar.addEntry(Strings.get("IDS_DESCRIPTION_STR"), (byte) 2,
							true, false, 0, true, false, false, false, null, true);
					commandBar.addEntry(catalog.sourceLang, (byte) 2, false,
							false, 0, true, false, false, false, null, true);
				}
				if (catalog.targetLang != null && catalog.targetLang.length() > 2) {
					if (commandBar.blocks.size() > 0) {
						commandBar.addEntry("", (byte) 2, false, false, 0, true, false, false, false, null, false);
					}
					commandBar.addEntry(Strings.get("IDS_CANGES_STR"), (byte) 2, true,
							false, 0, true, false, false, false, null, true);
					commandBar.addEntry(catalog.targetLang, (byte) 2, false,
							false, 0, true, false, false, false, null, true);
				}
				if (catalog.copyright != null && catalog.copyright.length() > 2) {
					if (commandBar.blocks.size() > 0) {
						commandBar.addEntry("", (byte) 2, false, false, 0, true, false, false, false, null, false);
					}
					commandBar.addEntry(Strings.get("IDS_CONDITION_STR"), (byte) 2,
							true, false, 0, true, false, false, false, null, true);
					commandBar.addEntry(catalog.copyright, (byte) 2, false,
							false, 0, true, false, false, false, null, true);
				}
				if (commandBar.blocks.size() > 0) {
					commandBar.addEntry("", (byte) 0, false, false, 0, true, false, false, false, null, false);
				}
				commandBar.addEntry(newestVersion.getTranslation(Strings.getLanguage().englishName()), (byte) 2, false, false, 255, true, true,
						false, true, newestVersion.url, true);
				commandBar.addEntry(" (" + CatalogStore.formatSize(newestVersion.size) + ").", (byte) 2, false, false, 0, false,
						false, false, false, null, true);
			}
			// When nothing was added, a single message is shown instead.
			if (commandBar.blocks.size() < 1) {
				commandBar.addEntry(Strings.get("IDS_MSG_USE_NEWEST_VERSION"), (byte) 2, false, false, 0,
						true, false, false, false, null, true);
			}
			if (updateChecker.isStopped())
				return;
			// The final layout stretches the content view down to the title bar. Setting this as
			// listener routes link activation to onLink.
			if (app.contentView.getContainer() == this && isShown()) {
				progressLabel.setVisible(false);
				app.contentView.setBounds(0, statusLabel.getY()
								+ statusLabel.getHeight(), width, height
								- (statusLabel.getY() + statusLabel.getHeight())
								- titleBar.getMenuHeight());
				app.contentView.setListener(this);
				app.contentView.setDocument(commandBar);
				app.contentView.repaint();
			}
		} catch (OutOfMemoryError e) {
			errorMessage = Strings.get("shdd.out_of_memory");
			errorType = 2;
		} catch (IOException e) {
			errorMessage = Strings.get("shdd.error.failed_to_connect");
			errorType = 1;
		} catch (SecurityException e) {
			errorMessage = Strings.get("shdd.error.failed_to_connect");
			errorType = 1;
		} catch (InvalidRecordIDException e) {
			errorMessage = Strings.get("shdd.error.cant_write_to_storage");
			errorType = 2;
		} catch (RecordStoreNotFoundException e) {
			errorMessage = Strings.get("shdd.error.cant_write_to_storage");
			errorType = 2;
		} catch (RecordStoreException e) {
			errorMessage = Strings.get("shdd.error.cant_write_to_storage");
			errorType = 2;
		} finally {
			try {
				if (istream != null)
					istream.close();
				if (connection != null)
					connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			animation = app.getAnimation();
			animation.setVisible(false);
			animation.pause();
		}
		// Reached only when run did not return early after a stop: cancel is replaced by back.
		MenuItem cancel = (MenuItem) app.getCommand(4);
		MenuItem back = (MenuItem) app.getCommand(15);
		MenuItem.detach(cancel, titleBar);
		MenuItem.detach(back, titleBar);
		MenuItem.attach(back, titleBar);
		titleBar.repaint();
		// An error is reported only while this screen still owns the content view. Type 1 posts
		// command 16 and type 2 posts command 17.
		if (app.contentView.getContainer() != this || !isShown())
			return;
		if (errorMessage == null)
			return;
		AppStateStore.setQuery(errorMessage);
		AppStateStore
				.setHint(Strings.get("shdd.error"));
		if (errorType == 1) {
			app.postCommand(16);
		} else {
			app.postCommand(17);
		}
	}

	/**
	 * Builds the request from a fixed base plus the stored catalog level and compress=0. The
	 * development flag is added when the shdd.sou.development property is present.
	 */
	private String buildRequestUrl() {
		StringBuffer url = new StringBuffer();
		url.append("http://catalog.example/"
			+ "fcgid/sou.fcg?protocol=4&shell_id=YOUR_SHELL_ID&brand_mod=common&catalog_id=14");
		url.append("&catalog_ver=" + AppStateStore.getLevel());
		url.append("&compress=0");
		String dev = app.getMidlet().getAppProperty("shdd.sou.development");
		if(dev != null) {
			url.append("&development=1");
		}
		return url.toString();
	}

	/**
	 * Fills targetArray in chunks of at most 1024 bytes and updates progressLabel after each one.
	 * For 3000 bytes the reads ask for 1024, 1024 and 952. It returns true only when the array is
	 * exactly full, and false on a stop or when the stream ends early.
	 */
	private boolean readResponse(byte[] targetArray, InputStream istream)
			throws IOException {
		int len = 0;
		int total = 0;
		String status = " (" + CatalogStore.formatSize(targetArray.length) + ")";
		while ((len = istream.read(targetArray, total, Math.min(targetArray.length - total, 1024))) != -1) {
			total += len;
			progressLabel.setText(CatalogStore.formatSize(total) + status);
			progressLabel.repaint();
			if (total >= targetArray.length)
				break;
			if (updateChecker.isStopped())
				return false;
		}
		if (total == targetArray.length)
			return true;
		return false;
	}
}
