package unnamed;

// A chessboard square on the board
public final class Square {
	/**
	 * A bare pair of package-private ints with no behaviour; both default to 0.
	 */
	int imageId;
	int mask;
}
