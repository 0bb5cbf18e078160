// Stand-in for JSR-135's javax.microedition.media.protocol.ContentDescriptor, which MicroEmulator 2.0.4 lacks
// (ResourceSourceStream creates one).
package javax.microedition.media.protocol;

public class ContentDescriptor {
    /**
     * The type is dropped, unlike JSR-135's getContentType.
     */
    public ContentDescriptor(String contentType) {
    }
}
