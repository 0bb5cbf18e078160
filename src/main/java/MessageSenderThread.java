final class MessageSenderThread extends Thread {
   private final BluetoothServer queue;

   MessageSenderThread(BluetoothServer queue) {
      this.queue = queue;
   }

   public final void run() {
      int debugLevel = GameHelper.debugLevel;

      BluetoothServer server;
      do {
         if (BluetoothServer.getPending(this.queue).size() > 0) {
            server = this.queue;
            if (debugLevel != 0) {
               break;
            }

            if (BluetoothServer.isFinished(server)) {
               try {
                  this.sleep(5000L);
               } catch (Exception e) {
               }
            }

            if (this.queue.closing) {
               return;
            }

            BluetoothServer.setFinished(this.queue, true);
            PendingMessage message = (PendingMessage)BluetoothServer.getPending(this.queue).elementAt(0);
            BluetoothServer.getPending(this.queue).removeElementAt(0);
            sent: {
               if (!this.queue.connect(message)) {
                  if (this.queue.closing) {
                     return;
                  }

                  BluetoothServer.nextCount(this.queue);
                  // Failed messages go back to the end of the queue for a few more attempts.
                  if (BluetoothServer.peekCount(this.queue) <= 3) {
                     BluetoothServer.getPending(this.queue).insertElementAt(message, BluetoothServer.getPending(this.queue).size());
                     if (debugLevel == 0) {
                        break sent;
                     }
                  }

                  BluetoothServer.resetCount(this.queue, 0);
                  if (debugLevel != 0) {
                     BluetoothServer.resetCount(this.queue, 0);
                  }
               } else {
                  BluetoothServer.resetCount(this.queue, 0);
               }
            }

            Thread.yield();
            if (debugLevel == 0) {
               continue;
            }
         }

         this.queue.mode = 4;
         server = this.queue;
         break;
      } while(debugLevel == 0);

      server.link.writeIntFlag(1, true);
   }
}
