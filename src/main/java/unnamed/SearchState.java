/*
 * Holds plain int fields for positions, alpha values and activity; the constructor ignores its
 * board.
 */
package unnamed;

final class SearchState {
    int movePieceRow;
    int movePieceCol;
    int row;
    int col;

    int alpha;
    int alphaAdj;

    int active;

    SearchState(MorrisBoard board) {}
}
