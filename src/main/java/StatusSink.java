public interface StatusSink {
   boolean writeBytesFlag(byte[] data, boolean flag);

   boolean isReady();

   void writeLong(long value);

   void writeBytes(byte[] data);

   void writeString(String text);

   int readBytes(byte[] buffer);

   void writeInt(int value);

   boolean isConnected();

   void writeIntFlag(int value, boolean flag);
}
