final class CleanupThread extends Thread {
   private final GameScreen gameScreen;

   CleanupThread(GameScreen gameScreen) {
      this.gameScreen = gameScreen;
   }

   public final void run() {
      if(GameScreen.isSkipIntro(this.gameScreen)) {
         GameHelper.currentState.shutdown();
      }

      this.gameScreen.mapPanel.shutdown();
      GameHelper.currentState.server = null;
      GameHelper.currentState = null;
      this.gameScreen.mapPanel = null;
      System.gc();
      if(GameScreen.isRestricted(this.gameScreen)) {
         this.gameScreen.showRegistrationScreen();
      }

      GameHelper.musicOn = false;
      if(GameScreen.isSkipIntro(this.gameScreen)) {
         this.gameScreen.restartGame(true);
      }

   }
}
