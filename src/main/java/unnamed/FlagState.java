package unnamed;

final class FlagState {
    boolean flagged;
    int flagIndex;
    int flagCount;

    FlagState(MorrisBoard board) {}
}
