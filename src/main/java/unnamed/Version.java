/*
 * Holds an ordered pair of languages; in this code the major language is the source and the minor
 * is the target of a dictionary. equals and matchesVersion compare both languages with
 * isSameLanguage. write and read store major and then minor, so the two must keep the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Version {
	private Language major;
	private Language minor;

	public Version(String id) {
		// A 5-character id takes characters 0 to 1 and 3 to 4, an 8-character id splits into two
		// halves of 4, and a 9-character id takes 0 to 3 and 5 to 8. Any other length leaves both
		// languages null.
		if (id.length() == 5) {
			major = new Language(id.substring(0, 2));
			minor = new Language(id.substring(3, 5));
		} else if (id.length() == 8) {
			major = new Language(id.substring(0, 4));
			minor = new Language(id.substring(4, 8));
		} else if (id.length() == 9) {
			major = new Language(id.substring(0, 4));
			minor = new Language(id.substring(5, 9));
		}
	}

	public Version(Language major, Language minor) {
		this.major = major;
		this.minor = minor;
	}

	public Version(int major, int minor) {
		this.major = new Language(major);
		this.minor = new Language(minor);
	}

	public Version(String major, String minor) throws IllegalArgumentException {
		this.major = new Language(major, false);
		this.minor = new Language(minor, false);
	}

	public final boolean matchesVersion(Version other) {
		if (major.isSameLanguage(other.major) && 
		    minor.isSameLanguage(other.minor)) {
			return true;
		}

		return false;
	}

	public final String formatDisplay() {
		return new StringBuffer().append(major.shortName()).append("-").
			append(minor.shortName()).toString();
	}

	private String formatRaw() {
		return new StringBuffer().append(major.code()).append("-").
			append(minor.code()).toString();
	}

	public final String formatLocalized() {
		return new StringBuffer().append(major.localizedName()).append("-").
			append(minor.localizedName()).toString();
	}

	/**
	 * Swaps source and target; SearchScreen uses this for command 5.
	 */
	public final Version reverse() {
		return new Version(minor, major);
	}

	public final void write(DataOutputStream output) throws IOException {
		major.write(output);
		minor.write(output);
	}

	public static Version read(DataInputStream input) throws IOException {
		Language major = Language.read(input);
		Language minor = Language.read(input);

		return new Version(major, minor);
	}

	public final Language getMajor() {
		return major;
	}

	public final Language getMinor() {
		return minor;
	}

	public final boolean equals(Object other) {
		if (!(other instanceof Version)) {
			return false;
		}
		Version version = (Version) other;

		if (version.getMajor().isSameLanguage(major) && 
		    version.getMinor().isSameLanguage(minor)) {
			return true;
		}

		return false;
	}
	
	/**
	 * Uses the raw language codes, unlike formatDisplay, which uses short names.
	 */
	public final String toString() {
		return formatRaw();
	}
}
