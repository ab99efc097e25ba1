package unnamed;

final class SearchState {
    int startRow;
    int startCol;
    int endRow;
    int endCol;

    int rowIndex;
    int colIndex;

    int score;

    SearchState(MorrisBoard board) {}
}
