/*
 * Runs the Bluetooth accept loop on its own thread. It opens the server's notifier, waits for a
 * client, and serves one client at a time while the notifier is closed. Each session sends
 * protocol number 4, then reads messages made of a four-byte version, a length byte, that many URL
 * bytes and one extra byte. A message whose version matches replaces any pending entry with the
 * same prefix and is queued as a PendingMessage in the server's shared pending vector. The loop
 * runs until the server stops accepting or finishes.
 */
import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

final class AcceptThread extends Thread {
    private final BluetoothServer server;

    AcceptThread(BluetoothServer server) {
        this.server = server;
    }

    @Override
    public final void run() {
        int debugLevel = GameHelper.debugLevel;
        server.openNotifier();
        while (server.accepting && !BluetoothServer.isFinished(server)) {
            StreamConnection connection = null;
            try {
                // Blocks until a client connects or the notifier is closed. With debugLevel zero,
                // a failure while the server still accepts yields and retries; otherwise the
                // thread ends.
                connection = BluetoothServer.getNotifier(server).acceptAndOpen();
            } catch (Exception e) {
                if (server.accepting && !BluetoothServer.isFinished(server)) {
                    new StringBuffer().append("lst ex ").append(e).toString();
                    yield();
                    if (debugLevel == 0) {
                        continue;
                    }
                }
                return;
            }

            // Checked again because acceptAndOpen can return after the server was stopped. The
            // notifier stays closed during the session and is reopened after cleanup.
            if (server.accepting && !BluetoothServer.isFinished(server)) {
                server.closeNotifier();
                DataInputStream in = null;
                OutputStream out = null;
                try {
                    in = connection.openDataInputStream();
                    out = connection.openOutputStream();
                    out.write(GameHelper.intToBytes(4));
                    out.flush();
                    while (true) {
                        byte[] header = new byte[4];
                        in.readFully(header);
                        if (BluetoothServer.isFinished(server) || !server.accepting) {
                            return;
                        }
                        // A version other than 4 still has its message read, so the stream stays
                        // aligned, but the message is not queued.
                        int version = GameHelper.packBytes(header[0], header[1], header[2], header[3]);
                        boolean sameVersion = version == 4;
                        // read returns one unsigned byte, so a URL is at most 255 bytes. A zero
                        // skips the payload, and -1 at end of stream makes the next readFully
                        // throw, which ends the session through the catch.
                        int len = in.read();
                        new StringBuffer().append("prc len=").append(len).toString();
                        if (BluetoothServer.isFinished(server) || !server.accepting) {
                            return;
                        }
                        if (len > 0) {
                            byte[] msg = new byte[len];
                            in.readFully(msg);
                            String url = new String(msg);
                            byte[] t = new byte[1];
                            in.readFully(t);
                            byte tByte = t[0];
                            new StringBuffer().append("prc url='").append(url).append("'").toString();
                            if (debugLevel == 0) {
                                sleep(3000L);
                                if (sameVersion) {
                                    String prefix = BluetoothServer.prefix(url);
                                    // drop an older pending entry with the same prefix before adding this one
                                    int i = 0;
                                    // Only the first entry with the same prefix is removed before
                                    // the break. For example, pending prefixes A, B plus a new B
                                    // message leave A and then the new B at the tail.
                                    while (i < BluetoothServer.getPending(server).size()) {
                                        boolean isPresent = prefix.equals(BluetoothServer.prefix(((PendingMessage) BluetoothServer.getPending(server).elementAt(i)).url));
                                        if (debugLevel != 0) {
                                            return;
                                        }
                                        if (isPresent) {
                                            BluetoothServer.getPending(server).removeElementAt(i);
                                            if (debugLevel == 0) {
                                                break;
                                            }
                                        }
                                        i++;
                                        if (debugLevel != 0) {
                                            break;
                                        }
                                    }
                                    BluetoothServer.getPending(server).addElement(new PendingMessage(server, url, version, tByte));
                                }
                                try {
                                    in.close();
                                } catch (Exception e) {
                                }
                                try {
                                    out.close();
                                } catch (Exception e) {
                                }
                                // After one message is handled, the session ends. The finally
                                // block then closes the streams again and the connection, ignoring
                                // any errors.
                                break;
                            }
                        }
                        yield();
                    }
                } catch (Exception e) {
                    new StringBuffer().append("prc ex ").append(e).toString();
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                    try {
                        connection.close();
                    } catch (Exception e) {
                    }
                }
                // Reopened so the next client can connect.
                server.openNotifier();
            }
            yield();
            if (debugLevel != 0) {
                break;
            }
        }
    }
}
