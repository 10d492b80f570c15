/*
 * Carries the row where a dropped piece lands, as found by the board.
 */
package game;

public final class Move {
    private int row = 0;

    public Move(int col, int row) {
        this.row = row;
    }

    public final int getRow() {
        return row;
    }

    
}
