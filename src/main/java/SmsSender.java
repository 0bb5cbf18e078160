import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
        implements Runnable {

    private String address;

    public String text;

    public volatile byte status = 0;

    public SmsSender(String nr, String txt) {
        this.address = nr;
        this.text = txt;

        new Thread(this).start();
    }

    public final void run() {
        MessageConnection msgConn = null;
        try {
            msgConn = (MessageConnection) Connector.open(new StringBuffer().append("sms://").append(this.address).toString());

            TextMessage tm = (TextMessage) msgConn.newMessage("text");

            tm.setPayloadText(this.text);
            msgConn.send(tm);

            msgConn.close();

            this.status = 2;
        } catch (Exception e) {
            this.status = 1;
            try {
                // msgConn is still null if the open failed; that NullPointerException is
                // swallowed.
                msgConn.close();
            } catch (Exception e2) {
                ;
            }
        }
    }
}
