// Stand-in for JSR-120's javax.wireless.messaging.TextMessage (no served package has JSR-120); SmsSender fills one.
package javax.wireless.messaging;

/**
 * Lacks JSR-120's getPayloadText.
 */
public interface TextMessage extends Message {
    void setPayloadText(String data);
}
