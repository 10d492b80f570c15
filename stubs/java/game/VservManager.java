/*
 * Stand-in for VservManager, the outside ad SDK that shows the opening and closing ads (not
 * shipped here). It shows no ad: it only hands control back to the MIDlet as the SDK does once
 * its ad is over.
 */
package game;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class VservManager {

	/** False until the opening ad is over. */
	public static boolean startMainApp = false;

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	/** The opening ad is over at once: the MIDlet's startApp now starts the main app. */
	public void showAtStart() {
		startMainApp = true;
		((MainMidlet) midlet).startApp();
	}

	/** The closing ad is over at once: the MIDlet ends. */
	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
