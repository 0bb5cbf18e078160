// Stand-in for JSR-120's javax.wireless.messaging.Message (no served package has JSR-120); SmsSender sends one.
package javax.wireless.messaging;

/**
 * Empty, unlike JSR-120's Message, which has an address and a timestamp.
 */
public interface Message {
}
