// Stand-in for JSR-135's javax.microedition.media.protocol.DataSource, which MicroEmulator 2.0.4 lacks
// (MediaSource extends it). Only the members the game and the stand-in Player use.
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

public abstract class DataSource implements Controllable {
    /**
     * The locator is dropped, unlike JSR-135's getLocator.
     */
    public DataSource(String locator) {
    }

    public abstract String getContentType();

    public abstract void connect() throws IOException;

    public abstract void disconnect();

    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;

    public abstract SourceStream[] getStreams();
}
