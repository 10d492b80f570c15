/*
 * Tests AiPlayer's rules without a screen: each board is built by dropping discs column by column,
 * then wins, a full column and the computer's depth-5 choice are asserted.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the game rests on: four in a row, full columns, the computer's choice. */
public class BoardRulesTest {

    /** Drops discs column by column: columns[i] holds the players from the bottom up. */
    private static AiPlayer game(int[]... columns) {
        // No screen is passed; only the board and the rule methods are used.
        AiPlayer ai = new AiPlayer(null);
        for (int col = 0; col < columns.length; col++) {
            for (int player : columns[col]) {
                ai.board.dropPiece(player, col);
            }
        }
        return ai;
    }

    @Test
    public void fourInARowWinsInEachDirection() {
        // Row 0 across columns 0 to 3 makes a horizontal four.
        assertTrue(game(new int[] { 0 }, new int[] { 0 }, new int[] { 0 }, new int[] { 0 }).hasWon(0));
        assertFalse("three and the opponent's disc", game(new int[] { 0 }, new int[] { 0 }, new int[] { 0 }, new int[] { 1 }, new int[] { 0 }).hasWon(0));
        assertTrue(game(new int[] { 1, 1, 1, 1 }).hasWon(1));
        // Each column's 0 sits one higher, a rising diagonal from column 0 row 0 to column 3 row
        // 3.
        assertTrue(game(new int[] { 0 }, new int[] { 1, 0 }, new int[] { 1, 1, 0 }, new int[] { 1, 1, 1, 0 }).hasWon(0));
        // Mirrored, this diagonal falls from column 3 row 3 to column 6 row 0.
        assertTrue(game(new int[0], new int[0], new int[0], new int[] { 1, 1, 1, 0 }, new int[] { 1, 1, 0 }, new int[] { 1, 0 }, new int[] { 0 }).hasWon(0));
        // Player 1's three under a 0 fall one short.
        assertFalse(game(new int[] { 1, 1, 1, 0 }).hasWon(1));
    }

    @Test
    public void aFullColumnTakesNoDisc() {
        AiPlayer ai = game(new int[] { 0, 1, 0, 1, 0, 1 });
        // For a full column makeMove gives row -1, and dropPiece answers -1 without counting a
        // piece.
        assertEquals(-1, ai.makeMove(0, 0).getRow());
        assertEquals(-1, ai.board.dropPiece(0, 0));
        assertEquals(6, ai.board.pieceCount);
        assertEquals(0, ai.makeMove(0, 1).getRow());
    }

    @Test
    public void theComputerTakesAWinAndBlocksOne() {
        // Row 0 holds player 1 in columns 0 to 2, so column 3 wins.
        AiPlayer win = game(new int[] { 1, 0 }, new int[] { 1, 0 }, new int[] { 1, 0 });
        win.chooseMove(1, 5);
        assertEquals(3, win.bestColumn);
        // Player 0 threatens row 0 at column 3, which the computer must block.
        AiPlayer block = game(new int[] { 0 }, new int[] { 0 }, new int[] { 0 }, new int[0], new int[0], new int[] { 1 }, new int[] { 1 });
        block.chooseMove(1, 5);
        assertEquals(3, block.bestColumn);
        // Column 1 forces a win (the computer's next disc); column 3 leads to a full board, a draw.
        AiPlayer late = game(new int[] { 0, 1, 0, 1, 1, 1 }, new int[] { 1, 0, 0, 1, 0 }, new int[] { 0, 1, 1, 0, 0, 0 }, new int[] { 1, 0, 0, 1 },
                new int[] { 0, 1, 0, 1, 1, 1 }, new int[] { 0, 1, 1, 1, 0, 0 }, new int[] { 0, 0, 1, 0, 0, 1 });
        late.chooseMove(1, 5);
        assertEquals(1, late.bestColumn);
    }
}
