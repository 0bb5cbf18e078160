import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The map loader (SoundEffects.loadMap) reads every shipped map, campaign and Bluetooth (with its flag bases). */
public class MapTest {
    @Test
    public void everyShippedMapLoads() {
        GameHarness.toMenu();
        Game game = new Game();
        Game.loadSheets();
        int campaign = 0, bt = 0;
        // Campaign maps are numbered from 0 until mapExists fails.
        for (; GameHelper.mapExists(campaign); campaign++)
            assertTrue("campaign map " + campaign, SoundEffects.loadMap("/maps/" + GameHelper.getMapPath(campaign), false));
        // The Bluetooth maps load as a host in capture-the-flag mode. All three globals are
        // restored in finally.
        Game.gameType = 1; // the Bluetooth maps as the host loads them, for capture the flag
        Game.isHost = true;
        byte mode = GameHelper.mode;
        GameHelper.mode = 2;
        try {
            for (; midlet.class.getResource("/maps/bt/map" + bt + ".map") != null; bt++) {
                assertTrue("bt map " + bt, SoundEffects.loadMap("/maps/bt/map" + bt + ".map", false));
                // a host's bot heads for its side's flag base, which each map has
                BotController.initDistanceMaps();
                Unit bot = new Unit((byte) 0, (byte) 1);
                bot.controller = new BotController(bot, 1);
                bot.controller.setOrder((byte) 0, (byte) 0, (byte) 0, true, true);
            }
        } finally {
            GameHelper.mode = mode;
            Game.gameType = 0;
            Game.isHost = false;
            game.release();
        }
        // This guards against a loop that stops early: at least 3 campaign and 2 Bluetooth maps
        // must have loaded.
        assertTrue(campaign >= 3 && bt >= 2);
    }
}
