/*
 * Holds a named record with a version, a modification time and an enabled flag, serialised in the
 * order name, version, lastModified, enabled. read must match that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsRecord {
    public boolean enabled;
    String name;
    int version;
    long lastModified;

    public final void write(DataOutputStream dataOutputStream) {
        // A null name writes nothing, and an I/O error is swallowed, so a caller cannot tell
        // whether any bytes were written.
        if (this.name == null) {
            return;
        }
        try {
            dataOutputStream.writeUTF(this.name);
            dataOutputStream.writeInt(this.version);
            dataOutputStream.writeLong(this.lastModified);
            dataOutputStream.writeBoolean(this.enabled);
            return;
        } catch (IOException ioException) {
            return;
        }
    }

    public static SettingsRecord read(DataInputStream dataInputStream) {
        SettingsRecord settingsRecord = new SettingsRecord();
        try {
            // On failure the trace is printed and the partly filled record is still returned.
            settingsRecord.name = dataInputStream.readUTF();
            settingsRecord.version = dataInputStream.readInt();
            settingsRecord.lastModified = dataInputStream.readLong();
            settingsRecord.enabled = dataInputStream.readBoolean();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return settingsRecord;
    }
}
