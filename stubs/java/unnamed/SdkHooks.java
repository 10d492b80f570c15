/*
 * Stand-in for SdkHooks, the outside in-app ad SDK's entry points (not shipped here): the launch
 * hook that starts the SDK and the exit hook that drops its cached ad data.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class SdkHooks {

    private static boolean started;

    /** The first call hands the MIDlet to AdManager and starts the first ad load. 0: go on. */
    public static byte onLaunch(MIDlet midlet) {
        if (!started) {
            started = true;
            try {
                AdManager.start(midlet);
            } catch (Exception e) {
                System.out.println("Ad settings: " + e);
            }
        }
        return 0;
    }

    public static void onExit() {
        AdLoader.clearCache();
        AdNetwork.responses.clear();
        AdNetwork.adImages.clear();
        AdNetwork.images = null;
        AdManager.adsCached = false;
    }
}
