package game;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the game as the README starts it: the stand-in ad server's folder served on 127.0.0.1:8765
 * and MainMidlet started by MicroEmulator (headless) with Game.jad, in this JVM. The MIDlet's
 * classes come from MicroEmulator's loader, so they are read through reflection.
 */
public final class Emulator {

    static DisplayAccess display;
    static Canvas screen;

    /**
     * Serves stubs/adserver on 127.0.0.1:8765 as the README's python server does (a blank banner
     * reply if asked), adding each request's path and query to requests.
     */
    public static HttpServer serve(boolean blankBanner, List<String> requests) throws IOException {
        // The port is fixed; binding fails if another server already holds it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Only the path picks the file, so requests differing in their query get the same
            // body.
            Path file = Paths.get("stubs/adserver", exchange.getRequestURI().getPath());
            // The blank reply is one space, not an empty body.
            boolean blank = blankBanner && file.endsWith("banner.txt");
            byte[] body = blank ? " ".getBytes() : Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 sends no body; 0 would mean a chunked one.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Starts the server, then the MIDlet; waits for the game screen. */
    public static Canvas start(boolean blankBanner) throws Exception {
        serve(blankBanner, new Vector<String>());
        Headless.main(new String[] { "--propertiesjad", "Game.jad", "game.MainMidlet" });
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Compared by name, because the MIDlet's GameScreen comes from MicroEmulator's loader and
        // is another class than the test's.
        waitFor(() -> display.getCurrent() != null && display.getCurrent().getClass().getName().equals("game.GameScreen"));
        screen = (Canvas) display.getCurrent();
        return screen;
    }

    /** Presses and releases a key, giving the game loop time to take it. */
    public static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        // The key is held long enough for the game loop to take it.
        Thread.sleep(200);
        display.keyReleased(code);
        Thread.sleep(100);
    }

    public static void gameKey(int gameAction) throws InterruptedException {
        key(screen.getKeyCode(gameAction));
    }

    public static int state() {
        // Read as a Number so any integral field type works.
        return ((Number) get(screen, "state")).intValue();
    }

    /** Selects a menu item and chooses it. */
    public static void choose(int item) throws InterruptedException {
        waitFor(() -> state() == 126);
        // item must be 0 to 2; DOWN wraps, so those are always reached, and any other value never
        // matches.
        while (((Number) get(screen, "menuIndex")).intValue() != item) {
            gameKey(Canvas.DOWN);
        }
        gameKey(Canvas.FIRE);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds; the assert then checks the condition once more.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** True once the game's MIDlet has ended and MicroEmulator has moved on. */
    public static boolean midletEnded() {
        // Another MIDlet current after ours also counts as ended.
        return MIDletBridge.getCurrentMIDlet() == null || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("game.MainMidlet");
    }

    /** The colour of a pixel of the current screen as painted now (the loop may be mid-frame). */
    public static int pixel(int x, int y) {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        // Paints into an offscreen image instead of reading the display.
        display.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static Displayable current() {
        return display.getCurrent();
    }

    /** A field of a MIDlet object, private or inherited. */
    public static Object get(Object target, String name) {
        try {
            // A Class target reads a static field.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            for (; ; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(target instanceof Class ? null : target);
                } catch (NoSuchFieldException e) {
                    // The search goes up to Object, then rethrows.
                    if (type.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A class as the MIDlet sees it. */
    public static Class<?> midletClass(String name) throws ClassNotFoundException {
        // Loaded through the MIDlet's loader, so its statics are those the running game uses.
        return Class.forName(name, true, screen.getClass().getClassLoader());
    }
}
