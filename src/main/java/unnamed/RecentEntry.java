/*
 * Stores a name with a timestamp and serialises them as UTF then long. read must consume them in
 * the same order write produced them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecentEntry {
    String name;
    long timestamp;

    /**
     * Writes nothing for a null name; an I/O error reaches the caller (savePending then stores nothing).
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        if (this.name == null) {
            return;
        }
        try {
            dataOutputStream.writeUTF(this.name);
            dataOutputStream.writeLong(this.timestamp);
            return;
        } catch (IOException ioException) {
            throw ioException;
        }
    }

    public static RecentEntry read(DataInputStream dataInputStream) {
        RecentEntry recentEntry = new RecentEntry();
        try {
            // On an I/O error the trace is printed and the entry is returned with whatever was
            // read, so its name stays null when the first read fails.
            recentEntry.name = dataInputStream.readUTF();
            recentEntry.timestamp = dataInputStream.readLong();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return recentEntry;
    }
}
