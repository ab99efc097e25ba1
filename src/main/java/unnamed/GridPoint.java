/*
 * Holds an integer grid x and y pair, both starting at zero.
 */
package unnamed;

final class GridPoint
{
	int gridX;
	int gridY;

	GridPoint(LudoBoard _b)
	{
		gridX = 0;
		gridY = 0;
	}
}
