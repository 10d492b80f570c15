package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import unnamed.GameLoopCanvas;

/**
 * Dialog box used for text input.<br>
 *
 */
final class MessageBox extends TextBox implements CommandListener {
		
	/** OK command. */
	private Command okCommand;
	
	/** Cancel command. */
	private Command cancelCommand;
	
	/** Screen to be returned to. */
	private GameLoopCanvas returnScreen;
	
	/** The game screen in the context of which the dialog is used. */
	private final GameScreen owner;		
	
	/** Constructor specifying the parent screen.
	 * 
	 * @param owner the game screen in the context of which the dialog is used.
	 * @param returnScreen the screen to return to.
	 */
	public MessageBox(GameScreen owner, GameLoopCanvas returnScreen) {
		// Input is limited to 97 characters with no constraint on content.
		super("Enter Your Message\nPress OK when done","",97,0);
		this.owner = owner;
		this.returnScreen = returnScreen;
		this.okCommand = new Command("OK", Command.OK, 1);
		this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		addCommand(this.okCommand);
		addCommand(this.cancelCommand);
		setCommandListener(this);
		
		// start with the current input string, if any
		if(GameScreen.getInputText(owner) != null)
			insert(GameScreen.getInputText(owner), 0);
		
		// The box shows itself when constructed; callers need not set it current.
		Display.getDisplay(GameScreen.getMidlet(owner)).setCurrent(this);
	}
	
	public final void commandAction(Command command, Displayable screen) {
		if (command == this.okCommand) {			
			
			// The text is stored before confirmInput so the confirmation sees the new value.
			GameScreen.setInputText(owner, getString());
			GameScreen.confirmInput(owner, GameScreen.MESSAGE);			
			
			Display.getDisplay(GameScreen.getMidlet(owner)).setCurrent(returnScreen);
		}
		else if (command == this.cancelCommand) {			
			
			// Cancel leaves the stored input text unchanged.
			GameScreen.cancelInput(owner, GameScreen.MESSAGE);
			Display.getDisplay(GameScreen.getMidlet(owner)).setCurrent(returnScreen);
		}		
	}	
}
