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
    someLabel:
    {
      this.owner.state = 4;
      StreamConnectionNotifier notif;
      try {
        notif = (StreamConnectionNotifier) Connector.open(new StringBuffer().append("btspp://localhost:").append(BluetoothServer.serviceUuid.toString()).toString());
        BluetoothScanner.setNotifier(this.owner, notif);
        this.owner.serviceUrl = BluetoothScanner.getLocalDevice(this.owner).getRecord(BluetoothScanner.getNotifier(this.owner)).getConnectionURL(0, false);
        new StringBuffer().append("myurl='").append(this.owner.serviceUrl).append("'").toString();
      } catch (Exception e) {
        new StringBuffer().append("cts notif ex ").append(e).toString();
        BluetoothScanner.markClosed(this.owner, true);
        BluetoothScanner.getCallback(this.owner).report(4);
        return;
      }
      boolean connected = false;
      StreamConnection ho = null;
      for (int i = BluetoothScanner.getServices(this.owner).size() - 1; i >= 0; i--) {
        ServiceRecord r = (ServiceRecord) BluetoothScanner.getServices(this.owner).elementAt(i);
        new StringBuffer().append("cts rec").append(i).toString();
        OutputStream eo = null;
        InputStream is = null;
        try {
          String url = r.getConnectionURL(0, false);
          new StringBuffer().append("cts url='").append(url).append("'").toString();
          ho = (StreamConnection) Connector.open(url);
          if (BluetoothScanner.isClosed(this.owner) == true) {
            try {
              ho.close();
            } catch (Exception e) {
              ;
            }
            break someLabel;
          }
          eo = ho.openOutputStream();
          is = ho.openInputStream();
          eo.write(GameHelper.intToBytes(4));
          byte[] b = new byte[1];
          b[0] = (byte) this.owner.serviceUrl.length();
          eo.write(b);
          eo.write(this.owner.serviceUrl.getBytes());
          b[0] = GameHelper.rules;
          eo.write(b);
          eo.flush();
          byte[] n = new byte[4];
          is.read(n);
          if (BluetoothScanner.isClosed(this.owner) == true) {
            break someLabel;
          }
          int version = GameHelper.packBytes(n[0], n[1], n[2], n[3]);
          new StringBuffer().append("rd ver=").append(version).toString();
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
          is.close();
          eo.close();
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
            is.close();
          } catch (Exception e) {
          }
          try {
            eo.close();
          } catch (Exception e) {
          }
          try {
            ho.close();
          } catch (Exception e) {
          }
        }

        break;
      }

      try {
        ho.close();
      } catch (Exception e) {
        ;
      }
      if (connected == true) {
        this.owner.state = 5;
        while (BluetoothScanner.isClosed(this.owner) == false && this.owner.state == 5) {
          try {
            ho = BluetoothScanner.getNotifier(this.owner).acceptAndOpen();
            if (BluetoothScanner.isClosed(this.owner) == true || this.owner.state != 5) {
              try {
                ho.close();
              } catch (Exception ex) {
                ;
              }
              BluetoothScanner.closeNotifierOf(this.owner);
              break someLabel;
            }

          } catch (Exception e) {
            if (BluetoothScanner.isClosed(this.owner)) {
              return;
            }
            new StringBuffer().append("cts acpt ex ").append(e).toString();

            Thread.yield();
            continue;
          }
          try {
            InputStream eis = ho.openInputStream();
            OutputStream eos = ho.openOutputStream();
            this.owner.connection = new StreamChannel(BluetoothScanner.getListener(this.owner), eis, eos);
          } catch (Exception e) {
            new StringBuffer().append("cts CC ex ").append(e).toString();

            try {
              ho.close();
            } catch (Exception ex) {
              ;
            }
            Thread.yield();
            continue;
          }
          BluetoothScanner.setConnection(this.owner, ho);
          BluetoothScanner.closeNotifierOf(this.owner);
          return;
        }

      } else {
        BluetoothScanner.retryFrom(this.owner);
      }
    }
    return;
  }

}
