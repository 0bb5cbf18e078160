/**
 * Prepares a level off the calling thread. It initializes arrays only for a new game, creates a
 * fresh Game for the owner's pending level, resets its static state and map path, saves settings,
 * then starts transition 1.
 */
final class InitThread extends Thread {
    private final GameScreen owner;

    InitThread(GameScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (GameScreen.isNewGame(owner)) {
            GameHelper.initArrays();
        }
        GameHelper.activeLevel = GameScreen.getPendingLevel(owner);
        GameHelper.currentState = new Game();
        Game.finished = false;
        Game.state = 0;
        Game.mapPath = GameHelper.getMapPath(GameScreen.getPendingLevel(owner));
        GameScreen.saveSettingsAsync();
        owner.startTransition(1, false);
    }
}
