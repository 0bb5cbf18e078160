/**
 * Drains the server's pending message queue one message at a time, connecting for each and putting
 * failures back in the queue. When the queue is empty it sets server mode 4 and signals the link
 * with writeIntFlag(1, true).
 */
final class MessageSenderThread extends Thread {
   private final BluetoothServer server;

   MessageSenderThread(BluetoothServer server) {
      this.server = server;
   }

   public final void run() {
      int debugLevel = GameHelper.debugLevel;

      do {
         if (BluetoothServer.getPending(this.server).size() > 0) {
            if (debugLevel != 0) {
               break;
            }

            // Every message after the first waits five seconds, because the finished flag is set
            // before each send and never cleared in this loop.
            if (BluetoothServer.isFinished(this.server)) {
               try {
                  this.sleep(5000L);
               } catch (Exception e) {
               }
            }

            // closing is checked before and after each send, so a shutdown ends the thread without
            // the final mode change or signal.
            if (this.server.closing) {
               return;
            }

            BluetoothServer.setFinished(this.server, true);
            PendingMessage message = (PendingMessage)BluetoothServer.getPending(this.server).elementAt(0);
            BluetoothServer.getPending(this.server).removeElementAt(0);
            sent: {
               if (!this.server.connect(message)) {
                  if (this.server.closing) {
                     return;
                  }

                  // One counter serves all messages and is reset by each success; once peekCount
                  // exceeds 3, the failed message is not put back and the counter returns to 0.
                  BluetoothServer.nextCount(this.server);
                  // Failed messages go back to the end of the queue for a few more attempts.
                  if (BluetoothServer.peekCount(this.server) <= 3) {
                     BluetoothServer.getPending(this.server).insertElementAt(message, BluetoothServer.getPending(this.server).size());
                     if (debugLevel == 0) {
                        break sent;
                     }
                  }

                  BluetoothServer.resetCount(this.server, 0);
                  if (debugLevel != 0) {
                     BluetoothServer.resetCount(this.server, 0);
                  }
               } else {
                  BluetoothServer.resetCount(this.server, 0);
               }
            }

            Thread.yield();
            if (debugLevel == 0) {
               continue;
            }
         }

         // Reached when the queue is empty after the loop's checks.
         this.server.mode = 4;
         break;
      } while(debugLevel == 0);

      this.server.link.writeIntFlag(1, true);
   }
}
