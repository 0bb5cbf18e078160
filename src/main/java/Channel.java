/**
 * Base for a connection channel: the overridable methods are no-op defaults, and the final methods
 * forward writes, slot resets, the player id, flushing and the queue size to the PacketChannel in
 * connection.
 */
abstract class Channel {
   public boolean active;
   /**
    * Starts null, and every final method dereferences it, so a subclass must set it before those
    * are called.
    */
   protected PacketChannel connection = null;
   public int state = 0;

   public void closeGracefully() {
   }

   public void requestSync() {
   }

   public void restartInquiry() {
   }

   public void selectDevice(int index) {
   }

   public void stopInquiry() {
   }

   public int getDeviceCount() {
      return 0;
   }

   public void close() {
   }

   public final void write(byte[] data) {
      this.connection.enqueue(data);
   }

   public final void resetSlots(int maxSlots) {
      this.connection.resetSlots(maxSlots);
   }

   public final void setPlayerId(int playerId) {
      this.connection.playerId = playerId;
   }

   public final void flush() {
      this.connection.sendPending();
   }

   public final void flushQueue() {
      this.connection.flushQueue();
   }

   public final int getQueueSize() {
      return this.connection.inbox.size();
   }
}
