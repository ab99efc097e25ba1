package unnamed;

/** BoardView's 20x20 grid of dirty cells (one bit mask per row) and the rectangles built from it. */
public final class RegionGrid
{
    int canvasWidth;
    int canvasHeight;
    int cellWidth;
    int cellHeight;
    boolean paused;
    int[] rowMasks = new int[20];
    MoveList rects = new MoveList();

    RegionGrid()
    {
    }

    /** The part of base's dirty cells inside clip. */
    RegionGrid(RegionGrid base, Rect clip, BoardView view)
    {
        canvasWidth = base.canvasWidth;
        canvasHeight = base.canvasHeight;
        cellWidth = base.cellWidth;
        cellHeight = base.cellHeight;
        paused = base.paused;
        rects = base.rects;
        int startCol = BoardView.columnOfStatic(view, clip.origin.x);
        int endCol = BoardView.columnOfStatic(view, clip.origin.x + clip.size.x);
        int endRow = BoardView.rowOfStatic(view, clip.origin.y + clip.size.y);
        int mask = BoardView.getMasks()[endCol - startCol] << startCol;
        for (int row = BoardView.rowOfStatic(view, clip.origin.y); row <= endRow; row++)
        {
            rowMasks[row] = base.rowMasks[row] & mask;
        }
    }
}
