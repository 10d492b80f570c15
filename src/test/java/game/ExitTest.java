package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Exit from the menu ends the MIDlet; a blank banner reply leaves the menu without an ad. */
public class ExitTest {

    @Test
    public void exitFromTheMenuEndsTheMidlet() throws Exception {
        // true: banner.txt is answered with a blank reply.
        Emulator.start(true);
        // Item 2 is Exit.
        Emulator.choose(2);
        Emulator.waitFor(Emulator::midletEnded);
        // ExitTask ran: the SDK's cached ad data is dropped before destroyApp.
        assertNull(Emulator.get(Emulator.midletClass("unnamed.AdLoader"), "adInfo"));
        // The blank banner reply was fetched while the app ran, and left no ad.
        assertEquals(0, Emulator.get(Emulator.screen, "adState"));
        assertNull(Emulator.get(Emulator.screen, "adImage"));
    }
}
