/*
 * A timer task that asks AdManager's canvas to repaint and ignores any exception the call throws.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {

    @Override
    public final void run() {
        try {
            ((Canvas) AdManager.getCanvas()).repaint();
        } catch (Exception exception) {
        }
    }
}
