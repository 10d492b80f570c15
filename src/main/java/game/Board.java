package game;

public final class Board {

	// Static part shared among all instances of Board

	// Static 3-Dimensional array to help us out in determining

	// wining-lines in various directions

	private static boolean[][][] winningLines = null;

	// instance members

	public byte[][] grid = new byte[7][6];

	/**
	 * One counter per player for each of the 69 possible four-in-a-row lines; 1 means no pieces
	 * yet, 0 means blocked by the opponent.
	 */
	private byte[][] bitmasks = new byte[2][69];

	public int pieceCount = 0;

	public Board(GameScreen owner) {

		int line_index = 0;

		// Initialize the three dimensional 'winningLines' array if it

		// hasnt been done before

		if (winningLines == null) {

			// Built once and shared: for each square, which of the 69 lines pass through it (24
			// horizontal, 21 vertical, 12 per diagonal).
			winningLines = new boolean[7][6][69];

			// All empty initially

			for (int i = 0; i < 7; i++)
				for (int j = 0; j < 6; j++)
					for (int k = 0; k < 69; k++)
						winningLines[i][j][k] = false;

			/*
			 *  Now Initialize the WinningLines array for the aforementioned
			 *  directions. In any direction, the square comprising the start
			 *  square and the next three squares in that direction must
			 *  also be a valid winning line.
			 *  Horizontal Lines
			 */

			for (int s = 0; s < 6; s++) {
				for (int c = 0; c < 4; c++) {
					for (int j = 0; j < 4; j++)
						winningLines[c + j][s][line_index] = true;
					line_index++;
				}
			}

			//vertical lines
			for (int c = 0; c < 7; c++) {
				for (int s = 0; s < 3; s++) {
					for (int j = 0; j < 4; j++)
						winningLines[c][s + j][line_index] = true;
					line_index++;
				}
			}

			// South East and North West Diagonals			

			for (int c = 0; c < 3; c++) {
				for (int s = 0; s < 4; s++) {
					for (int j = 0; j < 4; j++)
						winningLines[s + j][c + j][line_index] = true;
					line_index++;
				}
			}

			for (int c = 0; c < 3; c++) {
				// Starts from column 6, so s - j stays in range 0 to 6.
				for (int s = 6; s >= 3; s--) {
					for (int j = 0; j < 4; j++)
						winningLines[s - j][c + j][line_index] = true;
					line_index++;
				}
			}			

		}// if (winningLines == null) ends

		// Initialize the board with empty (2) for all squares

		for (int c = 0; c < 7; c++)
			for (int s = 0; s < 6; s++)
				this.grid[c][s] = 2;

		// Every line starts open with value 1 for both players.
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 69; j++)
				this.bitmasks[i][j] = 1;

		this.pieceCount = 0;

	}// Board constructor ends

	//  Second Constructor for Board class
	//  Used to copy prevously constructed

	//  bitmasks and array

	public Board(Board source) {

		for (int i = 0; i < 7; i++)
			for (int j = 0; j < 6; j++)
				this.grid[i][j] = source.grid[i][j];	

		for (int i = 0; i < 2; i++)
			for (int l = 0; l < 69; l++)
				this.bitmasks[i][l] = source.bitmasks[i][l];

		this.pieceCount = source.pieceCount;		
	}

	public final boolean hasFourInRow(int player) {

		//  A line's bitmask reaches 16 after four pieces of the player

		for (int i = 0; i < 69; i++) {

			// Four doublings take 1 to 16, and the opponent's piece on a line sets it to 0, so 16
			// means four of the player's pieces.
			if (this.bitmasks[player][i] == 16)
				return true;

		}

		return false;

	}

	public final boolean isFull() {

		// Check if the board is full

		if (this.pieceCount == 42)
			return true;

		return false;

	}

	public final int findDropRow(int col) {

		//  Returns the lowest empty row of the column, or -1 if the column is full

		int row = 0;

		try {

			for (row = 0; row < 6; row++) {

				// Columns fill from row 0; the first empty cell (value 2) is the landing row.
				if (this.grid[col][row] == 2)
					break;

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		if (row == 6) {

			return -1;

		} else {

			return row;

		}
	}

	public final int negamax(int player, int maxDepth, int currentDepth,

			int alpha, int beta) {

		int new_alpha = alpha;

		// At the depth limit the score is the difference of the summed line counters; open lines
		// with more pieces weigh more.
		if (maxDepth == currentDepth) {

			int playerCounts = 0, oppoCounts = 0;

			playerCounts = this.countBits(player);

			oppoCounts = this.countBits(1 - player);			

			return (playerCounts - oppoCounts);

		} else {

			int maxValue = -30000;

			for (int i = 0; i < 7; i++) {

				int newBeta = -beta;

				Board copy_of_board = new Board(this);

				int j = copy_of_board.dropPiece(1 - player, i);

				if (j < 0) {

					continue;

				}

				int lineScore;

				if (copy_of_board.hasFourInRow(1 - player)) {

					// Subtracting the depth makes earlier wins score higher.
					lineScore = 25000 - currentDepth;

				} else {

					lineScore = copy_of_board.negamax(1 - player, maxDepth,

							currentDepth + 1, newBeta, -new_alpha);

				}

				if (lineScore > maxValue) {

					maxValue = lineScore;

					if (lineScore > new_alpha)

						new_alpha = maxValue;

				}// if (lineScore>maxValue) ends

				// Perform Alpha-Beta pruning

				if (maxValue > beta) {

					break;

				}

			}// for loop ends

			// No column was open: the board is full, a draw.
			if (maxValue == -30000)
				return 0;

			// Negated because the value is reported from the other player's side.
			return -maxValue;

		}// else end

	}

	private int countBits(int player) {

		int count = 0;

		for (int i = 0; i < 69; i++)

			count += this.bitmasks[player][i];

		return count;

	}

	final void updateBitmasks(int player, int col, int row) {

		for (int i = 0; i < 69; i++) {

			if (winningLines[col][row][i] == true) {

				// Doubling records one more piece on this line for the player; a blocked line
				// stays at 0.
				this.bitmasks[player][i] <<= 1;

				// Clear the opponent bitmask corresponding to this
				// winning line

				this.bitmasks[1 - player][i] = 0;

			}

		}

	}

	public final int dropPiece(int player, int col) {

		int row = 0;

		// A full column breaks out with row 6 before grid[col][6] is read.
		while (grid[col][row] != 2)

			if (++row >= 6)

				break;

		if (row == 6) {

			return -1;

		} else {

			grid[col][row] = (byte) player;
			this.pieceCount += 1;
			this.updateBitmasks(player, col, row);

			return row;

		}
	}	

}// declaration of class Board ends
