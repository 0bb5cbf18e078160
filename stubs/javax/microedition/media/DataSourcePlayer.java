// Stand-in for a phone's JSR-135 player of a DataSource (Manager.createPlayer(DataSource)); this host has no audio device,
// so it makes no sound. It reads its source when realized, goes through the player states, keeps the volume
// (VolumeControl) and the loop count, and tells its listeners STARTED, STOPPED and END_OF_MEDIA. One pass of the media
// lasts one millisecond per byte, at least one second.
package javax.microedition.media;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

import org.microemu.MIDletBridge;

/**
 * Starting the player spawns a thread that waits on this object for the rest of each pass;
 * stopping, closing and setMediaTime wake it, and the loop count decides whether it repeats the
 * pass or ends playback, with -1 repeating forever.
 */
final class DataSourcePlayer implements Player, VolumeControl, Runnable {
    private final DataSource source;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private int loopCount = 1;
    private int loopsLeft = 1;
    private int level = 100;
    private boolean muted;
    private long duration = TIME_UNKNOWN; // microseconds
    private long mediaTime;               // microseconds, position when the current pass (re)started
    private long startedAt;               // milliseconds, when the current pass (re)started
    private Thread runner;

    DataSourcePlayer(DataSource source) {
        this.source = source;
    }

    public synchronized void realize() throws MediaException {
        if (state == CLOSED)
            throw new IllegalStateException();
        if (state != UNREALIZED)
            return;
        long bytes = 0;
        try {
            source.connect();
            SourceStream stream = source.getStreams()[0];
            byte[] buffer = new byte[1024];
            for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0; )
                bytes += n;
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        duration = Math.max(bytes, 1000) * 1000;
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED)
            state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED)
            return;
        state = STARTED;
        startedAt = System.currentTimeMillis();
        runner = new Thread(this);
        runner.start();
        post(PlayerListener.STARTED, new Long(mediaTime));
    }

    public synchronized void stop() {
        if (state == CLOSED)
            throw new IllegalStateException();
        if (state != STARTED)
            return;
        halt();
        post(PlayerListener.STOPPED, new Long(mediaTime));
    }

    private void halt() {
        mediaTime = getMediaTime();
        state = PREFETCHED;
        runner = null;
        notifyAll();
    }

    public synchronized void deallocate() {
        stop();
        if (state == PREFETCHED)
            state = REALIZED;
    }

    /**
     * Closing notifies no listeners, unlike a JSR-135 player, which posts a CLOSED event to its
     * listeners when it is closed.
     */
    public synchronized void close() {
        if (state == CLOSED)
            return;
        if (state == STARTED)
            halt();
        state = CLOSED;
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized void run() {
        Thread me = Thread.currentThread();
        while (runner == me) {
            long left = (duration - getMediaTime()) / 1000;
            if (left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            mediaTime = 0;
            startedAt = System.currentTimeMillis();
            if (loopCount == -1 || --loopsLeft > 0)
                continue;
            loopsLeft = loopCount;
            state = PREFETCHED;
            runner = null;
            post(PlayerListener.END_OF_MEDIA, new Long(duration));
        }
    }

    private void post(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++)
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
    }

    public synchronized long setMediaTime(long now) {
        mediaTime = Math.max(0, Math.min(now, duration));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public synchronized long getMediaTime() {
        if (state != STARTED)
            return mediaTime;
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return duration;
    }

    public String getContentType() {
        return source.getContentType();
    }

    /**
     * Only a zero count is refused here; a JSR-135 player also throws IllegalStateException when
     * it is STARTED or CLOSED.
     */
    public synchronized void setLoopCount(int count) {
        if (count == 0)
            throw new IllegalArgumentException();
        loopCount = count;
        loopsLeft = count;
    }

    public synchronized void addPlayerListener(PlayerListener listener) {
        if (listener != null)
            listeners.addElement(listener);
    }

    public synchronized void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        if ("VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type))
            return this;
        return null;
    }

    /**
     * Changing the level notifies no listeners, unlike a JSR-135 VolumeControl, which posts
     * VOLUME_CHANGED to the player's listeners.
     */
    public synchronized int setLevel(int level) {
        this.level = Math.max(0, Math.min(100, level));
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
