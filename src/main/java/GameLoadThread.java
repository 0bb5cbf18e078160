/**
 * Finishes loading on a background thread: it refreshes settings, builds the menu and releases the
 * previous state, then branches on loadKind, where -2 opens the help item, -3 the registration
 * screen, -1 only restarts, and any other value goes to startLoading.
 */
final class GameLoadThread extends Thread {
   private final GameScreen game;

   GameLoadThread(GameScreen game) {
      this.game = game;
   }

   public final void run() {
      GameScreen.refreshSettings(this.game);
      this.game.buildMenu();
      // The old state is released and its reference dropped before System.gc, so the collector can
      // reclaim it.
      GameHelper.currentState.release();
      GameHelper.currentState = null;
      System.gc();
      if (this.game.loadKind == -2) {
         this.game.selectItem(this.game.helpIndex);
         this.game.activateSelected();
         GameHelper.ignoreNotify = false;
         this.game.restartGame(true);
      } else if (this.game.loadKind == -3) {
         this.game.showRegistrationScreen();
         GameHelper.ignoreNotify = false;
         this.game.restartGame(true);
      } else if (this.game.loadKind == -1) {
         GameHelper.ignoreNotify = false;
         this.game.restartGame(true);
      } else {
         this.game.startLoading(this.game.loadKind, false, false);
      }
   }
}
