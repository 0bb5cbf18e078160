/**
 * Yields, sleeps five seconds, then starts the owner's service search unless an inquiry is
 * running; an interrupted sleep still goes on to the check.
 */
final class StartupCheck extends Thread {

    private final BluetoothScanner owner;

    StartupCheck(BluetoothScanner s) {
        this.owner = s;
    }

    public final void run() {
        try {
            Thread.yield();
            Thread.sleep(5000L);
        } catch (Exception e) {
        }
        if (BluetoothScanner.isInquiring(this.owner) == false) {
            BluetoothScanner.startServiceSearch(this.owner);
        }
    }
}
