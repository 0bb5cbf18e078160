/*
 * Serves a bundled resource as a JSR-135 SourceStream. The constructor reads the whole resource
 * into a byte array, and read, seek and tell then work on that array through one position field.
 * Nothing is read from the resource after construction.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

public final class ResourceSourceStream implements SourceStream {
    /**
     * Offset of the next byte to read; read advances it and seek sets it within 0 to length.
     */
    public long position = 0L;
    private long length = 0L;
    private ContentDescriptor contentDescriptor;
    private byte[] data = null;

    /**
     * If the resource is missing or reading fails, the exception is caught, data stays null and
     * length stays 0, so every read returns -1.
     */
    public ResourceSourceStream(String resource, String contentType) {
        int debugLevel = GameHelper.debugLevel;
        InputStream inputStream = null;
        try {
            this.contentDescriptor = new ContentDescriptor(contentType);
            inputStream = getClass().getResourceAsStream(resource);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[128];
            if (inputStream == null) {
                new StringBuffer().append("!!! not found: ").append(resource).toString();
            }
            // Copies in 128-byte chunks until read reports no more bytes.
            while (true) {
                int bytesRead = inputStream.read(chunk);
                if (bytesRead <= 0) {
                    break;
                }
                buffer.write(chunk, 0, bytesRead);
                if (debugLevel != 0) {
                    return;
                }
                if (debugLevel != 0) {
                    break;
                }
            }
            inputStream.close();
            this.data = buffer.toByteArray();
            this.length = this.data.length;
            this.position = 0L;
            new StringBuffer().append("stream created. size = ").append(this.length).toString();
        } catch (Exception e) {
            new StringBuffer().append("MS in const ").append(e).toString();
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final ContentDescriptor getContentDescriptor() {
        return this.contentDescriptor;
    }

    @Override
    public final long getContentLength() {
        return this.length;
    }

    @Override
    public final int read(byte[] b, int off, int len) {
        if (b == null) {
            throw new NullPointerException();
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }

        // Reads are cut at the end of data. With length 1000, position 900 and len 256, 100 bytes
        // are copied and position becomes 1000; the next call returns -1.
        int readLen = len;
        if (this.position + readLen > this.length) {
            readLen = (int) (this.length - this.position);
            if (GameHelper.debugLevel != 0) {
            }
        }

        if (readLen <= 0) {
            return -1;
        }

        System.arraycopy(this.data, (int) this.position, b, off, readLen);
        this.position += readLen;
        return readLen;
    }

    @Override
    public final Control getControl(String controlType) {
        return null;
    }

    @Override
    public final Control[] getControls() {
        return null;
    }

    @Override
    public final int getTransferSize() {
        // -1 tells the player that the preferred transfer size is unknown.
        return -1;
    }

    @Override
    public final long seek(long where) {
        // Targets are clamped, so seek(-5) gives 0 and seek(2000) on a 1000-byte stream gives
        // 1000.
        if (where > this.length) {
            where = this.length;
        }
        if (where < 0L) {
            where = 0L;
        }
        this.position = where;
        return this.position;
    }

    @Override
    public final long tell() {
        return this.position;
    }

    @Override
    public final int getSeekType() {
        // 2 is SourceStream.RANDOM_ACCESSIBLE, matching seek accepting any position.
        return 2;
    }
}
