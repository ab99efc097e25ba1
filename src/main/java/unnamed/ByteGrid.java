/*
 * Stores a fixed rows by cols grid of bytes as a BoardState, either unallocated, allocated blank,
 * or copied cell by cell from another array, and prints it row by row.
 */
package unnamed;

public final class ByteGrid extends BoardState
{
   public byte[][] cells;
   private int             rows;
   private int             cols;

	public ByteGrid()
	{
	   super();
	}

	public ByteGrid(int r, int c)
	{
	   cells = new byte[r][c];
	   rows = r;
	   cols = c;
	   size = r * c;
	}

	public ByteGrid(int r, int c, byte[][] source)
	{
		int iterator = 0;
		int jterator = 0;

		cells = new byte[r][c];
		rows = r;
		cols = c;
		size = r * c;

		for( iterator = 0; iterator < r; iterator++ )
		{
			for( jterator = 0; jterator < c; jterator++ )
			{
				cells[iterator][jterator] = source[iterator][jterator];
			}
		}
		filled = true;
	}

	/**
	 * Copies rows by cols cells, so source needs at least that many rows and columns or indexing
	 * throws; then marks the grid filled.
	 */
	public final void copyFrom(byte[][] source)
	{
		int iterator = 0;
		int jterator = 0;

		for( iterator = 0; iterator < rows; iterator++)
		{
			for( jterator = 0; jterator < cols; jterator++)
			{
				cells[iterator][jterator] = source[iterator][jterator];
			}
		}
		filled = true;
	}


	public final int getSize()
	{
		return size;
	}

	public final String toString()
	{
		StringBuffer ret = new StringBuffer();
		int row,col;

		for( row = 0; row < rows; row++)
		{
			ret.append('[');
			for( col = 0; col < cols; col++)
			{
				// Every value is followed by a comma, so a 2 by 2 grid holding 1 to 4 prints
				// [1,2,][3,4,].
				ret.append(cells[row][col] + ",");
			}
		   ret.append(']');
		}

	   return ret.toString();
	}
}
