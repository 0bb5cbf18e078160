/*
 * Runs the joining side of the Bluetooth handshake on its own thread. It opens a local notifier
 * under the shared service UUID and stores its URL on the owning scanner. Next it tries the
 * discovered service records from last to first: it sends its URL to each host, reads back a
 * version and rejects a nonzero version other than 4. After the first record whose handshake
 * completes, that link is closed and state becomes 5. The task then waits on its own notifier for
 * the host to dial back and wraps that connection in a StreamChannel on the scanner. If no record
 * completes, it calls retryFrom.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

final class ConnectTask extends Thread {

  private final BluetoothScanner owner;

  ConnectTask(BluetoothScanner bs) {
    this.owner = bs;
  }

  public final void run() {
    // The label lets the cancel checks leave the record loop or the accept loop at once, skipping
    // retryFrom.
    connecting:
    {
      // State 4 while dialing hosts, 5 while waiting for the dial-back.
      this.owner.state = 4;
      StreamConnectionNotifier notif;
      try {
        notif = (StreamConnectionNotifier) Connector.open(new StringBuffer().append("btspp://localhost:").append(BluetoothServer.serviceUuid.toString()).toString());
        BluetoothScanner.setNotifier(this.owner, notif);
        // This URL, with no authentication or encryption and master false, is what gets sent to
        // each host.
        this.owner.serviceUrl = BluetoothScanner.getLocalDevice(this.owner).getRecord(BluetoothScanner.getNotifier(this.owner)).getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        new StringBuffer().append("myurl='").append(this.owner.serviceUrl).append("'").toString();
      } catch (Exception e) {
        new StringBuffer().append("cts notif ex ").append(e).toString();
        // Without a notifier nothing can dial back, so the task marks closed, reports 4 and ends.
        BluetoothScanner.markClosed(this.owner, true);
        BluetoothScanner.getCallback(this.owner).report(4);
        return;
      }
      boolean connected = false;
      StreamConnection conn = null;
      // Walks the records backward: with 3 records it tries indexes 2, 1 and 0.
      for (int i = BluetoothScanner.getServices(this.owner).size() - 1; i >= 0; i--) {
        ServiceRecord record = (ServiceRecord) BluetoothScanner.getServices(this.owner).elementAt(i);
        new StringBuffer().append("cts rec").append(i).toString();
        OutputStream out = null;
        InputStream in = null;
        try {
          String url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
          new StringBuffer().append("cts url='").append(url).append("'").toString();
          conn = (StreamConnection) Connector.open(url);
          // The scanner may have closed while Connector.open blocked, so this is checked again
          // before any bytes are sent.
          if (BluetoothScanner.isClosed(this.owner) == true) {
            try {
              conn.close();
            } catch (Exception e) {
              ;
            }
            break connecting;
          }
          out = conn.openOutputStream();
          in = conn.openInputStream();
          // Handshake: the int 4 as 4 bytes, then one byte of URL length, the URL bytes and one
          // rules byte.
          out.write(GameHelper.intToBytes(4));
          byte[] b = new byte[1];
          b[0] = (byte) this.owner.serviceUrl.length();
          out.write(b);
          out.write(this.owner.serviceUrl.getBytes());
          b[0] = GameHelper.rules;
          out.write(b);
          out.flush();
          byte[] versionBytes = new byte[4];
          in.read(versionBytes);
          if (BluetoothScanner.isClosed(this.owner) == true) {
            break connecting;
          }
          int version = GameHelper.packBytes(versionBytes[0], versionBytes[1], versionBytes[2], versionBytes[3]);
          new StringBuffer().append("rd ver=").append(version).toString();
          // A version of 0 passes. Above 4 reports 9 and below 4 reports 10; both mark the scanner
          // closed.
          if (version != 0) {
            if (version > 4) {
              BluetoothScanner.markClosed(this.owner, true);
              BluetoothScanner.getCallback(this.owner).report(9);
              return;
            }
            if (version < 4) {
              BluetoothScanner.markClosed(this.owner, true);
              BluetoothScanner.getCallback(this.owner).report(10);
              return;
            }
          }

          Thread.sleep(3000L);
          // bluecove keeps the link while its streams are open: a later join to this host would be refused
          in.close();
          out.close();
          // Set only when every step above succeeded.
          connected = true;
        } catch (IOException e) {
          new StringBuffer().append("cts conn ex ").append(e).toString();
          continue;
        } catch (Exception e) {
          new StringBuffer().append("cts conn ex ").append(e).toString();
          BluetoothScanner.markClosed(this.owner, true);
          BluetoothScanner.getCallback(this.owner).report(4);
          return;
        } finally {
          // the handshake link is done with on every way out; the host dials back on a new one
          try {
            // in or out is null if the open failed; the resulting NullPointerException is
            // swallowed.
            in.close();
          } catch (Exception e) {
          }
          try {
            out.close();
          } catch (Exception e) {
          }
          try {
            conn.close();
          } catch (Exception e) {
          }
        }

        // Reached only after a complete handshake, since every failure above either continues or
        // returns.
        break;
      }

      // conn is null when there were no records, and the empty catch absorbs that case.
      try {
        conn.close();
      } catch (Exception e) {
        ;
      }
      if (connected == true) {
        this.owner.state = 5;
        while (BluetoothScanner.isClosed(this.owner) == false && this.owner.state == 5) {
          try {
            conn = BluetoothScanner.getNotifier(this.owner).acceptAndOpen();
            // acceptAndOpen blocks, so a cancel during the wait is checked here; the fresh link
            // and the notifier are then dropped.
            if (BluetoothScanner.isClosed(this.owner) == true || this.owner.state != 5) {
              try {
                conn.close();
              } catch (Exception ex) {
                ;
              }
              BluetoothScanner.closeNotifierOf(this.owner);
              break connecting;
            }

          } catch (Exception e) {
            // Closing the notifier elsewhere makes acceptAndOpen throw; once closed the task just
            // ends, otherwise it yields and waits again.
            if (BluetoothScanner.isClosed(this.owner)) {
              return;
            }
            new StringBuffer().append("cts acpt ex ").append(e).toString();

            Thread.yield();
            continue;
          }
          try {
            InputStream in = conn.openInputStream();
            OutputStream out = conn.openOutputStream();
            this.owner.connection = new StreamChannel(BluetoothScanner.getListener(this.owner), in, out);
          } catch (Exception e) {
            new StringBuffer().append("cts CC ex ").append(e).toString();

            try {
              conn.close();
            } catch (Exception ex) {
              ;
            }
            Thread.yield();
            continue;
          }
          // The notifier is closed once a channel exists, so no further dial-backs are accepted.
          BluetoothScanner.setStreamConnection(this.owner, conn);
          BluetoothScanner.closeNotifierOf(this.owner);
          return;
        }

      } else {
        // No host completed the handshake.
        BluetoothScanner.retryFrom(this.owner);
      }
    }
    return;
  }

}
