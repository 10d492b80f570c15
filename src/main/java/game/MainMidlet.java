package game;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.SdkHooks;

/* The main midlet class of the game. */
public class MainMidlet
    extends MIDlet {

    /* The instance of the main game screen. */
    private GameScreen gameScreen;

    /* Flag indicating that a game instance is currently running. */
    public boolean gameInstanceRunning;

    /*--------------------- FIELDS FOR ERROR HANDLING --------------------*/

    /** The title of the error alert. */
    public String errorTitle;

    /** The description of the error that will appear in the error alert. */
    public String errorDescrip;

    /*-------------------- END OF THE FIELDS FOR ERROR HANDLING --------------------*/

	/** Settings handed to the VservManager. */
	static Hashtable configHashTable =null;
     static boolean isStartInstanceRunning=false;

    /** Starts the main application. */    
    protected void startMainApp() 
    {
    	try
		{
    		byte launchResult = SdkHooks.onLaunch(this);
			System.out.println("Processing Ads");
			System.out.println("retVal : " + launchResult);
			
			// A non-zero launch result ends the app with the closing ad
			if (launchResult != 0) {
				destroyApp(true);
				configHashTable=new Hashtable();
		        configHashTable.put("appId", "VSERV_APP_ID");
		        configHashTable.put("viewMandatory", "true");
		         
		         VservManager vservObj = new VservManager(this, configHashTable);
		             // A non-zero launch result shows the closing ad instead of the game screen,
		             // after destroyApp has already shown one.
		             vservObj.showAtEnd();
				
				
			} else {

      	    // The screen is built once and reused when the system resumes the MIDlet, so game
      	    // state survives a pause.
      	    if (gameScreen == null)         // Only for the first time
                {
                    gameScreen = new GameScreen(this);           
                    }
               setDisplay(gameScreen);
                
        	}
	
	}catch(Throwable ex)
	 {
		System.out.println("Exception "+ex.getMessage());
	 }
    }

    /** Pauses the main application. */
    protected void pauseMainApp() {}
    
    /** Destroys the main application and shows the closing ad. */    
    protected void destroyMainApp(boolean unconditional) {
		configHashTable=new Hashtable();
        configHashTable.put("appId", "VSERV_APP_ID");
        configHashTable.put("viewMandatory", "true");
         
         VservManager vservObj = new VservManager(this, configHashTable);
             vservObj.showAtEnd();
    }

    
	public void QuitApp() {
		// Exit is deferred by 500 ms on a timer thread so the caller, often a key or paint
		// handler, returns before the app is destroyed.
		new Timer().schedule(new ExitTask(this), 500);
	}
    

public void destroyGame() {

		// Throws NullPointerException if called twice, since gameScreen is cleared here.
		gameScreen.dispose();
			gameScreen = null;

		QuitApp();

	}

    
    /** Custom error handling method that shows an alert describing the error that has occurred. NOTE: It will NOT work in the case of an UncaughtException.
     *
     * @param title is the title of the alert.
     * @param description is the description of the error.
     * @param d is the next screen to be displayed.
     */    
    public void handleError(String title, String description, Displayable d) {
        errorTitle = title;
        errorDescrip = description;
        Alert a = new Alert(errorTitle, errorDescrip, null, null);
        a.setTimeout(a.getDefaultTimeout());
        Display.getDisplay(this).setCurrent(a, d);
    }
    
    /** Sets and shows the active screen.
     *
     * @param d is the screen to be displayed.
     */    
    public void setDisplay(Displayable d) {
        Display.getDisplay(this).setCurrent(d);
    }

    /** Called when the MIDlet is paused by the system. */    
    protected void pauseApp() {
    	
      // Pauses before the ad manager has released the main app are ignored.
      if(!VservManager.startMainApp){
    	return ;	            
      }
    	else
    		pauseMainApp();
    }

    /** Called when the application is terminated.
     *
     * @param unconditional is <i>true</i> when the destruction must proceed.
     */    
    protected void destroyApp(boolean unconditional) {
        destroyMainApp(unconditional);
    }

    /** Creates the MIDlet and initializes the main variables. */
    public MainMidlet() {
        constructorMainApp();
    }

    /** Initializes the main variables. */    
    public void constructorMainApp() {

        gameScreen = null;
        gameInstanceRunning = false;

        // The property value is read but not kept.
        this.getAppProperty("IA-X-contentName");
    }

    /** Called when the MIDlet is started. Once the ad manager allows it, the main application
     * is started; before that, the opening ad is shown only once. */    
    protected void startApp() {
    	// Once the ad manager has allowed the main app, every later start goes straight to it.
    	if(VservManager.startMainApp){
    		startMainApp();
    		return;
    		
    	}
       // The static flag keeps a second startApp call from showing the opening ad again while the
       // first one is still pending.
       if (isStartInstanceRunning){
           return;
       }
       isStartInstanceRunning = true;
       
        configHashTable = new Hashtable();
        configHashTable.put("appId", "VSERV_APP_ID");
        configHashTable.put("viewMandatory", "true");
         
         VservManager vservObj = new VservManager(this, configHashTable);
             vservObj.showAtStart();
    	}
	
}
