final class InitTask extends Thread {

  private final GameScreen t;

  InitTask(GameScreen gs) {
    this.t = gs;
  }

  public final void run() {
    this.t.returnScreen = 1;
    GameHelper.initArrays();
    GameScreen.saveAutosaveAsync();
    this.t.buildMenu();
    return;
  }
}
