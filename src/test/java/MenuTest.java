import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The menu (GameScreen) driven by keys: its screens, the settings store, a level and back, the name check. */
public class MenuTest {
    /**
     * Key codes are the digit characters, as a phone keypad sends them.
     */
    static final int UP = '2', LEFT = '4', FIRE = '5', RIGHT = '6', DOWN = '8';

    /** The main menu with the entry of this kind selected (number keys move the selection). */
    static GameScreen select(int kind) {
        GameHarness.toMenu();
        GameScreen gs = GameHelper.screen;
        // Twenty presses up reach the top entry from anywhere in the main menu.
        for (int i = 0; i < 20; i++)
            GameHarness.press(UP);
        for (int i = 0; i < 20 && gs.items[gs.selectedItem].kind != kind; i++)
            GameHarness.press(DOWN);
        assertEquals(kind, gs.items[gs.selectedItem].kind);
        return gs;
    }

    @Test
    public void everyMainMenuEntryOpensItsScreen() {
        GameScreen gs = select(1);
        int[] kinds = new int[8];
        // Item 0 is skipped and the list ends at the first null. Top-level entries have parent
        // index 0.
        for (int i = 1, n = 0; i < gs.items.length && gs.items[i] != null; i++)
            if (gs.items[i].parentIndex == 0)
                kinds[n++] = gs.items[i].kind;
        // campaign, Bluetooth, settings, name, registration, help, about, exit
        assertArrayEquals(new int[] {1, 4, 25, 33, 41, 13, 14, 15}, kinds);
        // Screens for the first seven entries. Help and about stay on screen 1, and exit is
        // checked apart below.
        int[] screens = {2, 4, 25, 33, 41, 1, 1};
        for (int i = 0; i < screens.length; i++) {
            select(kinds[i]);
            int entry = gs.selectedItem;
            GameHarness.press(FIRE);
            assertEquals(screens[i], gs.screenState);
            if (kinds[i] == 33)
                assertEquals(gs.items[entry], VirtualKeyboard.editedItem);
            else if (kinds[i] == 13 || kinds[i] == 14)
                assertTrue(gs.panel.active); // help/about: a TextPanel over the main menu
            else
                assertEquals(entry, gs.items[gs.selectedItem].parentIndex);
            GameHarness.press(GameHarness.SOFT_RIGHT);
            assertEquals(1, gs.screenState);
            // Going back must also drop the help/about panel.
            assertEquals(null, gs.panel);
        }
        select(15);
        GameHarness.press(FIRE);
        assertTrue(gs.dialog.visible);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertFalse(gs.dialog.visible);
    }

    /** Opens the name entry and deletes the name (key 0 of the keyboard is backspace); the cursor ends on key 0. */
    static GameScreen clearName() {
        GameScreen gs = select(33);
        GameHarness.press(FIRE);
        // LEFT moves to key 0, backspace. Twenty presses clear a name of up to 20 characters.
        GameHarness.press(LEFT);
        for (int i = 0; i < 20; i++)
            GameHarness.press(FIRE);
        assertEquals("", VirtualKeyboard.editedItem.text);
        return gs;
    }

    /** saveSettingsAsync writes the store in its own thread: let it finish (two writes at once may lose one). */
    static void awaitSave() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
    }

    /** The settings screen with its entry of this kind selected. */
    static GameScreen setting(int kind) {
        GameScreen gs = select(25);
        GameHarness.press(FIRE);
        for (int i = 0; i < 10 && gs.items[gs.selectedItem].kind != kind; i++)
            GameHarness.press(DOWN);
        return gs;
    }

    @Test
    public void aChangedSettingAndAnEnteredNameSurviveARestart() {
        GameScreen gs = setting(11);
        boolean vibration = GameHelper.vibrationOn;
        GameHarness.press(FIRE);
        assertEquals(!vibration, GameHelper.vibrationOn);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        // Wait for the settings save to finish before the name save starts, or one write may be
        // lost.
        awaitSave();

        clearName();
        // keys 20 "p", 19 "o", then 30 = OK
        for (int key : new int[] {DOWN, DOWN, FIRE, LEFT, FIRE, RIGHT, DOWN, FIRE})
            GameHarness.press(key);
        assertEquals(1, gs.screenState);
        awaitSave();

        // restart = the boot path: loadSettings resets every setting to its default, then reads the stores; init builds the menu
        GameScreen.loadSettings();
        assertEquals(!vibration, GameHelper.vibrationOn);
        assertEquals("Po", GameHelper.playerName);
        // buildMenu depends on returnScreen, so set it as a new GameScreen would have it.
        gs.returnScreen = 1; // a fresh GameScreen's
        gs.buildMenu();
        assertEquals("Po", select(33).items[gs.selectedItem].text);
    }

    @Test
    public void theDetailChosenStaysWhenTheMenuIsBuiltAgain() {
        GameScreen gs = setting(18);
        int detail = gs.items[gs.selectedItem].value;
        GameHarness.press(FIRE);
        // The detail setting toggles between 0 and 1.
        assertEquals(1 - detail, gs.items[gs.selectedItem].value);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        awaitSave();
        gs.returnScreen = 1;
        gs.buildMenu(); // as the way back from a level does
        for (int i = 0; gs.items[i] != null; i++)
            if (gs.items[i].kind == 18)
                assertEquals(1 - detail, gs.items[i].value);
    }

    /** The saves' check string covers every value: one changed after the first few is found out, and the store read as empty. */
    @Test
    public void aSaveEditedBeyondItsFirstValuesIsRefused() throws Exception {
        GameHarness.toMenu();
        RecordStorage save = new RecordStorage("edited", false);
        for (int i = 0; i < 10; i++)
            save.setString("k" + i, "value " + i);
        save.setLong("coins", 100);
        save.save();
        assertEquals(100, new RecordStorage("edited", true).getInt("coins"));
        RecordStore store = RecordStore.openRecordStore("edited", false);
        byte[] data = store.getRecord(1);
        // Offset 7 skips the 5 name characters, the type byte and the length byte. It turns the
        // value's first digit, '1' of 100, into '9'.
        data[new String(data, "ISO-8859-1").indexOf("coins") + 7] = '9'; // name, type byte, length byte, then the value
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
        try {
            new RecordStorage("edited", true).getInt("coins");
            fail("the edited save was read");
        } catch (RecordNotFoundException e) {
        } finally {
            // The test store is deleted even when the check fails.
            RecordStore.deleteRecordStore("edited");
        }
    }

    /** A character list (font.txt) longer than one 128-byte read: every glyph keeps its own width (font.cfg). */
    @Test
    public void aLongCharacterListKeepsEveryGlyphsWidth() {
        GameHarness.toMenu();
        BitmapFont font = new BitmapFont("/font/font.png", "/long-font/font.txt", "/long-font/font.cfg", null);
        // widths: 3 + index % 7; "A" is glyph 33, the last one, U+042F, glyph 126
        assertEquals((3 + 126 % 7) - (3 + 33 % 7), font.measureWidth("\u042F") - font.measureWidth("A"));
    }

    @Test
    public void anEmptyNameIsRefused() {
        GameScreen gs = clearName();
        String name = GameHelper.playerName;
        // Each DOWN moves 10 keys, so three from key 0 reach key 30, OK.
        GameHarness.press(DOWN);
        GameHarness.press(DOWN);
        GameHarness.press(DOWN);
        GameHarness.press(FIRE);
        // still on the keyboard, the name unchanged; the soft key cancels
        assertEquals(33, gs.screenState);
        assertEquals(name, GameHelper.playerName);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(1, gs.screenState);
        assertEquals(name, gs.items[gs.selectedItem].text);
    }

    @Test
    public void aLevelStartsFromTheMenuAndReturnsToIt() {
        GameScreen gs = select(1);
        GameHarness.press(FIRE);
        assertEquals(17, gs.items[gs.selectedItem].kind);
        GameHarness.press(FIRE);
        // frameCounter 0 means a level is running.
        assertTrue(GameHarness.waitFor(() -> GameHelper.frameCounter == 0 && Game.hero != null, 20000));
        assertEquals("campaign/map" + GameHelper.currentLevel + ".map", Game.mapPath);
        // the right soft key asks "quit?", the left one answers yes
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertTrue(GameHelper.currentState.dialog.visible);
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertTrue(GameHarness.waitFor(() -> GameHelper.frameCounter == 1 && GameHelper.currentState == null, 10000));
        // Quitting returns to the campaign screen (2), not the main menu.
        assertEquals(2, gs.screenState);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(1, gs.screenState);
    }
}
