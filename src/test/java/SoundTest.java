import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

/** Music through SoundManager on the stubs' silent player (this host has no audio device). */
public class SoundTest {
    private static Player music() throws Exception {
        Field field = SoundManager.class.getDeclaredField("musicPlayer");
        field.setAccessible(true);
        return (Player) field.get(GameHelper.sounds);
    }

    private static int level(Player player) {
        return ((VolumeControl) player.getControl("VolumeControl")).getLevel();
    }

    @Test
    public void menuMusicFollowsTheVolumeAndTheAppBeingHidden() throws Exception {
        GameHarness.toMenu(); // the intro's "yes" to sound starts the menu music
        assertTrue(SoundManager.midiSupported);
        Player player = music();
        assertEquals(Player.STARTED, player.getState());
        assertEquals("audio/midi", player.getContentType());
        assertEquals(GameHelper.getMusicVolume(), level(player));

        GameHelper.musicVolume = 80;
        GameHelper.sounds.setMusicVolume();
        assertEquals(80, level(player));

        GameCanvas.instance.hideNotify();
        assertTrue(music().getState() != Player.STARTED || level(music()) == 0);
        GameCanvas.instance.showNotify();
        assertEquals(Player.STARTED, music().getState());
        assertEquals(80, level(music()));

        GameHelper.musicVolume = 0;
        GameHelper.sounds.stopMusic();
        assertEquals(Player.CLOSED, player.getState());
        GameHelper.musicVolume = 60;
        GameHelper.sounds.restoreMusic();
        assertNotSame(player, music());
        assertEquals(Player.STARTED, music().getState());
        assertEquals(60, level(music()));
    }

    @Test
    public void thePlayerGoesThroughItsStatesAndTellsItsListener() throws Exception {
        Vector events = new Vector();
        Player player = Manager.createPlayer(new MediaSource("/icon.png", "audio/x-wav"));
        player.addPlayerListener((p, event, data) -> events.addElement(event));
        assertEquals(Player.UNREALIZED, player.getState());
        player.realize();
        assertEquals(Player.REALIZED, player.getState());
        player.prefetch();
        assertEquals(Player.PREFETCHED, player.getState());
        player.start();
        player.stop();
        assertEquals(Player.PREFETCHED, player.getState());
        player.setMediaTime(player.getDuration() - 50000); // 50 ms before the end
        player.start();
        assertTrue(GameHarness.waitFor(() -> player.getState() == Player.PREFETCHED, 2000));
        assertEquals("[started, stopped, started, endOfMedia]", events.toString());
        player.close();
        assertEquals(Player.CLOSED, player.getState());
    }
}
