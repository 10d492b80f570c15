package game;

import java.util.Random;

public final class AiPlayer {

	/**
	 * Seeded from the clock so ties between equal moves break differently between runs.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	Board board;

	int lastRow = 0;

	int bestColumn = 0;

	int bestRow = 0;

	public AiPlayer(GameScreen owner) {
		this.board = new Board(owner);
	}

	/**
	 * Only finds the landing row; the piece is not placed on the AI's own board.
	 */
	public final Move makeMove(int player, int column) {

		// Find the row a piece dropped into the user's column would land on
		lastRow = this.board.findDropRow(column);

		return new Move(column, lastRow);
	}

	public final Move chooseMove(int player, int maxDepth) {
		// Starts below any reachable score so the first legal column is taken.
		int bestS = -30000;

		int i;

		int bestCount = 0;

		int temp_column = -1;

		int copy_bestScore = 0;

		// Try out each move for AI

		for (i = 0; i < 7; i++) {
			int j;

			Board copy_of_board;

			copy_of_board = new Board(this.board);

			j = copy_of_board.dropPiece(1, i); // ai player

			// Negative means the column is full; it is skipped.
			if (j < 0) {

				continue;

			}

			// Check if we found a 4-in-a-row.

			if (copy_of_board.hasFourInRow(1)) {

				temp_column = i;

				// A winning column scores 25000, above any search score, but copy_bestScore keeps
				// its last value and is compared below.
				bestS = 25000;

			} else {

				// Evaluate current potential move using Negamax Search
				copy_bestScore = copy_of_board.negamax(1,
						maxDepth, 1, -30000, -bestS);

			}

			if (copy_bestScore > bestS) {

				bestS = copy_bestScore;

				temp_column = i;

				bestCount = 1;

			}

			if (copy_bestScore == bestS) {

				bestCount++;

				// Pick randomly among equally scored moves
				if (Math.abs(random.nextInt()) % 10000

				< 10000

				/ bestCount)
					temp_column = i;

			}

		}

		if (temp_column >= 0) {

			//  Found a valid move. Determine the corresponding

			//  drop row

			int dropRow = this.board.findDropRow(temp_column);

			// The chosen column is rechecked on the real board; null means no legal move.
			if (dropRow >= 0) {

				bestColumn = temp_column;

				bestRow = dropRow;

				return new Move(bestColumn, bestRow);

			}

		}

		return null;

	}

	public final byte[][] getBoard() {
		return board.grid;
	}

	public final boolean hasWon(int player) {
		return board.hasFourInRow(player);
	}

	public final boolean isBoardFull() {
		return board.isFull();
	}

}
