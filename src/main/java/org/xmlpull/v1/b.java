package org.xmlpull.v1;

import org.kxml2.io.KXmlParser;

public final class b
  extends Exception
{
  protected Throwable a;
  
  public b(String desc, KXmlParser res, Throwable thr)
  {
    // The message joins the description, the reader position and the cause, leaving out each part
    // that is null.
    super((desc == null ? "" : new StringBuffer().append(desc).append(" ").toString()) + (res == null ? "" : new StringBuffer().append("(position:").append(res.getPositionDescription()).append(") ").toString()) + (thr == null ? "" : new StringBuffer().append("caused by: ").append(thr).toString()));
    
    this.a = thr;
  }
  
  public final void printStackTrace()
  {
    if (this.a == null) {
      super.printStackTrace();
    } else {
      // Holding the System.err lock keeps the header and the nested trace together for other
      // writers that lock it.
      synchronized (System.err)
      {
        System.err.println(new StringBuffer().append(super.getMessage()).append("; nested exception is:").toString());
        this.a.printStackTrace();
      }
    }
  }
}
