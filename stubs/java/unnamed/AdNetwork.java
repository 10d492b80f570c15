/*
 * Stand-in for AdNetwork, the network part of the outside in-app ad SDK (not shipped here): it
 * fetches the SDK's replies and images over HTTP, checks a reply and keeps what AdLoader saves.
 *
 * Reply format (the stand-in's own; plain text, one item a line, '\r' ignored, fields split by '|'):
 *   line 1: 8 info fields; [0] the campaign id, [6] the number of ad lines that follow; the
 *           others are passed on as they are
 *   line 2: the image ids the full fetch asks for (empty line: none)
 *   then one line per ad: kind (1 or 2)|text (not empty)|image id|alt image id ("-1": none)
 * Blank lines at the end are ignored. Anything else makes the reply invalid.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class AdNetwork {

    public static String[] campaignIds;
    public static String[] sessionIds = new String[1];
    public static String requestBaseUrl;
    public static String directBaseUrl;
    public static boolean loading;

    /** Saved replies by slot (8, 7, 6, 9). */
    static final Hashtable responses = new Hashtable();
    /** Ad images by reply type (2, 1, 0, 3): a Vector of each ad's image list. */
    static final Hashtable adImages = new Hashtable();
    /** The full fetch's images, in image id order. */
    static Vector images;
    /** The list this reply's ad images go to when older ones are kept; null: none yet. */
    private static Vector filling;

    /** Starts a load on its own thread. */
    public static void reload() {
        loading = true;
        AdManager.loadStarted();
        new Thread(new AdLoader()).start();
    }

    public byte[] request(String url, String body) {
        return requestDirect(url, body);
    }

    /** GET (the callers' bodies are all empty); the reply's bytes, null unless HTTP 200. */
    public static byte[] requestDirect(String url, String body) {
        HttpConnection c = null;
        InputStream in = null;
        try {
            c = (HttpConnection) Connector.open(url);
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            in = c.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when the reply fits the format. With fill, AdLoader.adInfo and adSlots take it, and
     * for the banner reply also AdLoader.imageIds.
     */
    public boolean isValidResponse(String reply, boolean banner, boolean fill) {
        Object[] parsed = parse(reply);
        if (parsed != null && fill) {
            AdLoader.adInfo = (String[]) parsed[0];
            AdLoader.adSlots = (Vector[]) parsed[2];
            if (banner) {
                AdLoader.imageIds = (String[]) parsed[1];
            }
        }
        return parsed != null;
    }

    /** Keeps the reply for the slot; without overwrite a reply kept before stays. */
    public void saveResponse(boolean overwrite, String reply, int slot) {
        Integer key = new Integer(slot);
        filling = null;
        if (overwrite || responses.get(key) == null) {
            responses.put(key, reply);
            if (reply.length() > 0) {
                AdManager.adsCached = true;
            }
        }
    }

    public void saveImages(Vector fetched, boolean overwrite) {
        if (overwrite || images == null) {
            images = fetched;
        }
    }

    /** Keeps one ad's images; the reply's first ad starts the type's list anew on overwrite. */
    public void saveAdImages(boolean overwrite, int type, boolean first, Vector list) {
        Integer key = new Integer(type);
        if (overwrite && first || adImages.get(key) == null) {
            filling = new Vector();
            adImages.put(key, filling);
        }
        Vector kept = (Vector) adImages.get(key);
        if (overwrite || kept == filling) {
            kept.addElement(list);
        }
    }

    /** {info fields, image ids, ad slots}, or null when the reply does not fit. */
    static Object[] parse(String reply) {
        Vector lines = split(reply, '\n');
        while (lines.size() > 0 && ((String) lines.lastElement()).length() == 0) {
            lines.removeElementAt(lines.size() - 1);
        }
        try {
            String[] info = toArray(split((String) lines.elementAt(0), '|'));
            String idLine = (String) lines.elementAt(1);
            String[] ids = toArray(idLine.length() == 0 ? new Vector() : split(idLine, '|'));
            int count = Integer.parseInt(info[6]);
            if (info.length != 8 || count != lines.size() - 2) {
                return null;
            }
            Vector[] slots = new Vector[count];
            for (int i = 0; i < count; i++) {
                Vector ad = split((String) lines.elementAt(i + 2), '|');
                String kind = (String) ad.elementAt(0);
                if (ad.size() != 4 || !kind.equals("1") && !kind.equals("2")
                        || ((String) ad.elementAt(1)).length() == 0) {
                    return null;
                }
                slots[i] = new Vector();
                slots[i].addElement(ad);
            }
            return new Object[]{info, ids, slots};
        } catch (Exception e) {
            return null;
        }
    }

    /** The parts of text between the separators; a '\r' is dropped. */
    static Vector split(String text, char separator) {
        Vector parts = new Vector();
        StringBuffer part = new StringBuffer();
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : separator;
            if (c == separator) {
                parts.addElement(part.toString());
                part.setLength(0);
            } else if (c != '\r') {
                part.append(c);
            }
        }
        return parts;
    }

    private static String[] toArray(Vector v) {
        String[] a = new String[v.size()];
        v.copyInto(a);
        return a;
    }
}
