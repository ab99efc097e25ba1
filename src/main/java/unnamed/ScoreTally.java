/*
 * Holds a column, row and piece id; the constructor ignores its board.
 */
package unnamed;

final class ScoreTally {
    int col;
    int row;
    int pieceId;

    ScoreTally(MorrisBoard board) {}
}
