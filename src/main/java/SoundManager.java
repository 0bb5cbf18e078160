/*
 * Plays WAV sound effects and one looping MIDI track through Mobile Media API players. Effects are
 * registered into a 30-slot table with a flag and a priority, and playEffect drives a single
 * shared effect player that a higher-priority effect may take over. Music uses its own player;
 * restoreMusic restarts it from the stored file name when it is not playing. A failure to create a
 * player clears the static support flag for that sound type and the related GameHelper settings.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener
{

    public SoundManager()
    {
        currentEffect = -1;
        effectCount = 0;
        effects = new MediaSource[30];
        midiSupported = isContentTypeSupported("audio/midi");
        wavSupported = isContentTypeSupported("audio/x-wav");
        "true".equals(System.getProperty("supports.mixing"));
        // wavSupported is cleared right after detection, and releaseEffects then switches off
        // effects in GameHelper, so addEffect and playEffect stop at their wavSupported checks.
        wavSupported = false;
        releaseEffects();
        (new StringBuffer()).append("sound: ").append(midiSupported).append(" ").append(wavSupported).append(" ").append(false).toString();
    }

    public final void playEffect(int i, int startFrame)
    {
        // A request is honored only in the frame it was issued for and while the game is not
        // paused.
        if(startFrame != GameHelper.frameCounter || GameCanvas.paused)
            return;
        if(effects == null || i < 0 || GameHelper.getSfxVolume() == 0 || !wavSupported)
            return;
        if(i >= effects.length)
            return;
        if(effects[i] == null)
            return;
        // In low sound quality only effects whose alwaysPlays is nonzero are played.
        if(!GameHelper.highSoundQuality && effects[i].alwaysPlays == 0)
        {
            return;
        }
        if(effectPlayer != null)
        {
            // While an effect is playing, low quality never interrupts it, and high quality
            // interrupts it only with a strictly higher priority: a playing effect of priority 5
            // blocks another 5 but yields to a 6.
            if(effectPlayer.getState() == Player.STARTED)
            {
                if(!GameHelper.highSoundQuality)
                    return;
                if(currentEffect != -1 && effects[currentEffect].priority >= effects[i].priority)
                    return;
            }
        }
        else
        {
            currentEffect = -1;
        }
        effects[i].rewind();
        // The same effect replays on its existing player after rewinding; a different effect
        // closes that player and builds a new one.
        if(i != currentEffect)
        {
            closePlayer(effectPlayer);
            effectPlayer = createEffectPlayer(effects[i]);
            if(effectPlayer == null)
                return;
        }
        startPlayer(effectPlayer, i);
    }

    private void startPlayer(Player player, int effectIndex)
    {
        try
        {
            if(player == null)
                return;
            // An unrealized player is prefetched and realized before it starts; currentEffect is
            // set before start and reset to -1 if starting throws.
            if(player.getState() == Player.UNREALIZED)
            {
                player.prefetch();
                player.realize();
            }
            if(player.getState() != Player.CLOSED)
            {
                if(effectIndex != -1)
                    currentEffect = effectIndex;
                player.start();
            }
        }
        catch(Exception ex)
        {
            if(effectIndex != -1)
                currentEffect = -1;
            closePlayer(player);
            (new StringBuffer()).append("play ex ").append(ex).append("ps =").
            append(effectPlayer.getState()).toString();
        }
    }

    private static boolean isContentTypeSupported(String contentType)
    {
        int i = GameHelper.debugLevel;
        // Passing null lists the content types for all protocols; a substring match against any
        // entry counts as support.
        String types[] = Manager.getSupportedContentTypes(null);
        for(int j = 0; j < types.length; j++)
        {
            int k = types[j].indexOf(contentType);
            if(i != 0)
                return (k & 1) != 0;
            if(k >= 0)
                return true;
        }
        return false;
    }

    public final void playMusic(String fileName, int startFrame)
    {
        // The file name is kept even when playback is skipped, so restoreMusic can start it later.
        musicFile = fileName;
        if(startFrame != GameHelper.frameCounter || GameCanvas.paused)
            return;
        if(!midiSupported || GameHelper.getMusicVolume() == 0)
            return;
        closePlayer(musicPlayer);
        musicSource = null;
        try
        {
            musicSource = new MediaSource(musicFile, "audio/midi");
            musicSource.rewind();
            musicPlayer = Manager.createPlayer(musicSource);
            musicPlayer.realize();
            setVolume(musicPlayer, GameHelper.getMusicVolume());
        }
        catch(Exception ex)
        {
            (new StringBuffer()).append("get m player ex ").append(ex).toString();
            // Any failure to create the music player turns MIDI off for the rest of the run and
            // zeroes the music settings.
            midiSupported = false;
            GameHelper.musicAllowed = false;
            GameHelper.musicVolume = 0;
            closePlayer(musicPlayer);
            musicPlayer = null;
            musicSource = null;
            return;
        }
        try
        {
            if(musicPlayer.getState() == Player.UNREALIZED)
            {
                musicPlayer.prefetch();
                musicPlayer.realize();
            }
            if(musicPlayer.getState() != Player.CLOSED)
            {
                // A loop count of -1 repeats the track without end.
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
            }
        }
        catch(Exception ex)
        {
            closePlayer(musicPlayer);
            (new StringBuffer()).append("musicplay ex ").append(ex).append("ps =").
            append(musicPlayer.getState()).toString();
        }
    }

    private Player createEffectPlayer(MediaSource source)
    {
        Player player = null;
        try
        {
            player = Manager.createPlayer(source);
            player.realize();
            // An error up to here disables WAV and frees the effect table; a prefetch error below
            // is tolerated and the player is still returned.
            setVolume(player, GameHelper.getSfxVolume());
            try
            {
                player.realize();
                player.prefetch();
            }
            catch(Exception ex)
            {
                (new StringBuffer()).append("pref ex ").append(ex).toString();
            }
            return player;
        }
        catch(Exception ex)
        {
            closePlayer(player);
            wavSupported = false;
            releaseEffects();
            (new StringBuffer()).append("get player ex ").append(ex).toString();
        }
        return null;
    }

    public final int addEffect(String fileName, int alwaysPlays, int priority)
    {
        if(!wavSupported || effects == null)
            return -1;
        // Slots fill in order from 0, and the returned index is the id to pass to playEffect.
        effects[effectCount] = new MediaSource(fileName, "audio/x-wav");
        effects[effectCount].alwaysPlays = alwaysPlays;
        effects[effectCount].priority = priority;
        effectCount++;
        return effectCount - 1;
    }

    private static void closePlayer(Player player)
    {
        if(player == null)
            return;
        try
        {
            player.close();
        }
        catch(Exception ex)
        {
            (new StringBuffer()).append("stop player ex ").append(ex).toString();
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {

    }

    public final void setMusicVolume()
    {
        if(musicPlayer != null)
            setVolume(musicPlayer, GameHelper.getMusicVolume());
    }

    public final void setEffectVolume()
    {
        if(effectPlayer != null)
            setVolume(effectPlayer, GameHelper.getSfxVolume());
    }

    private static void setVolume(Player player, int volume)
    {
        if(player == null)
            return;
        try
        {
            VolumeControl volumeControl;
            // Players without a VolumeControl keep their volume, and errors here are ignored.
            if((volumeControl = (VolumeControl)player.getControl("VolumeControl")) != null)
                volumeControl.setLevel(volume);
        }
        catch(Exception ex) { }
    }

    public final void stopAll()
    {
        closePlayer(effectPlayer);
        closePlayer(musicPlayer);
        // After this the effect table is null, so addEffect returns -1 until a new SoundManager is
        // made.
        releaseEffects();
        musicPlayer = null;
        musicSource = null;
    }

    private void releaseEffects()
    {
        int i = GameHelper.debugLevel;
        // Freeing the effects also switches off effects in GameHelper; the table is set to null
        // only when the loop finishes, which at a nonzero debugLevel ends after the first slot.
        GameHelper.sfxAllowed = false;
        GameHelper.sfxVolume = 0;
        if(effects != null)
        {
            for(int j = 0; j < effects.length; j++)
            {
                effects[j] = null;
                if(i != 0)
                    return;
            }
            effects = null;
        }
        System.gc();
    }

    public final void stopMusic()
    {
        closePlayer(musicPlayer);
    }

    public final void muteMusic()
    {
        setVolume(musicPlayer, 0);
    }

    public final void restoreMusic()
    {
        if(GameCanvas.paused)
            return;
        if(!midiSupported || GameHelper.getMusicVolume() == 0)
            return;
        // A running track only gets its volume back, which undoes muteMusic; otherwise the stored
        // file is replayed with the current frame so that playMusic's frame check passes.
        if(musicPlayer != null && musicPlayer.getState() == Player.STARTED)
        {
            setVolume(musicPlayer, GameHelper.getMusicVolume());
            return;
        }else
        {
            playMusic(musicFile, GameHelper.frameCounter);
            return;
        }
    }

    /**
     * These flags are static and shared by all instances; once a failure clears one, nothing shown
     * sets it back.
     */
    public static boolean midiSupported = true;
    public static boolean wavSupported = true;
    private MediaSource effects[];
    private MediaSource musicSource;
    private Player effectPlayer;
    private Player musicPlayer;
    private int currentEffect;
    private String musicFile;
    private int effectCount;
}
