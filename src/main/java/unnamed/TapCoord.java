/*
 * A mutable column and row pair; HumanTurnState keeps the cell of a press here, which is -1 off
 * the board.
 */
package unnamed;

public final class TapCoord
{
  public int col;
  public int row;
}
