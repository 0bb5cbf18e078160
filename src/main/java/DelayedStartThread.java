/**
 * Calls screen.server.dialBack, waits two seconds, then starts the map load, passing whether
 * loadKind is -3.
 */
final class DelayedStartThread extends Thread {
	private final GameScreen screen;

	DelayedStartThread(GameScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		screen.server.dialBack();

		try {
			Thread.sleep(2000L);
		} catch (Exception ignored) {
		}
		screen.startMapLoad(true, screen.loadKind == -3);
	}
}
