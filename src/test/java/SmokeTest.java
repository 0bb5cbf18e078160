import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Starts the MIDlet in MicroEmulator (Headless) and goes from the intro to the main menu. */
public class SmokeTest {
    @Test
    public void introLeadsToTheMainMenu() {
        GameHarness.toMenu();
        // Frame counter 1 is the main menu.
        assertEquals(1, GameHelper.frameCounter);
        assertNotNull(GameHelper.screen);
        assertEquals("1.0.0", GameHelper.version);
        assertNull("MicroEmulator defines no supports.mixing", System.getProperty("supports.mixing"));
        // The sounds must start even though supports.mixing is not defined.
        assertNotNull("the sounds start all the same", GameHelper.sounds);
    }
}
