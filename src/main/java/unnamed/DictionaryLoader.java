/*
 * Runs as a WorkerThread task that loads an article from the engine chosen by AppStateStore's
 * alternate language pair. getPosition() picks the step: 1 looks up a word by the stored count, 0
 * finds an entry by the stored title, and other values parse an info page. Results are posted to
 * the app as command ids: 4 for no dictionary or no title match, 16 for failures, 23 otherwise.
 * runTask reads the static app, so setApp must run first.
 */
package unnamed;

import com.evrivo.engine.DictionaryEngine;
import com.evrivo.engine.EngineException;
import com.evrivo.engine.TextTable;

public final class DictionaryLoader extends WorkerThread {

	private static DictionaryLoader instance = null;
	private static App app = null;

	public static DictionaryLoader getInstance() {
		if (null == instance) {
			instance = new DictionaryLoader();
		}
		return instance;
	}

	private DictionaryLoader() {
		// prevent direct initialization
		super();
	}

	protected final void runTask() {
		String word = null;
		boolean failed = false;
		DictionaryEngine dict = this.app.getMidlet().getEngine();
		int dirid = dict.getHeader().getSourceLanguageCode();
		int subdict = dict.getHeader().getTargetLanguageCode();
		Version requested = new Version(dirid, subdict);
		if (!AppStateStore.getAltLanguagePair().equals(requested)) {
			dict = dict.getParent();
		}
		if (null == dict) {
			this.app.postCommand(4);
			return;
		}
		if (AppStateStore.getPosition() == 1) {
			try {
				word = dict.lookupWord(AppStateStore.getCount(), 1);
			} catch (EngineException eex) {
				eex.printStackTrace();
				// An EngineException only sets failed, so a stopped task shows no error; any other
				// exception resets the pending state and posts 16 at once.
				failed = true;
			} catch (Exception ex) {
				AppStateStore.setIndex(0);
				AppStateStore.setPendingText("");
				AppStateStore.savePending();
				String text = Strings.get("shdd.error.cant_init_downloaded_prc");
				AppStateStore.setQuery(text);
				text = Strings.get("shdd.error");
				AppStateStore.setHint(text);
				this.app.postCommand(16);
				return;
			}
		} else if (AppStateStore.getPosition() == 0) {
			String title = AppStateStore.getTitle();
			// One slot longer than the title, so the last char stays zero and ends the array as a
			// terminator.
			char[] chars = new char[title.length() + 1];
			title.getChars(0, title.length(), chars, 0);
			try {
				int index = dict.findEntry(chars);
				char[] word1 = dict.seekEntry(index, 0);
				// A compareWords mismatch means the title is not in this dictionary; the alternate
				// pair becomes the active one, the title is kept as last word and command 4 is
				// posted.
				if (dict.compareWords(word1, chars) != 0) {
					AppStateStore.setLanguagePair(AppStateStore
							.getAltLanguagePair());
					AppStateStore.setLastWord(AppStateStore.getTitle());
					this.app.postCommand(4);
					return;
				}
				// look ahead of index for an exact match
				int start = index;
				boolean found = false;
				// Walks forward through entries that compareWords calls equal, looking for an
				// exact compareChars match. With equal entries at 5 and 6 and an exact one at 6,
				// index 5 fails and 6 is found; if neither were exact, entry 7 ends the loop and
				// index returns to 5.
				do {
					if (0 == TextTable.compareChars(word1, chars)) {
						found = true;
						break;
					}
					index++;
					if (index >= dict.getHeader().getHeadwordCount()) {
						break;
					}
					word1 = dict.seekEntry(index, 0);
				} while (dict.compareWords(word1, chars) == 0);
				if (!found) {
					index = start;
				}
				word = dict.lookupWord(index, 1);
			} catch (EngineException eex) {
				eex.printStackTrace();
				failed = true;
			} catch (Exception ex) {
				AppStateStore.setIndex(0);
				AppStateStore.setPendingText("");
				AppStateStore.savePending();
				String text = Strings.get("shdd.error.cant_init_downloaded_prc");
				AppStateStore.setQuery(text);
				text = Strings.get("shdd.error");
				AppStateStore.setHint(text);
				this.app.postCommand(16);
				return;
			}
		} else {
			try {
				dict.parseInfoPage(AppStateStore.getCount());
			} catch (EngineException eex) {
				eex.printStackTrace();
				failed = true;
			}

		}

		// Checked after the engine work, so a stopped task posts nothing.
		if (isStopped()) {
			return;
		}
		// An engine failure shows the dictionary error through command 16, as the failures above do,
		// instead of the article.
		if (failed) {
			AppStateStore.setQuery(Strings.get("shdd.error.cant_init_downloaded_prc"));
			AppStateStore.setHint(Strings.get("shdd.error"));
			this.app.postCommand(16);
			return;
		}
		if (AppStateStore.getPosition() != 2) {
			if ((word != null)) {
				RecentHistory.add(word, AppStateStore.getAltLanguagePair());
			}
		}
		this.app.postCommand(23);
	}

	public static void setApp(App app) {
		DictionaryLoader.app = app;
	}

}
