/**
 * Starts a Bluetooth service search for BluetoothServer.serviceUuids on the owner's selected
 * device, waiting 5 seconds first if the owner was already resolved. The search is skipped once
 * the owner is closed. A successful start stores the transaction id and marks the owner as
 * searching. Any exception hands control to retryFrom.
 */
final class DiscoveryThread extends Thread {
    private final BluetoothScanner owner;

    DiscoveryThread(BluetoothScanner owner) {
        this.owner = owner;
    }

    public final void run() {
        if (BluetoothScanner.isResolved(owner)) {
            try { sleep(5000L); } catch (Exception e) {}
        }
        if (!BluetoothScanner.isClosed(owner)) {
            BluetoothScanner.markResolved(owner, true);
            try {
                BluetoothScanner.setTransactionId(owner,
                        BluetoothScanner.getAgent(owner).searchServices(
                                null,
                                BluetoothServer.serviceUuids,
                                BluetoothScanner.getSelectedDevice(owner),
                                BluetoothScanner.getSelf(owner)));
                BluetoothScanner.markSearching(owner, true);
            } catch (Exception e) {
                BluetoothScanner.retryFrom(owner);
            }
        }
    }
}
