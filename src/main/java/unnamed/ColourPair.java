/*
 * Holds a start and an end square byte, both set to zero.
 */
package unnamed;

final class ColourPair
{

	byte startSquare;
	byte endSquare;

	ColourPair(LudoBoard _b)
	{
		startSquare = 0;
		endSquare = 0;
	}

}
