/*
 * Per-die fields read and written by DiceShaker; the constructor ignores its owner.
 */
package unnamed;

final class DieState
{
    // Members
    int landPos;
    int movesLeft;
    int value;
    int targetValue;
    int posX;
    int posY;
    int landFrame;
    int landNumbers;

    DieState(DiceShaker owner)
    {
    }
}
