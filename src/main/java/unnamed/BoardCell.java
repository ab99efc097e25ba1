package unnamed;

/**
 * One board square; slot 2 of each array is filled while a piece steps across it.
 */
final class BoardCell
{
	//index 2 of the arrays holds the colour and the piece id of the occupying piece
	byte[] coordinatesX;
	byte[] coordinatesY;
	boolean visited;

	/**
	 * The board argument is not kept. All array slots start at zero.
	 */
	BoardCell(LudoBoard _b)
	{
		coordinatesX = new byte[3];
		coordinatesY = new byte[3];
		visited = false;
	}
}
