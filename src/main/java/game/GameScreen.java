package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameLoopCanvas;
import unnamed.ImageTinter;

/**
 * The game's main screen: the menu with the banner ad, Connect Four against the computer and
 * the message page, all drawn from the game loop.
 */
final class GameScreen extends GameLoopCanvas {

	/** The menu; the loop's hideNotify also switches to it. */
	static final int MENU = 126;

	/** A game against the computer. */
	static final int PLAY = 1;

	/** The stored message, paged. */
	static final int MESSAGE = 4;

	/** The app is exiting: nothing more is drawn or done. */
	static final int EXITING = 17;

	/** The menu items, in the order they are drawn. */
	private static final String[] MENU_ITEMS = { "Play", "Message", "Exit" };

	/** How many moves ahead the computer looks. */
	private static final int SEARCH_DEPTH = 5;

	/** The midlet that owns the screen. */
	private final MainMidlet midlet;

	/** The menu item selected. */
	private int menuIndex = 0;

	/** The computer player and the board of the running game. */
	AiPlayer ai;

	/** The column the player's next disc drops into. */
	int cursorColumn = 3;

	/** The result of the finished game, or null while it runs. */
	String result;

	/** The message entered in the message box. */
	private String inputText = "";

	/** True once the menu-option ad has been launched. */
	boolean adsLaunched = false;

	/** True until the failed font load has been reported, once the screen shows. */
	private boolean fontMissing;

	/** The discs of the player and of the computer. */
	private Image playerDisc;
	private Image computerDisc;

	/** The size of a board cell and the board's top left corner. */
	private int cell;
	private int boardX;
	private int boardY;

	/*-------------------- FIELDS OF THE BANNER AD, SET BY AdLoader --------------------*/

	/** The state of the banner ad: 0 while it loads, adReadyState once it can be shown. */
	int adState = -1;
	final int adReadyState = 2;
	boolean adsDisabled = false;
	boolean adLoaded = false;
	String adResponse;
	String adId = "0";
	String adName;
	String adImageUrl;
	String adLinkUrl;
	String adText;
	String updateFlag;
	Image adImage;
	Image updateImage;
	HttpConnection adConnection;
	DataInputStream adStream;

	GameScreen(MainMidlet midlet) {
		super(midlet, 0, 0);
		this.midlet = midlet;
		// A failed load is only recorded here; onUpdate raises the alert once the screen is shown.
		fontMissing = !BitmapFont.loadFont("/font.dat", "/font.png", (byte) 0);
		layout();
		// The banner ad loads on its own thread, so the screen comes up without waiting for the
		// network; AdLoader fills the ad fields below.
		new Thread(new AdLoader(this)).start();
		// The state is set before the loop starts, so the first frame already draws the menu.
		setState(MENU);
		start();
	}

	/** Stops the game loop. */
	void dispose() {
		stop();
	}

	static MainMidlet getMidlet(GameScreen screen) {
		return screen.midlet;
	}

	static String getInputText(GameScreen screen) {
		return screen.inputText;
	}

	static void setInputText(GameScreen screen, String text) {
		screen.inputText = text;
	}

	/** Shows the new message from its first page. */
	static void confirmInput(GameScreen screen, int nextState) {
		// changePage with 2 is what UP does on the message page; stepping back once per page lands
		// on the first page.
		for (int i = BitmapFont.noOfPages; i > 0; i--) {
			BitmapFont.changePage((byte) 2);
		}
		screen.setState(nextState);
	}

	/** Shows the message kept from before. */
	static void cancelInput(GameScreen screen, int nextState) {
		screen.setState(nextState);
	}

	static void changeState(GameScreen screen, int nextState) {
		screen.setState(nextState);
	}

	void setAdState(int adState) {
		this.adState = adState;
	}

	/** Reads the body of an HTTP GET as text. */
	String fetchText(String url) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url);
		try {
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reads one byte at a time until read returns -1 at the end of the body; the bytes are
			// decoded in the platform's default charset.
			for (int b = in.read(); b != -1; b = in.read()) {
				body.write(b);
			}
			in.close();
			return new String(body.toByteArray());
		} finally {
			// The connection is closed even when opening or reading the stream throws.
			connection.close();
		}
	}

	protected void sizeChanged(int w, int h) {
		screenWidth = (short) w;
		screenHeight = (short) h;
		layout();
	}

	/** Sizes the board and the discs to the screen. */
	private void layout() {
		// Seven columns across, and six rows plus one row for the cursor disc and half a cell of
		// margin down. On 176x208: cell is min(25, 26) = 25, boardX is (176 - 175) / 2 = 0, boardY
		// is (208 - 150 + 25) / 2 = 41.
		cell = Math.min(screenWidth / 7, screenHeight / 8);
		boardX = (screenWidth - 7 * cell) / 2;
		boardY = (screenHeight - 6 * cell + cell) / 2;
		// Discs are two pixels smaller than the cell and drawn one pixel in, leaving a border of
		// board colour round each.
		int size = cell - 2;
		Image disc = Image.createImage(size, size);
		Graphics g = disc.getGraphics();
		g.setColor(0xff0000);
		g.fillArc(0, 0, size, size, 0, 360);
		// A new mutable image starts white, so the corners round the red circle are white until
		// cleared here.
		playerDisc = ImageTinter.clearWhitePixels(disc, size, size);
		// The computer's disc is the player's disc with the hue turned by -60, red to magenta.
		computerDisc = new ImageTinter(null).applyTint(playerDisc, -60, 0, 15);
	}

	protected void onStateEnter(int nextState) {
		System.out.println("Game screen state " + nextState);
	}

	protected void onStateExit(int prevState) {
	}

	protected void onKeyAction(int key) {
		// Soft keys get action 0, so they never count as a direction or FIRE.
		boolean softKey = key == keyLeftCode || key == keyRightCode;
		int action = softKey ? 0 : getGameAction(key);
		switch (state) {
		case MENU:
			if (action == UP) {
				// Adding length - 1 before the modulo keeps the index non-negative: from 0, (0 +
				// 2) % 3 is 2.
				menuIndex = (menuIndex + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
			} else if (action == DOWN) {
				menuIndex = (menuIndex + 1) % MENU_ITEMS.length;
			} else if (action == FIRE) {
				chooseMenuItem();
			}
			break;
		case PLAY:
			// The left soft key is checked before the result, so it works on a finished game too.
			// The first press opens the menu-option ad; once adsLaunched is set it returns to the
			// menu.
			if (key == keyLeftCode) {
				if (adsLaunched) {
					setState(MENU);
				} else {
					new Thread(new AdLauncher(this)).start();
				}
			} else if (result != null) {
				if (action == FIRE) {
					setState(MENU);
				}
			} else if (action == LEFT && cursorColumn > 0) {
				cursorColumn--;
			} else if (action == RIGHT && cursorColumn < 6) {
				cursorColumn++;
			} else if (action == FIRE) {
				playColumn(cursorColumn);
			}
			break;
		case MESSAGE:
			if (action == UP) {
				BitmapFont.changePage((byte) 2);
			} else if (action == DOWN) {
				BitmapFont.changePage((byte) 1);
			} else if (action == FIRE || softKey) {
				setState(MENU);
			}
			break;
		}
	}

	private void chooseMenuItem() {
		if (menuIndex == 0) {
			// A game still running is resumed as it was; only after endGame does Play start a new
			// board.
			if (!midlet.gameInstanceRunning) {
				ai = new AiPlayer(this);
				cursorColumn = 3;
				result = null;
				midlet.gameInstanceRunning = true;
			}
			setState(PLAY);
		} else if (menuIndex == 1) {
			new MessageBox(this, this);
		} else {
			// EXITING is set first, so onUpdate draws nothing while the MIDlet is destroyed.
			setState(EXITING);
			midlet.destroyGame();
		}
	}

	/** The player's drop into a column, then the computer's answer. */
	private void playColumn(int column) {
		// A negative row means the column is full: the press is ignored and the computer does not
		// move.
		if (ai.makeMove(0, column).getRow() < 0) {
			return;
		}
		ai.board.dropPiece(0, column);
		// A win is checked before a full board, so a winning last disc is not a draw.
		if (ai.hasWon(0)) {
			endGame("You win");
		} else if (ai.isBoardFull()) {
			endGame("Draw");
		} else {
			ai.chooseMove(1, SEARCH_DEPTH);
			ai.board.dropPiece(1, ai.bestColumn);
			if (ai.hasWon(1)) {
				endGame("You lose");
			} else if (ai.isBoardFull()) {
				endGame("Draw");
			}
		}
	}

	private void endGame(String text) {
		result = text;
		// Clearing the flag lets the next Play start a new game.
		midlet.gameInstanceRunning = false;
	}

	protected void onUpdate() {
		// Reported only once the screen is current, so that setting it current does not replace
		// the alert.
		if (fontMissing && isShown()) {
			fontMissing = false;
			midlet.handleError("Error", "The font could not be loaded.", this);
		}
		if (state == EXITING) {
			return;
		}
		Graphics g = getGraphics();
		g.setColor(0x202040);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (state == MENU) {
			drawMenu(g);
		} else if (state == PLAY) {
			drawBoard(g);
		} else if (state == MESSAGE) {
			BitmapFont.drawPagedText(g, (byte) 0, inputText, (short) 10, (short) 10, (short) (screenWidth - 20), (short) (screenHeight - 20));
		}
		flushGraphics();
	}

	private void drawMenu(Graphics g) {
		int lineHeight = BitmapFont.fontHeight((byte) 0) + 6;
		int top = screenHeight / 3;
		for (int i = 0; i < MENU_ITEMS.length; i++) {
			if (i == menuIndex) {
				g.setColor(0xc03030);
				g.fillRect(screenWidth / 4, top + i * lineHeight - 3, screenWidth / 2, lineHeight);
			}
			drawCentered(g, MENU_ITEMS[i], top + i * lineHeight);
		}
		// The ad is drawn only in the ready state, with its text one line above the banner image.
		if (adState == adReadyState) {
			g.drawImage(adImage, screenWidth / 2, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
			drawCentered(g, adText, screenHeight - adImage.getHeight() - lineHeight);
			if (updateImage != null) {
				g.drawImage(updateImage, screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	private void drawBoard(Graphics g) {
		g.setColor(0x2040c0);
		g.fillRect(boardX, boardY, 7 * cell, 6 * cell);
		// The grid is [column][row] with row 0 at the bottom; 2 marks an empty cell, 0 the player
		// and 1 the computer.
		byte[][] grid = ai.getBoard();
		for (int col = 0; col < 7; col++) {
			for (int row = 0; row < 6; row++) {
				int x = boardX + col * cell + 1;
				// 5 - row draws row 0 on the bottom line of the board.
				int y = boardY + (5 - row) * cell + 1;
				// Empty cells are painted in the background colour so they show as holes.
				if (grid[col][row] == 2) {
					g.setColor(0x202040);
					g.fillArc(x, y, cell - 2, cell - 2, 0, 360);
				} else {
					g.drawImage(grid[col][row] == 0 ? playerDisc : computerDisc, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		if (result == null) {
			// The cursor disc is drawn one cell above the board, in the room boardY leaves.
			g.drawImage(playerDisc, boardX + cursorColumn * cell + 1, boardY - cell + 1, Graphics.TOP | Graphics.LEFT);
		} else {
			int fontHeight = BitmapFont.fontHeight((byte) 0);
			g.setColor(0x000000);
			// A black box behind the result keeps the text readable over the discs.
			g.fillRect(boardX, (screenHeight - fontHeight) / 2 - 4, 7 * cell, fontHeight + 8);
			drawCentered(g, result, (screenHeight - fontHeight) / 2);
		}
	}

	private void drawCentered(Graphics g, String text, int y) {
		BitmapFont.drawText((byte) 0, g, text, (screenWidth - BitmapFont.textWidth((byte) 0, text)) / 2, y);
	}
}
