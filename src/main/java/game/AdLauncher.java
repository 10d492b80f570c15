package game;

import java.util.Hashtable;

/**
 * Runs the menu-option ad display. In the EXITING state it returns at once and leaves
 * adsLaunched untouched.
 */
final class AdLauncher implements Runnable {

    AdLauncher(GameScreen display) {
        this.canvas = display;
    }

    @Override
    public void run() {
        if (canvas.state == GameScreen.EXITING) {
            return;
        }
        try {
            System.out.println("Function called LaunchAdsOnMenuOption");
            canvas.adsLaunched = true;
            byte result = unnamed.AdManager.showAds(1, 1, 1);
            System.out.println("Function called LaunchAdsOnMenuOption Completed");
            // A nonzero result destroys the app and then shows the end-screen ad. Zero switches to
            // the menu and re-lays out the canvas.
            if (result != 0) {
                System.out.println("Application dying");
                GameScreen.getMidlet(canvas).destroyApp(true);
                configHashTable = new Hashtable();
                configHashTable.put("appId", "VSERV_APP_ID");
                configHashTable.put("viewMandatory", "true");
                VservManager vManager = new VservManager(GameScreen.getMidlet(canvas), configHashTable);
                vManager.showAtEnd();

            } else {
                GameScreen.changeState(canvas, GameScreen.MENU);
                System.out.println("Application changing state" + false);
                canvas.sizeChanged(canvas.getWidth(), canvas.getHeight());
            }
        } catch (Throwable th) {
            // Any Throwable, including one from destroyApp, is only logged. adsLaunched stays true
            // once set.
            System.out.println("Error Displaying Ads : " + th);
        }

    }
    private final GameScreen canvas;
    /**
     * Static, so each nonzero result replaces the one table shared by all launchers.
     */
    static Hashtable configHashTable;
}
