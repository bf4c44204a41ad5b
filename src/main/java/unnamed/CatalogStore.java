package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import com.torvibex.GDI.FontManager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the dictionary catalog from the RMS or from the bundled catalog.xml.
 */
public final class CatalogStore {

	/**
	 * Record store name; the catalog header always lives in record K_CATALOG_ID of this store.
	 */
	private final static String K_CATALOG = "shddEvriVoSaCatalog"; //$NON-NLS-1$
	private final static int K_CATALOG_ID = 1;

	/**
	 * Attempts to load catalog header from the RMS; otherwise parses
	 * /catalog.xml and stores the result in the RMS.
	 * 
	 * @return the catalog header, or null if catalog.xml is missing
	 */
	static DictionaryDescriptor loadCatalog() {
		RecordStore rs = null;
		InputStream is = null;
		DataInputStream dis = null;
		DictionaryDescriptor head = null;
		try {
			// Opened without creating, so a first run throws RecordStoreNotFoundException and
			// falls through to parsing catalog.xml.
			rs = RecordStore.openRecordStore(K_CATALOG, false);
			byte[] data = rs.getRecord(K_CATALOG_ID);
			is = new ByteArrayInputStream(data);
			dis = new DataInputStream(is);
			head = new DictionaryDescriptor();
			head.read(dis);
			// The finally block still runs on this return, closing both streams and the store.
			return head;
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != dis) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != rs) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}

		// free memory before parsing the catalog
		FontManager.invalidateAll();
		App.getCanvas().clearSnapshot();
		System.gc();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// update our catalog
		head = new DictionaryDescriptor(); // header will be empty
		// getResourceAsStream yields null when the resource is absent; the method then returns
		// null and leaves the RMS untouched.
		if (null == (is = (head.getClass().getResourceAsStream("/catalog.xml")))) { // $NON-NLS-1$
			return null;
		}

		// parseCatalog logs its own errors, so a partly filled header can still be stored and
		// returned below.
		parseCatalog(is, head);
		try {
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// now lets try to store head into catalog
		try {
			rs = RecordStore.openRecordStore(K_CATALOG, true);
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				head.write(dos);
				byte[] data = bos.toByteArray();
				dos.close();
				bos.close();
				// The first record added to a new store gets ID 1, which matches K_CATALOG_ID read
				// back at startup.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(K_CATALOG_ID, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return head;
	}

	/**
	 * Performs catalog xml parsing
	 * 
	 * @param is
	 *            the stream opened on resource file
	 * @param header
	 *            the header to fill
	 */
	public static void parseCatalog(InputStream is, DictionaryDescriptor header) {
		// Clearing the existing vector lets the same header be parsed again without duplicating
		// products.
		if (null == header.entries) {
			header.entries = new Vector(10, 20);
		} else {
			header.entries.removeAllElements();
		}
		InputStreamReader ir = null;
		try {
			ir = new InputStreamReader(is, "UTF-8"); //$NON-NLS-1$
			KXmlParser xr = new KXmlParser();
			xr.setInput(ir);

			String name;
			int evt = xr.getEventType();
			while (evt != 1) { // 1: end of document
				name = xr.getName();
				if (evt == 2) { // 2: start tag
					if (name.equals("catalog")) { //$NON-NLS-1$
						readCatalog(xr, header);
					} else if (name.equals("shell")) { //$NON-NLS-1$
						readShell(xr, header);
					}
				}
				evt = xr.next();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ir != null) {
					ir.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 
	 * Reads the "text" attribute of the next name tag.
	 */
	private static String readName(KXmlParser xr)
			throws XmlPullParserException, IOException {
		int evt = xr.getEventType();
		String name;
		while (evt != 1) { // 1: end of document
			name = xr.getName();
			if (evt == 2) { // 2: start tag
				if (name.equals("name")) { //$NON-NLS-1$
					return xr.getAttributeValue(null, "text"); //$NON-NLS-1$
				}
			}
			evt = xr.next();
		}
		throw new IOException();
	}

	/**
	 * Read shell info.
	 * Takes description, changes and conditions strings of the user
	 * locale, English or some other locale if there's no translation
	 * in the current one.
	 */
	private static void readShell(KXmlParser xr, DictionaryDescriptor header)
			throws XmlPullParserException, IOException {
		int evt = xr.getEventType();
		String name;
		boolean strings_found = false;
		boolean good_strings = false;
		String best_locale = null;
		String locale = AppStateStore.getSettings().englishName();
		// The first strings block in the user locale is locked in, and later blocks are skipped.
		// Otherwise English replaces any earlier choice, and another locale is taken only while no
		// English block has been seen. Example with locale "Russian" and blocks German, English,
		// French: German is read, English overwrites it, and French is skipped.
		while (evt != 1) { // 1: end of document
			name = xr.getName();
			if (evt == 2) { // 2: start tag
				if (name.equals("strings")) { //$NON-NLS-1$
					if (!strings_found) {
						String loc = xr.getAttributeValue(null, "locale"); //$NON-NLS-1$
						if (loc.equals(locale)) {
							best_locale = loc;
							good_strings = true;
							strings_found = true;
						} else if (loc.equals("English")) { //$NON-NLS-1$
							best_locale = loc;
							good_strings = true;
						} else if (best_locale != null
								&& best_locale.equals("English")) { //$NON-NLS-1$
							good_strings = false;
						} else {
							best_locale = loc;
							good_strings = true;
						}
					} else {
						good_strings = false;
					}
				} else if (good_strings) {
					if (name.equals("description")) { //$NON-NLS-1$
						header.sourceLang = readText(xr);
					} else if (name.equals("changes")) { //$NON-NLS-1$
						header.targetLang = readText(xr);
					} else if (name.equals("conditions")) { //$NON-NLS-1$
						header.copyright = readText(xr);
					}
				}
			} else if (evt == 3 // 3: end tag
					&& name.equals("shell")) { //$NON-NLS-1$
				return;
			}
			evt = xr.next();
		}
		throw new IOException();
	}

	/**
	 * Reads product entry and pushes in into the DictionaryDescriptors vector.
	 */
	private static void readProduct(KXmlParser xr, DictionaryDescriptor header)
			throws XmlPullParserException, IOException {
		DictionaryInfo entry = new DictionaryInfo();
		entry.id = Integer.parseInt(xr.getAttributeValue(null, "id")); //$NON-NLS-1$
		entry.priority = Integer.parseInt(xr.getAttributeValue(null, "priority")); //$NON-NLS-1$
		int evt = xr.getEventType();
		String name;
		boolean have_error = false;
		while (evt != 1) { // 1: end of document
			name = xr.getName();
			if (evt == 2) { // 2: start tag
				if (name.equals("strings")) { //$NON-NLS-1$
					entry.putTranslation(xr.getAttributeValue(null, "locale"), //$NON-NLS-1$
							readName(xr));
				} else if (name.equals("component")) { //$NON-NLS-1$
					String type = xr.getAttributeValue(null, "type"); //$NON-NLS-1$
					if (type.equals("dict")) { //$NON-NLS-1$
						// The first dict component fills primary; every later one overwrites
						// secondary.
						if (null == entry.primary) {
							try {
								entry.primary = new Version(xr
										.getAttributeValue(null, "from_lang"), //$NON-NLS-1$
										xr.getAttributeValue(null, "to_lang"));
							} catch (IllegalArgumentException e) {
								// A rejected language pair marks the product so it is dropped at
								// its end tag, and parsing of the rest of the catalog continues.
								have_error = true;
							}
						} else {
							try {
								entry.secondary = new Version(xr
										.getAttributeValue(null, "from_lang"), //$NON-NLS-1$
										xr.getAttributeValue(null, "to_lang"));
							} catch (IllegalArgumentException e) {
								have_error = true;
							}
						}
					} else if (type.equals("file")) { //$NON-NLS-1$
						entry.url = xr.getAttributeValue(null, "url"); //$NON-NLS-1$
						entry.updated = xr.getAttributeValue(null, "updated"); //$NON-NLS-1$
						// A missing or empty updated attribute gets a fixed default.
						if (null == entry.updated || "".equals(entry.updated)) {
							entry.updated = "2009-07-20"; //$NON-NLS-1$
						}
						entry.size = Integer.parseInt(xr.getAttributeValue(
								null, "size")); //$NON-NLS-1$
					}
				}
			} else if (evt == 3 // 3: end tag
					&& name.equals("product")) { //$NON-NLS-1$
				// A product is added only at its closing tag; a document that ends inside a
				// product throws IOException and adds nothing.
				if (!have_error) {
					header.entries.addElement(entry);
				}
				return;
			}
			evt = xr.next();
		}
		throw new IOException();
	}

	/**
	 * Reads catalog entry and provides it with products.
	 */
	private static void readCatalog(KXmlParser xr, DictionaryDescriptor header)
			throws XmlPullParserException, IOException {
		header.version = Integer.parseInt(xr.getAttributeValue(null, "id")); //$NON-NLS-1$
		header.entryCount = Integer.parseInt(xr
				.getAttributeValue(null, "version")); //$NON-NLS-1$

		int evt = xr.getEventType();
		String name;
		boolean good_desc = false;
		String locale = AppStateStore.getSettings().englishName();
		while (evt != 1) { // 1: end of document
			name = xr.getName();
			if (evt == 2) { // 2: start tag
				if (name.equals("product")) { //$NON-NLS-1$
					readProduct(xr, header);
				} else if (!good_desc && name.equals("description")) { //$NON-NLS-1$
					String lang = xr.getAttributeValue(null, "lang"); //$NON-NLS-1$
					if (locale.equals(lang)) {
						header.name = readText(xr);
						header.description = lang;
						good_desc = true;
					} else if (lang.equals("English") || //$NON-NLS-1$
							header.description == null
							|| !header.description.equals("English")) { //$NON-NLS-1$
						header.name = readText(xr);
						header.description = lang;
					}
				}
			} else if (evt == 3 // 3: end tag
					&& name.equals("catalog")) { //$NON-NLS-1$
				return;
			}
			evt = xr.next();
		}
		throw new IOException();
	}

	/**
	 * Reads text needed for nodes
	 */
	private static String readText(KXmlParser xr)
			throws XmlPullParserException, IOException {
		// Returns the first text event at or after the current position, which may lie beyond the
		// current element.
		int evt = xr.getEventType();
		while (evt != 1) { // 1: end of document
			if (evt == 4) { // 4: text
				return xr.getText();
			}
			evt = xr.next();
		}
		throw new IOException();
	}

	/**
	 * Formats dictionary size.
	 * 
	 * @param sz
	 *            size in bytes
	 * @return the size with a " b", " Kb" or " Mb" suffix
	 */
	public static String formatSize(long sz) {
		String suf;
		double fl;
		if (sz / 1024 / 1024 > 0) {
			suf = " Mb"; //$NON-NLS-1$
			// Megabytes come from whole kilobytes, dropping the remainder: 1,572,864 bytes gives
			// 1536 KB, shown as "1.5 Mb".
			fl = ((double) (sz / 1024) / 1024);
		} else if (sz / 1024 > 0) {
			suf = " Kb"; //$NON-NLS-1$
			fl = ((double) sz / 1024);
		} else {
			// Zero and negative sizes are printed as bytes.
			return sz + " b"; //$NON-NLS-1$
		}
		// Truncates, not rounds: 1500 bytes is 1.4648 KB, shown as "1.4 Kb".
		double isz = ((int) (fl * 10)) / 10.0; // one decimal place
		return Double.toString(isz) + suf;
	}
}
