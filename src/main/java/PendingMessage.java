/**
 * Holds one queued outgoing message: its target URL, a version number and a type byte.
 */
final class PendingMessage {
   public String url;
   public int version;
   public byte type;

   public PendingMessage(BluetoothServer server, String url, int version, byte type) {
      this.url = url;
      this.type = type;
      this.version = version;
   }
}
