import java.util.Vector;

/* Stand-in: the base class of BluetoothServer, missing from the first commit (gaps/net.md §2). */
abstract class Peer {
   protected StatusSink owner;
   protected Options listener;
   public int mode;
   public boolean closing;
   protected Vector channels = new Vector();

   Peer(StatusSink owner, Options listener) {
      this.owner = owner;
      this.listener = listener;
   }

   protected void closeChannels() {
      while (this.channels.size() != 0) {
         PacketChannel c = (PacketChannel) this.channels.elementAt(0);
         this.channels.removeElementAt(0);
         c.close();
      }
   }
}
