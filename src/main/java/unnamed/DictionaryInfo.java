/*
 * Holds one dictionary's metadata and moves it to and from data streams. write emits id, priority,
 * the translation table, url, updated, size, the primary Version and an optional secondary
 * Version, and read consumes the same fields in the same order, so the two methods must change
 * together. Per-language names live in the translations table, which getTranslation reads with an
 * English fallback.
 */
package unnamed;

import com.torvibex.GDI.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class DictionaryInfo {
    int id;
    int priority;
    Hashtable translations;
    String url;
    String updated;
    int size;
    Version primary;
    Version secondary;

    public DictionaryInfo() {
        this.translations = new Hashtable();
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(this.id);
        out.writeInt(this.priority);
        // The entry count takes a single byte, and each pair follows as key then value in UTF
        // form.
        out.writeByte(this.translations.size());
        Enumeration keys = this.translations.keys();
        while (keys.hasMoreElements()) {
            String key;
            out.writeUTF(key = (String) keys.nextElement());
            out.writeUTF((String) this.translations.get(key));
        }
        StreamUtils.writeNullableUtf(out, this.url);
        StreamUtils.writeNullableUtf(out, this.updated);
        out.writeInt(this.size);
        // primary must be set before write is called. A boolean flag then tells read whether a
        // secondary Version follows.
        this.primary.write(out);
        if (this.secondary != null) {
            out.writeBoolean(true);
            this.secondary.write(out);
            return;
        }
        out.writeBoolean(false);
    }

    public final void read(DataInputStream in) throws IOException {
        this.id = in.readInt();
        this.priority = in.readInt();
        int n = in.readByte();
        // Clearing first keeps entries from an earlier read out of the table just loaded.
        this.translations.clear();
        for (int i = 0; i < n; i++) {
            this.translations.put(in.readUTF(), in.readUTF());
        }
        this.url = StreamUtils.readNullableUtf(in);
        this.updated = StreamUtils.readNullableUtf(in);
        this.size = in.readInt();
        this.primary = Version.read(in);
        if (in.readBoolean()) {
            this.secondary = Version.read(in);
        }
    }

    public final void putTranslation(String language, String translation) {
        this.translations.put(language, translation);
    }

    public final String getTranslation(String language) {
        String string;
        // Falls back to the "English" entry when the requested key is absent, and yields null when
        // neither is stored.
        if ((string = (String) this.translations.get(language)) == null) {
            string = (String) this.translations.get("English");
        }
        return string;
    }
}
