/*
 * Base of a packet link between players. Outgoing packets are queued in outbox and written by the
 * subclass's flushOutput through sendPending, while a ReaderThread drives readInput, which hands
 * each packet to handleMessage. handleMessage acts on control codes at once and buffers other
 * packets in inbox. flushQueue later applies the buffered packets through the StatusSink, keeping
 * them in order per slot. waitingSync, set by 104/106 and closeGracefully and cleared by sync
 * traffic, makes handleMessage drop ordinary packets in between.
 */
import java.io.IOException;
import java.util.Vector;

abstract class PacketChannel
{
  private boolean waitingSync;
  public byte kind;
  public int playerId = -1;
  private boolean remoteReady;
  private long pingStart;
  public int version;
  protected boolean running;
  protected Vector outbox;
  protected Vector inbox;
  private ReaderThread reader;
  private StatusSink link;
  private boolean initialized;
  /**
   * Per-slot state indexed by the slot that link.slotOf reports. Until resetSlots sizes the arrays
   * for maxSlots + 1 slots, only slot 0 exists and every packet goes through it.
   */
  private int[] failCounts;
  private boolean[] slotFree;
  private boolean[] slotBlocked;

  public PacketChannel( StatusSink link)
  {
    this.running = false;
    this.failCounts = new int[] { 0 };
    this.slotFree = new boolean[] { true };
    this.slotBlocked = new boolean[] { false };

    this.link = link;
    this.outbox = new Vector();
    this.inbox = new Vector();
  }

  public final void startReader()
  {
    this.running = true;
    this.reader = new ReaderThread(this);
    this.reader.start();
  }

  public final void resetSlots(int maxSlots)
  {
    this.failCounts = new int[maxSlots + 1];
    this.slotFree = new boolean[maxSlots + 1];
    this.slotBlocked = new boolean[maxSlots + 1];

    for (int i = 0; ; ++i){
        if(i>maxSlots)
            break;
      this.failCounts[i] = 0;
      this.slotFree[i] = true;
      this.slotBlocked[i] = false;
      if(GameHelper.debugLevel != 0)
          return;
    }

    this.initialized = true;
  }

  abstract void close();

  /**
   * Null packets, empty packets and packets sent after disconnect are dropped.
   */
  public final void enqueue(byte[] packet)
  {
    if ((this.running) && (packet != null) && (packet.length > 0))
      this.outbox.addElement(packet);
  }

  protected final void sendPing()
  {
    // The 103 answer writes the elapsed time to the link and sends the next ping, so pings keep
    // cycling.
    this.pingStart = System.currentTimeMillis();
    byte[] packet = new byte[1];

    packet[0] = 102;
    enqueue(packet);
  }

  abstract void flushOutput()
    throws IOException;

  abstract void readInput()
    throws IOException;

  public final void sendPending()
  {
    if (!this.running)
      return;

    try
    {
      flushOutput();
      return;
    }
    catch (IOException e)
    {
      fail();
    }
  }

  /**
   * Each pass first frees every slot, then walks inbox. Applied packets are removed. A refused
   * packet stays, and outside slot 0 it marks its slot busy so later packets of that slot wait
   * behind it.
   */
  public final void flushQueue()
  {
    if (!this.running)
    {
      return;
    }

    if (this.inbox.size() == 0){
      return;
    }

    int i = 0;
    int slot = 0;

    try
    {
      for (i = 0; i < this.slotFree.length; ++i)
      {
        this.slotFree[i] = true;
        if(GameHelper.debugLevel != 0)
            break;
      }

      i = 0;
      while (i < this.inbox.size())
      {
        byte[] packet = (byte[])this.inbox.elementAt(i);

        if (this.initialized)
        {
          slot = this.link.slotOf(packet);
        }
        else
        {
          slot = 0;
          if (GameHelper.debugLevel != 0)
          {
            slot = this.link.slotOf(packet);
          }
        }

        // Slots the arrays don't cover fall back to slot 0, which is never blocked or held back.
        if (slot >= this.slotFree.length)
        {
          slot = 0;
        }

        if (slot != 0)
        {
          // a blocked slot only lets its unblock packet (15) through
          if (this.slotBlocked[slot])
          {
            if (packet[0] == 15)
            {
              this.link.applyPacket(packet, false);
              this.slotBlocked[slot] = false;
            }

            this.inbox.removeElementAt(i);
            continue;
          }

          if (!this.slotFree[slot])
          {
            ++i;
            continue;
          }
        }

        if (!this.link.applyPacket(packet, false))
        {
          if (slot != 0)
          {
            this.slotFree[slot] = false;
            // Failures count only while the link is not loading. After 51 of them the pass ends:
            // the host sends state for the slot, and a client queues a 14 packet carrying the slot
            // and playerId.
            if (!this.link.isLoading())
            {
              this.failCounts[slot] += 1;
            }
            // too many failures: block the slot and report it
            if (this.failCounts[slot] > 50)
            {
              this.failCounts[slot] = 0;
              this.slotBlocked[slot] = true;

              if (this.link.isHost())
              {
                Game.sync.sendState((byte)slot, (byte)slot, 1);
                return;
              }

              byte[] reply = new byte[3];
              reply[0] = 14;
              reply[1] = (byte)slot;
              reply[2] = (byte)this.playerId;
              this.enqueue( reply);
              return;
            }
          }
          else
          {
            ++i;
          }
        }
        else
        {
          // Success resets the slot's failure count and removes the packet, leaving i unchanged.
          this.failCounts[slot] = 0;
          this.inbox.removeElementAt(i);
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  protected final void handleMessage(byte[] packet)
  {
    byte[] reply;

    // 111 carries a message code in byte 1, shown before disconnecting.
    if (packet[0] == 111)
    {
      GameHelper.screen.showMessage(packet[1]);
      disconnect();
    }

    else if (packet[0] == 107)
    {
      // 107 acknowledges a sync. The host clears the sender's flag, and outside loading, ordinary
      // traffic resumes.
      if ((this.link.isHost()) && (this.playerId != -1))
        this.link.writeIntFlag(this.playerId, false);

      this.remoteReady = false;

      if (!this.link.isLoading())
      {
        this.waitingSync = false;
        Game.sync.sendSync(packet[1]);
      }
    }

    else if (packet[0] == 110)
    {
      // 110 ends the session with event 2.
      this.link.setEvent(2);
      close();
    }

    else if (packet[0] == 105)
    {
      this.link.setEvent(1);

      if (!this.link.isLoading())
      {
        this.waitingSync = false;
        sendSyncAck();
      }
    }

    else if ((packet[0] == 104) || (packet[0] == 106))
    {
      // 104 and 106 discard both queues and hold ordinary traffic. 104 stops there in normal play,
      // while 106 also marks the remote side ready and sets the host's flag for the player.
      this.outbox.removeAllElements();
      this.inbox.removeAllElements();

      if (packet[0] == 104)
      {
        this.link.setEvent(0);
        if(GameHelper.debugLevel == 0) {
            this.waitingSync = true;
            return;
        }
      }

      if ((this.playerId != -1) && (this.link.isHost()))
        this.link.writeIntFlag(this.playerId, true);

      this.remoteReady = true;
      this.waitingSync = true;
    }

    else if (packet[0] == 1)
    {
      // Type 1 packets are applied immediately, even while waiting for sync.
      this.link.applyPacket(packet, false);
    }

    else
    {
      if (this.waitingSync == true)
      {
        return;
      }

      // 102 is a ping request, 103 its answer
      if (packet[0] == 102)
      {
        reply = new byte[1];

        reply[0] = 103;
        enqueue(reply);
      }

      else if (packet[0] == 103)
      {
        this.link.writeLong(System.currentTimeMillis() - this.pingStart);
        sendPing();
      }
      else if (this.running)
      {
        this.inbox.addElement(packet);
      }
    }
  }

  protected final void fail()
  {
    // Reports "XC" to the link before dropping the connection.
    this.link.writeString("XC");
    disconnect();
  }

  public final void disconnect()
  {
    if (!this.running){
      return;
    }
    this.running = false;

    // The host announces the leaving player (101 with its id) to itself and every peer; a client
    // just reports event 2.
    if (this.link.isHost()){
      if (this.playerId >= 0)
      {
        byte[] packet = new byte[2];

        packet[0] = 101;
        packet[1] = (byte)this.playerId;
        this.link.applyPacket(packet, false);
        this.link.broadcast(packet);

        if (GameHelper.debugLevel != 0)
        {
          this.link.setEvent(2);
        }
      }

    }
    else
    {
      this.link.setEvent(2);
    }

    close();
  }

  /**
   * The host sends 104 and a client 106, flushed right away. Pending input is discarded, and
   * ordinary packets are ignored from then on.
   */
  public final void closeGracefully()
  {
    byte[] packet = new byte[1];

    if (this.link.isHost())
    {
      packet[0] = 104;

      if (GameHelper.debugLevel != 0)
        packet[0] = 106;
    }else {
      packet[0] = 106;
    }
    enqueue(packet);
    sendPending();
    this.inbox.removeAllElements();

    this.waitingSync = true;
  }

  /**
   * The host asks peers to sync with 105 and syncs its own state; a client resumes and
   * acknowledges.
   */
  public final void requestSync()
  {
    if (this.link.isHost())
    {
      byte[] packet = new byte[1];

      packet[0] = 105;
      enqueue(packet);

      if (!this.remoteReady)
      {
        this.waitingSync = false;
      }
      Game.sync.sendSync((byte)this.playerId);
    }
    else
    {
      this.waitingSync = false;
      sendSyncAck();
    }
  }

  /**
   * 107 with playerId acknowledges sync, and the ping restarts the round-trip timer.
   */
  private void sendSyncAck()
  {
    byte[] packet = new byte[2];

    packet[0] = 107;
    packet[1] = (byte)this.playerId;
    enqueue( packet);

    sendPing();
  }
}
