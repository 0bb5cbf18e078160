abstract class Channel {
   public boolean active;
   protected PacketChannel connection = null;
   public int state = 0;

   public void onEnter() {
   }

   public void onUpdate() {
   }

   public void onExit() {
   }

   public void onKey(int key) {
   }

   public void onPause() {
   }

   public int getMode() {
      return 0;
   }

   public void onResume() {
   }

   public final void write(byte[] data) {
      this.connection.enqueue(data);
   }

   public final void writeInt(int value) {
      this.connection.resetSlots(value);
   }

   public final void setMode(int mode) {
      this.connection.playerId = mode;
   }

   public final void flush() {
      this.connection.sendPending();
   }

   public final void disconnect() {
      this.connection.flushQueue();
   }

   public final int getQueueSize() {
      return this.connection.inbox.size();
   }
}
