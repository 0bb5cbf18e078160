import java.util.function.BooleanSupplier;

/**
 * Shared test helper: starts the MIDlet once per test JVM in MicroEmulator's Headless mode (no window; classes and
 * resources from the test classpath, app properties from target/game.jad, RMS in memory) and drives it by keys.
 */
public final class GameHarness {
    /**
     * The phone's soft keys send negative key codes.
     */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean started;

    /** Starts the game (once per JVM) and waits until its canvas exists. */
    public static synchronized void start() {
        if (started)
            return;
        // This is set before the wait, so a failed start is not retried in the same JVM.
        started = true;
        String[] args = {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "--propertiesjad", System.getProperty("jad", "target/game.jad"), "midlet"};
        Thread thread = new Thread(() -> org.microemu.app.Headless.main(args), "headless");
        // A daemon thread, so the emulator does not keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        if (!waitFor(() -> GameCanvas.instance != null, 30000))
            throw new AssertionError("the MIDlet did not start");
    }

    /** Presses and releases a key on the game's canvas, as the phone's keypad does. */
    public static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        GameCanvas.instance.keyReleased(key);
    }

    /** Polls the condition every 20 ms; true once it holds, false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one that holds at the last poll still
        // counts. An interrupt counts as a timeout.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the game and presses the left soft key until the main menu shows (GameHelper.frameCounter 1). In the intro,
     * the first press answers the sound question "yes" (answer it yourself first for "no"), the next ones skip.
     */
    public static void toMenu() {
        start();
        // Each poll that fails presses the key once, then gives the game 200 ms to react.
        boolean menu = waitFor(() -> {
            if (GameHelper.frameCounter == 1)
                return true;
            press(SOFT_LEFT);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            return GameHelper.frameCounter == 1;
        }, 60000);
        if (!menu)
            throw new AssertionError("the main menu did not show");
    }
}
