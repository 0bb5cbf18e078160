final class PendingMessage {
   public String text;
   public int attempts;
   public byte type;

   public PendingMessage(BluetoothServer server, String text, int attempts, byte type) {
      this.text = text;
      this.type = type;
      this.attempts = attempts;
   }
}
