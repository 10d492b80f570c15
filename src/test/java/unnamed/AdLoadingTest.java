/*
 * Runs the ad SDK's AdLoader inside this JVM against the local server on stubs/adserver. Before
 * each test the AdManager and AdNetwork statics are set. Afterwards the tests read back what was
 * kept: replies by slot number, image bytes by reply type, and the recorded request paths and
 * queries. One server serves the whole class and is stopped at the end.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import game.Emulator;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SDK's AdLoader run for real through the stand-in, against stubs/adserver. */
public class AdLoadingTest {

    private static final Path ROOT = Paths.get("stubs/adserver");
    /**
     * Synchronized because the server's thread adds to it while a test reads it.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = Emulator.serve(false, requests);
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void settings() {
        // Mode 1 with full fetch and caching on, nothing cached yet and two reloads left.
        AdManager.adMode = 1;
        AdManager.connectionMode = 1;
        AdManager.fullFetch = true;
        AdManager.useCache = true;
        AdManager.forceReload = false;
        AdManager.adsCached = false;
        AdManager.reloadCount = 2;
        AdManager.clientName = "ConnectFour";
        AdManager.clientId = "1";
        AdManager.displayWidth = "176";
        AdManager.displayHeight = "208";
        AdManager.adPath = "/ads/reply.txt";
        AdManager.imagePath = "/ads/image.png";
        // Both base URLs point at the local server, and campaign 101 is listed first.
        AdNetwork.requestBaseUrl = "http://127.0.0.1:8765";
        AdNetwork.directBaseUrl = "http://127.0.0.1:8765";
        AdNetwork.campaignIds = new String[]{"101", "5"};
        AdNetwork.sessionIds[0] = "s1";
        SdkHooks.onExit();
        // Cleared last, so the list holds only what the test itself asks for.
        requests.clear();
    }

    private static String file(String name) throws Exception {
        return new String(Files.readAllBytes(ROOT.resolve(name)), StandardCharsets.UTF_8);
    }

    private static String kept(int slot) {
        // Slots are Integer keys; a slot never filled gives null.
        return (String) AdNetwork.responses.get(new Integer(slot));
    }

    /** The first image of the first ad kept for a reply type. */
    private static byte[] adImage(int type) {
        // Each reply type maps to a Vector of ads, each a Vector of image byte arrays.
        Vector lists = (Vector) AdNetwork.adImages.get(new Integer(type));
        return (byte[]) ((Vector) lists.elementAt(0)).elementAt(0);
    }

    private static boolean asked(String part) {
        // The lock is held while iterating, since the server thread may add to the list meanwhile.
        synchronized (requests) {
            for (String r : requests) {
                if (r.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Mode 1 as launched: the first load, then two reloads through the full fetch. */
    @Test
    public void launchKeepsCampaignRepliesAdImagesAndFetchesImageIds() throws Exception {
        AdManager.reloadCount = 0;
        AdNetwork.reload();
        // No ad canvas outside a MIDlet: showAds only waits for the loads, then answers 0.
        assertEquals(0, AdManager.showAds(1, 1, 1));
        // reloadCount was set to 0 and must read 2 once showAds returns.
        assertEquals(2, AdManager.reloadCount);
        // The first request carries the client name, session s1, campaign 101, oi -1, and the
        // screen size and client id set above.
        assertEquals("/ads/reply.txt?cn=ConnectFour&s=s1&ca=101&oi=-1&v=18973&w=176&h=208&ci=1", requests.get(0));
        String reply = file("ads/reply.txt");
        // Each of the three loads keeps the reply, in slots 8, 7 and 6.
        assertEquals(reply, kept(8));
        assertEquals(reply, kept(7));
        assertEquals(reply, kept(6));
        assertTrue(AdManager.adsCached);
        byte[] png = Files.readAllBytes(ROOT.resolve("ads/image.png"));
        assertArrayEquals(png, adImage(2));
        assertArrayEquals(png, adImage(1));
        // The first ad names no alt image: the second ad's alt image of the reply before is not added.
        assertEquals(1, ((Vector) ((Vector) AdNetwork.adImages.get(new Integer(1))).elementAt(0)).size());
        // The banner reply names images 11 and 12; the full fetch asks for each, in order.
        assertTrue(asked("/ads/image.png?cn=ConnectFour&ca=101&in=11&w=176&h=208"));
        assertTrue(asked("&in=12&"));
        // Both fetched images are kept, and the second matches image.png.
        assertEquals(2, AdNetwork.images.size());
        assertArrayEquals(png, (byte[]) AdNetwork.images.elementAt(1));
        assertArrayEquals(new String[]{"11", "12"}, AdLoader.imageIds);
        assertEquals("101", AdLoader.adInfo[0]);
    }

    @Test
    public void modeThreeKeepsSlotNine() throws Exception {
        // Mode 3 over connection mode 2, with the request base on port 1; the test still expects
        // the reply from the local server.
        AdManager.adMode = 3;
        AdManager.connectionMode = 2;
        AdNetwork.requestBaseUrl = "http://127.0.0.1:1";
        new AdLoader().run();
        assertEquals(file("ads/reply.txt"), kept(9));
        assertEquals(null, kept(8));
        // Here oi is 5 rather than -1.
        assertTrue(requests.get(0).contains("&ca=101&oi=5&"));
        assertArrayEquals(Files.readAllBytes(ROOT.resolve("ads/image.png")), adImage(3));
    }

    @Test
    public void replyNotInTheFormatIsKeptEmpty() throws Exception {
        // banner.txt, the '~'-separated banner reply, is not in the ad reply format.
        AdManager.adPath = "/banner.txt";
        new AdLoader().run();
        // Both slots keep an empty string, nothing counts as cached and no image is asked for, yet
        // adsLoaded is set.
        assertEquals("", kept(8));
        assertEquals("", kept(7));
        assertFalse(AdManager.adsCached);
        assertFalse(asked("/ads/image.png"));
        assertTrue(AdManager.adsLoaded);
    }
}
