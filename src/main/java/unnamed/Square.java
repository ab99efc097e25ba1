package unnamed;

// A chessboard square on the board
public final class Square {
	int column;
	int row;
}
