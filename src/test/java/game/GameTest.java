/*
 * Drives the game in one MicroEmulator run started once for the class, reading the screen's
 * private fields through Emulator.get, pressing keys through the emulator's display and checking
 * pixels painted from it. The tests share the screen, the MIDlet and the font's static page state,
 * and choose waits for the menu before each selection. State numbers follow GameScreen: 126 is the
 * menu, 1 is play and 4 is the message page.
 */
package game;

import static game.Emulator.choose;
import static game.Emulator.current;
import static game.Emulator.gameKey;
import static game.Emulator.get;
import static game.Emulator.pixel;
import static game.Emulator.state;
import static game.Emulator.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.ImageTinter;

/** The game's jobs in one MicroEmulator run: start, play, message, banner, menu-option ad. */
public class GameTest {

    static Canvas screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Emulator.start(false);
    }

    @Test
    public void startShowsTheMenuAndALaterStartTheSameScreen() throws Exception {
        // pauseApp then startApp must leave the same screen current, not a new one.
        waitFor(() -> state() == 126);
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        access.startApp();
        assertSame(screen, current());
    }

    @Test
    public void playToTheEndResumingAfterAPause() throws Exception {
        choose(0);
        waitFor(() -> state() == 1);
        // These objects come from MicroEmulator's loader, so their fields are read by reflection;
        // grid is read again on every pass of the loops below.
        Object ai = get(screen, "ai");
        Object board = get(ai, "board");
        byte[][] grid = (byte[][]) get(board, "grid");
        // The cursor starts on column 3: the computer lets it fill up.
        while (grid[3][5] == 2) {
            gameKey(Canvas.FIRE);
        }
        int pieces = (Integer) get(board, "pieceCount");
        // playColumn returns when makeMove gives row -1, so neither side drops a disc.
        gameKey(Canvas.FIRE);
        assertEquals("a full column takes no disc", pieces, get(board, "pieceCount"));

        // Hidden and shown again, the screen is on the menu, and Play resumes the same game.
        Emulator.display.setCurrent(new TextBox("", "", 10, 0));
        // Covering the canvas with a text box hides it, and hiding switches the screen to the
        // menu.
        Emulator.display.setCurrent(screen);
        waitFor(() -> state() == 126);
        choose(0);
        waitFor(() -> state() == 1);
        // gameInstanceRunning is still true, so chooseMenuItem keeps the old AiPlayer and its
        // board.
        assertSame(ai, get(screen, "ai"));
        assertEquals(pieces, get(board, "pieceCount"));

        // At most 42 moves, the cells of a 7 by 6 board; each pass steers the cursor to the
        // leftmost column whose top cell is empty, then drops.
        for (int moves = 0; get(screen, "result") == null && moves < 42; moves++) {
            int column = 0;
            while (grid[column][5] != 2) {
                column++;
            }
            while ((Integer) get(screen, "cursorColumn") > column) {
                gameKey(Canvas.LEFT);
            }
            while ((Integer) get(screen, "cursorColumn") < column) {
                gameKey(Canvas.RIGHT);
            }
            gameKey(Canvas.FIRE);
        }
        assertEquals("You lose", get(screen, "result"));
        assertTrue((Boolean) ai.getClass().getMethod("hasWon", int.class).invoke(ai, 1));
        // endGame clears the flag, so the next Play starts a new game.
        assertEquals(false, get(get(screen, "midlet"), "gameInstanceRunning"));
        // The result is drawn over the board in a black box.
        waitFor(() -> pixel((Integer) get(screen, "boardX") + 1, screen.getHeight() / 2) == 0);
        gameKey(Canvas.FIRE);
        waitFor(() -> state() == 126);
    }

    @Test
    public void messageOkShowsTheTextAndCancelKeepsIt() throws Exception {
        choose(1);
        waitFor(() -> current() instanceof TextBox);
        TextBox box = (TextBox) current();
        box.setString("Four in a row");
        // OK must store the text and return to this screen on the message page.
        Emulator.display.commandAction((Command) get(box, "okCommand"), box);
        waitFor(() -> state() == 4 && current() == screen);
        assertEquals("Four in a row", get(screen, "inputText"));
        // The text is drawn in the font's colour in the middle of the screen.
        waitFor(() -> pixel(screen.getWidth() / 2, screen.getHeight() / 2) == 0xf0e8a0);

        gameKey(Canvas.FIRE);
        choose(1);
        waitFor(() -> current() instanceof TextBox);
        TextBox again = (TextBox) current();
        assertEquals("Four in a row", again.getString());
        again.setString("Other");
        // Cancel must leave the stored text as it was, dropping the edit.
        Emulator.display.commandAction((Command) get(again, "cancelCommand"), again);
        waitFor(() -> state() == 4 && current() == screen);
        assertEquals("Four in a row", get(screen, "inputText"));
        gameKey(Canvas.FIRE);

        // Another, shorter text drawn after the last page of a long one starts on its first page.
        Class<?> font = Emulator.midletClass("game.BitmapFont");
        Method draw = font.getMethod("drawPagedText", Graphics.class, byte.class, String.class, short.class, short.class, short.class, short.class);
        Graphics g = Image.createImage(60, 20).getGraphics();
        draw.invoke(null, g, (byte) 0, "one two three four five six seven eight nine ten", (short) 0, (short) 0, (short) 60, (short) 20);
        // Two forward page changes, as the DOWN key makes, leave the font on page 2, counting from
        // 0.
        font.getMethod("changePage", byte.class).invoke(null, (byte) 1);
        font.getMethod("changePage", byte.class).invoke(null, (byte) 1);
        assertEquals((short) 2, get(font, "currentPage"));
        draw.invoke(null, g, (byte) 0, "Four", (short) 0, (short) 0, (short) 60, (short) 20);
        assertEquals((short) 0, get(font, "currentPage"));
    }

    @Test
    public void bannerLoadsFromGameLinkAndShowsOnTheMenu() throws Exception {
        // The constructor starts AdLoader on its own thread; the test waits until adState reaches
        // the ready value.
        waitFor(() -> get(screen, "adState").equals(get(screen, "adReadyState")));
        // The banner reply is fields split on '~'; fields 0, 2 and 4 must reach adId, adImageUrl
        // and adText.
        String[] fields = new String(Files.readAllBytes(Paths.get("stubs/adserver/banner.txt"))).trim().split("~");
        assertEquals(fields[0], get(screen, "adId"));
        assertEquals(fields[2], get(screen, "adImageUrl"));
        assertEquals(fields[4], get(screen, "adText"));
        assertNotNull(get(screen, "adImage"));
        assertNotNull("update flag 1 loads the update image", get(screen, "updateImage"));
        waitFor(() -> state() == 126);
        Image banner = Image.createImage(Files.newInputStream(Paths.get("stubs/adserver/banner.png")));
        int[] rgb = new int[1];
        banner.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // drawMenu anchors the banner at the bottom centre, so the pixel two rows above the bottom
        // is compared with the banner's top-left pixel.
        waitFor(() -> pixel(screen.getWidth() / 2, screen.getHeight() - 2) == (rgb[0] & 0xffffff));
    }

    @Test
    public void menuOptionAdShowsOnceAndSkipReturnsToTheMenu() throws Exception {
        choose(0);
        waitFor(() -> state() == 1);
        // Key -6 during play must bring up the menu-option ad in place of the screen, and -6 again
        // on the ad must return to the menu.
        Emulator.key(-6);
        waitFor(() -> current() != screen);
        Emulator.key(-6);
        waitFor(() -> current() == screen && state() == 126);
        assertEquals(true, get(screen, "adsLaunched"));
        choose(0);
        waitFor(() -> state() == 1);
        // With adsLaunched set, the same key no longer launches the ad; it goes straight back to
        // the menu.
        Emulator.key(-6);
        waitFor(() -> state() == 126);
        assertSame(screen, current());
    }

    @Test
    public void tintTurnsRedToMagentaAndClearsOnlyOpaqueWhite() {
        // The pixels are opaque red, fully clear, half-transparent red, opaque white, and a
        // near-white pixel with alpha just below opaque.
        int[] pixels = { 0xffff0000, 0x00000000, 0x80ff0000, 0xffffffff, 0xfefffffe };
        Image tinted = new ImageTinter(null).applyTint(Image.createRGBImage(pixels, 5, 1, true), -60, 0, 15);
        int[] out = new int[5];
        new ImageTinter(null).applyTint(Image.createRGBImage(pixels, 5, 1, true), 0, 0, 0).getRGB(out, 0, 5, 0, 0, 5, 1);
        assertEquals("no shift keeps the colour", 0xffff0000, out[0]);
        tinted.getRGB(out, 0, 5, 0, 0, 5, 1);
        // Red and blue end near full and green at zero, with alpha kept.
        assertTrue((out[0] >> 16 & 0xff) > 240 && (out[0] & 0xff) > 240);
        assertEquals(0, out[0] >> 8 & 0xff);
        assertEquals(0xff, out[0] >>> 24);
        assertEquals(0, out[1]);
        assertEquals(0x80, out[2] >>> 24);

        // clearWhitePixels zeroes only the opaque pure white pixel; the red and the near-white
        // pixels are kept.
        ImageTinter.clearWhitePixels(Image.createRGBImage(pixels, 5, 1, true), 5, 1).getRGB(out, 0, 5, 0, 0, 5, 1);
        assertEquals(0, out[3]);
        assertEquals(0xffff0000, out[0]);
        assertEquals(0xfefffffe, out[4]);
    }
}
