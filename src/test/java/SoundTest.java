/*
 * Checks how the game's music follows the intro's sound answer, the volume setting, the app being
 * hidden and shown, and the switch between menu and level. Private state is read or set by
 * reflection: the current Player and its file from SoundManager, and IntroScene's flags to ask its
 * question again. Each check compares the file name, the player's state and its VolumeControl
 * level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/** The music as the program drives SoundManager (on the stubs' silent player: this host has no audio device). */
public class SoundTest {
    /**
     * Reads a private field of the SoundManager held in GameHelper.sounds; a missing field fails
     * the test as an AssertionError.
     */
    private static Object get(String name) {
        try {
            Field field = SoundManager.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(GameHelper.sounds);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The fields are static, hence null as the target.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = IntroScene.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Player music() {
        return (Player) get("musicPlayer");
    }

    private static String tune() {
        return (String) get("musicFile");
    }

    private static void assertPlaying(String file, int volume) {
        assertEquals(file, tune());
        assertEquals(Player.STARTED, music().getState());
        assertEquals(volume, ((VolumeControl) music().getControl("VolumeControl")).getLevel());
    }

    /** Answers the intro's sound question again (it was asked once, when the MIDlet started) with a soft key. */
    private static void answerIntro(int key) throws Exception {
        // done and state are saved and put back so only the answer's effect remains; state 1,
        // ready and no choice made let handleKey take the key as the answer.
        boolean done = IntroScene.done;
        int state = IntroScene.state;
        IntroScene.done = false;
        IntroScene.state = 1;
        set("ready", true);
        set("soundChosen", false);
        set("exitRequested", false);
        IntroScene.handleKey(key);
        IntroScene.done = done;
        IntroScene.state = state;
        set("soundChosen", true);
        set("keyPressed", false);
    }

    /**
     * Searches from index 0 with no bound, so a kind missing from the items ends in
     * ArrayIndexOutOfBoundsException.
     */
    private static int index(int kind) {
        for (int i = 0; ; i++)
            if (GameHelper.screen.items[i].kind == kind)
                return i;
    }

    @Test
    public void theIntrosNoAndTheVolumeSettingStopAndStartTheMenuMusic() throws Exception {
        GameHarness.toMenu(); // the intro's "yes" started the menu music
        assertPlaying("/midi/music_menu.mid", GameHelper.getMusicVolume());
        // Saved before the "no" and restored after it.
        boolean sfxAllowed = GameHelper.sfxAllowed;
        int sfxVolume = GameHelper.sfxVolume;
        answerIntro(GameHarness.SOFT_RIGHT); // "no"
        assertEquals(0, GameHelper.getMusicVolume());
        assertEquals(Player.CLOSED, music().getState());
        GameHelper.sfxAllowed = sfxAllowed;
        GameHelper.sfxVolume = sfxVolume;

        SettingsItem volume = GameHelper.screen.items[index(10)];
        // value counts steps of 10 on the 0-100 level: 1 gives 10, 1 + 4 = 5 gives 50.
        volume.value = 0; // as the menu shows it now
        volume.adjustValue(1, false);
        assertPlaying("/midi/music_menu.mid", 10);
        volume.adjustValue(4, false);
        assertPlaying("/midi/music_menu.mid", 50);
        Player player = music();
        // Taking the value to 0 closes the player; raising it to 5 creates a new one at 50.
        while (volume.value > 0)
            volume.adjustValue(-1, false);
        assertEquals(Player.CLOSED, player.getState());
        volume.adjustValue(5, false);
        assertNotSame(player, music());
        assertPlaying("/midi/music_menu.mid", 50);
    }

    @Test
    public void hidingTheAppSilencesTheMusicAndShowingItResumes() {
        GameHarness.toMenu();
        int volume = GameHelper.getMusicVolume();
        assertPlaying("/midi/music_menu.mid", volume);
        GameCanvas.instance.hideNotify();
        // Hiding drops the level to 0; showing brings back the volume read before.
        assertEquals(0, ((VolumeControl) music().getControl("VolumeControl")).getLevel());
        GameCanvas.instance.showNotify();
        assertPlaying("/midi/music_menu.mid", volume);
    }

    @Test
    public void aLevelPlaysItsMusicAndTheMenuItsOwn() {
        GameHarness.toMenu();
        int volume = GameHelper.getMusicVolume();
        Player menu = music();
        // Kind 17 is the level entry; the wait needs level mode and a player other than the
        // menu's.
        GameHelper.screen.selectItem(index(17)); // the campaign's level entry
        GameHelper.screen.activateSelected();
        assertTrue(GameHarness.waitFor(() -> GameHelper.frameCounter == 0 && music() != menu, 20000));
        Player level = music();
        assertTrue(tune().startsWith("/midi/music_game"));
        assertPlaying(tune(), volume);
        GameHarness.press(GameHarness.SOFT_RIGHT); // "quit?"
        GameHarness.press(GameHarness.SOFT_LEFT); // "yes"
        assertTrue(GameHarness.waitFor(() -> GameHelper.frameCounter == 1 && music() != level, 20000));
        // Quitting closes the level's player, and the menu tune plays again at the same volume.
        assertEquals(Player.CLOSED, level.getState());
        assertPlaying("/midi/music_menu.mid", volume);
        GameHarness.press(GameHarness.SOFT_RIGHT); // from the campaign screen to the main menu
        assertEquals(1, GameHelper.screen.screenState);
    }
}
