package com.torvibex.GDI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Utility class to support common data input-output tasks.
 */
public final class StreamUtils
{
  /**
   * Converts text to use the http get standard URL encoding.
   * @param text source string
   * @return URL encoded string
   */
  public static String urlEncode(String text){
    // Only the listed characters are escaped; all others, including non-ASCII, pass through
    // unchanged. Space becomes %20, not +.
    StringBuffer make = new StringBuffer();

     for(int i = 0; i < text.length();i++){
        switch(text.charAt(i)){
          case ' ':
            make.append("%20");
            break;
          case '#':
            make.append("%23");
            break;
          case '%':
            make.append("%25");
            break;
          case '+':
            make.append("%2b");
            break;
          case '\'':
            make.append("%27");
            break;
          case '\\':
            make.append("%5c");
            break;
          case '^':
            make.append("%5e");
            break;
          case '<':
            make.append("%3c");
            break;
          case '>':
            make.append("%3e");
            break;
          case '~':
            make.append("%7e");
            break;
          case '[':
            make.append("%5b");
            break;
          case ']':
            make.append("%5d");
            break;
          case '{':
            make.append("%7b");
            break;
          case '}':
            make.append("%7d");
            break;
          default:
            make.append(text.charAt(i));
          break;
        }
      }
  return make.toString();
  }

/**
 * Returns a int from four bytes of a stream.
 * @param dis The stream to read the bytes from.
 * @return the 4 bytes converted to an int.
 * @throws IOException if the stream ends or fails within the four bytes.
 */
public static int readInt(DataInputStream dis) throws IOException {
    try {
        // Little-endian, unlike DataInputStream.readInt. For example, bytes 01 02 00 00 give
        // 0x0201 = 513. A read failure, such as a stream that ends within the four bytes, is
        // passed on to the caller.
        return (dis.readByte() & 0xff) | ((dis.readByte() & 0xff) << 8) |
      ((dis.readByte() & 0xff) << 16) | ((dis.readByte() & 0xff) << 24);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    }
}
public static int readShort(DataInputStream dis) throws IOException {
    try {
        // Little-endian and unsigned, giving 0..65535; a failure is passed on.
        return (dis.readByte() & 0xff) | ((dis.readByte() & 0xff) << 8);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw ioe;
    }
}
public static boolean readFully(DataInputStream in, byte[] data)
{
  int size = data.length, len = 0;
  try{
    for(;;){
        // Repeats until the array is full and returns false at end of stream or on a read error. An
        // empty array returns true at once.
        int read = in.read(data, len, size - len);
        if (read == -1)
            return false;
        len += read;
        if (len < size)
            continue;
        break;
    }
  }catch(IOException e){
    e.printStackTrace();
    return false;
  }
  return true;
}

/** Reads a String from the DataInputStream that may be null. */
public static String readNullableUtf(DataInputStream dis) throws IOException
{
	// A true flag means null and no string follows, matching writeNullableUtf.
	boolean isNull = dis.readBoolean();
	if(isNull)
		return null;
	return dis.readUTF();
}

/** Writes a String to the DataOutputStream that may be null */
public static void writeNullableUtf(DataOutputStream dos, String str)
	throws IOException
{
	if(str == null){
		dos.writeBoolean(true);
		return;
	}
	dos.writeBoolean(false);
	dos.writeUTF(str);
}
}
