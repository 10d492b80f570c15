/*
 * Chooses Play on the emulator, presses key -6 to bring up another displayable over the game, then
 * expects key -7 there to end the MIDlet.
 */
package game;

import org.junit.Test;

/** Exit on the menu-option ad ends the MIDlet. */
public class AdExitTest {

    @Test
    public void exitOnTheMenuOptionAdEndsTheMidlet() throws Exception {
        Emulator.start(false);
        Emulator.choose(0);
        Emulator.waitFor(() -> Emulator.state() == 1);
        Emulator.key(-6);
        Emulator.waitFor(() -> Emulator.current() != Emulator.screen);
        Emulator.key(-7);
        Emulator.waitFor(Emulator::midletEnded);
    }
}
