/*
 * Keeps a static, most-recent-first list of name and Version pairs, at most 20 long; add puts a
 * new pair in front or moves an equal one to the front, then saves the whole history through
 * AppStateStore.saveHistory.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class stores history of dictionaries user has used in the past,
 * most recent first. The history holds at most 20 entries.
 */
public final class RecentHistory {

	private final static class Entry {
		private String name = null;
		private Version dictionary = null;

		Entry(String n, Version d) {
			name = n;
			dictionary = d;
		}

		public final Version getDictionary() {
			return dictionary;
		}

		public final String getName() {
			return name;
		}

		/**
		 * Two entries match only when both name and dictionary are equal; contains and indexOf in
		 * add rely on this.
		 */
		public final boolean equals(Object o) {
			if (null != o) {
				Entry e = (Entry) o;
				if (e.name.equals(name) && e.dictionary.equals(dictionary)) {
					return true;
				}
			}
			return false;
		}
	}

	private static Vector entries = new Vector();
	private static boolean loaded = false;

	public static int count() {
		return entries.size();
	}

	public static void add(String name, Version dictionary) {
		Entry entry = new Entry(name, dictionary);
		if (!entries.contains(entry)) {
			entries.insertElementAt(entry, 0);
			if (entries.size() > 20) {
				entries.setSize(20);
			}
		} else { // bubble up
			entries.removeElement(entries.elementAt(entries.indexOf(entry)));
			entries.insertElementAt(entry, 0);
		}
		AppStateStore
				.saveHistory();
	}

	public static String getName(int i) {
		return ((Entry) entries.elementAt(i)).getName();
	}

	public static Version getDictionary(int i) {
		return ((Entry) entries.elementAt(i)).getDictionary();
	}

	/** Order is preserved */
	public static void save(DataOutputStream dos) throws IOException {
		int len = entries.size();
		dos.writeInt(len);
		// Written oldest first because load re-adds each entry at the front: [A, B] is written as
		// B, A and read back as [A, B].
		for (int i = len - 1; i >= 0; --i) {
			dos.writeUTF(getName(i));
			getDictionary(i).write(dos);
		}
	}

	public static void load(DataInputStream dos) throws IOException {
		// Only the first call reads; later calls leave the stream unread and the list unchanged.
		if (!loaded) {
			loaded = true;
			entries.removeAllElements();
			int len = dos.readInt();
			for (int i = 0; i < len; ++i) {
				add(dos.readUTF(), Version.read(dos));
			}
		}
	}
}
