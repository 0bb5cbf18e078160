/*
 * Polls a PacketChannel for input on its own thread for as long as the channel's running flag is
 * set.
 */
import java.io.IOException;

final class ReaderThread extends Thread {
   private final PacketChannel connection;

   ReaderThread(PacketChannel connection) {
      this.connection = connection;
   }

   public final void run() {
      int debugLevel = GameHelper.debugLevel;

      while (this.connection.running) {
         try {
            // An IOException hands over to connection.fail; the loop then rechecks running, so it
            // ends only once that flag is cleared.
            this.connection.readInput();
         } catch (IOException e) {
            new StringBuffer().append("R Exception ").append(e).toString();
            if (GameHelper.screen != null) {
               new StringBuffer().append("READ: ").append(e).toString();
            }

            this.connection.fail();
         }

         try {
            // Yielding and sleeping one millisecond between reads keeps the loop from monopolising
            // the processor.
            this.yield();
            this.sleep(1L);
            continue;
         } catch (Exception e) {
            if (debugLevel == 0) {
               continue;
            }
         }

         break;
      }
   }
}
