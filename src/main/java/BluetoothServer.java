/*
 * Hosts a Bluetooth serial-port session and talks to the peers that joined it. The constructor
 * makes the device discoverable and builds a local btspp URL under the fixed service UUID. It then
 * sets mode 1 and starts an AcceptThread with this server. dialBack ends that phase: it closes the
 * notifier, sets mode 3 and starts a MessageSenderThread. connect opens outgoing links and stores
 * each as a connection plus a channel. sendMessage sets mode 6 and sends every channel its
 * numbered setup packet, while broadcast, broadcastExcept and sendTo only queue bytes. The static
 * accessors expose the notifier, pending list, finished flag and dial counter to code outside the
 * class.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothServer extends Peer {

  /**
   * Reset to 0 by dialBack and advanced only through nextCount.
   */
  private int failedDials;

  public static final UUID serviceUuid = new UUID("F0E0D0C0B0A000908070605040302010", false);

  /**
   * One-element array holding the same UUID as serviceUuid.
   */
  public static final UUID[] serviceUuids = { serviceUuid };

  private LocalDevice localDevice;

  private StreamConnectionNotifier notifier;

  /**
   * Set only after the constructor succeeds; dialBack and shutdown clear it.
   */
  public boolean accepting = false;

  /**
   * Each successful connect adds one entry here and one to channels, so shutdown can close the raw
   * connections after the channels.
   */
  private Vector connections = new Vector();

  /**
   * getCount reports its size in modes 0 and 1; shutdown empties it.
   */
  private Vector pending = new Vector();

  private boolean finished;

  private StringBuffer url;

  BluetoothServer(StatusSink link, Options listener) {
    super(link, listener);

    try {
      this.localDevice = LocalDevice.getLocalDevice();
      // general inquiry access code
      boolean discoverable = this.localDevice.setDiscoverable(DiscoveryAgent.GIAC);
      new StringBuffer().append("discoverable=").append(discoverable).toString();

      this.url = new StringBuffer("btspp://");
      this.url.append("localhost").append(':');

      this.url.append(serviceUuid.toString());
      this.url.append(";name=");
      this.url.append("Ujaki");

    } catch (Exception ex) {
      new StringBuffer().append("run ex ").append(ex).toString();
      // On failure this reports 2 and returns before accepting is set or the accept thread is
      // started.
      this.listener.report(2);
      return;
    }

    this.accepting = true;
    this.mode = 1;

    AcceptThread acceptThread = new AcceptThread(this);
    acceptThread.start();
  }

  /**
   * The notifier stays unchanged if the open fails, and the failure is reported as 2.
   */
  public final void openNotifier() {
    try {
      notifier = (StreamConnectionNotifier) Connector.open(url.toString());
    } catch (Exception ex) {
      new StringBuffer().append("open notif ex ").append(ex).toString();
      this.listener.report(2);
    }
  }

  /**
   * Throws StringIndexOutOfBoundsException when s is shorter than 20 characters.
   */
  public static String prefix(String s) {
    return s.substring(0, 20);
  }

  /**
   * The notifier is closed before dialing out so that no further peers are accepted, and the
   * counter is zeroed before the sender thread can read it.
   */
  public final void dialBack() {
    mode = 3;
    accepting = false;

    closeNotifier();

    failedDials = 0;
    new MessageSenderThread(this).start();
  }

  /**
   * An IOException only closes the link and returns false, leaving the server running. Any other
   * exception also sets closing and reports 5.
   */
  public final boolean connect(PendingMessage pm) {
    new StringBuffer().append("C! url='").append(pm.url).append("'").toString();
    StreamConnection conn = null;
    try {
      conn = (StreamConnection) Connector.open(pm.url);
      InputStream in = conn.openInputStream();
      OutputStream out = conn.openOutputStream();
      StreamChannel channel = new StreamChannel(this.link, in, out);
      channel.version = pm.version;

      channel.kind = pm.type;

      this.connections.addElement(conn);
      this.channels.addElement(channel);

      return true;

    } catch (IOException e) {
      new StringBuffer().append("C ex ").append(e).toString();
    } catch (Exception e) {
      new StringBuffer().append("C ex ").append(e).toString();
      this.closing = true;
      this.listener.report(5);
    }
    // If Connector.open failed, conn is still null here and the NullPointerException is swallowed.
    try {
      conn.close();
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Modes 0 and 1 count the peers waiting to join; every other mode counts the open channels.
   */
  public final int getCount() {
    if (this.mode == 0 || this.mode == 1) {
      return this.pending.size();
    } else {
      return this.channels.size();
    }
  }

  public final void broadcast(byte[] b) {
    for (int i = 0; i < this.channels.size(); i++) {
      ((StreamChannel) this.channels.elementAt(i)).enqueue(b);
    }
  }

  /**
   * Skips the channel whose playerId equals except. With ids from sendMessage, except = 3 skips
   * the second channel.
   */
  public final void broadcastExcept(byte[] b, byte except) {
    for (int i = 0; i < this.channels.size(); i++) {
      StreamChannel channel = (StreamChannel) this.channels.elementAt(i);
      if (except != channel.playerId) {
        channel.enqueue(b);
      }
    }
  }

  /**
   * An index outside channels throws ArrayIndexOutOfBoundsException.
   */
  public final void sendTo(int index, byte[] b) {
    StreamChannel channel = (StreamChannel) this.channels.elementAt(index);
    channel.enqueue(b);
  }

  public final void shutdown() {
    // The flags are set first, and the notifier and channels are closed before the raw
    // connections; listener and link are cleared last.
    this.closing = true;
    this.accepting = false;

    closeNotifier();

    closeChannels();

    while (this.connections.size() != 0) {
      StreamConnection c = (StreamConnection) this.connections.elementAt(0);
      this.connections.removeElementAt(0);
      try {
        c.close();
      } catch (Exception ex) {
        ;
      }
    }

    this.pending.removeAllElements();
    this.listener = null;
    this.link = null;
  }

  public final void closeNotifier() {
    if (notifier != null) {
      try {
        notifier.close();
      } catch (Exception ex) {
        ;
      }
      notifier = null;
    }
  }

  public final void sendMessage(String map, int players, byte[] settings, byte gameMode, boolean resendLast, boolean sending) {
    this.mode = 6;
    for (int i = 0; i < this.channels.size(); i++) {
      PacketChannel ch = (PacketChannel) this.channels.elementAt(i);
      ch.resetSlots(players);

      // Ids start at 2, so three channels get 2, 3 and 4.
      byte id = (byte) (i + 2);
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      try {
        // Layout: 1, gameMode, 0, sending flag, id, map length as one byte, map bytes, players,
        // settings.
        bao.write(1);
        bao.write(gameMode);
        bao.write(0);
        bao.write(sending ? 1 : 0);

        bao.write(id);
        bao.write(map.getBytes().length);
        bao.write(map.getBytes());
        bao.write(players);
        bao.write(settings);
      } catch (Exception ex) {
        ;
      }

      ch.playerId = id;
      send(ch, bao.toByteArray());
    }
  }

  /**
   * Unlike broadcast, this flushes the queue at once through sendPending.
   */
  public final void send(PacketChannel pc, byte[] b) {
    pc.enqueue(b);
    pc.sendPending();
  }

  static StreamConnectionNotifier getNotifier(BluetoothServer server) {
    return server.notifier;
  }

  static Vector getPending(BluetoothServer server) {
    return server.pending;
  }

  static boolean isFinished(BluetoothServer server) {
    return server.finished;
  }

  static boolean setFinished(BluetoothServer server, boolean value) {
    return server.finished = true;
  }

  /**
   * Returns the value before incrementing, so the first call after dialBack returns 0.
   */
  static int nextCount(BluetoothServer server) {
    return server.failedDials++;
  }

  static int peekCount(BluetoothServer server) {
    return server.failedDials;
  }

  static int resetCount(BluetoothServer server, int value) {
    return server.failedDials = 0;
  }

}
