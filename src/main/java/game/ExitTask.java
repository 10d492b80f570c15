/*
 * Runs the delayed shutdown that MainMidlet.QuitApp schedules 500 ms ahead: it calls the SDK exit
 * hook, destroys the midlet, then builds the ad settings table and shows the closing ad.
 */
package game;

import java.util.Hashtable;
import java.util.TimerTask;

import unnamed.SdkHooks;

final class ExitTask extends TimerTask {
	
	private final MainMidlet midlet;

	static Hashtable configHashTable =null;
	ExitTask(MainMidlet midlet) {
		this.midlet = midlet;

	}

	public final void run() {
		try {
			SdkHooks.onExit();
			midlet.destroyApp(true);
			configHashTable=new Hashtable();
	        configHashTable.put("appId", "VSERV_APP_ID");
	        configHashTable.put("viewMandatory", "true");
	        
	        VservManager vservObj = new VservManager(midlet, configHashTable);
	            vservObj.showAtEnd();

		} catch (Throwable ex) {
			System.out.println("Error in IASDK.exitAPP " + ex);
		}

	}

}
