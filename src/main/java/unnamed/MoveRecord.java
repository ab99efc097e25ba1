/*
 * Fields only, with no methods or checks: start row and column, score, depth, node count and a win
 * flag.
 */
package unnamed;

public final class MoveRecord
{
  public byte startRow;
  public byte startCol;
  public int  score;
  public int  depth;
  public int  nodeCount;
  public boolean isWin;
}
