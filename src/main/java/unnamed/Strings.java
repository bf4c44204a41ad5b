package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The UI text table. Each shipped language has a UTF-8 resource /strings/<4-letter code>.txt
 * holding "key=value" lines; "\n" in a value stands for a line break and "{0}", "{1}", ... for
 * the parameters of format. English is the fallback, and a key found nowhere is returned as is.
 */
public final class Strings {

	private static final Language[] shipped = new Language[] { new Language("en"), new Language("de") };

	private static final Hashtable fallback = load(shipped[0]);

	private static Hashtable table = fallback;

	private static Language language = shipped[0];

	public static String get(String key) {
		String value = (String) table.get(key);
		if (value == null) {
			value = (String) fallback.get(key);
		}
		return value == null ? key : value;
	}

	/**
	 * Replaces "{i}" in text with params[i].
	 */
	public static String format(String text, String[] params) {
		StringBuffer sb = new StringBuffer(text);
		for (int i = 0; i < params.length; i++) {
			String mark = "{" + i + "}";
			int at = 0;
			while ((at = sb.toString().indexOf(mark, at)) != -1) {
				sb.delete(at, at + mark.length());
				String param = String.valueOf(params[i]);
				sb.insert(at, param);
				at += param.length();
			}
		}
		return sb.toString();
	}

	public static Language getLanguage() {
		return language;
	}

	public static Language[] languages() {
		return shipped;
	}

	/**
	 * Takes the device locale ("auto"); a language that is not shipped gives English.
	 */
	public static void reload() {
		String locale = System.getProperty("microedition.locale");
		Language device = shipped[0];
		for (int i = 0; locale != null && locale.length() >= 2 && i < shipped.length; i++) {
			if (shipped[i].isSameLanguage(new Language(locale.substring(0, 2).toLowerCase()))) {
				device = shipped[i];
			}
		}
		setLanguage(device);
	}

	public static void setLanguage(Language lang) {
		language = lang;
		table = lang.isSameLanguage(shipped[0]) ? fallback : load(lang);
	}

	private static Hashtable load(Language lang) {
		Hashtable result = new Hashtable();
		InputStream in = Strings.class.getResourceAsStream("/strings/" + lang.code() + ".txt");
		if (in == null) {
			return result;
		}
		try {
			StringBuffer sb = new StringBuffer();
			byte[] buf = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			String text = new String(out.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end == -1) {
					end = text.length();
				}
				String line = text.substring(start, end);
				start = end + 1;
				int eq = line.indexOf('=');
				if (line.startsWith("#") || eq <= 0) {
					continue;
				}
				sb.setLength(0);
				String value = line.substring(eq + 1).trim();
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'n') {
						sb.append('\n');
						i++;
					} else {
						sb.append(c);
					}
				}
				result.put(line.substring(0, eq).trim(), sb.toString());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
