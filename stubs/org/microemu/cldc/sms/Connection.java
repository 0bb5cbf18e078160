// Billing stand-in for the sms:// connection that a phone has and MicroEmulator 2.0.4 lacks (its Connector.open looks up
// org.microemu.cldc.<scheme>.Connection). It answers "unpaid": send() fails with an IOException, so SmsSender ends with
// status 1 (failed) and no purchase goes through. Only a test's own call may set `paid` (it is for tests alone: no start
// option, setting or game code sets it); then send() succeeds and SmsSender ends with status 2 (sent).
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    public static boolean paid;

    public javax.microedition.io.Connection open(String name) {
        return this;
    }

    public Message newMessage(String type) {
        // Every type gives a TextMessage, unlike JSR-120, which rejects unknown types.
        return new TextMessage() {
            public void setPayloadText(String data) {
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (!paid)
            throw new IOException("sms: not sent (billing stand-in)");
    }

    public void close() {
    }
}
