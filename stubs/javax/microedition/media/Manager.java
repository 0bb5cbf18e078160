// Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager: the stubs jar comes ahead of microemulator's jar on
// the classpath, so this class replaces it. Its members work as MicroEmulator's did (createPlayer(String),
// createPlayer(InputStream, String), playTone, TONE_DEVICE_LOCATOR); added is what the game calls and the host lacks:
// getSupportedContentTypes reports MIDI and WAV, and createPlayer(DataSource) gives a DataSourcePlayer, a player that makes
// no sound (this host has no audio device).
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/midi", "audio/x-wav"};
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    /**
     * Gives null for every locator, unlike JSR-135, which throws MediaException instead of
     * returning null.
     */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static Player createPlayer(DataSource source) throws IOException, MediaException {
        Player player = new DataSourcePlayer(source);
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
