/*
 * Stand-in for AdManager, the outside in-app ad SDK's settings and ad display (not shipped here):
 * it takes its settings from the JAD (AD-* keys, IA-X-contentName) and shows a loaded ad on its
 * own canvas.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AdManager {

    public static int adMode;
    public static int connectionMode;
    public static boolean forceReload;
    public static boolean adsCached;
    public static boolean useCache;
    public static boolean fullFetch;
    public static boolean adsLoaded;
    public static int reloadCount;
    public static AdNetwork network = new AdNetwork();
    public static String clientName;
    public static String clientId;
    public static String displayWidth;
    public static String displayHeight;
    public static String adPath;
    public static String imagePath;

    private static final Object lock = new Object();
    private static AdManager instance;
    private static MIDlet midlet;
    private static AdCanvas canvas;
    /** Loads started and not finished yet. */
    private static int running;
    /** The shown ad's answer; -1 while it waits for a key. */
    private static byte answer;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Takes the settings from the MIDlet's JAD and starts the first load. */
    static void start(MIDlet m) {
        midlet = m;
        clientName = m.getAppProperty("IA-X-contentName");
        clientId = m.getAppProperty("AD-CLIENT-ID");
        AdNetwork.requestBaseUrl = m.getAppProperty("AD-URL");
        AdNetwork.directBaseUrl = m.getAppProperty("AD-DIRECT-URL");
        adPath = m.getAppProperty("AD-PATH");
        imagePath = m.getAppProperty("AD-IMAGE-PATH");
        Vector ids = AdNetwork.split(m.getAppProperty("AD-CAMPAIGNS"), ',');
        AdNetwork.campaignIds = new String[ids.size()];
        ids.copyInto(AdNetwork.campaignIds);
        adMode = Integer.parseInt(m.getAppProperty("AD-MODE"));
        connectionMode = Integer.parseInt(m.getAppProperty("AD-CONNECTION"));
        fullFetch = "true".equals(m.getAppProperty("AD-FULL-FETCH"));
        useCache = "true".equals(m.getAppProperty("AD-USE-CACHE"));
        AdNetwork.sessionIds[0] = Long.toString(System.currentTimeMillis());
        canvas = new AdCanvas();
        displayWidth = Integer.toString(canvas.getWidth());
        displayHeight = Integer.toString(canvas.getHeight());
        AdNetwork.reload();
    }

    /** base?name=value&... ; with more, base already has a query and the pairs follow an '&'. */
    public static String buildUrl(String base, String[] namesAndValues, boolean more) {
        StringBuffer url = new StringBuffer(base);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            url.append(i == 0 && !more ? '?' : '&').append(namesAndValues[i]).append('=').append(namesAndValues[i + 1]);
        }
        return url.toString();
    }

    static void loadStarted() {
        synchronized (lock) {
            running++;
        }
    }

    /** Status 1: a load has finished. */
    public static void setStatus(int status) {
        synchronized (lock) {
            if (status == 1 && running > 0) {
                running--;
            }
            lock.notifyAll();
        }
    }

    public static Object getCanvas() {
        return canvas;
    }

    /**
     * Waits up to 10 s for loads in progress, then shows the first kept ad (campaign reply first)
     * until a soft key answers: left (Skip) 0, the previous screen back; right (Exit) 1. No ad: 0.
     * The arguments name the placement; this stand-in has one and does not read them.
     */
    public static byte showAds(int placement, int format, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (lock) {
            while (running > 0 && System.currentTimeMillis() < end) {
                lock.wait(Math.max(1, end - System.currentTimeMillis()));
            }
        }
        int[] types = {2, 1, 3, 0};
        int[] slots = {8, 7, 9, 6};
        for (int t = 0; t < types.length && canvas != null; t++) {
            Vector lists = (Vector) AdNetwork.adImages.get(new Integer(types[t]));
            Object[] reply = AdNetwork.parse("" + AdNetwork.responses.get(new Integer(slots[t])));
            Display display = Display.getDisplay(midlet);
            try {
                byte[] bytes = (byte[]) ((Vector) lists.elementAt(0)).elementAt(0);
                Vector ad = (Vector) ((Vector[]) reply[2])[0].elementAt(0);
                canvas.show(Image.createImage(bytes, 0, bytes.length), (String) ad.elementAt(1), display.getCurrent());
            } catch (Exception e) {
                continue;
            }
            answer = -1;
            display.setCurrent(canvas);
            Timer timer = new Timer();
            timer.schedule(new RepaintTask(), 0, 2000);
            synchronized (lock) {
                while (answer < 0) {
                    lock.wait();
                }
            }
            timer.cancel();
            if (answer == 0) {
                display.setCurrent(canvas.previous);
            }
            return answer;
        }
        return 0;
    }

    /** The ad: frame, image, one text page per repaint, "Skip" and "Exit" labels. */
    private static final class AdCanvas extends Canvas {

        private Image frame;
        private Image image;
        private String[] pages;
        private int page;
        Displayable previous;

        AdCanvas() {
            setFullScreenMode(true);
        }

        void show(Image image, String text, Displayable previous) {
            this.image = image;
            this.previous = previous;
            Font f = Font.getDefaultFont();
            // A page takes one line more than maxHeight holds: the text runs from h/2 - 10 to h - 24.
            pages = GraphicsUtil.wrapText(getWidth() - 16, getHeight() / 2 - 16 - f.getHeight(), 2, text, f);
            page = 0;
        }

        protected void paint(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            Font f = Font.getDefaultFont();
            try {
                if (frame == null) {
                    frame = Image.createImage("/adframe.png");
                }
            } catch (Exception e) {
                return;
            }
            GraphicsUtil.drawNineSlice(g, frame, 0, 0, w, h, GraphicsUtil.getCenterPixel(frame));
            g.setClip(0, 0, w, h);
            g.drawImage(image, w / 2 - GraphicsUtil.getCenterX(image), h / 4 - GraphicsUtil.getCenterY(image), Graphics.TOP | Graphics.LEFT);
            String text = pages[page];
            page = (page + 1) % pages.length;
            String[] lines = text.length() > 0 ? GraphicsUtil.wrapText(w - 16, 0, 0, text, f) : new String[0];
            g.setColor(0xffffff);
            g.setFont(f);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 8, h / 2 - 10 + i * (f.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
            }
            new GraphicsUtil(w, h).drawLabels(g, 8, 0, f, 0xffffff, 0x000000, new String[]{"Skip", "Exit"});
        }

        protected void keyPressed(int keyCode) {
            if (keyCode == -6 || keyCode == -7) {
                synchronized (lock) {
                    answer = (byte) (keyCode == -6 ? 0 : 1);
                    lock.notifyAll();
                }
            }
        }
    }
}
