// Stand-in for JSR-120's javax.wireless.messaging.MessageConnection (no served package has JSR-120); SmsSender opens one
// with Connector.open("sms://...").
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks JSR-120's receive and newMessage(type, address).
 */
public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
