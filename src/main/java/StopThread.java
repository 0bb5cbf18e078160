/**
 * Stops the game thread, resets the current Game, and loads the level with the owner's pending
 * sound and the current map path, raising loadingProgress by one and then two. It then shows
 * Game.nextScreen when currentLevel exceeds 1 and state is 0.
 */
final class StopThread extends Thread {
    private final GameScreen owner;

    StopThread(GameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.stopGameThread();
        GameHelper.loadingProgress++;
        GameHelper.currentState.reset(true, true);
        GameHelper.loadingProgress += 2;
        GameHelper.currentState.loadLevel((byte) GameScreen.getPendingSound(owner), Game.mapPath);
        if (GameHelper.currentLevel > 1 && Game.state == 0) {
            owner.showScreen(Game.nextScreen, false, false, true, -1);
        }
    }
}
