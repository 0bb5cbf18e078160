/**
 * Runs on its own thread to end a session. It shuts down the match state if one is running, then
 * closes and stops the screen's scanner and drops every reference to it. Next it picks the reward
 * screen to show, and finally clears both reward flags and restarts a running match.
 */
final class SessionEndThread extends Thread {
   private final GameScreen gameScreen;

   SessionEndThread(GameScreen gameScreen) {
      this.gameScreen = gameScreen;
   }

   public final void run() {
      if(GameScreen.isMatchRunning(this.gameScreen)) {
         GameHelper.currentState.shutdown();
      }

      GameScreen.getScanner(this.gameScreen).close();
      GameScreen.getScanner(this.gameScreen).stopInquiry();
      GameHelper.currentState.scanner = null;
      GameHelper.currentState = null;
      GameScreen.setScanner(this.gameScreen, null);
      System.gc();
      if(GameScreen.isRestricted(this.gameScreen)) {
         this.gameScreen.showRegistrationScreen();
      }

      // With debugLevel zero, the level reward screen (state 70) wins, and the bonus screen (state
      // 71) is shown only when there is no level reward.
      rewards: {
         if(GameScreen.isLevelRewardGiven(this.gameScreen)) {
            this.gameScreen.screenState = 70;
            GameScreen.clearIgnoreInput(this.gameScreen, false);
            this.gameScreen.setRightButton(13);
            this.gameScreen.returnScreen = 1;
            this.gameScreen.selectedItem = -1;
            if(GameHelper.debugLevel == 0) {
               break rewards;
            }
         }

         if(GameScreen.isBonusRewardGiven(this.gameScreen)) {
            this.gameScreen.screenState = 71;
            GameScreen.clearIgnoreInput(this.gameScreen, false);
            this.gameScreen.setRightButton(0);
            this.gameScreen.returnScreen = 1;
            this.gameScreen.selectedItem = -1;
         }
      }

      // The flags are cleared only after the screen state has been chosen from them.
      GameScreen.clearLevelReward(this.gameScreen, false);
      GameScreen.clearBonusReward(this.gameScreen, false);
      GameHelper.ignoreNotify = false;
      if(GameScreen.isMatchRunning(this.gameScreen)) {
         this.gameScreen.restartGame(true);
      }

   }
}
