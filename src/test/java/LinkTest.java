import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The Bluetooth link through the game's own classes (BluetoothServer, BluetoothScanner/ConnectTask, StreamChannel,
 * PacketChannel) over bluecove-emu, with two emulated devices in this JVM: the join handshake and dial-back, the match
 * start packet, a game packet each way, and the host noticing that the joiner has gone.
 */
public class LinkTest {
    /** What one side's link reports (NetLink plays this part in the game). */
    static final class Sink implements StatusSink, Options {
        final boolean host;
        final Vector<byte[]> packets = new Vector<>();
        final Vector<String> events = new Vector<>();
        volatile boolean dialled;

        Sink(boolean host) {
            this.host = host;
        }

        public boolean applyPacket(byte[] p, boolean flag) {
            packets.add(p);
            return true;
        }

        public boolean isHost() {
            return host;
        }

        public boolean isLoading() {
            return false;
        }

        public int slotOf(byte[] p) {
            return 0;
        }

        public void writeIntFlag(int value, boolean flag) {
            // This is set only by a call with the value 1 and the flag true, and it stays set.
            dialled |= value == 1 && flag;
        }

        public void writeString(String text) {
            events.add(text);
        }

        public void setEvent(int event) {
            events.add("int " + event);
        }

        public void writeLong(long value) {
        }

        public void broadcast(byte[] p) {
        }

        public void onError(int code) {
            events.add("error " + code);
        }

        public void report(int code) {
            events.add("report " + code);
        }

        public void onDeviceFound(String name) {
            events.add("found " + name);
        }

        public void onDiscoveryFinished() {
        }

        /**
         * The packet type is the first byte.
         */
        boolean got(int type) {
            return packets.stream().anyMatch(p -> p[0] == type);
        }
    }

    /** A unit the host's spawner makes reaches the joiner as packet 25 and is created there with the host's id. */
    @Test
    public void spawnedUnitAppearsOnJoiner() {
        GameHarness.toMenu();
        Game game = new Game();
        Game.loadSheets();
        try {
            assertTrue(SoundEffects.loadMap("/maps/bt/map0.map", true)); // as the joiner loads it
           
            NetLink joiner = new NetLink();
            // Bytes: type 25, id 40, then 0, team -1, tileX 3, tileY 2.
            joiner.applyPacket(new byte[] { 25, 40, 0, -1, 3, 2 }, false);
            joiner.applyPacket(new byte[] { 25, 40, 0, -1, 3, 3 }, false); // a later sync only moves it
            // The second packet has the same id, so it updates the unit instead of adding one.
            assertEquals(1, Game.units.size());
            Unit u = (Unit) Game.units.elementAt(0);
            assertEquals(40, u.id);
            assertEquals(-1, u.team);
            assertEquals(3, u.tileX);
            assertEquals(3, u.tileY);
        } finally {
            game.release();
        }
    }

    /**
     * The Bluetooth screen's shop, then a match joined from its join entry (the host's start packet is stood in for):
     * the hero carries the Bluetooth stock, and what he uses is gone from it in "btautosave" once the match is left.
     */
    @Test
    public void weaponBoughtInTheBluetoothShopIsUsedUpInTheMatch() throws Exception {
        GameHarness.toMenu();
        GameScreen gs = GameHelper.screen;
        // The stock is kept so the finally block can put it back for later tests.
        int stock = GameScreen.btWeaponCounts[4];
        try {
            // the coins of a purchase go to the screen open when they are credited: the Bluetooth one
            SmsPurchaseTest.buyPaid(() -> {
                GameHarness.press(GameHarness.SOFT_RIGHT);
                MenuTest.select(4);
                GameHarness.press(MenuTest.FIRE);
            });
            assertTrue(GameScreen.btCoins >= 200);
            GameHarness.press(GameHarness.SOFT_RIGHT);
            MenuTest.select(4);
            GameHarness.press(MenuTest.FIRE);
            selectKind(gs, 46); // the shop
            GameHarness.press(MenuTest.FIRE);
            // A bounded search: at most 30 presses down to weapon 4's row.
            for (int i = 0; i < 30 && gs.selectedItem != GameScreen.weaponIndexOffset + 4; i++)
                GameHarness.press(MenuTest.DOWN);
            GameHarness.press(MenuTest.RIGHT); // a pack of weapon 4, which the start stock lacks
            // One press on the row buys a pack of 10.
            assertEquals(stock + 10, GameScreen.btWeaponCounts[4]);
            GameHarness.press(GameHarness.SOFT_RIGHT);
            selectKind(gs, 5);
            GameHarness.press(MenuTest.FIRE);
            // The match starts from these sync fields: the map name, four settings bytes and the
            // started flag.
            Game.sync.mapName = "bt/map0.map";
            Game.sync.settings = new byte[4];
            Game.sync.started = true;
            assertTrue("the match runs", GameHarness.waitFor(() -> GameHelper.frameCounter == 0 && Game.hero != null
                    && GameHelper.loadingProgress == 0, 20000));
            Unit hero = Game.hero;
            assertEquals(stock + 10, hero.ammo[4]);
            hero.primaryAction = 4;
            // Key 5 fires the primary weapon once, so the saved count should end one below the
            // carried stock.
            Game.current.onKeyPressed(GameHelper.keyNum5);
            GameHarness.press(GameHarness.SOFT_RIGHT);
            GameHarness.press(GameHarness.SOFT_LEFT); // quit: yes
            assertTrue("back in the menu", GameHarness.waitFor(() -> GameHelper.frameCounter == 1
                    && GameHelper.currentState == null, 10000));
            // Leaving the match saves in its own thread, so wait before reading the store.
            MenuTest.awaitSave();
            assertEquals(stock + 9, new RecordStorage("btautosave", true).getInt("wcount4"));
        } finally {
            // This runs even when an assertion fails. It closes any open dialog and backs out, at
            // most five presses, to the main menu (screen 1).
            GameScreen.btWeaponCounts[4] = stock;
            while (gs.dialog.visible)
                GameHarness.press(GameHarness.SOFT_RIGHT);
            for (int i = 0; i < 5 && gs.screenState != 1; i++)
                GameHarness.press(GameHarness.SOFT_RIGHT);
        }
    }

    private static void selectKind(GameScreen gs, int kind) {
        for (int i = 0; i < 20 && gs.items[gs.selectedItem].kind != kind; i++)
            GameHarness.press(MenuTest.DOWN);
        assertEquals(kind, gs.items[gs.selectedItem].kind);
    }

    /**
     * Each side is its own emulated device (in this JVM: device server "port 0"); the threads the link starts must use
     * their creator's device, so bluecove's per-thread device is made inheritable. The first call parks the app's own
     * device, if it has one, on this thread's old (dropped) ThreadLocal. Returns the field that endDevices resets.
     */
    private static Field inheritableDevices() throws Exception {
        // This must run before any device is made, so the threads the link starts see their
        // creator's device.
        BlueCoveImpl.useThreadLocalBluetoothStack();
        Field stack = BlueCoveImpl.class.getDeclaredField("threadStack");
        stack.setAccessible(true);
        Object wrapper = stack.get(null);
        Field local = wrapper.getClass().getDeclaredField("threadLocal");
        local.setAccessible(true);
        local.set(wrapper, new InheritableThreadLocal<Object>());
        return stack;
    }

    /** Only the test's own devices end (the in-process device server goes with the JVM). */
    private static void endDevices(Field stack, Object[] devices) throws Exception {
        for (Object device : devices) {
            if (device != null) {
                BlueCoveImpl.setThreadBluetoothStackID(device);
                BlueCoveImpl.shutdownThreadBluetoothStack();
            }
        }
        // Clearing the field drops the inheritable ThreadLocal set above, so the next test starts
        // fresh.
        stack.set(null, null);
    }

    /** Opens a link from the second device to the host's service, once the host listens (it stops while it reads one). */
    private static StreamConnection dial(BluetoothServer server, Object[] devices) throws Exception {
        // Up to 51 attempts 200 ms apart, about 10 s. The URL is read as the host's device and
        // opened as the joiner's. Errors in between only mean "not listening yet".
        for (int i = 0; ; i++) {
            BlueCoveImpl.setThreadBluetoothStackID(devices[0]);
            String url = null;
            try {
                url = LocalDevice.getLocalDevice().getRecord(BluetoothServer.getNotifier(server)).getConnectionURL(0, false);
            } catch (Exception e) {
            }
            BlueCoveImpl.setThreadBluetoothStackID(devices[1]);
            try {
                if (url != null)
                    return (StreamConnection) Connector.open(url);
            } catch (IOException e) {
            }
            if (i == 50)
                throw new AssertionError("the host does not listen");
            Thread.sleep(200);
        }
    }

    /** A joiner that leaves before its handshake, then one whose handshake arrives in two pieces: the host lists the second. */
    @Test
    public void theHostOutlivesADeadJoinerAndReadsAHandshakeInPieces() throws Exception {
        Field stack = inheritableDevices();
        Sink host = new Sink(true);
        Object[] devices = new Object[2];
        try {
            EmulatorTestsHelper.useThreadLocalEmulator();
            devices[0] = BlueCoveImpl.getThreadBluetoothStackID();
            BluetoothServer server = new BluetoothServer(host, host);
            // Releasing the stack lets the next call give this thread a second, separate device.
            BlueCoveImpl.releaseThreadBluetoothStack();
            EmulatorTestsHelper.useThreadLocalEmulator();
            devices[1] = BlueCoveImpl.getThreadBluetoothStackID();

            StreamConnection dead = dial(server, devices);
            InputStream in = dead.openInputStream();
            // The host sends its version first, 4 bytes. Closing straight after leaves the host
            // with a link that ends before any handshake.
            assertEquals("the host's version", 4, in.read(new byte[4]));
            in.close();
            dead.close();

            StreamConnection joiner = dial(server, devices);
            // This URL is 68 characters, so its length fits in the single byte written below.
            String url = "btspp://0B1000000001:1;authenticate=false;encrypt=false;master=false";
            OutputStream out = joiner.openOutputStream();
            // Handshake: version as 4 bytes, URL length byte, the URL, then a zero byte.
            out.write(GameHelper.intToBytes(4));
            out.write(url.length());
            out.write(url.substring(0, 10).getBytes());
            out.flush();
            // The pause lets the host read the first 10 characters as a piece of their own.
            Thread.sleep(500);
            out.write(url.substring(10).getBytes());
            out.write(0);
            out.flush();
            assertTrue("the host lists the joiner", GameHarness.waitFor(() -> server.getCount() == 1, 30000));
            assertEquals(url, ((PendingMessage) BluetoothServer.getPending(server).elementAt(0)).url);
            out.close();
            joiner.close();
            server.shutdown();
        } finally {
            endDevices(stack, devices);
        }
    }

    @Test
    public void joinPlayAndLeave() throws Exception {
        Field stack = inheritableDevices();
        Sink host = new Sink(true), join = new Sink(false);
        Object[] devices = new Object[2];
        try {
            EmulatorTestsHelper.useThreadLocalEmulator();
            Object hostDevice = devices[0] = BlueCoveImpl.getThreadBluetoothStackID();
            // The sink records a found device as "found " plus its name, here "EmuDevice" and the
            // address.
            String hostName = "found EmuDevice" + LocalDevice.getLocalDevice().getBluetoothAddress();
            BluetoothServer server = new BluetoothServer(host, host);

            BlueCoveImpl.releaseThreadBluetoothStack();
            EmulatorTestsHelper.useThreadLocalEmulator();
            devices[1] = BlueCoveImpl.getThreadBluetoothStackID();
            BluetoothScanner scanner = new BluetoothScanner(join, join);
            assertTrue("the host is found", GameHarness.waitFor(() -> join.events.contains(hostName), 30000));
            // selectDevice takes the index among the "found " events, so other events must be
            // filtered out.
            scanner.selectDevice(join.events.stream().filter(e -> e.startsWith("found ")).collect(Collectors.toList()).indexOf(hostName));
            // handshake: the joiner's protocol version and its own address reach the host
            assertTrue("the host lists the joiner", GameHarness.waitFor(() -> server.getCount() == 1, 30000));

            // Dial-back runs as the host's device, and the threads it starts inherit it.
            BlueCoveImpl.setThreadBluetoothStackID(hostDevice);
            server.dialBack();
            assertTrue("the host dials the joiner back", GameHarness.waitFor(() -> host.dialled && scanner.connection != null
                    && join.events.contains("c"), 30000));
            assertEquals(1, server.getCount());
            // The joiner's start packet is type 1. Byte 4 holds the player id given here (2), byte
            // 5 the map name's length, and the name follows from byte 6.
            server.sendMessage("bt/map0.map", 2, new byte[] { 3, 1, 0, 0 }, (byte) 0, false, true);
            assertTrue("the start packet arrives", GameHarness.waitFor(() -> join.got(1), 10000));
            byte[] start = join.packets.get(0);
            assertEquals("player id", 2, start[4]);
            assertEquals("bt/map0.map", new String(start, 6, start[5]));

            PacketChannel channel = (PacketChannel) server.channels.elementAt(0);
            // broadcast only queues the packet; sendPending writes it to the joiner.
            server.broadcast(new byte[] { 20, 1, 1, 1, 3, 0 });
            channel.sendPending();
            assertTrue("a game packet host -> joiner", GameHarness.waitFor(() -> {
                scanner.flushQueue(); // applies the received packets
                return join.got(20);
            }, 10000));
            scanner.write(new byte[] { 21, 2, 0, 11, 1 });
            scanner.flush();
            assertTrue("a game packet joiner -> host", GameHarness.waitFor(() -> {
                // The host applies received packets only when its channel's queue is flushed.
                channel.flushQueue();
                return host.got(21);
            }, 10000));

            // the joiner leaves: the host's reader meets the end of the stream and drops the player
            scanner.close();
            // Packet 101 for player 2 is what the host produces once the joiner's stream ends.
            Predicate<byte[]> left = p -> p[0] == 101 && p[1] == 2;
            assertTrue("the host notices the joiner has gone", GameHarness.waitFor(() -> host.events.contains("XC")
                    && host.packets.stream().anyMatch(left), 10000));
            server.shutdown();
        } finally {
            endDevices(stack, devices);
        }
    }
}
