/**
 * Three parallel 11-entry tables give one code, type and limit per index; for example, index 2 has
 * code 5, type 2 and limit 60. The getters take that index, not a code.
 */
public final class Tables {
   public static final byte[] CODES = new byte[]{(byte)25, (byte)26, (byte)5, (byte)7, (byte)8, (byte)10, (byte)12, (byte)14, (byte)16, (byte)20, (byte)21};
   private static byte[] TYPES = new byte[]{(byte)3, (byte)3, (byte)2, (byte)1, (byte)2, (byte)2, (byte)2, (byte)1, (byte)1, (byte)1, (byte)1};
   private static byte[] LIMITS = new byte[]{(byte)100, (byte)100, (byte)60, (byte)80, (byte)70, (byte)80, (byte)90, (byte)80, (byte)50, (byte)80, (byte)80};

   public static int getLimit(int index) {
      return LIMITS[index];
   }

   public static byte getType(int index) {
      return TYPES[index];
   }
}
