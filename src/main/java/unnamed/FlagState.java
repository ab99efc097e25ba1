/*
 * Holds an active flag with a column and row; the constructor ignores its board.
 */
package unnamed;

final class FlagState {
    boolean active;
    int col;
    int row;

    FlagState(MorrisBoard board) {}
}
