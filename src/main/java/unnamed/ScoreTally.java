package unnamed;

final class ScoreTally {
    int tallyA;
    int tallyB;
    int tallyC;

    ScoreTally(MorrisBoard board) {}
}
