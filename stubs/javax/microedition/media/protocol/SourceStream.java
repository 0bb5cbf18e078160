// Stand-in for JSR-135's javax.microedition.media.protocol.SourceStream, which MicroEmulator 2.0.4 lacks
// (ResourceSourceStream implements it). Only the members the game and the stand-in Player use.
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

public interface SourceStream extends Controllable {
    ContentDescriptor getContentDescriptor();

    long getContentLength();

    int read(byte[] b, int off, int len) throws IOException;

    int getTransferSize();

    long seek(long where) throws IOException;

    long tell();

    /**
     * JSR-135 names these results with constants that this stub lacks.
     */
    int getSeekType();
}
