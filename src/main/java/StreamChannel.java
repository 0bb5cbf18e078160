/*
 * Packet channel over a pair of streams, where each packet travels as a 4-byte length from
 * GameHelper.intToBytes followed by its bytes. The constructor starts the reader thread and has a
 * client open with a ping. Outside debug, a client reports "c" to the link and returns at once.
 * Otherwise the constructor answers a version other than 4 with a 111 packet carrying reason 9 or
 * 10, disconnects, and then reports "c".
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamChannel extends PacketChannel
{
  private InputStream input;
  private OutputStream output;
  private boolean reading = false;

  public StreamChannel( StatusSink link, InputStream in, OutputStream out)
  {
    super(link);
    this.input = in;
    this.output = out;
    startReader();

    if(!link.isHost()){
      sendPing();

      if(GameHelper.debugLevel == 0)
      {
        link.writeString("c");
        return;
      }
    }

    // A version of 0 skips the check.
    if(version != 0)
    {
      int code = -1;

      // any version other than 4 is answered with a reason code and the link is dropped
      if (version < 4)
        code = 9;
      else if (version > 4)
        code = 10;

      if (code != -1)
      {
        byte[] packet = { 111, (byte)code };
        enqueue(packet);
        try
        {
          flushOutput();
        }
        catch (IOException e){
          }

        disconnect();
      }
    }

    link.writeString("c");
  }

  public final void close()
  {
    this.running = false;
    try {
      this.input.close();
    }
    catch (Exception e){
        }
    try
    {
      this.output.close();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * All queued packets go out in a single write and flush: a 3-byte packet becomes 7 bytes.
   * Zero-length entries are skipped.
   */
  protected final void flushOutput()
    throws IOException
  {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    while (this.outbox.size() > 0)
    {
      byte[] packet = (byte[])this.outbox.elementAt(0);
      this.outbox.removeElementAt(0);

      if (packet.length <= 0)
        continue;

      // each packet is prefixed with its length
      buffer.write(GameHelper.intToBytes(packet.length));
      buffer.write(packet);
      if(GameHelper.debugLevel != 0)
          return;
    }

    if (buffer.size() > 0)
    {
      this.output.write(buffer.toByteArray());
      this.output.flush();
    }
  }

  protected final void readInput()
    throws IOException
  {
    // reading stops a second call from interleaving with a frame already being read.
    if (this.reading == true)
    {
      return;
    }
    this.reading = true;

    byte[] packet = new byte[4];
    readFully(packet);
    int length = GameHelper.bytesToInt(packet);
    packet = new byte[length];
    readFully(packet);
    handleMessage(packet);
    this.reading = false;
  }

  /**
   * Reads one byte at a time until the array is full. A read of 0 simply retries, and end of
   * stream raises IOException.
   */
  private void readFully(byte[] target)
    throws IOException
  {
    int i = 0;
    byte[] single = new byte[1];
    int read;
    do
    {
      if ((read = this.input.read(single)) > 0){
        target[i] = single[0];
        ++i;
      }
      if (read < 0)
        throw new IOException();

    }
    while (i != target.length);
  }
}
