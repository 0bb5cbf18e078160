import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** The menu's coin purchase (kind 39) through SmsSender and the stubs' sms:// billing stand-in. */
public class SmsPurchaseTest {
    /** Opens the registration screen (its SMS entry selected) and chooses the purchase. */
    private static GameScreen buy() {
        // Screen 41 is the registration screen.
        GameScreen gs = MenuTest.select(41);
        GameHarness.press(MenuTest.FIRE);
        assertEquals(39, gs.items[gs.selectedItem].kind);
        GameHarness.press(MenuTest.FIRE);
        return gs;
    }

    @Test
    public void theUnpaidStandInEndsFailedAndAddsNoCoins() {
        GameHarness.toMenu();
        int coins = GameHelper.screen.getCoins();
        GameScreen gs = buy();
        assertTrue(GameHarness.waitFor(() -> gs.dialog.visible, 5000));
        // The dialog must show the failure text.
        assertEquals(Strings.getExtra(17), gs.dialog.text);
        assertEquals(0, gs.screenMode);
        assertEquals(coins, gs.getCoins());
        // A failed purchase keeps the restriction.
        assertTrue(GameScreen.isRestricted(gs));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        // The first SOFT_RIGHT closes the dialog, the second goes back to the main menu.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(1, gs.screenState);
    }

    /**
     * Buys coins with the stand-in set to "paid" by the test's own call, runs meanwhile, then waits for the credit
     * (DelayedStarter: 10-20 s; it lifts the restriction, which is put back afterwards) on the purchase screen.
     */
    static GameScreen buyPaid(Runnable meanwhile) {
        Connection.paid = true;
        try {
            GameScreen gs = buy();
            meanwhile.run();
            // 25 s leaves room beyond DelayedStarter's 10-20 s.
            assertTrue(GameHarness.waitFor(() -> !GameScreen.isRestricted(gs), 25000));
            return gs;
        } finally {
            Connection.paid = false;
            // Puts the restriction back for the tests that follow.
            GameScreen.clearLoading(GameHelper.screen, true);
        }
    }

    @Test
    public void aPaidSmsIsCreditedThroughDelayedStarter() {
        GameHarness.toMenu();
        int coins = GameHelper.screen.getCoins();
        int price = GameHelper.screen.getLevelPrice();
        GameScreen gs = buyPaid(() -> {});
        // One purchase credits exactly the level price.
        assertEquals(coins + price, gs.getCoins());
        assertEquals(0, gs.screenMode);
        assertEquals(41, gs.screenState);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        assertEquals(1, gs.screenState);
    }
}
