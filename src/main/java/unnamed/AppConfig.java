/*
 * Holds program-wide static settings: dictionary ids, a size limit, font file names and a memory
 * floor. The static block runs first and probes for a device-specific class, setting flags to 0x80
 * only when that class loads.
 */
package unnamed;

public final class AppConfig {

   // runs before the field initializers below; flags has none, so the probe's value stays
   static {
      try {
         Class.forName("com.samsung.util.LCDLight");
         flags = 0x80;
      } catch (ClassNotFoundException ex) {
      }
   }

   public static int productId = 3653;
   public static String baseDictionaryId = "01B2";
   /**
    * Empty means there is no secondary dictionary, and MoveConfirmScreen then lists only the base
    * file.
    */
   public static String secondaryDictionaryId = "";
   public static int flags;
   public static String pendingName = "";
   public static long sizeLimit = 606377L;
   public static long timestamp = 0L;
   public static String[] fontFiles = new String[]{"1.fnt", "2.fnt", "3.fnt", "4.fnt", "5.fnt", "6.fnt", "7.fnt", "8.fnt", "9.fnt", "10.fnt", "11.fnt", "12.fnt", "13.fnt", "14.fnt", "15.fnt", "16.fnt", "17.fnt"};

   static public int minFreeMemory = 32000;
}
