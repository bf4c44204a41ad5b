/*
 * Keeps the application's settings and session state in static fields and saves them to the MIDP
 * record management system, with one byte image per store built with DataOutputStream. Loading
 * starts with checkVersion, which compares the MIDlet-Version property with the value kept in the
 * version store and deletes every store when they differ. As a result, loadState and loadPending
 * only parse data written by the same version. Each save or load opens its store, reads or
 * replaces record 1, and closes the store in a finally block. Failures are printed and swallowed,
 * so callers never see an exception. Each save method and its load method must write and read
 * fields in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final class AppStateStore {
    /**
	 * Name to store version of application, in order to reset data stored to recordstore if
	 * version has changed.
	 */
    private static final String VERSION = "shddEvriVoSAVersion";

    /**
     * Store for the main state record, written by saveState and read by loadState.
     */
    private static final String STATENAME = "shddEvriVoSAState";

    /**
     * Store for the history record, whose content RecentHistory writes and reads.
     */
    private static final String HISTORYNAME = "shddEvriVoSAHistory";

    /**
     * Store for the record of index, text and the two entry lists, written by savePending and read
     * by loadPending.
     */
    private static final String PRCLOADINGNAME = "shddEvriVoSAPrcLoading";

    /**
     * Deleted on a version change; no method shown here opens it.
     */
    private static final String CATALOGNAME = "shddEvriVoSaCatalog";

    /**
     * Set from the MIDlet-Version property each time checkVersion runs, and saved to the version
     * store when the data is reset.
     */
    private static String appVersion;

    private static Language settings;

    private static String lastWord;

    private static Version languagePair;

    private static Version altLanguagePair;

    private static boolean firstRun;

    /**
     * Saved together with pendingText and both vectors by savePending, and restored by
     * loadPending.
     */
    private static int index = 0;

    private static String pendingText = "";

    /**
     * Holds RecentEntry objects; the cast in savePending fails if any other type is added.
     */
    private static Vector wordEntries = new Vector();

    /**
     * Holds SettingsRecord objects, under the same rule as wordEntries.
     */
    private static Vector phraseEntries = new Vector();

    private static boolean enabled;

    /**
     * Like query, position, hint, title, bookmark and altLanguagePair, this lives only in memory:
     * neither saveState nor savePending writes it.
     */
    private static int count;

    /**
     * When set, saveState writes even while defaults are in use; the flag itself is also saved and
     * restored with the state.
     */
    private static boolean dirty = false;

    private static SearchHandler catalog;

    /**
     * True from setCatalog until the next setQuery clears it.
     */
    private static boolean catalogChanged;

    private static String query;

    private static int position;

    private static boolean showHints = true;

    private static String hint;

    private static String title;

    /**
     * Rows of the form id followed by values, searched in order by readRecord and writeRecord,
     * where a null row counts as a free slot; saved and restored with the main state.
     */
    private static int[][] recordTable;

    private static boolean paused = false;

    /**
     * Saved with the state; loadState sets it to 3 when no state could be read.
     */
    private static int level;

    private static int bookmark;

    static final TextSplitter nullObject = new TextSplitter();

    /**
     * Declared as TextSplitter but holding a SearchHandler, so SearchHandler is a TextSplitter
     * subtype.
     */
    static final TextSplitter otherObject = new SearchHandler();

    static TextSplitter fallback;

    /**
     * Private and never reassigned in this class, so getLabel returns this initial value.
     */
    private static String label = "";

    private AppStateStore() {
        
    }

    /**
     * On first launch the version store is absent, so opening it with create false throws
     * RecordStoreNotFoundException, cleanData stays true and every store is reset. On later
     * launches of the same version the saved string compares equal and nothing is deleted.
     */
    private static synchronized void checkVersion(final MIDlet midlet) {
        AppStateStore.appVersion = midlet.getAppProperty("MIDlet-Version");
        // Stored data is reset unless the stored version matches the running one
        boolean cleanData = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(AppStateStore.VERSION, false);
            // An empty version store leaves cleanData true, so it is handled like a mismatch.
            if (store.getNumRecords() > 0) {
                final byte[] stateBuff = store.getRecord(1);
                final ByteArrayInputStream bais = new ByteArrayInputStream(stateBuff);
                final DataInputStream dis = new DataInputStream(bais);
                final String storedVersion = dis.readUTF();
                // compareTo returns 0 only for identical strings, so any change of version, such
                // as 1.0.1 to 1.0.2, resets the data.
                if (0 == AppStateStore.appVersion.compareTo(storedVersion)) {
                    cleanData = false;
                }
                dis.close();
                bais.close();
            }
        } catch (final RecordStoreException ex) {
            ex.printStackTrace();
        } catch (final IOException ex1) {
            ex1.printStackTrace();
        } catch (final IllegalArgumentException exc) {
            exc.printStackTrace();
        } finally {
            // The store is closed here; the reset branch below opens and assigns it again before
            // closing it a second time.
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (final RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (cleanData) {
            // Each store is deleted in its own try, so a missing store, which throws
            // RecordStoreNotFoundException, does not stop the rest from being deleted.
            try {
                // The version store is deleted as well, so the new version is written as the first
                // record of an empty store.
                RecordStore.deleteRecordStore(AppStateStore.VERSION);
            } catch (final RecordStoreException ex11) {
                ex11.printStackTrace();
            } catch (final IllegalArgumentException exc) {
                exc.printStackTrace();
            }
            try {
                RecordStore.deleteRecordStore(AppStateStore.STATENAME);
            } catch (final RecordStoreException ex11) {
                ex11.printStackTrace();
            } catch (final IllegalArgumentException exc) {
                exc.printStackTrace();
            }
            try {
                RecordStore.deleteRecordStore(AppStateStore.HISTORYNAME);
            } catch (final RecordStoreException ex11) {
                ex11.printStackTrace();
            } catch (final IllegalArgumentException exc) {
                exc.printStackTrace();
            }
            try {
                RecordStore.deleteRecordStore(AppStateStore.CATALOGNAME);
            } catch (final RecordStoreException ex11) {
                ex11.printStackTrace();
            } catch (final IllegalArgumentException exc) {
                exc.printStackTrace();
            }
            try {
                RecordStore.deleteRecordStore(AppStateStore.PRCLOADINGNAME);
            } catch (final RecordStoreException ex11) {
                ex11.printStackTrace();
            } catch (final IllegalArgumentException exc) {
                exc.printStackTrace();
            }
            try {
                // Recreated with create true, the store is empty, so addRecord places the version
                // in record 1, where the next checkVersion reads it.
                store = RecordStore.openRecordStore(AppStateStore.VERSION, true);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(AppStateStore.appVersion);
                // The byte image is taken from the buffer before both streams are closed.
                final byte[] versionBuff = baos.toByteArray();
                dos.close();
                baos.close();
                store.addRecord(versionBuff, 0, versionBuff.length);
            } catch (final RecordStoreException ex1) {
                ex1.printStackTrace();
            } catch (final IllegalArgumentException exc) {
                exc.printStackTrace();
            } catch (final IOException ex1) {
                ex1.printStackTrace();
            } finally {
                if (null != store) {
                    try {
                        store.closeRecordStore();
                    } catch (final RecordStoreException ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Passes a stream over record 1 of the history store to RecentHistory.load, which decides the
     * layout. A missing store, or an empty one where record 1 throws InvalidRecordIDException, is
     * printed and leaves the history as it was.
     */
    private static synchronized void loadHistory() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(AppStateStore.HISTORYNAME, false);
            final byte[] stateBuff = store.getRecord(1);
            final ByteArrayInputStream bais = new ByteArrayInputStream(stateBuff);
            final DataInputStream dis = new DataInputStream(bais);
            RecentHistory.load(dis);
            dis.close();
            bais.close();
        } catch (final InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (final RecordStoreNotFoundException ex11) {
            ex11.printStackTrace();
        } catch (final RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (final IOException ex2) {
            ex2.printStackTrace();
        } finally {
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (final RecordStoreException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes index, pendingText, the word entries and the phrase entries, each list preceded by
     * its size so loadPending knows how many to read. For example, two word entries and no phrases
     * give index, text, the int 2, two RecentEntry images, then the int 0.
     */
    public static synchronized void savePending() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(AppStateStore.PRCLOADINGNAME, true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(AppStateStore.index);
            dos.writeUTF(AppStateStore.pendingText);
            int size = AppStateStore.wordEntries.size();
            dos.writeInt(size);
            for (int i = 0; i < size; i++) {
                final RecentEntry re = (RecentEntry) AppStateStore.wordEntries.elementAt(i);
                re.write(dos);
            }
            size = AppStateStore.phraseEntries.size();
            dos.writeInt(size);
            for (int i = 0; i < size; i++) {
                final SettingsRecord sr = (SettingsRecord) AppStateStore.phraseEntries.elementAt(i);
                sr.write(dos);
            }
            final byte[] stateBuff = baos.toByteArray();
            // An existing record 1 is overwritten in place; in an empty store addRecord creates
            // the first record, which RMS numbers 1.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, stateBuff, 0, stateBuff.length);
            } else {
                store.addRecord(stateBuff, 0, stateBuff.length);
            }
        } catch (final RecordStoreNotFoundException ex11) {
            ex11.printStackTrace();
        } catch (final RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (final IOException ex2) {
            ex2.printStackTrace();
        } finally {
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (final RecordStoreException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs checkVersion first, so a store left by an older version is deleted before it is parsed,
     * then reads the fields in the order savePending wrote them.
     */
    public static synchronized void loadPending(final MIDlet midlet) {
        AppStateStore.checkVersion(midlet);
        RecordStore store = null;
        try {
            int size = 0;
            // With create false a missing store throws RecordStoreNotFoundException, which leaves
            // index, text and both vectors as they were.
            store = RecordStore.openRecordStore(AppStateStore.PRCLOADINGNAME, false);
            final byte[] stateBuff = store.getRecord(1);
            final ByteArrayInputStream bais = new ByteArrayInputStream(stateBuff);
            final DataInputStream dis = new DataInputStream(bais);
            AppStateStore.index = dis.readInt();
            AppStateStore.pendingText = dis.readUTF();
            size = dis.readInt();
            for (int i = 0; i < size; i++) {
                final RecentEntry re = RecentEntry.read(dis);
                // Entries are appended to whatever the vector already holds; if reading stops
                // partway, the elements read so far stay.
                AppStateStore.wordEntries.addElement(re);
            }
            size = dis.readInt();
            for (int i = 0; i < size; i++) {
                final SettingsRecord sr = SettingsRecord.read(dis);
                AppStateStore.phraseEntries.addElement(sr);
            }
        } catch (final RecordStoreNotFoundException ex11) {
            ex11.printStackTrace();
        } catch (final RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (final IOException ex2) {
            ex2.printStackTrace();
        } finally {
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (final RecordStoreException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs checkVersion and then loadHistory before reading the main state, so history from an
     * older version is already deleted. The fields are read in the order saveState writes them. A
     * missing store, a missing record or a short stream leaves loaded false and leads to the
     * defaults below.
     */
    public static synchronized void loadState(final MIDlet midlet) {
        AppStateStore.checkVersion(midlet);
        AppStateStore.loadHistory();
        RecordStore store = null;
        boolean loaded = false;
        try {
            store = RecordStore.openRecordStore(AppStateStore.STATENAME, false);
            final byte[] stateBuff = store.getRecord(1);
            final ByteArrayInputStream bais = new ByteArrayInputStream(stateBuff);
            final DataInputStream dis = new DataInputStream(bais);
            AppStateStore.settings = Language.read(dis);
            AppStateStore.enabled = dis.readBoolean();
            AppStateStore.lastWord = dis.readUTF();
            AppStateStore.languagePair = Version.read(dis);
            AppStateStore.firstRun = dis.readBoolean();
            showHints = dis.readBoolean();
            dirty = dis.readBoolean();
            int len = dis.readInt();
            // A count of 0 leaves recordTable as it was, which is null on a fresh start.
            if (len > 0) {
                recordTable = new int[len][];
            }
            for (int i = 0; i < len; i++) {
                int cols = dis.readInt();
                // Each row is rebuilt with its saved width: the id in column 0, then the values.
                recordTable[i] = new int[cols];
                for (int j = 0; j < cols; j++) {
                    recordTable[i][j] = dis.readInt();
                }
            }
            paused = dis.readBoolean();
            // The rate was saved as a long in thousandths, so 25500 reads back as 25.5.
            FrameScreen.setFramesPerSecond(dis.readLong() / 1000.0);
            FrameScreen.setSampleCount(dis.readLong());
            level = dis.readInt();
            // Cleared only after every field has been read, so after a complete load saveState
            // writes even when nothing is dirty.
            useDefaults = false;
            dis.close();
            bais.close();
            loaded = true;
        } catch (final RecordStoreNotFoundException ex11) {
            ex11.printStackTrace();
        } catch (final RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (final IOException ex2) {
            ex2.printStackTrace();
        } finally {
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (final RecordStoreException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        // Fall back to defaults when the saved state could not be read
        if (!loaded) {
            // Marks the state as defaults, so saveState skips writing until something sets dirty.
            // Fields read before a failure that are not reset here, such as recordTable, paused
            // and the frame values, keep what was read.
            useDefaults = true;
            dirty = false;
            showHints = true;
            AppStateStore.settings = new Language("en");
            AppStateStore.enabled = true;
            AppStateStore.lastWord = "";
            AppStateStore.languagePair = new Version("en-en");
            AppStateStore.firstRun = true;
            level = 3;
        }
    }

    /**
     * Lets RecentHistory.save write the history image, then stores it as record 1 of the history
     * store, replacing an existing record.
     */
    public static synchronized void saveHistory() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(AppStateStore.HISTORYNAME, true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            RecentHistory.save(dos);
            final byte[] stateBuff = baos.toByteArray();
            dos.close();
            baos.close();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, stateBuff, 0, stateBuff.length);
            } else {
                store.addRecord(stateBuff, 0, stateBuff.length);
            }
        } catch (final RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (final IOException ex2) {
            ex2.printStackTrace();
        } finally {
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (final RecordStoreException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by loadState: true when the state came from defaults, false after a complete read from
     * the store.
     */
    private static boolean useDefaults;

    /**
     * After loadState falls back to defaults, calls here write nothing until setDirty(true).
     * Otherwise the fields are written in the order loadState reads them.
     */
    public static synchronized void saveState() {
        if (AppStateStore.useDefaults && !dirty) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(AppStateStore.STATENAME, true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            // write is called on settings and languagePair, so both must be set; each path through
            // loadState assigns them.
            AppStateStore.settings.write(dos);
            dos.writeBoolean(AppStateStore.enabled);
            dos.writeUTF(AppStateStore.lastWord);
            AppStateStore.languagePair.write(dos);
            dos.writeBoolean(AppStateStore.firstRun);
            dos.writeBoolean(showHints);
            dos.writeBoolean(dirty);
            // A null table is saved as a count of 0 and a null row as a width of 0, so loadState
            // always finds a width for every row it reads.
            if (null == recordTable) {
                dos.writeInt(0);
            } else {
                dos.writeInt(recordTable.length);
                for (int i = 0; i < recordTable.length; i++) {
                    if (null == recordTable[i]) {
                        dos.writeInt(0);
                    } else {
                        dos.writeInt(recordTable[i].length);
                        for (int j = 0; j < recordTable[i].length; j++) {
                            dos.writeInt(recordTable[i][j]);
                        }
                    }
                }
            }
            dos.writeBoolean(paused);
            // Multiplying by 1000 and casting truncates, so 29.9704 is saved as 29970 and reads
            // back as 29.97.
            dos.writeLong((long) (FrameScreen.getFramesPerSecond() * 1000L));
            dos.writeLong(FrameScreen.getSampleCount());
            dos.writeInt(level);
            final byte[] stateBuff = baos.toByteArray();
            dos.close();
            baos.close();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, stateBuff, 0, stateBuff.length);
            } else {
                store.addRecord(stateBuff, 0, stateBuff.length);
            }
        } catch (final RecordStoreNotFoundException ex11) {
            ex11.printStackTrace();
        } catch (final RecordStoreException ex1) {
            ex1.printStackTrace();
        } catch (final IOException ex2) {
            ex2.printStackTrace();
        } finally {
            if (null != store) {
                try {
                    store.closeRecordStore();
                } catch (final RecordStoreException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
    }

    public static synchronized String getAppVersion() {
        return appVersion;
    }

    public static synchronized Language getSettings() {
        return settings;
    }

    public static synchronized String getLastWord() {
        return lastWord;
    }

    public static synchronized Version getLanguagePair() {
        return languagePair;
    }

    public static synchronized String getTitle() {
        return title;
    }

    public static synchronized Version getAltLanguagePair() {
        return altLanguagePair;
    }

    public static synchronized void setSettings(final Language language) {
        AppStateStore.settings = language;
    }

    public static synchronized void setLastWord(final String value) {
        AppStateStore.lastWord = value;
    }

    public static synchronized void setLanguagePair(final Version languagePair) {
        AppStateStore.languagePair = languagePair;
    }

    public static synchronized void setIndex(final int value) {
        AppStateStore.index = value;
    }

    public static synchronized void setTitle(final String value) {
        AppStateStore.title = value;
    }

    public static synchronized void setAltLanguagePair(final Version languagePair) {
        AppStateStore.altLanguagePair = languagePair;
    }

    public static synchronized void setPendingText(final String pendingText) {
        AppStateStore.pendingText = pendingText;
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    public static synchronized void setEnabled(final boolean value) {
        AppStateStore.enabled = value;
    }

    public static synchronized void setDirty(final boolean value) {
        AppStateStore.dirty = value;
    }

    public static synchronized boolean isDirty() {
        return dirty;
    }

    public static synchronized int getCount() {
        return count;
    }

    public static synchronized void setCount(final int value) {
        AppStateStore.count = value;
    }

    public static synchronized boolean isShowHints() {
        return showHints;
    }

    public static synchronized void setShowHints(final boolean value) {
        AppStateStore.showHints = value;
    }

    public static synchronized String getHint() {
        return hint;
    }

    public static synchronized void setHint(final String value) {
        AppStateStore.hint = value;
    }

    public static synchronized String getQuery() {
        return query;
    }

    public static synchronized void setQuery(final String value) {
        AppStateStore.query = value;
        // Assigning a query clears the flag that setCatalog raises.
        catalogChanged = false;
    }

    public static synchronized int getPosition() {
        return position;
    }

    public static synchronized void setPosition(final int value) {
        AppStateStore.position = value;
    }

    /**
	 * Reads stored integer records from stateStore. Returns true if records
	 * exists and have the same value length as the argument supplied, false
	 * otherwise
	 *
	 * @param id The id of the stored values
	 * @param values The array of stored values
	 * @return true if succesfull, false otherwise
	 */
    public static synchronized boolean readRecord(final int id, final int[] values) {
        if (null == values) {
            return false;
        }
        if (null == recordTable) {
            return false;
        }
        // Rows are scanned from the front, and a null row ends the search as a free slot.
        int start = -1;
        for (int i = 0; i < recordTable.length; i++) {
            if (null == recordTable[i]) {
                break;
            }
            if (recordTable[i][0] == id) {
                start = i;
                break;
            }
        }
        if (-1 == start) {
            return false;
        }
        // Column 0 holds the id, so a match needs one more column than values. For example, row
        // {7,10,20,30} fills an int[3] with 10, 20 and 30, while an int[2] gets false and is left
        // untouched.
        if (recordTable[start].length != values.length + 1) {
            return false;
        }
        System.arraycopy(recordTable[start], 1, values, 0, values.length);
        return true;
    }

    /**
	 * Function that stores an integer array.
	 *
	 * @param id The id of the stored values
	 * @param attr The array of stored values
	 */
    public static synchronized void writeRecord(final int id, final int[] attr) {
        // For example, with no table, writeRecord(5, {1,2,3}) allocates a one-slot table, takes
        // slot 0, gives it four ints and stores {5,1,2,3}. A second call with id 9 finds no null
        // slot and no match, so the table grows to two rows.
        if (null == attr) {
            return;
        }
        if (null == recordTable) {
            recordTable = new int[1][];
        }
        int start = -1;
        for (int i = 0; i < recordTable.length; i++) {
            if (null == recordTable[i]) {
                start = i;
                break;
            }
            if (recordTable[i][0] == id) {
                start = i;
                break;
            }
        }
        if (-1 == start) {
            // No free slot and no matching id: the rows are copied into a table one row longer,
            // and the new last row is used.
            int[][] temp = new int[recordTable.length + 1][];
            System.arraycopy(recordTable, 0, temp, 0, recordTable.length);
            start = recordTable.length;
            recordTable = temp;
        }
        if (null == recordTable[start]) {
            // A fresh row has room for the id plus three values, so only a three-value attr is
            // stored in a new slot; any other length returns at the next check.
            recordTable[start] = new int[4];
        }
        // An existing row is overwritten only when its width matches; a call with a different
        // length leaves the old values in place.
        if (recordTable[start].length != attr.length + 1) {
            return;
        }
        recordTable[start][0] = id;
        System.arraycopy(attr, 0, recordTable[start], 1, attr.length);
    }

    /**
	 * Returns true if the application is paused, false otherwise
	 *
	 * @return true if the application is paused, false otherwise
	 */
    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(final boolean value) {
        AppStateStore.paused = value;
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(final int value) {
        AppStateStore.level = value;
    }

    public static SearchHandler getCatalog() {
        return catalog;
    }

    public static void setCatalog(final SearchHandler aCatalog) {
        catalog = aCatalog;
        // Stays true until setQuery clears it, which is what isCatalogChanged reports.
        catalogChanged = true;
    }

    public static boolean isCatalogChanged() {
        return AppStateStore.catalogChanged;
    }

    public static int getBookmark() {
        return bookmark;
    }

    public static void setBookmark(final int bookmark) {
        AppStateStore.bookmark = bookmark;
    }

    public static String getLabel() {
        return label;
    }
}
