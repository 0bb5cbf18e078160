/**
 * Runs on its own thread to end a session. It shuts down the state of a running match, shuts down
 * the screen's server and drops its references, and may show registration. It then re-enables
 * notify handling before restarting a running match.
 */
final class CleanupThread extends Thread {
   private final GameScreen gameScreen;

   CleanupThread(GameScreen gameScreen) {
      this.gameScreen = gameScreen;
   }

   public final void run() {
      if(GameScreen.isMatchRunning(this.gameScreen)) {
         GameHelper.currentState.shutdown();
      }

      this.gameScreen.server.shutdown();
      GameHelper.currentState.server = null;
      GameHelper.currentState = null;
      this.gameScreen.server = null;
      System.gc();
      if(GameScreen.isRestricted(this.gameScreen)) {
         this.gameScreen.showRegistrationScreen();
      }

      GameHelper.ignoreNotify = false;
      if(GameScreen.isMatchRunning(this.gameScreen)) {
         this.gameScreen.restartGame(true);
      }

   }
}
