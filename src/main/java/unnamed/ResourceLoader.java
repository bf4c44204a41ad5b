/*
 * Finds class-path resources by type and numeric id under a base directory and reads each one
 * whole into a DataBlock. setBasePath must be called first; otherwise loadResource throws code
 * 515. A missing resource gives 516 and a read failure 514.
 */
package unnamed;

import com.evrivo.engine.CodedException;
import com.evrivo.engine.DataBlock;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader
{
  private boolean opened = false;
  private String basePath;
  
  public final void setBasePath(String path)
    throws CodedException
  {
    // Base path "dict" becomes "/dict/", an absolute class-path prefix.
    this.basePath = ("/" + path + "/");
    this.opened = true;
  }
  
  public final void loadResource(DataBlock out_rec, String resType, int resId)
    throws CodedException
  {
    if (!this.opened) {
      throw new CodedException(515);
    }
    String path = this.basePath + resType;
    // resource id as four upper-case hex digits
    for (int i = 12; i >= 0; i -= 4)
    {
      // Shifts of 12, 8, 4 and 0 take nibbles from high to low: type QIDX with id 26 gives
      // QIDX001A.BIN, and ids above 0xFFFF lose their upper bits.
      int v = resId >> i & 0xF;
      char c;
      if (v < 10) {
        c = (char)(48 + v);
      } else {
        c = (char)(65 + (v - 10));
      }
      path = path + c;
    }
    path = path + ".BIN";
    
    InputStream bs = null;
    if ((bs = getClass().getResourceAsStream(path)) == null)
    {
      // The block is marked empty before the error is thrown.
      if (out_rec != null) {
        out_rec.length = 0;
      }
      throw new CodedException(516);
    }
    try
    {
      if (out_rec != null)
      {
        // The buffer is reused when large enough, so data can be longer than length; only length
        // counts.
        if ((out_rec.data == null) || (bs.available() > out_rec.data.length)) {
          out_rec.data = new byte[bs.available()];
        }
        out_rec.length = 0;
        // available() may give less than the whole resource, so read until the end of the stream
        int n;
        while (true) {
          if (out_rec.length < out_rec.data.length) {
            if ((n = bs.read(out_rec.data, out_rec.length, out_rec.data.length - out_rec.length)) == -1) break;
            out_rec.length += n;
          } else {
            // the buffer is full: grow it only when the stream has more
            if ((n = bs.read()) == -1) break;
            // Grows the buffer by 1024 bytes beyond the current length and stores the byte already
            // read.
            byte[] grown = new byte[out_rec.length + 1024];
            System.arraycopy(out_rec.data, 0, grown, 0, out_rec.length);
            out_rec.data = grown;
            out_rec.data[out_rec.length++] = (byte) n;
          }
        }
      }
    }
    catch (IOException ex)
    {
      throw new CodedException(514);
    }
    finally
    {
      try
      {
        // Close failures are printed and not rethrown, so they never replace the result or an
        // earlier error.
        bs.close();
      }
      catch (IOException e3)
      {
        e3.printStackTrace();
      }
    }
  }
}
