import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** SmsSender over the stubs' sms:// billing stand-in: unpaid unless this test sets it paid. */
public class SmsTest {
    private static byte send() {
        GameHarness.start();
        SmsSender sender = new SmsSender("1234", "text");
        assertTrue(GameHarness.waitFor(() -> sender.status != 0, 5000));
        return sender.status;
    }

    @Test
    public void theStandInAnswersUnpaidUnlessATestSetsItPaid() {
        assertEquals(1, send());
        Connection.paid = true;
        try {
            assertEquals(2, send());
        } finally {
            Connection.paid = false;
        }
    }
}
