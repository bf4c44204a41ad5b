/*
 * Writes a dictionary's header fields and its list of DictionaryInfo entries to a data stream and
 * reads them back. write and read share one order: version, entry count, four nullable strings,
 * then the number of entries followed by each entry. Any change to one method must be matched in
 * the other. description is neither written nor read.
 */
package unnamed;

import com.torvibex.GDI.StreamUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class DictionaryDescriptor
{
  int version;
  int entryCount;
  String name;
  Vector entries;
  String sourceLang;
  String targetLang;
  String copyright;
  String description;
  
  public final void write(DataOutputStream dis)
    throws IOException
  {
    dis.writeInt(this.version);
    dis.writeInt(this.entryCount);
    
    StreamUtils.writeNullableUtf(dis, this.name);
    StreamUtils.writeNullableUtf(dis, this.sourceLang);
    StreamUtils.writeNullableUtf(dis, this.targetLang);
    StreamUtils.writeNullableUtf(dis, this.copyright);
    // entries must be non-null here; the count goes before the entries so read knows how many
    // follow.
    dis.writeInt(this.entries.size());
    for (int i = 0; i < this.entries.size(); i++)
    {
      DictionaryInfo info = (DictionaryInfo)this.entries.elementAt(i);
      info.write(dis);
    }
  }
  
  public final void read(DataInputStream dis)
    throws IOException
  {
    this.version = dis.readInt();
    this.entryCount = dis.readInt();
    this.name = StreamUtils.readNullableUtf(dis);
    this.sourceLang = StreamUtils.readNullableUtf(dis);
    this.targetLang = StreamUtils.readNullableUtf(dis);
    this.copyright = StreamUtils.readNullableUtf(dis);
    
    int count = dis.readInt();
    // An existing vector is emptied and refilled rather than replaced.
    if (this.entries == null) {
      this.entries = new Vector(count);
    } else {
      this.entries.removeAllElements();
    }
    for (int i = 0; i < count; i++)
    {
      DictionaryInfo entry = new DictionaryInfo();
      entry.read(dis);
      this.entries.addElement(entry);
    }
  }
}
