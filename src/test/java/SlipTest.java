import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Slips that gave wrong results, mended; campaign map0 is loaded in the menu (no level runs). */
public class SlipTest {
    private Game game;

    @Before
    public void loadMap() {
        GameHarness.toMenu();
        // Loading a map needs a Game instance, released after each test.
        game = new Game();
        Game.loadSheets();
        assertTrue(SoundEffects.loadMap("/maps/campaign/map0.map", false));
    }

    @After
    public void release() {
        game.release();
    }

    /** true if a map marker lies on the tile (x, y). */
    private static boolean markOn(int x, int y) {
        for (int i = 0; i < Game.markers.size(); i++) {
            MapMarker m = (MapMarker) Game.markers.elementAt(i);
            // Marker positions are in pixels, with 30 per tile.
            if (m.x / 30 == x && m.y / 30 == y)
                return true;
        }
        return false;
    }

    /** Actor.setHealth made the scorch mark before clearTile(), and MapMarker refuses a tile that holds an actor. */
    @Test
    public void destroyedBlockLeavesItsMark() {
        Actor block = Game.tiles[4][1].anchor;
        // Health 0 destroys the block and clears its tile, so its mark must still land.
        block.setHealth(0);
        assertTrue(Game.tiles[4][1].anchor == null);
        assertTrue(markOn(4, 1));
    }

    /** BotController passed tileY, tileX where MapMarker takes pixels: the blast mark of a self-destructing bot (kind 5). */
    @Test
    public void selfDestructingBotMarksItsOwnTile() {
        Unit bot = new Unit((byte) 5, (byte) -1);
        bot.place((byte) 2, (byte) 3, true);
        // A bot of kind 5 destroys itself when it acts, which must leave a mark on its own tile.
        assertTrue(new BotController(bot, 1).performAction());
        assertTrue(markOn(2, 3));
    }
}
