/**
 * Callbacks through which networking code passes packets, status text, numbers and events to a
 * game-side handler.
 */
public interface StatusSink {
   boolean applyPacket(byte[] packet, boolean flag);

   boolean isHost();

   void writeLong(long value);

   void broadcast(byte[] packet);

   void writeString(String text);

   int slotOf(byte[] packet);

   void setEvent(int event);

   boolean isLoading();

   void writeIntFlag(int value, boolean flag);
}
