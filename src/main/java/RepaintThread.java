/**
 * Keeps the canvas repainting at roughly 20 frames a second. Ends on its own once the intro is
 * over and the game is not paused.
 */
final class RepaintThread extends Thread {
   public final void run() {
      int debugLevel = GameHelper.debugLevel;

      // Repaint about every 50 ms while the intro runs or the game is paused.
      while(IntroScene.state >= 0 || GameHelper.isPaused) {
         GameHelper.canvas.repaint();

         try {
            Thread.sleep(50L);
         } catch (Exception e) {
            ;
         }

         Thread.yield();
         if(debugLevel != 0) {
            break;
         }
      }
   }
}
