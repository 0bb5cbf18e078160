import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A campaign level played as the program joins it (menu -> InitThread -> StopThread -> Game.loadLevel -> play ->
 * GameLoadThread -> menu), with keys. Positions on campaign map0 are set directly to keep it short.
 */
public class PlayTest {
    /**
     * Key codes are shared with MenuTest so both tests press the same keys.
     */
    static final int FIRE = MenuTest.FIRE, LEFT = MenuTest.LEFT, RIGHT = MenuTest.RIGHT, DOWN = MenuTest.DOWN;

    /** From the campaign screen: the level selector (kind 17) starts the selected level; true once it runs. */
    static void startSelectedLevel(GameScreen gs) {
        // Precondition: the campaign screen's selection must be on the level selector, or FIRE
        // does something else.
        assertEquals(17, gs.items[gs.selectedItem].kind);
        GameHarness.press(FIRE);
        // Loading a map takes time, hence 20 s. The level counts as running only once the frame
        // counter is back to 0, loading is done and gameTime has passed 2.
        assertTrue("the level runs", GameHarness.waitFor(() -> GameHelper.frameCounter == 0 && Game.hero != null
                && GameHelper.loadingProgress == 0 && Game.gameTime > 2, 20000));
    }

    static void waitTrue(String what, java.util.function.BooleanSupplier c) {
        assertTrue(what, GameHarness.waitFor(c, 10000));
    }

    /** Puts the hero on the tile above the portal, facing it, and fires: the level-won question. */
    static void fireAtPortal() {
        // Only the interior is scanned, so y - 1 is never below 0. If there are several portals,
        // the last one found wins.
        for (byte x = 1; x < Game.mapWidth - 1; x++)
            for (byte y = 1; y < Game.mapHeight - 1; y++)
                if (Game.tiles[x][y].anchor != null && Game.tiles[x][y].anchor.portal) {
                    Game.hero.place(x, (byte) (y - 1), false);
                    // Facing 0 points toward +y, which is the portal one tile below.
                    Game.hero.facing = 0;
                }
        GameHarness.press(FIRE);
        // Dialog 2 is the level-won question.
        waitTrue("level won", () -> Game.current.dialog.visible && Game.current.dialog.id == 2);
    }

    @Test
    public void campaignLevelFromTheMenuIsPlayedWonAndLost() {
        GameScreen gs = MenuTest.select(1);
        byte done = GameHelper.levelsCompleted, level = GameHelper.currentLevel;
        // These are copies, because the level uses up the profile's stock. They are put back at
        // the end.
        int[] ammo = GameHelper.weaponCounts.clone(), items = GameHelper.itemCounts.clone();
        GameHarness.press(FIRE); // campaign screen, on its level selector
        for (int i = 0; i < 5; i++)
            GameHarness.press(LEFT); // level 0
        startSelectedLevel(gs);
        assertEquals("campaign/map0.map", Game.mapPath);
        assertEquals(13, Game.mapWidth);
        Unit hero = Game.hero;
        assertEquals(0, hero.team);

        // walk: turn right, then a step
        GameHarness.press(RIGHT);
        // The first RIGHT only turns the hero; the second one steps.
        GameHarness.press(RIGHT);
        waitTrue("the hero walks", () -> hero.tileX == 2 && !hero.isBusy());

        // a block at (3,3) hides a pickup: one hit left, a bomb from (3,2) breaks it
        Actor block = Game.tiles[3][3].anchor;
        Building pickup = Building.findAt((byte) 3, (byte) 3);
        assertTrue(block != null && pickup != null);
        // With health 1, a single hit from the bomb breaks the block.
        block.health = 1;
        hero.place((byte) 3, (byte) 2, false);
        hero.facing = 0;
        int pickups = Game.pickupCount;
        GameHarness.press(FIRE);
        waitTrue("the bomb breaks the block", () -> Game.tiles[3][3].anchor == null);
        waitTrue("the pickup shows", () -> !pickup.hidden);
        // The hero stands at (3,2), so DOWN steps onto (3,3), where the pickup is.
        GameHarness.press(DOWN);
        waitTrue("the hero takes it", () -> !Game.buildings.contains(pickup) && Game.pickupCount == pickups + 1);

        // columns 5-7 are the trigger that wakes the spawner: an enemy bot comes
        hero.place((byte) 5, (byte) 1, false);
        // Element 0 is the hero. The next unit must be on another team and have a controller,
        // which makes it a bot.
        waitTrue("an enemy", () -> Game.units.size() > 1 && ((Unit) Game.units.elementAt(1)).team != 0
                && ((Unit) Game.units.elementAt(1)).controller != null);

        // the portal: fire facing it wins; "no" returns to the menu with the progress advanced
        fireAtPortal();
        // SOFT_RIGHT answers "no".
        GameHarness.press(GameHarness.SOFT_RIGHT);
        waitTrue("back in the menu", () -> GameHelper.frameCounter == 1 && GameHelper.loadingProgress == 0);
        // Progress never goes back, so if the profile was already past level 0 it stays where it
        // was.
        assertEquals(Math.max(done, 1), GameHelper.levelsCompleted);
        assertEquals(1, GameHelper.currentLevel);
        // Screen state 2 is the campaign screen.
        assertEquals(2, gs.screenState);

        // the next level, lost: the hero's death asks, "no" returns to the menu
        startSelectedLevel(gs);
        assertEquals("campaign/map1.map", Game.mapPath);
        // Health 0 kills the hero. Dialog 3 is the death question.
        Game.hero.setHealth(0, -1, -1, true, false);
        waitTrue("hero dead", () -> Game.current.dialog.visible && Game.current.dialog.id == 3);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        waitTrue("back in the menu", () -> GameHelper.frameCounter == 1 && GameHelper.loadingProgress == 0);
        assertFalse(gs.dialog.visible);
        // From the campaign screen, SOFT_RIGHT goes back to the main menu (state 1).
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(1, gs.screenState);

        // the last level won: "yes" has no next level to start, so it returns to the menu, whose selector stays on that level
        GameHelper.levelsCompleted = GameHelper.currentLevel = 2;
        // The main menu's selection is still on the campaign entry, so FIRE opens it with the
        // selector on level 2.
        GameHarness.press(FIRE);
        startSelectedLevel(gs);
        assertEquals("campaign/map2.map", Game.mapPath);
        fireAtPortal();
        // SOFT_LEFT answers "yes".
        GameHarness.press(GameHarness.SOFT_LEFT);
        waitTrue("back in the menu", () -> GameHelper.frameCounter == 1 && GameHelper.loadingProgress == 0);
        assertEquals(3, GameHelper.levelsCompleted);
        assertEquals(2, GameHelper.currentLevel);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(1, gs.screenState);

        // This restore is not in a finally block, so it only runs if every assertion above passed.
        GameHelper.levelsCompleted = done;
        GameHelper.currentLevel = level;
        // Called after the restore so that whatever it derives matches the restored progress.
        GameScreen.findHighestLevel();
        System.arraycopy(ammo, 0, GameHelper.weaponCounts, 0, ammo.length);
        System.arraycopy(items, 0, GameHelper.itemCounts, 0, items.length);
    }
}
