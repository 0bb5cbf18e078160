/**
 * On a background thread, sets returnScreen to 1, fills GameHelper's arrays, calls
 * saveAutosaveAsync and builds the menu.
 */
final class InitTask extends Thread {

  private final GameScreen screen;

  InitTask(GameScreen gs) {
    this.screen = gs;
  }

  public final void run() {
    this.screen.returnScreen = 1;
    GameHelper.initArrays();
    GameScreen.saveAutosaveAsync();
    this.screen.buildMenu();
    return;
  }
}
