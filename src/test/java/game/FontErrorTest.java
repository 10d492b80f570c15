package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** A font that cannot be loaded is reported in an alert that stays up, then the game goes on. */
public class FontErrorTest {

    @Test
    public void aMissingFontIsReportedOverTheGameScreen() throws Exception {
        // The server is started alone: Emulator.start would wait for the game screen, which the
        // alert hides.
        Emulator.serve(false, new Vector<String>());
        // With the system class loader, BitmapFont's lookup through String.class finds no font.
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "Game.jad", "game.MainMidlet" });
        Emulator.display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Emulator.waitFor(() -> Emulator.current() instanceof Alert);
        // The alert must still be up a second later, not replaced by the game screen.
        Thread.sleep(1000);
        assertTrue("the alert stays up over the game screen", Emulator.current() instanceof Alert);
        Alert alert = (Alert) Emulator.current();
        assertEquals("The font could not be loaded.", alert.getString());
        // Dismissing the alert returns to the game screen given to handleError.
        Emulator.display.commandAction(Alert.DISMISS_COMMAND, alert);
        Emulator.waitFor(() -> Emulator.current() instanceof GameScreen);
        // choose and state read Emulator.screen, which start would otherwise set.
        Emulator.screen = (GameScreen) Emulator.current();
        Emulator.choose(0);
        Emulator.waitFor(() -> Emulator.state() == 1);
    }
}
