/**
 * Sleeps 10 to 20 seconds and vibrates, then calls startSavedGame and credits the level price to
 * coins, bonus points and pending coins. It also sets maxEnergy from the last price and resets the
 * screen mode.
 */
final class DelayedStarter extends Thread {

  private final GameScreen gs;

  DelayedStarter(GameScreen s) {
    this.gs = s;
  }

  public final void run() {
    try {
      Thread.sleep(10000 + GameHelper.random.nextInt(10000));
    } catch (Exception ex) {
      ;
    }
    GameCanvas.vibrate(500, 1);
    this.gs.startSavedGame();
    this.gs.addCoins(gs.getLevelPrice());
    GameScreen.setBonusPoints(this.gs, gs.getLevelPrice());
    this.gs.pendingCoins += gs.getLevelPrice();
    GameHelper.maxEnergy = GameScreen.getLastPrice(this.gs);

    GameScreen.resetBonusTimer(this.gs, 0);
    this.gs.screenMode = 0;
    GameScreen.clearLoading(this.gs, false);
  }

}
