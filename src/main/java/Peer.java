import java.util.Vector;

/* The base class of BluetoothServer: the host side of the Bluetooth link. */
abstract class Peer {
   protected StatusSink link;
   protected Options listener;
   public int mode;
   public boolean closing;
   protected Vector channels = new Vector();

   Peer(StatusSink link, Options listener) {
      this.link = link;
      this.listener = listener;
   }

   protected void closeChannels() {
      // Each channel leaves the vector before its close() runs, and the loop ends when the vector
      // is empty.
      while (this.channels.size() != 0) {
         PacketChannel c = (PacketChannel) this.channels.elementAt(0);
         this.channels.removeElementAt(0);
         c.close();
      }
   }
}
