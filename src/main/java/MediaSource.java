import javax.microedition.media.Control;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;

/** A DataSource that returns one SourceStream for the given locator. The content type passed to the constructor is also associated with the SourceStream  */
public final class MediaSource extends DataSource {

    public int alwaysPlays, priority;

	/**
	 * The single stream is built right away, so getStreams returns a one-element array even before
	 * connect. Connect, disconnect, start and stop do nothing.
	 */
	public MediaSource(String locator, String contentType) {
		super(locator);

		this.locator = locator;
		this.contentType = contentType;

		streams = new ResourceSourceStream[1];
		streams[0] = new ResourceSourceStream(this.locator, this.contentType);
	}

	public final void connect() {
	}

	public final void disconnect() {
	}

	public final void start() {
	}

	public final void stop() {
	}

	/**
	 * This source exposes no controls, so callers get null.
	 */
	public final Control getControl(String value) {
		return null;
	}

	public final Control[] getControls() {
		return null;
	}

	public final SourceStream[] getStreams() {
		return streams;
	}

	public final String getContentType() {
		return contentType;
	}

	/** Rewinds the stream (sets the position to the beginning) */
	public final void rewind() {
		// Only the position field of the one stream is reset.
		streams[0].position = 0L;
	}

	private ResourceSourceStream[] streams;
	private String contentType;
	private String locator;

}
