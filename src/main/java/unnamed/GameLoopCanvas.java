/*
 * Runs a paced game loop on its own thread over a full-screen GameCanvas. Key callbacks store the
 * latest code; the loop thread sleeps 50 ms, passes any pending code to onKeyAction, calls
 * onUpdate, then sleeps extra so the average frame time approaches 40 ms. setState runs
 * onStateExit and then onStateEnter only on a real change. start launches the thread; stop ends
 * the loop.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoopCanvas
        extends GameCanvas implements Runnable {

    /**
     * suspend sets this, which blocks key handling only; onUpdate keeps running.
     */
    private boolean shouldStop;
    private boolean keyPressed = false;
    // Soft key codes
    protected static byte keyLeftCode;
    protected static byte keyRightCode;
    private int lastKeyCode;
    protected short screenWidth;
    protected short screenHeight;
    public byte state = -1;
    public byte previousState;
    private short targetFrameTime;
    /**
     * This ring holds the last 25 frame durations. Seeding it with 40 makes the first average
     * exactly 40, so the loop starts without any pacing sleep.
     */
    private short[] frameTimes;
    protected long averageFrameTime;
    private short frameIndex = 0;
    private Thread gameThread;
    private boolean running;
    private boolean rendering;

    public GameLoopCanvas(MIDlet midlet, int p, int q) {
        super(false);
        setFullScreenMode(true);
        targetFrameTime = 40;
        frameTimes = new short[25];
        int l = frameTimes.length;
        while (--l >= 0) {
            frameTimes[l] = targetFrameTime;
        }

        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        keyLeftCode = -6;
        keyRightCode = -7;
        running = true;
        rendering = true;
        gameThread = new Thread(this);
    }

    protected final void keyPressed(int key) {
        this.lastKeyCode = key;
        keyPressed = true;
    }

    protected final void keyRepeated(int key) {
        // A repeat of key code 8 leaves the pending code unchanged, but still marks a key as held.
        if (key != 8) {
            this.lastKeyCode = key;
        }
        keyPressed = true;
    }

    protected final void keyReleased(int key) {
        lastKeyCode = 0;
        keyPressed = false;
    }
    // Called from the loop with the pending key code
    protected abstract void onKeyAction(int i);
    // Called every frame while rendering is enabled
    protected abstract void onUpdate();

    protected void hideNotify() {
        System.out.println(" hide noti");
        // Assigning state directly bypasses setState, so no exit or enter callback runs.
        state = 126;
    }

    protected final void setState(int nextState) {
        // Setting the current state again does nothing, and previousState changes only on a real
        // change.
        if (state != nextState) {
            previousState = state;
            state = (byte) nextState;
            onStateExit(previousState);
            onStateEnter(state);
        }
    }
    // Called with the new state after onStateExit
    protected abstract void onStateEnter(int nextState);

    protected abstract void onStateExit(int prevState);

    protected final void suspend() {
        shouldStop = true;
    }

    protected final void resume() {
        shouldStop = false;
    }

    protected final boolean isSuspended() {
        return shouldStop;
    }

    public final void start() {
        if (!gameThread.isAlive()) {
            gameThread.start();
        }
        rendering = true;
    }

    public final void stop() {
        rendering = false;
        running = false;
        gameThread = null;
    }

    public final void run() {
        while (running) {
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {
                System.out.println("exep " + exception);
            }
            long currentTime = System.currentTimeMillis();

            // Only a nonzero pending code fires, and it is cleared before its one action, so a key
            // pressed during the action stays pending. A held key acts again only when keyRepeated
            // stores it anew.
            if (!shouldStop && keyPressed && lastKeyCode != 0) {
                int key = lastKeyCode;
                lastKeyCode = 0;
                onKeyAction(key);
            }

            if (rendering) {
                onUpdate();
            }

            // Example: one 10 ms frame among 24 frames of 40 ms gives (960 + 10) / 25 = 38 by
            // integer division, so the loop sleeps 2 ms.
            long totalFrameTime = 0;
            int j = frameTimes.length;
            while (--j >= 0) {
                totalFrameTime += frameTimes[j];
            }

            averageFrameTime = totalFrameTime / frameTimes.length;
            if (averageFrameTime < targetFrameTime) {
                try {
                    Thread.sleep(targetFrameTime - averageFrameTime);
                } catch (Exception exception1) {
                }
            } else {
                Thread.yield();
            }

            // The recorded time runs from after the 50 ms sleep to now, so it includes the pacing
            // sleep; a value is narrowed to short.
            frameTimes[frameIndex] = (short) (System.currentTimeMillis() - currentTime);
            frameIndex++;
            frameIndex %= frameTimes.length;
        }
    }
}
