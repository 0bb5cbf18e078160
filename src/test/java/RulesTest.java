/*
 * Drives the world rules of campaign level 0 directly, one test per rule, with the app's own loop
 * held off so the test runs the ticks itself. startLevel opens the level from the menu and parks
 * the loop. Each test then calls arena to wipe the map to bare floor inside its border, keep only
 * the hero and lay out its own walls and blocks. It adds units, pickups or spawners and ticks
 * Game.current until the rule should show. quitToMenu lets the loop run again, answers the quit
 * dialog and puts back the profile's weapon and item stocks; two tests call quitToMenu and
 * startLevel themselves to change menu state between levels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the world (Unit, Creature, SpellEffect, Building, UnitSpawner, BotController): campaign level 0 is started from
 * the menu as its level entry does, then the app's loop is kept from ticking it (scene 3 = "loading") and the test ticks
 * Game itself on a cleared floor inside the map's border. Each test quits back to the main menu.
 */
public class RulesTest {
    /**
     * The first column of each entry passed to arena; any value other than W lays a block.
     */
    private static final int W = 0, B = 1; // arena(): wall, block
    /**
     * Copied in startLevel before the level is entered and written back in quitToMenu, so bombs
     * and items spent in one test don't run down the stock seen by the next.
     */
    private int[] ammo, items; // the profile's stock, which the campaign hero uses up

    @Before
    public void startLevel() {
        // Each start begins from the main menu, whatever state the previous test left.
        GameHarness.toMenu();
        ammo = GameHelper.weaponCounts.clone();
        items = GameHelper.itemCounts.clone();
        // Level 0 with both flags false; the wait below needs level mode (frameCounter 0), a hero,
        // loading finished and a game clock past 2, so the level has ticked a little on its own
        // before the test takes over.
        GameHelper.screen.startLoading(0, false, false);
        assertTrue("level 0 starts", GameHarness.waitFor(() -> GameHelper.frameCounter == 0 && Game.hero != null
                && GameHelper.loadingProgress == 0 && Game.gameTime > 2, 20000));
        GameHelper.frameCounter = 3; // the loop stops ticking the level: the test does
        // An empty synchronized block returns only once the lock on currentState is free, so a
        // frame begun before frameCounter changed has finished before the test touches the world.
        synchronized (GameHelper.currentState) { // once the frame under way is over
        }
    }

    @After
    public void quitToMenu() {
        // Back to 0 so the loop runs the level again and processes the dialog and key presses
        // below.
        GameHelper.frameCounter = 0;
        // A dialog already up is answered as it stands instead of opening the quit question over
        // it.
        if (!Game.current.dialog.visible)
            GameHarness.press(GameHarness.SOFT_RIGHT); // "Quit to the menu?"
        // Dialog id 1 takes the left soft key and any other the right one; the wait then looks for
        // menu mode with loading done.
        GameHarness.press(Game.current.dialog.id == 1 ? GameHarness.SOFT_LEFT : GameHarness.SOFT_RIGHT);
        assertTrue("back in the menu", GameHarness.waitFor(() -> GameHelper.frameCounter == 1 && GameHelper.loadingProgress == 0, 10000));
        // Leaving a level can land on the campaign screen; the assertion checks that main menu
        // state 1 was reached.
        if (GameHelper.screen.screenState != 1)
            GameHarness.press(GameHarness.SOFT_RIGHT); // from the campaign screen to the main menu
        assertEquals(1, GameHelper.screen.screenState);
        // Restores the stock in place, which also undoes the items[3] that
        // campaignHeroCarriesTheMenusLoadout sets.
        System.arraycopy(ammo, 0, GameHelper.weaponCounts, 0, ammo.length);
        System.arraycopy(items, 0, GameHelper.itemCounts, 0, items.length);
    }

    @Test
    public void unitWalksTileByTileAndIsStoppedByWallsBlocksAndBombs() {
        // Hero at (2,2), a wall at (4,2) two tiles to the right, a block at (3,3).
        Unit hero = arena(2, 2, new int[][] {{W, 4, 2}, {B, 3, 3}});
        hero.facing = 3;
        assertTrue(hero.tryStep((byte) 3, false));
        tick(1);
        // Tile x centres are x*300+150, so 750 and 1050 are the centres of the start and end
        // tiles; one tick in, the unit lies strictly between them.
        assertTrue("mid-step", hero.isBusy() && hero.posX > 750 && hero.posX < 1050);
        assertFalse("no new step while one is under way", hero.tryStep((byte) 3, false));
        tickUntilStill(hero);
        assertTile(hero, 3, 2);
        assertEquals("ends on the tile centre", 3 * 300 + 150, hero.posX);

        // A refused step leaves the unit idle, so tickUntilStill returns at once and the tile is
        // unchanged.
        assertFalse("wall", hero.tryStep((byte) 3, false));
        tickUntilStill(hero);
        assertTile(hero, 3, 2);

        // Direction 0 leads from (3,2) to (3,3), where the block stands; the first call only turns
        // the unit, the second tries the step and is refused.
        assertFalse("a new direction only turns the unit", hero.tryStep((byte) 0, false));
        assertEquals(0, hero.facing);
        assertFalse("block", hero.tryStep((byte) 0, false));
        tickUntilStill(hero);
        assertTile(hero, 3, 2);

        // Direction 1 leads back to (2,2), where Creature.create marks a creature; the step is
        // refused while it occupies the tile.
        hero.facing = 1;
        Creature.create((byte) -4, (byte) 2, (byte) 2, null, null);
        assertFalse("bomb", hero.tryStep((byte) 1, false));
        tickUntilStill(hero);
        assertTile(hero, 3, 2);
    }

    @Test
    public void heroBombGoesOffAfterItsFuseAndHitsItsCrossWithFalloff() {
        // Blocks at (5,6) below the bomb and at (4,4) and (6,4) on its diagonals; units stand one,
        // two and three tiles right, one diagonally and one behind the block.
        Unit hero = arena(5, 5, new int[][] {{B, 5, 6}, {B, 4, 4}, {B, 6, 4}});
        hero.primaryAction = 0; // the bomb: radius 3, 50 damage, 60 ticks
        Unit near = unit(6, 5), second = unit(7, 5), beyond = unit(8, 5), diagonal = unit(6, 6), behindBlock = unit(5, 7);
        Actor block = Game.tiles[5][6].anchor;
        // Key 5 uses the primary action on the hero's tile; the hero then moves to (1,1), out of
        // the blast.
        Game.current.onKeyPressed(GameHelper.keyNum5);
        assertTrue("bomb placed", Creature.occupied[5][5]);
        hero.setTile((byte) 1, (byte) 1);
        // 59 ticks leave the fuse one short, so nothing is hurt yet; the 60th sets it off.
        tick(59);
        assertEquals("not yet", 100, near.health);
        assertEquals(240, block.health);
        tick(1);
        assertFalse("gone off", Creature.occupied[5][5]);
        assertEquals("full damage next to it", 50, near.health);
        // 24 matches the formula with each step cut to an integer: r = 3, dmg = 50, 0.75*50 = 37,
        // 37/3 = 12, (3+1-2)*12 = 24; one tile out takes the full 50, three tiles out nothing.
        assertEquals("(r+1-step)*(0.75*dmg/r) two tiles out", 100 - 24, second.health);
        assertEquals("diagonal", 100 - 24, diagonal.health);
        assertEquals("out of reach", 100, beyond.health);
        assertEquals("the block stops its arm", 100, behindBlock.health);
        // The block at (5,6) is one tile away and loses the full 50 of its 240.
        assertEquals("the block is damaged", 240 - 50, block.health);
        assertEquals("a block on the diagonal takes the diagonal's share", 240 - 24, Game.tiles[6][4].anchor.health);
        assertEquals("on either side", 240 - 24, Game.tiles[4][4].anchor.health);
    }

    @Test
    public void aCoinTurnsRocketsFlyOffAndAPushedBlockSettles() throws Exception {
        arena(1, 1, new int[0][]);
        Game.registerType(2); // as the map loader does for rockets
        Actor coin = new Actor((byte) 6, (byte) 0, (byte) 2, (byte) 2, (byte) 0);
        Actor first = new Actor((byte) 3, (byte) 0, (byte) 4, (byte) 2, (byte) 0);
        Actor second = new Actor((byte) 3, (byte) 0, (byte) 6, (byte) 2, (byte) 0);
        Actor block = new Actor((byte) 0, (byte) 0, (byte) 5, (byte) 6, (byte) 0);
        Game.tiles[2][2].anchor = coin;
        Game.tiles[4][2].anchor = first;
        Game.tiles[6][2].anchor = second;
        Game.tiles[5][6].anchor = block;
        // The first rocket's height before launch; after 60 ticks both must be above it and level
        // with each other.
        int launchY = first.anchorY;
        first.activated = second.activated = true;
        first.timer = second.timer = 2;
        block.push(40, 40); // a diagonal push: a third of it a step on each axis, under 15
        tick(60);
        // Drawing each actor after the ticks must run without an exception on a 240 by 320 image.
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (Actor a : new Actor[] {coin, first, second, block})
            a.draw(g);
        assertTrue("both rockets fly", first.anchorY < launchY && second.anchorY == first.anchorY);
        // moving is private, so it is read by reflection; false means the pushed block no longer
        // slides.
        Field moving = Actor.class.getDeclaredField("moving");
        moving.setAccessible(true);
        assertFalse("the block has settled", moving.getBoolean(block));
    }

    @Test
    public void aTriggerWithNoUnitAndABlastWithNoSourceStillAct() {
        Unit hero = arena(5, 5, new int[0][]);
        // kind 19 (finish the unit's step) in mode 7: fired on every update, with no unit
        new MapTrigger((byte) 1, (byte) 1, (byte) 19, (byte) 1, (byte) 1, (byte) 7, (byte) -1, (byte) -1, (byte) 0, (byte) 0,
                true, false, false, (byte) -1, (byte) -1, false, (byte) 0);
        // Two ticks let the trigger fire with no unit before the blast is made.
        tick(2);
        Unit mate = unit(6, 5);
        mate.team = hero.team;
        // The centre of tile (6,5) in 30-pixel tiles, with null for the source and the hero as
        // owner; the blast is expected to hurt even the owner's teammate.
        SpellEffect.create((byte) 6, (byte) 3, 6 * 30 + 15, 5 * 30 + 15, 0, 50, null, hero, -1);
        tick(60);
        assertTrue("the hero's teammate is hit", mate.health < 100);
    }

    @Test
    public void botSeesNoTargetThroughAWallAndFindsItsWayAlongAWindingRoute() {
        // Hero at (6,5) and bot at (2,5) share a row, with the wall at (4,5) between them; range 8
        // covers the 4 tiles.
        Unit hero = arena(6, 5, new int[][] {{W, 4, 5}});
        Unit bot = unit(2, 5);
        bot.team = -1;
        assertNull("the wall hides the hero", BotController.findTarget(bot.tileX, bot.tileY, true, 8, bot));
        // refreshTiles follows the wall change, as arena does after laying walls, before
        // findTarget looks again.
        Game.tiles[4][5].wall = 0;
        Game.refreshTiles();
        assertEquals("seen once the wall is gone", hero, BotController.findTarget(bot.tileX, bot.tileY, true, 8, bot));

        // rows 9, 7, 5, 3 and 1 joined by gaps at the right and the left end in turn: a route of 58 steps from (1, 9)
        int[][] walls = new int[40][];
        for (int x = 1, n = 0; x <= 10; x++)
            for (int row = 8; row >= 2; row -= 2)
                walls[n++] = new int[] {W, row % 4 == 0 ? x : x + 1, row};
        arena(1, 1, walls);
        // Only this spawn packet at (1,9) remains as the source of the distance map.
        Game.packets.removeAllElements();
        Game.packets.addElement(new Packet((byte) 4, (byte) 1, (byte) 9, null)); // a spawn point
        BotController.initDistanceMaps();
        // From (1,9): 10 right, 2 up at x 11, 10 left, 2 up at x 1, 10 right, 2 up, 10 left, 2 up,
        // 10 right makes 58 steps to (11,1); the expected 59 is one more.
        assertEquals(59, BotController.base0Distances[11][1]);
    }

    @Test
    public void botBombKillsAndTheDeadUnitIsRemoved() {
        arena(1, 1, new int[0][]);
        // The victim stands next to the bot, and 40 health is below the bomb's 50.
        Unit bot = unit(5, 5), victim = unit(4, 5);
        bot.team = -1;
        victim.health = 40;
        assertEquals("used", 0, bot.useAction((byte) 0, false, bot.tileX, bot.tileY, null));
        tick(60);
        assertTrue(victim.dead);
        // A dead unit frees its zone and stops blocking the tile, yet stays in Game.units until 25
        // further ticks pass.
        assertEquals(0, Unit.zoneMap[4][5]);
        assertFalse("it blocks nothing now", Unit.unitsAt((byte) 4, (byte) 5, 2, null) != null);
        assertTrue(Game.units.contains(victim));
        tick(25);
        assertFalse("removed from the level", Game.units.contains(victim));
    }

    @Test
    public void pickupsChangeTheUnitsStats() {
        // Hero at (1,2) facing right, with pickups at (2,2) through (5,2) in its path.
        Unit hero = arena(1, 2, new int[0][]);
        hero.facing = 3;
        int ammo = hero.ammo[0], speed = hero.speed, picked = Game.pickupCount;
        Building ammoPack = new Building((byte) 11, (byte) 2, (byte) 2, false);
        new Building((byte) 17, (byte) 3, (byte) 2, false); // speed
        new Building((byte) 2, (byte) 4, (byte) 2, false); // haste
        new Building((byte) 12, (byte) 5, (byte) 2, false); // shield
        // The four walks end on (2,2), (3,2), (4,2) and (5,2), taking ammo, speed, haste and
        // shield in that order.
        walk(hero, 3);
        assertTrue("ammo +8..14", hero.ammo[0] >= ammo + 8 && hero.ammo[0] <= ammo + 14);
        assertFalse("taken", Game.buildings.contains(ammoPack));
        walk(hero, 3);
        assertTrue("speed +8..14", hero.speed >= speed + 8 && hero.speed <= speed + 14);
        // The step onto the haste at (4,2) runs at the speed gained so far; the step onto (5,2)
        // runs under haste; the +1 allows for an odd step time.
        int plain = walk(hero, 3);
        int hasted = walk(hero, 3);
        assertTrue("haste halves a step: " + plain + " -> " + hasted, hasted <= plain / 2 + 1);
        assertEquals(picked + 4, Game.pickupCount);

        // The bot is two tiles below the hero at (5,2), where a bomb would take 24 by the falloff
        // in the bomb test.
        Unit bot = unit(5, 4);
        bot.useAction((byte) 0, false, (byte) 5, (byte) 4, null);
        tick(60);
        assertEquals("shielded", 100, hero.health);

        // -1 marks the ammo as unlimited; the weapon-7 pickup at (6,2) must not turn it into a
        // count.
        hero.ammo[7] = -1;
        new Building((byte) 13, (byte) 6, (byte) 2, false); // ammo of weapon 7
        walk(hero, 3);
        assertEquals("unlimited ammo stays unlimited", -1, hero.ammo[7]);
    }

    @Test
    public void spawnerProducesABotThatHuntsTheHero() {
        // Hero at (3,5), two tiles left of the spawner cell (5,5).
        Unit hero = arena(3, 5, new int[0][]);
        // map spawner bytes: cell, unit kind 0, 1 unit, 1 alive, 1 s, order 0, side code 1 (enemy), running, skill 2, may target
        new UnitSpawner((byte) 5, (byte) 5, (byte) 0, (byte) 1, (byte) 1, (byte) 1, (byte) 0, (byte) 1, false, (byte) 2, true, false, false);
        // Ten ticks are expected to produce one unit, so the list holds the hero and then the bot.
        tick(10);
        assertEquals(2, Game.units.size());
        Unit bot = (Unit) Game.units.elementAt(1);
        assertNotNull("a bot", bot.controller);
        assertEquals("an enemy", -1, bot.team);
        assertTile(bot, 5, 5);
        Creature bomb = null;
        // Checks after each tick, for up to 1500 ticks, for a creature owned by the bot.
        for (int t = 0; t < 1500 && bomb == null; t++) {
            tick(1);
            for (int i = 0; i < Game.creatures.size(); i++)
                if (((Creature) Game.creatures.elementAt(i)).owner == bot)
                    bomb = (Creature) Game.creatures.elementAt(i);
        }
        assertNotNull("the bot bombs the hero", bomb);
        assertTrue("from where it sees him", (bomb.tileX == hero.tileX || bomb.tileY == hero.tileY)
                && Sprite.distance(bomb.tileX, bomb.tileY, hero.tileX, hero.tileY) <= 4);
    }

    @Test
    public void campaignHeroCarriesTheMenusLoadout() {
        // Leaves the level @Before started, so the menu's loadout can be changed before a new
        // start.
        quitToMenu();
        byte slot = GameHelper.equippedItem;
        int had = GameHelper.itemCounts[3];
        GameHelper.itemCounts[3] = 1;
        GameHelper.equippedItem = 3; // the shield item
        try {
            // startLevel clones itemCounts again with the 1 in it; writing the saved count into
            // items[3] makes quitToMenu restore the true stock.
            startLevel();
        } finally {
            GameHelper.equippedItem = slot;
            items[3] = had;
        }
        Unit hero = arena(3, 3, new int[0][]);
        // The primary action comes from the weapon equipped in the menu.
        assertEquals("the equipped weapon", GameHelper.equippedWeapon, hero.primaryAction);
        int bombs = GameHelper.weaponCounts[hero.primaryAction];
        Game.current.onKeyPressed(GameHelper.keyNum5);
        assertEquals("a bomb used up from the stock", bombs - 1, GameHelper.weaponCounts[hero.primaryAction]);
        tick(20);
        // Key 0 uses the equipped item.
        Game.current.onKeyPressed(GameHelper.keyNum0);
        assertEquals("the item used up", 0, GameHelper.itemCounts[3]);
        assertTrue("and in effect", hero.immune);
    }

    @Test
    public void fireBurnsOnWhereItWentOffAndIceStunsOnlyArmoredUnits() {
        Unit hero = arena(5, 5, new int[0][]);
        hero.primaryAction = 3; // fire: radius 3, 50 damage, then a fifth of it a second for 100 ticks
        hero.ammo[3] = 1;
        // stays at (6,5) and leaves at (4,5), each one tile from the fire.
        Unit stays = unit(6, 5), leaves = unit(4, 5);
        Game.current.onKeyPressed(GameHelper.keyNum5);
        hero.setTile((byte) 1, (byte) 1);
        tick(60);
        int burning = stays.health, left = leaves.health;
        assertTrue("the blast", burning <= 50 && burning == left);
        // leaves goes to (1,5), off the burning tiles, after taking the same blast as stays.
        leaves.setTile((byte) 1, (byte) 5); // out of the fire
        tick(50);
        // 50 damage / 5 = 10 per burn; two burns come in 50 ticks.
        assertEquals("burnt twice", burning - 20, stays.health);
        assertEquals("no more once out", left, leaves.health);
        tick(100);
        // After 100 more ticks the burn time is over, so this health must hold through the next
        // 50.
        int burnt = stays.health;
        tick(50);
        assertEquals("the fire has gone out", burnt, stays.health);

        Unit armored = unit(4, 2), plain = unit(4, 3);
        armored.armored = true;
        hero.facing = 3;
        hero.ammo[8] = 2; // ice: flies, 30 damage, stuns for 3 s
        // Aimed at (2,2), the armored unit's row; the second shot aims at (2,3), the plain unit's
        // row.
        hero.useAction((byte) 8, true, (byte) 2, (byte) 2, null);
        tick(20);
        assertEquals("an armored unit takes it all", 70, armored.health);
        assertTrue("and is stunned", armored.frozen && !armored.tryStep((byte) 1, true));
        hero.useAction((byte) 8, true, (byte) 2, (byte) 3, null);
        tick(20);
        // The plain unit loses a third of 30, 10, and is not stunned.
        assertEquals("another takes a third", 90, plain.health);
        assertFalse("and is not stunned", plain.frozen);
        tick(40);
        // 60 ticks after the throw the stun still holds; by 80 it is gone.
        assertTrue("3 s", armored.frozen);
        tick(20);
        assertFalse("the stun wears off", armored.frozen);
    }

    @Test
    public void lobbedWeaponFliesOverAWallBouncesAndGoesOffWhereItComesToRest() {
        // Hero at (2,2) facing right, a wall at (3,2), a target at (6,2).
        Unit hero = arena(2, 2, new int[][] {{W, 3, 2}});
        hero.facing = 3;
        hero.ammo[9] = 1;
        Unit target = unit(6, 2);
        assertEquals(0, hero.useAction((byte) 9, true, hero.tileX, hero.tileY, null));
        // The shell just thrown is the last creature added.
        Creature shell = (Creature) Game.creatures.lastElement();
        int ticks = 0, farthest = 0;
        // Runs until the shell is removed or 100 ticks pass, tracking the farthest column reached.
        for (; !shell.removed && ticks < 100; ticks++) {
            tick(1);
            farthest = Math.max(farthest, shell.tileX);
        }
        assertTrue("over the wall to tile 6, and at rest there: " + farthest + ", " + shell.tileX, farthest == 6 && shell.tileX == 6);
        assertTrue("it bounced before it went off: " + ticks + " ticks", ticks > 30);
        assertTrue("the blast", target.health < 100);
    }

    @Test
    public void skillsBoughtInTheMenuStrengthenTheHeroInTheNextLevel() {
        quitToMenu();
        // Saved so the finally block can restore the skill levels and save the profile.
        int[] skills = GameHelper.skillLevels.clone();
        try {
            SmsPurchaseTest.buyPaid(() -> {}); // 200 coins
            GameHarness.press(GameHarness.SOFT_RIGHT);
            GameScreen gs = MenuTest.select(1);
            GameHarness.press(MenuTest.FIRE);
            // Moves down at most 10 items to the one of kind 56, then opens it.
            for (int i = 0; i < 10 && gs.items[gs.selectedItem].kind != 56; i++)
                GameHarness.press(MenuTest.DOWN);
            GameHarness.press(MenuTest.FIRE);
            int coins = GameHelper.scoreA;
            GameHarness.press(MenuTest.RIGHT); // skill 0: the hero's health
            GameHarness.press(MenuTest.DOWN);
            GameHarness.press(MenuTest.DOWN);
            GameHarness.press(MenuTest.RIGHT); // skill 2: the bomb (weapon 0)
            // Skill 0 costs 100 and skill 2 costs 60 here.
            assertEquals(coins - 100 - 60, GameHelper.scoreA);
            GameHarness.press(GameHarness.SOFT_RIGHT);
            // startLevel's new clones hold the stock as it is after the purchases.
            startLevel();
            Unit hero = arena(5, 5, new int[0][]);
            // Health rises from 100 to 125.
            assertEquals(125, hero.maxHealth);
            assertEquals(125, hero.health);
            hero.primaryAction = 0;
            Unit near = unit(6, 5);
            Game.current.onKeyPressed(GameHelper.keyNum5);
            hero.setTile((byte) 1, (byte) 1);
            tick(60);
            // One tile out the bomb now does 50 + 10 = 60, leaving 40 of 100.
            assertEquals("the bomb: 50 + 10", 40, near.health);
        } finally {
            System.arraycopy(skills, 0, GameHelper.skillLevels, 0, skills.length);
            // Runs the save thread's body on this thread so the restored skills are saved.
            new SaveThread().run();
        }
    }

    // ---- the test world

    /** Clears the loaded level to floor inside its border walls, with walls and blocks at {W|B, x, y}; the hero alone at (x,y). */
    private static Unit arena(int x, int y, int[][] things) {
        for (int i = 0; i < Game.mapWidth; i++)
            for (int j = 0; j < Game.mapHeight; j++) {
                // Existing anchors are dropped, so the level's own blocks vanish.
                Game.tiles[i][j].anchor = null;
                Game.tiles[i][j].frame = 1;
                // Border tiles get wall 1 and all others 0; every tile gets frame 1.
                Game.tiles[i][j].wall = i == 0 || j == 0 || i == Game.mapWidth - 1 || j == Game.mapHeight - 1 ? 1 : 0;
            }
        for (int[] t : things) {
            if (t[0] == W)
                Game.tiles[t[1]][t[2]].wall = 1;
            else
                Game.tiles[t[1]][t[2]].anchor = new Actor((byte) 0, (byte) 5, (byte) t[1], (byte) t[2], (byte) 0);
        }
        Game.refreshTiles();
        Game.units.removeAllElements();
        Game.creatures.removeAllElements();
        Game.buildings.removeAllElements();
        Game.spawners.removeAllElements();
        Game.triggers.removeAllElements();
        Game.pickups.removeAllElements();
        // Fresh arrays sized to the map, so nothing from the level still holds a tile.
        Unit.zoneMap = new byte[Game.mapWidth][Game.mapHeight];
        Creature.occupied = new boolean[Game.mapWidth][Game.mapHeight];
        Unit hero = Game.hero;
        // The hero is the only unit kept; it is added back and placed at (x,y).
        Game.units.addElement(hero);
        hero.place((byte) x, (byte) y, true);
        return hero;
    }

    private static Unit unit(int x, int y) {
        // Nothing is added here, yet later checks find the new unit in Game.units.
        Unit u = new Unit((byte) 0, (byte) 1);
        u.place((byte) x, (byte) y, true);
        return u;
    }

    private static boolean tick(int n) {
        for (int i = 0; i < n; i++)
            Game.current.tick();
        return true;
    }

    private static int tickUntilStill(Unit u) {
        int n = 0;
        // Stops once the unit is idle or after 100 ticks, returning the ticks run; 0 if it was
        // idle.
        while (u.isBusy() && n < 100) {
            tick(1);
            n++;
        }
        return n;
    }

    /** One step in the unit's facing direction (it faces dir already); returns the ticks it took. */
    private static int walk(Unit u, int dir) {
        assertTrue("steps", u.tryStep((byte) dir, false));
        return tickUntilStill(u);
    }

    private static void assertTile(Unit u, int x, int y) {
        assertEquals("tile x", x, u.tileX);
        assertEquals("tile y", y, u.tileY);
    }
}
