/*
 * Runs one side of a chess game, either a human who picks up and drops pieces by touch or keys, or
 * a computer that plays book moves and then searches for them. Both kinds of input end in
 * applyMove. applyMove rewrites the piece code for pawn, king and promotion states, clears the
 * origin square and starts the slide to the target. onFinish is called repeatedly. It moves the
 * sliding piece over time, places it, moves the rook after a castling king, and then sets moveOver
 * and advances currentPlayer2. isFinished then reports the finished turn once. Anything that moves
 * the floating piece calls drawHeldPiece before and after the change, so both its old and new
 * areas are marked dirty and step redraws them.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

/**
 * Chess player: handles user input and move animation. Can be computer or
 * human.
 */
public class ChessPlayer extends BoardObject {

	/**
	 * Code of the piece being dragged or selected, or 0 when nothing is held. Codes 17 to 25
	 * belong to colour 1 and 33 to 41 to colour 2, so code >> 4 gives the owning colour (33 >> 4 =
	 * 2).
	 */
	private byte pieceInHand = 0;
	/**
	 * Code of the piece now sliding to endSquare, or 0 when no animation runs. While it is
	 * nonzero, step draws the piece 12 units above its shadow.
	 */
	private byte movingPiece = 0;
	/**
	 * A value of 2 makes onFinish choose moves itself and blocks touch and key input. A value of 1
	 * makes applyMove call recordMove and lets setActive show the keyboard selection.
	 */
	private int playerType;
	/**
	 * Screen point just inside the square a touch pick-up came from, or -1 when there is none.
	 * getSquareAt maps it back to that square. The initial values are overwritten by both
	 * constructors.
	 */
	private int squareX = 24;
	private int squareY = 67;
	/**
	 * Image id of the floating piece; -1 means nothing is drawn.
	 */
	private int pieceFrame = -1;
	/**
	 * Unscaled screen position of the floating piece, or -1 when there is none. scaleX and scaleY
	 * convert it for drawing.
	 */
	private int pieceScreenX = -1;
	private int pieceScreenY = -1;
	/**
	 * Board indices [x, y] of the move's origin for keyboard and computer moves. findNextSquare
	 * also treats this square as a valid drop spot.
	 */
	private int[] oldSquare = new int[2];
	/**
	 * Board indices [x, y] where the sliding piece lands. onFinish reuses it for the rook's
	 * destination after castling.
	 */
	private int[] endSquare = new int[2];	
	/**
	 * Whether the keyboard selection frame should be shown when this player becomes active; touch
	 * input turns it off.
	 */
	private boolean showSelection = true;
	private int[] lastSelectedSquare = new int[2];
	public int colour;
	private String name;
	/**
	 * Shared application object used for scaling, sounds and dirty-region drawing.
	 */
	private GameCore board2 = (GameCore) Game.app;
	/**
	 * Set when the piece has landed, and cleared by isFinished. While it is true, input and
	 * computer search are ignored.
	 */
	private boolean moveOver;
	/**
	 * Set by setActive so that the next onFinish checks once for check, mate or stalemate before
	 * this side moves.
	 */
	private boolean checkMateCheck;
	private boolean moving;
	private boolean animate;
	private int startScreenX;
	private int startScreenY;
	private int targetScreenX;
	private int targetScreenY;
	/**
	 * Clock.now value when the current slide began; onFinish measures elapsed time from it.
	 */
	private int animStartTime;
	/**
	 * If either flag is set, the computer replays openingBook[openingLine] instead of searching. A
	 * long line ends after three moves and a short line after two.
	 */
	public boolean openingBookLong = false;
	public boolean openingBookShort = false;
	/**
	 * Row of openingBook to replay; it is set from outside.
	 */
	public int openingLine = 0;
	private int openingMove = 0;
	/**
	 * Dimensions are [line][colour - 1][move index]. Each entry is four digits read by onFinish.
	 * Lines that have an empty third entry end after two moves.
	 */
	private String openingBook[][][] = new String[13][2][3];

	/**
	 * No-argument form: it sets the same starting state but does not fill the opening book, and
	 * leaves colour and playerType at 0.
	 */
	public ChessPlayer() {
		setTypeId(2004);
		setTypeName("plychess");

		pieceInHand = 0;
		pieceFrame = -1;
		pieceScreenX = -1;
		pieceScreenY = -1;
		squareX = -1;
		squareY = -1;
		active = false;

		moveOver = false;
		checkMateCheck = false;
		moving = false;
		animStartTime = 0;
		movingPiece = 0;

		name = "";
		lastSelectedSquare[0] = 0;
		lastSelectedSquare[1] = 0;
		showSelection = true;
	}

	/**
	 * seat becomes colour (1 or 2) and type becomes playerType. The first selection is the first
	 * own piece found by a southward findNextSquare from the board's current selection. The
	 * opening book is filled for both colours.
	 */
	public ChessPlayer(Game owner, int seat, int type) {
		super(owner);
		setTypeId(2004);
		setTypeName("plychess");

		playerType = type; // set it to the player type
		active = false;
		pieceInHand = 0;
		pieceFrame = -1;
		pieceScreenX = -1;
		pieceScreenY = -1;
		colour = seat;
		squareX = -1;
		squareY = -1;

		moveOver = false;
		checkMateCheck = false;
		moving = false;
		animStartTime = 0;
		movingPiece = 0;

		name = "";
		lastSelectedSquare[0] = 0;
		lastSelectedSquare[1] = 0;

		ChessGame chessBoardContainer = (ChessGame) (FormScreen) getForm(1002);
		ChessBoard chessboard = (ChessBoard) chessBoardContainer.aiController;

		// findNextSquare returns {-1, -1} when no own piece lies in that direction.
		lastSelectedSquare = findNextSquare(57346, false);
		showSelection = true;
		chessboard.setSelectedSquare(lastSelectedSquare);
		
		openingBook[0][0][0] = "4644";
		openingBook[0][0][1] = "6755";
		openingBook[0][0][2] = "5713";
			
		openingBook[0][1][0] = "4143";
		openingBook[0][1][1] = "6052";
		openingBook[0][1][2] = "5014";
		
		openingBook[1][0][0] = "4644";
		openingBook[1][0][1] = "6755";
		openingBook[1][0][2] = "3634";
		
		openingBook[1][1][0] = "4143";
		openingBook[1][1][1] = "6052";
		openingBook[1][1][2] = "3133";
		
		openingBook[2][0][0] = "4644";
		openingBook[2][0][1] = "6755";
		openingBook[2][0][2] = "5724";
		
		openingBook[2][1][0] = "4143";
		openingBook[2][1][1] = "6052";
		openingBook[2][1][2] = "5023";
		
		openingBook[3][0][0] = "4644";
		openingBook[3][0][1] = "6755";
		openingBook[3][0][2] = "1725";
		
		openingBook[3][1][0] = "4143";
		openingBook[3][1][1] = "6052";
		openingBook[3][1][2] = "1022";
		
		openingBook[4][0][0] = "4644";
		openingBook[4][0][1] = "1725";
		openingBook[4][0][2] = "";
		
		openingBook[4][1][0] = "4143";
		openingBook[4][1][1] = "1022";
		openingBook[4][1][2] = "";
		
		openingBook[5][0][0] = "4644"; 
		openingBook[5][0][1] = "5724"; 
		openingBook[5][0][2] = ""; 
		
		openingBook[5][1][0] = "4143"; 
		openingBook[5][1][1] = "5023"; 
		openingBook[5][1][2] = ""; 
		
		openingBook[6][0][0] = "4644"; 
		openingBook[6][0][1] = "5654"; 
		openingBook[6][0][2] = ""; 
		
		openingBook[6][1][0] = "4143"; 
		openingBook[6][1][1] = "5153"; 
		openingBook[6][1][2] = ""; 
		
		openingBook[7][0][0] = "4644"; 
		openingBook[7][0][1] = "3634"; 
		openingBook[7][0][2] = ""; 
		
		openingBook[7][1][0] = "4143"; 
		openingBook[7][1][1] = "3133"; 
		openingBook[7][1][2] = ""; 
		
		openingBook[8][0][0] = "4644"; 
		openingBook[8][0][1] = "3634"; 
		openingBook[8][0][2] = "2625"; 
		
		openingBook[8][1][0] = "4143"; 
		openingBook[8][1][1] = "3133"; 
		openingBook[8][1][2] = "2122"; 
		
		openingBook[9][0][0] = "3634"; 
		openingBook[9][0][1] = "2624"; 
		openingBook[9][0][2] = ""; 
		
		openingBook[9][1][0] = "3133"; 
		openingBook[9][1][1] = "2123"; 
		openingBook[9][1][2] = ""; 
		
		openingBook[10][0][0] = "3634"; 
		openingBook[10][0][1] = "4645"; 
		openingBook[10][0][2] = ""; 
		
		openingBook[10][1][0] = "3133"; 
		openingBook[10][1][1] = "4142"; 
		openingBook[10][1][2] = ""; 
		
		openingBook[11][0][0] = "3634"; 
		openingBook[11][0][1] = "4645"; 
		openingBook[11][0][2] = "5735"; 
		
		openingBook[11][1][0] = "3133"; 
		openingBook[11][1][1] = "4142"; 
		openingBook[11][1][2] = "5032";
		
		openingBook[12][0][0] = "3634";
		openingBook[12][0][1] = "6755";
		openingBook[12][0][2] = "4645";
		
		openingBook[12][1][0] = "3133";
		openingBook[12][1][1] = "6052";
		openingBook[12][1][2] = "4142";
	}

	/**
	 * Called every frame, and does one of two jobs. If a piece is sliding, it interpolates the
	 * piece's position, or lands it when time is up. Otherwise it runs the pending check or mate
	 * test, and then, for the computer side, picks and applies a move. A castling king lands
	 * first, and then the rook slide is started from here. The turn is handed on only when a slide
	 * ends with no castling follow-up.
	 */
	public final ResultCode onFinish() {
		ChessGame chessBoardContainer = (ChessGame) (FormScreen) getForm(1002);
		FormManager formManager = (FormManager) getForm(14);
		ChessBoard chessboard = (ChessBoard) chessBoardContainer.aiController;
		drawHeldPiece();


		if (moving) {
			// With fastCPU set, the slide is skipped and the piece lands on the next frame.
			if (chessBoardContainer.gameState.fastCPU)
				animate = false;

			int now = Clock.now();
			if (now > animStartTime) {
				int elapsed = now - animStartTime;
				// The position is linear over 50 Clock units. Example: start X 100, target X 200,
				// elapsed 25 gives 100 + 100 * 25 / 50 = 150. The two branches keep the
				// subtraction non-negative when moving toward smaller coordinates.
				if (elapsed < 50 && animate == true) {
					// calculate where the piece should be
					if (startScreenX > targetScreenX)
						pieceScreenX = startScreenX - (startScreenX - targetScreenX) * elapsed / 50;
					else
						pieceScreenX = startScreenX + (targetScreenX - startScreenX) * elapsed / 50;

					if (startScreenY > targetScreenY)
						pieceScreenY = startScreenY - (startScreenY - targetScreenY) * elapsed / 50;
					else
						pieceScreenY = startScreenY + (targetScreenY - startScreenY) * elapsed / 50;
				} 
				else { // animation time done
					pieceScreenX = -1;
					pieceScreenY = -1;
					moving = false;
					boolean castle = false;

					// 40 and 24 are set by applyMove only for a king moving two columns. Landing
					// turns them into 41 and 25, which applyMove treats as kings that may no
					// longer castle.
					if (movingPiece == 40 || movingPiece == 24) { // a castling king, the rook has to follow
						castle = true;
						if (movingPiece == 40) movingPiece = 41;
						else movingPiece = 25;
					}

					// If there is a piece in the target square, play the capture SFX
					if ((chessboard.squares[endSquare[1]][endSquare[0]].getPiece()) != (byte)0)
						board2.menu.play(4024, 0);
					// This sound plays on every landing. The capture sound above is added only
					// when the target square is occupied before setPiece overwrites it.
					board2.menu.play(4005, 0);

					// Transfer the piece to its new square
					(chessboard.squares[endSquare[1]][endSquare[0]]).setPiece(movingPiece);

					// The rook's own slide goes through this same path again. Its code is not 40
					// or 24, so the second landing takes the else branch and finishes the turn.
					if (castle == true) {
						// move the rook for the castling move; find out on which side the king went
						boolean towardsFar = (endSquare[0] > 4 ? true : false);
						// Example: a king landing on column 6 gives rookCol 6 + 1 = 7, and the
						// rook goes to 7 - 2 = 5. A king landing on column 2 gives rookCol 0, and
						// the rook goes to 0 + 3 = 3.
						int rookAdj = (towardsFar ? -2 : +3);
						int kingAdj = (towardsFar ? +1 : -2);

						int rookCol = endSquare[0] + kingAdj;

						// get the rook and move it to the castling location
						movingPiece = chessboard.squares[endSquare[1]][rookCol].getPiece();
						(chessboard.squares[endSquare[1]][rookCol]).setPiece((byte)0);
						pieceScreenX = board2.unscaleX(chessboard.squares[endSquare[1]][rookCol].getScreenX());
						pieceScreenY = board2.unscaleY(chessboard.squares[endSquare[1]][rookCol].getScreenY());
						// endSquare is overwritten before startMoveAnimation, so the rook slides
						// from its corner to the square beside the king.
						endSquare[0] = rookCol + rookAdj;

						if (movingPiece == 19)
							movingPiece = 20;
						else if (movingPiece == 36)
							movingPiece = 35;


						// pieceScreenX and pieceScreenY were just set to the rook's corner, and
						// startMoveAnimation takes its start point from them.
						startMoveAnimation(chessboard.squares[endSquare[1]][endSquare[0]].getScreenX(), chessboard.squares[endSquare[1]][endSquare[0]].getScreenY(), true/*animate*/);
						Square square = new Square();
						ChessGame.setPieceFrame(movingPiece, square);
						pieceFrame = square.imageId;
					}
					else {
						// complete the move
						moveOver = true;
						movingPiece = (byte) 0;
						pieceInHand = (byte) 0;
						pieceFrame = -1;
						squareX = -1;
						squareY = -1;
						// Advancing currentPlayer2 only after the final landing keeps the next
						// side from moving while a piece is still sliding.
						chessBoardContainer.currentPlayer2++;
					}
				}
			} // end if on time for animation
			drawHeldPiece();
		} // end if player is moving a piece
		else {

			// This runs once per activation, before any computer move, so the status tested is the
			// position this side faces.
			if (checkMateCheck == true) {

				ByteGrid squaresCopy = new ByteGrid(8, 8);
				new ByteGrid(8, 8);

				formManager.findForm(1190);
				// The status is computed on a copy, so getGameStatus can try moves without
				// changing the shown board.
				chessboard.copySquares(squaresCopy.cells);

				switch (chessBoardContainer.getGameStatus(squaresCopy, this.colour)) {
				case 1: // check
					board2.menu.play(4022, 0);
					break;
				case 2: // mate: the other colour wins
					// A mate on this side's turn means this side lost, so colour 1 reports winner
					// 2 and colour 2 reports winner 1.
					chessBoardContainer.setGameOver(true, this.colour == 1 ? 2 : 1);
					chessboard.markTargets();
					break;
				case 3: // stalemate
					chessBoardContainer.setGameOver(true, 0);
					chessboard.markTargets();
					break;
				}

				checkMateCheck = false;

			}

			// Only the active computer side moves, and only while its previous move is not yet
			// over, so a move is not started twice in one turn.
			if ((this.playerType == 2) && (getActive()) && (moveOver == false)) {
				ByteGrid squaresCopy = new ByteGrid(8, 8);
				ByteGrid move = new ByteGrid(8, 8);

				chessboard.copySquares(squaresCopy.cells);
				// If the search fails or findMoveSquares finds no change, nothing is applied and
				// the search runs again next frame.
				if(openingBookLong == false && openingBookShort == false) {
					if (chessBoardContainer.searcher.searchTimed(chessBoardContainer.gameState.aiLevel, squaresCopy, move, this.colour) == ResultCode.OK) {
						if (ChessBoard.findMoveSquares(squaresCopy, move, oldSquare, endSquare)) {

							applyMove(squaresCopy.cells[oldSquare[1]][oldSquare[0]], oldSquare, endSquare, true/*animate*/);

							board2.menu.play(4008, 0);
							pieceInHand = (byte) 0;
						}
					}
				}
				else {
					String openingMoveString;
					// colour - 1 turns seat 1 or 2 into index 0 or 1. The move index advances
					// after every book move played.
					openingMoveString = openingBook[openingLine][colour-1][openingMove];

					// the four digits are: from x, from y, to x, to y
					oldSquare[0] = Character.digit(openingMoveString.charAt(0), 10);
					oldSquare[1] = Character.digit(openingMoveString.charAt(1), 10);
					endSquare[0] = Character.digit(openingMoveString.charAt(2), 10);
					endSquare[1] = Character.digit(openingMoveString.charAt(3), 10);

					// The piece code is read from the copy taken above, which matches the live
					// board at this point.
					applyMove(squaresCopy.cells[oldSquare[1]][oldSquare[0]], oldSquare, endSquare, true/*animate*/);

					board2.menu.play(4008, 0);
					pieceInHand = (byte) 0;
					openingMove+=1;
					// The third condition ends a long line early when its third entry is empty.
					// Once both flags are false, later turns use the search.
					if(openingBookLong == true && openingMove == 3 || openingBookShort == true && openingMove == 2 ||
								openingBookLong == true && openingMove == 2 && openingBook[openingLine][colour-1][openingMove] == "") {
						
						openingBookLong = false;
						openingBookShort = false;
					}
				}
			}
		} // end if player not moving a piece
		return ResultCode.OK;
	}

	/**
	 * The slide starts from the current pieceScreenX and pieceScreenY, so callers must set those
	 * to the origin first. The target is converted to unscaled units so it can be compared with
	 * them.
	 */
	private void startMoveAnimation(int screenX, int screenY, boolean doAnimation) {
		drawHeldPiece();
		startScreenX = pieceScreenX;
		startScreenY = pieceScreenY;
		targetScreenX = board2.unscaleX(screenX);
		targetScreenY = board2.unscaleY(screenY);
		animStartTime = Clock.now();
		moving = true;// play animation
		this.animate = doAnimation;
		if(doAnimation)
			board2.menu.play(4004, 0);

		drawHeldPiece();

	}

	/**
	 * Activation arms the status check in onFinish and tells the board whose turn it is. Only a
	 * human who last used keys gets the selection frame back. Deactivating changes only the flag.
	 */
	public final void setActive(boolean isActive) {
		ChessGame chessBoardContainer = (ChessGame) (FormScreen) getForm(1002);
		ChessBoard chessboard = (ChessBoard) chessBoardContainer.aiController;

		active = isActive;

		// do player item stuff here dealing with selection
		if (active) {
			// Setting this flag makes the next onFinish test for check, mate or stalemate before
			// anything else.
			this.checkMateCheck = true;
			chessboard.setActivePlayer(colour);

			if (showSelection && playerType == 1) {
				chessboard.setSelectedSquare(lastSelectedSquare);
			}
			else {
				chessboard.clearSelection();
			}
		}
	}

	/**
	 * Returns the player type: 1 for a human and 2 for the computer, as used elsewhere in this
	 * class.
	 */
	public final int getOffset() {
		return playerType;
	}

	/**
	 * Touch input for a human player, ignored while a move is over or sliding, or while the game
	 * form is busy. A press either completes a tap-to-move onto a highlighted square or lifts an
	 * own piece and highlights its legal targets. A drag moves the lifted piece with the pointer.
	 * A release drops it: onto a highlighted square it becomes a move, otherwise it goes back to
	 * its origin.
	 */
	public final ResultCode onButton(TouchEvent event) {
		ChessGame chessBoardContainer = (ChessGame) (FormScreen) getForm(1002);
		ByteGrid squaresCopy = new ByteGrid(8, 8);
		int boardX = chessBoardContainer.toLocalX(event.px);
		int boardY = chessBoardContainer.toLocalY(event.py);

		// event coordinates are converted to the game form's local space first, because
		// getSquareAt and the stored squareX and squareY use that space.
		if (playerType != 2 && !moveOver && !moving && chessBoardContainer.isIdle()) {
			ChessBoard chessboard = (ChessBoard) this.board;

			if (event.point == PointerAction.PRESSED) {
				// put back a piece that is still held
				if (pieceInHand != 0) {
					drawHeldPiece();
					BoardSquare fromSquare = chessBoardContainer.getSquareAt(squareX, squareY, null);
					if (fromSquare != null) {
						fromSquare.setPiece(pieceInHand);
					}
					pieceInHand = 0;
					pieceFrame = -1;
					pieceScreenX = -1;
					pieceScreenY = -1;
					squareX = -1;
					squareY = -1;
					drawHeldPiece();
				}

				int[] target = new int[2];
				int[] origin = new int[2];
				BoardSquare square = chessBoardContainer.getSquareAt(boardX, boardY, target);
				chessboard.clearSelection();
				showSelection = false;

				// squareX stays set with no piece in hand after a release on the origin square
				// (see below). That lets a second press on a highlighted square finish a
				// tap-to-move from that origin.
				if (square != null && pieceInHand == 0 && squareX != -1 && chessboard.squares[target[1]][target[0]].isShowHighlight()) {
					drawHeldPiece();
					chessBoardContainer.getSquareAt(squareX, squareY, origin);
					applyMove(chessboard.squares[origin[1]][origin[0]].getPiece(), origin, target, true);
					pieceInHand = 0;
					chessboard.clearHighlights();
					drawHeldPiece();
				}

				if (square != null && square.getPiece() != 0) {
					chessboard.clearSelection();
					chessboard.clearHighlights();
					drawHeldPiece();
					// The square's code is taken first and then kept only if it falls in this
					// colour's range. Otherwise pieceInHand returns to 0.
					pieceInHand = square.getPiece();

					// only pieces of this player's colour can be picked up
					if (colour == 1 && pieceInHand >= 17 && pieceInHand <= 25 || colour == 2 && pieceInHand >= 33 && pieceInHand <= 41) {
						// Thirty slots, each {-1, -1} until filled. collectMoves writes candidate
						// targets, and filterMovesForCheck drops those that would leave this side
						// in check. Every slot still holding a real target gets highlighted.
						int[][] moves = new int[30][2];
						for (int j = 0; j < 30; j++) {
							moves[j][0] = -1;
							moves[j][1] = -1;
						}

						chessboard.copySquares(squaresCopy.cells);
						if (chessBoardContainer.collectMoves(target, squaresCopy, moves)) {
							chessBoardContainer.filterMovesForCheck(target, squaresCopy, moves, colour);
						}

						for (int j = 0; j < 30; j++) {
							if (moves[j][1] != -1) {
								chessboard.squares[moves[j][1]][moves[j][0]].setShowHighlight(true);
							}
						}

						// pieceFrame is taken before square.reset, which clears the square's
						// contents.
						pieceFrame = square.getBlobId();
						// This puts the piece centred under the pointer horizontally, with its
						// bottom 12 units above the pointer, so the finger does not hide it.
						pieceScreenX = board2.unscaleX(boardX - BoardView.getEntryWidth(pieceFrame) / 2);
						pieceScreenY = board2.unscaleY(boardY - (BoardView.getEntryHeight(pieceFrame) - 12));
						// The +1 moves the stored point inside the square's edge, so getSquareAt
						// finds this square again.
						squareX = square.getScreenX() + 1;
						squareY = square.getScreenY() + 1;
						square.reset();
						board2.menu.play(4008, 0);
					}
					else {
						pieceInHand = 0;
					}

					drawHeldPiece();
				}
			}

			// drag the held piece
			if (event.point == PointerAction.DRAGGED && pieceInHand != 0 && pieceScreenX != -1) {
				drawHeldPiece();
				pieceScreenX = board2.unscaleX(boardX - BoardView.getEntryWidth(pieceFrame) / 2);
				pieceScreenY = board2.unscaleY(boardY - (BoardView.getEntryHeight(pieceFrame) - 12));
				drawHeldPiece();
			}

			// drop the held piece
			if (event.point == PointerAction.RELEASED && pieceInHand != 0 && pieceScreenX != -1) {
				int[] target = new int[2];
				int[] origin = new int[2];
				BoardSquare square = chessBoardContainer.getSquareAt(boardX, boardY, target);
				chessBoardContainer.getSquareAt(squareX, squareY, origin);

				if (square != null) {
					// A highlighted target is applied without animation, because the piece is
					// already where the pointer dropped it.
					if (chessboard.squares[target[1]][target[0]].isShowHighlight()) {
						drawHeldPiece();
						applyMove(pieceInHand, origin, target, false);
						chessboard.clearHighlights();
						pieceFrame = -1;
						pieceScreenX = -1;
						pieceScreenY = -1;
						squareX = -1;
						squareY = -1;
						pieceInHand = 0;
						drawHeldPiece();
					}
					else {
						drawHeldPiece();
						BoardSquare fromSquare = chessBoardContainer.getSquareAt(squareX, squareY, null);
						fromSquare.setPiece(pieceInHand);

						// A release on the origin square restores the piece but keeps squareX,
						// squareY and the highlights, which sets up the tap-to-move case on the
						// next press. A release anywhere else cancels the move and plays the
						// return sound.
						if (origin[0] != target[0] || origin[1] != target[1]) {
							chessboard.clearHighlights();
							pieceFrame = -1;
							pieceScreenX = -1;
							pieceScreenY = -1;
							squareX = -1;
							squareY = -1;
							board2.menu.play(4027, 0);
						}

						pieceInHand = 0;
						drawHeldPiece();
					}
				}
				else {
					// A release off the board always puts the piece back on its origin and clears
					// the held state.
					drawHeldPiece();
					BoardSquare fromSquare = chessBoardContainer.getSquareAt(squareX, squareY, null);
					fromSquare.setPiece(pieceInHand);
					pieceInHand = 0;
					pieceFrame = -1;
					pieceScreenX = -1;
					pieceScreenY = -1;
					squareX = -1;
					squareY = -1;
					drawHeldPiece();
					board2.menu.play(4027, 0);
				}

				showSelection = false;
			}
		}

		return ResultCode.OK;
	}

	/**
	 * Applies one move to the live board and starts its slide. A piece of 0 does nothing. The code
	 * is rewritten for double-step pawns, en passant, promotion and king states, and the move
	 * counter is updated. Then the origin square is emptied and the piece is handed to onFinish
	 * through movingPiece and endSquare. The piece is not placed on the target here; onFinish does
	 * that when it lands.
	 */
	private void applyMove(byte piece, int[] from, int[] to, boolean doAnimation) {
		ChessGame chessBoardContainer = (ChessGame) (FormScreen) getForm(1002);
		ChessBoard chessboard = (ChessBoard) this.board;

		if (piece != 0) {
			// A human's piece was lifted from the board, so it is put back on its origin while
			// recordMove runs and then removed again.
			if (playerType == 1) {
				chessboard.squares[from[1]][from[0]].setPiece(piece);
				chessBoardContainer.recordMove();
				chessboard.squares[from[1]][from[0]].setPiece((byte) 0);
			}

			// pawns: 18/34 mark a pawn that has just moved two squares
			if (piece != 18 && piece != 34) {
				// Colour-1 pawns move toward lower rows and colour-2 pawns toward higher rows.
				// Example: a 17 moving from row 6 to row 4 becomes 18.
				if (piece == 17 && from[1] - to[1] == 2 || piece == 33 && to[1] - from[1] == 2) {
					if (piece == 17) {
						piece = 18;
					}
					else {
						piece = 33 + 1;
					}
				}
			}
			else if (piece == 18) {
				piece = 17;
			}
			else {
				piece = 33;
			}

			// no other pawn can be taken en passant any more
			for (int row = 7; row >= 0; row--) {
				for (int col = 0; col < 8; col++) {
					if (chessboard.squares[row][col].getPiece() == 18) {
						chessboard.squares[row][col].setPiece((byte) 17);
					}
					else if (chessboard.squares[row][col].getPiece() == 34) {
						chessboard.squares[row][col].setPiece((byte) 33);
					}
				}
			}

			// en passant: a pawn moving diagonally onto an empty square takes the pawn beside it
			if ((piece == 17 || piece == 33) && chessboard.squares[to[1]][to[0]].getPiece() == 0 && to[0] != from[0]) {
				if (piece == 17) {
					// The captured pawn sits one row behind the target, in the direction the
					// capturing pawn came from.
					chessboard.squares[to[1] + 1][to[0]].setPiece((byte) 0);
				}
				else {
					chessboard.squares[to[1] - 1][to[0]].setPiece((byte) 0);
				}
			}

			// promotion
			if ((piece == 17 || piece == 33) && (to[1] == 0 || to[1] == 7)) {
				board2.menu.play(4021);
				if (piece == 17) {
					piece = 23;
				}
				else {
					piece = 39;
				}
			}

			// Kings carry 24 or 25 for colour 1 and 40 or 41 for colour 2. An ordinary king move
			// settles on 25 or 41, while a two-column move becomes 24 or 40 so that onFinish moves
			// the rook.
			if (piece != 40 && piece != 24 && piece != 25 && piece != 41) {
				if (piece == 36 || piece == 19) {
					if (piece == 19) {
						piece = 20;
					}
					else {
						piece = 35;
					}
				}
			}
			else if (to[0] - 2 != from[0] && to[0] + 2 != from[0]) {
				if (piece == 24) {
					piece = 25;
				}
				else if (piece == 40) {
					piece = 41;
				}
			}
			else {
				// the king moves two squares: castling
				board2.menu.play(4026);
				if (piece == 25) {
					piece = 24;
				}
				else if (piece == 41) {
					piece = 40;
				}
			}

			// Reaching an empty square with a piece other than a pawn counts down the counter, but
			// only on colour 1's moves. A pawn move or a capture resets it.
			if (to[1] >= 0 && to[1] <= 8 && to[0] >= 0 && to[0] <= 8) {
				if (piece != 17 && piece != 18 && piece != 33 && piece != 34 && chessboard.squares[to[1]][to[0]].getPiece() == 0) {
					if (colour == 1) {
						chessBoardContainer.decrementMoveCounter();
					}
				}
				else {
					chessBoardContainer.resetMoveCounter();
				}
			}

			Square square = new Square();
			ChessGame.setPieceFrame(piece, square);
			pieceFrame = square.imageId;

			// The origin must lie on the board. Otherwise no slide starts, and the piece is
			// neither moved nor removed.
			if (from[1] >= 0 && from[1] < 8 && from[0] >= 0 && from[0] < 8) {
				pieceScreenX = board2.unscaleX(chessboard.squares[from[1]][from[0]].getScreenX());
				pieceScreenY = board2.unscaleY(chessboard.squares[from[1]][from[0]].getScreenY());
				// A new array is used, so the caller's `to` array is not shared. Later changes to
				// the caller's selection array cannot move the target.
				endSquare = new int[2];
				endSquare[0] = to[0];
				endSquare[1] = to[1];
				startMoveAnimation(chessboard.squares[endSquare[1]][endSquare[0]].getScreenX(), chessboard.squares[endSquare[1]][endSquare[0]].getScreenY(), doAnimation);
				// movingPiece is set after startMoveAnimation, and the origin is cleared last, so
				// the board never shows the piece in two places once the slide runs.
				movingPiece = piece;
				chessboard.squares[from[1]][from[0]].setPiece((byte) 0);
			}

			drawHeldPiece();
		}
	}

	/**
	 * Key input for a human player, blocked while a move is over or sliding. Any piece hanging
	 * from a touch is first put back. Enter picks up an own piece, or moves a held piece to a
	 * highlighted square. 'h' asks for a hint and 'u' calls applyPending. The four direction keys
	 * move the selection.
	 */
	public final ResultCode onKey(CharEvent event) {
		if ((this.playerType != 2) && (moveOver == false) && (moving == false)) {
			ChessGame gameform = (ChessGame) (FormScreen) getForm(1002);
			FormManager formManager = (FormManager) getForm(14);
			GameProgress progressForm = (GameProgress) formManager.findForm(1190);
			ChessBoard chessboard = (ChessBoard) this.board;
			int[] s = new int[2];
			ByteGrid squaresCopy = new ByteGrid(8, 8);
			int[][] moves = new int[30][2];
			s[0] = chessboard.getSelectedSquare()[0];
			s[1] = chessboard.getSelectedSquare()[1];

			// check for piece following cursor
			if (squareX != -1) {
				drawHeldPiece();
				BoardSquare toSquare = gameform.getSquareAt(squareX, squareY, null);

				if (pieceInHand == (byte) 0) {
					// nothing held: take the piece from that square
					pieceInHand = toSquare.getPiece();
				}

				toSquare.setPiece(pieceInHand);

				pieceInHand = (byte) 0;
				pieceFrame = -1;
				pieceScreenX = -1;
				pieceScreenY = -1;
				squareX = -1;
				squareY = -1;
				chessboard.clearHighlights();
			}

			// With no current selection, the last remembered square is used, so arrow keys never
			// start from -1.
			if (s[0] == -1) {
				s[0] = this.lastSelectedSquare[0];
				s[1] = this.lastSelectedSquare[1];
				chessboard.setSelectedSquare(this.lastSelectedSquare);
			}

			switch (event.ch) {
			// Picking up by key leaves the piece on its square and only records oldSquare. That
			// differs from touch, which removes the piece.
			case '\r':

				if (pieceInHand == (byte) 0) {
					chessboard.clearHighlights();
				}

				s[0] = chessboard.getSelectedSquare()[0];
				s[1] = chessboard.getSelectedSquare()[1];

				chessboard.setSelectedSquare(s);
				showSelection = true;

				if (s[0] != -1) {
					byte pieceValue = (byte) 0;

					pieceValue = (byte) (chessboard.squares[s[1]][s[0]].getPiece());

					// if there is an own piece on this square and nothing is held, get it
					if ((pieceValue>>4) == this.colour && pieceInHand == (byte) 0) {
						pieceInHand = chessboard.squares[s[1]][s[0]].getPiece();

						// A fresh array is used, so moving the selection later does not change the
						// recorded origin.
						oldSquare = new int[2];
						oldSquare[0] = s[0];
						oldSquare[1] = s[1];

						chessboard.copySquares(squaresCopy.cells);

						for (int j = 0; j < 30; j++) {
							moves[j][0] = -1;
							moves[j][1] = -1;
						}

						// get moves for this piece
						if (gameform.collectMoves(s, squaresCopy, moves)) {
							// then we found some
							gameform.filterMovesForCheck(s, squaresCopy, moves, colour);

							for (int j = 0; j < 30; j++) {
								if (moves[j][1] != -1) {
									chessboard.squares[moves[j][1]][moves[j][0]].setShowHighlight(true);
								}
							}
						}
					}
					else {
						if (pieceInHand != (byte) 0) {
							// check that this is a legal move
							BoardSquare toSquare = null;

							// Only a highlighted square is accepted. Any other square cancels the
							// pick-up and clears its highlights.
							if (chessboard.squares[s[1]][s[0]].isShowHighlight()) {
								// then do the move
								applyMove(pieceInHand, oldSquare, s, true);
								chessboard.clearHighlights();
								chessboard.clearSelection();
								pieceInHand = (byte) 0;
							}
							else {
								toSquare = gameform.getSquareAt(s[0], s[1], null);

								if (toSquare != null) {
									toSquare.setPiece(pieceInHand);
								}

								pieceInHand = (byte) 0;
								pieceFrame = -1;
								pieceScreenX = -1;
								pieceScreenY = -1;
								squareX = -1;
								squareY = -1;
								chessboard.clearHighlights();
								chessboard.setSelectedSquare(s);
							}
						}
					}
				}
				break;

			case 'h':
				this.showHint();
				break;
			case 'u':
				gameform.applyPending();
				chessboard.clearHighlights();
				break;

			// north: up or neg col
			case '\ue001':
				if (s[1] - 1 >= 0) {
					// In one-touch mode, the selection jumps to the next own piece in that
					// direction, or to the next target while a piece is held. Otherwise it steps
					// one square. A jump that finds nothing returns -1, and the selection then
					// stays where it is.
					if (progressForm.settings.oneTouchControls) {
						s = findNextSquare(57345, pieceInHand != 0);
					}
					else {
						s[1]--;
					}

					if (s[0] != -1) {
						if (pieceInHand == (byte) 0) {
							chessboard.clearHighlights();
						}

						this.lastSelectedSquare[0] = s[0];
						this.lastSelectedSquare[1] = s[1];
						chessboard.setSelectedSquare(s);
						showSelection = true;
					}
				}
				break;

			case '\ue002':
				if (s[1] + 1 < 8) {
					if (progressForm.settings.oneTouchControls) {
						s = findNextSquare(57346, pieceInHand != 0);
					}
					else {
						s[1]++;
					}

					if (s[0] != -1) {
						if (pieceInHand == (byte) 0) {
							chessboard.clearHighlights();
						}

						this.lastSelectedSquare[0] = s[0];
						this.lastSelectedSquare[1] = s[1];
						showSelection = true;
						chessboard.setSelectedSquare(s);
					}
				}
				break;

			case '\ue003':
				if (s[0] - 1 >= 0) {
					if (progressForm.settings.oneTouchControls) {
						s = findNextSquare(57347, pieceInHand != 0);
					}
					else {
						s[0]--;
					}

					if (s[0] != -1) {
						if (pieceInHand == (byte) 0) {
							chessboard.clearHighlights();
						}

						this.lastSelectedSquare[0] = s[0];
						this.lastSelectedSquare[1] = s[1];
						chessboard.setSelectedSquare(s);
						showSelection = true;
					}
				}
				break;

			case '\ue004':

				if (s[0] + 1 < 8) {
					if (progressForm.settings.oneTouchControls) {
						s = findNextSquare(57348, pieceInHand != 0);
					}
					else {
						s[0]++;
					}

					if (s[0] != -1) {
						if (pieceInHand == (byte) 0) {
							chessboard.clearHighlights();
						}

						this.lastSelectedSquare[0] = s[0];
						this.lastSelectedSquare[1] = s[1];
						chessboard.setSelectedSquare(s);
						showSelection = true;
					}
				}
				break;
			} // end switch statement

		}
		return ResultCode.OK;
	}

	/**
	 * Draws the floating piece and its shadow (image 1212), but only when one of their areas is
	 * marked dirty this frame. Nothing is drawn if no piece is held or sliding, or if its position
	 * or image is -1.
	 */
	public final ResultCode step() {
		boolean hasPiece;
		int pieceY = 0;
		int pieceX = 0;

		hasPiece = ((this.pieceInHand != (byte) 0) || (this.movingPiece != (byte) 0)) && (this.pieceScreenX != -1) && (this.pieceFrame != -1);

		// only draw when the piece or its shadow lies in the area being drawn
		if (hasPiece) {
			pieceX = board2.scaleX(pieceScreenX);
			pieceY = board2.scaleY(pieceScreenY);

			// The sliding piece is tested 12 units higher, matching where it is drawn, so both the
			// piece and the shadow area are checked.
			hasPiece = board2.dialog.isDirty(pieceX, (movingPiece != 0) ? (pieceY - 12) : pieceY,
					BoardView.getEntryWidth(pieceFrame), BoardView.getEntryHeight(pieceFrame))
					|| board2.dialog.isDirty(pieceX, pieceY,
							BoardView.getEntryWidth(1212), BoardView.getEntryHeight(1212));
		}

		if (hasPiece && (this.pieceInHand != (byte) 0 || this.movingPiece != (byte) 0)
				&& (this.pieceScreenX != -1) && (this.pieceFrame != -1)) {
			pieceX = board2.scaleX(pieceScreenX);
			pieceY = board2.scaleY(pieceScreenY);

			// The shadow is drawn first, so the piece image appears on top of it.
			board2.dialog.drawEntryAt(1212, pieceX , pieceY , 0, 32);

			if (movingPiece != (byte) 0)
				board2.dialog.drawEntryAt(pieceFrame, pieceX , pieceY - 12, 0, 255);
			else
				board2.dialog.drawEntryAt(pieceFrame, pieceX , pieceY , 0, 255);
		}

		return ResultCode.OK;
	}

	/**
	 * Marks the floating piece's area and its shadow's area dirty at the current position. It is
	 * called before a change so the old spot is redrawn, and after a change so the new spot is
	 * painted.
	 */
	private void drawHeldPiece()
	{
		int pieceY = 0;
		int pieceX = 0;

		if (((pieceInHand != (byte) 0) || (movingPiece != (byte) 0)) && (pieceScreenX != -1) && (pieceFrame != -1)) {
			pieceX = board2.scaleX(pieceScreenX);
			pieceY = board2.scaleY(pieceScreenY);

			if (movingPiece != (byte) 0)
				board2.dialog.markDirty(pieceX, pieceY - 12, BoardView.getEntryWidth(pieceFrame), BoardView.getEntryHeight(pieceFrame));
			else
				board2.dialog.markDirty(pieceX, pieceY, BoardView.getEntryWidth(pieceFrame), BoardView.getEntryHeight(pieceFrame));

			// the shadow
			board2.dialog.markDirty(pieceX, pieceY, BoardView.getEntryWidth(1212), BoardView.getEntryHeight(1212));
		}
	}

	/**
	 * Reports a completed move once. Clearing moveOver here lets the player move again on its next
	 * turn.
	 */
	public final boolean isFinished() {
		if (moveOver && getActive()) {
			moveOver = false;

			return true;
		}

		return false;
	}

	/**
	 * Appends the player's name and always reports success.
	 */
	public final boolean appendText(StringBuffer textBuf) {
		textBuf.append(name);

		return true;
	}

	/**
	 * Returns image 1214 when the board's active player is 2 and 1213 otherwise.
	 */
	public final int getTargetIndex() {
		ChessBoard chessboard = (ChessBoard) this.board;
		int imageId = 1213;

		if (chessboard.getActivePlayer() == 2)
			imageId = 1214;

		return imageId;
	}

	/**
	 * Searches at level 2 for a best move for this side and marks its origin and target squares
	 * with hint highlights. Before that, any touch-held piece is put back and ordinary highlights
	 * are cleared. It does nothing for the computer side or while a move is over or sliding.
	 */
	public final void showHint() {

		if ((playerType != 2) && (getActive()) && (moveOver == false) && (moving == false)) {
			ByteGrid squaresCopy = new ByteGrid(8, 8);
			ByteGrid move = new ByteGrid(8, 8);

			ChessGame chessBoardForm2 = (ChessGame) (FormScreen) getForm(1002);
			ChessBoard theBoard = (ChessBoard) chessBoardForm2.aiController;

			theBoard.copySquares(squaresCopy.cells);
			int[] start = new int[2];
			int[] end = new int[2];

			if (chessBoardForm2.searcher.searchBest(2, squaresCopy, move, this.colour) == ResultCode.OK) {
				if (ChessBoard.findMoveSquares(squaresCopy, move, start, end)) {
					BoardSquare toSquare = null;

					// The held piece goes back to the square at squareX, squareY, so the board
					// shows it before the hint is drawn.
					if (squareX != -1 || pieceInHand != (byte) 0) {
						drawHeldPiece();
						toSquare = chessBoardForm2.getSquareAt(squareX, squareY, null);

						if (toSquare != null) {
							if (pieceInHand == (byte) 0) {
								pieceInHand = toSquare.getPiece();
							}

							toSquare.setPiece(pieceInHand);
						}

						pieceInHand = (byte) 0;
						pieceFrame = -1;
						pieceScreenX = -1;
						pieceScreenY = -1;
						squareX = -1;
						squareY = -1;
					}

					theBoard.clearHighlights();
					theBoard.squares[start[1]][start[0]].setHintHighlight(true);
					theBoard.squares[end[1]][end[0]].setHintHighlight(true);
				}
			}
		}
	}

	// dir determines what direction on the board to search from the current
	// piece location: north, south, etc

	private int[] findNextSquare(int dir, boolean findEmpty) {
		getForm(1002);
		ChessBoard chessboard = (ChessBoard) this.board;
		int currentRef[] = new int[2];
		int foundRef[] = new int[2];
		int row = 0;
		int col = 0;
		int sign = 0;
		int max;
		boolean stop;

		// Scans outward from the current selection in direction dir, which takes the same values
		// as the four direction-key characters handled in onKey. It looks for an own piece, or
		// with findEmpty for a highlighted square or oldSquare. The current square itself is never
		// returned. It returns {-1, -1} when nothing matches.
		currentRef[0] = chessboard.getSelectedSquare()[0];
		currentRef[1] = chessboard.getSelectedSquare()[1];
		foundRef[0] = -1;
		foundRef[1] = -1;

		// An unset selection is treated as the corner square (0, 0).
		if (currentRef[0] == -1)
			currentRef[0] = 0;

		if (currentRef[1] == -1)
			currentRef[1] = 0;

		stop = false;

		switch (dir) {

		// north: up or neg col
		case 57345:
			// squares is indexed [y][x], so here col is the y index and row the x index. North
			// walks toward smaller y.
			row = currentRef[0];
			col = currentRef[1] - 1;
			sign = 0;
			max = 1;

			// Each step moves one line further and widens the x range it scans. Example from x 3,
			// y 5: y 4 scans x 3 to 4, y 3 scans x 2 to 5, y 2 scans x 1 to 6. Once row goes below
			// 0, it is clamped to 0 and max is reduced by the same amount.
			while ((col >= 0 && stop == false)) {
				int k = row + max;
				int endSearchRange = (k > 7) ? 7 : k;
				for (int i = row; ((i <= endSearchRange) && (!stop)); i++) {
					if (findEmpty) {
						// a highlighted target or the square the held piece came from
						if ((chessboard.squares[col][i].isShowHighlight() == true)
								|| (i == oldSquare[0] && col == oldSquare[1])) {
							if (i != currentRef[0] || col != currentRef[1]) {
								foundRef[0] = i;
								foundRef[1] = col;
								stop = true;
							}
						}
					}
					else if (chessboard.squares[col][i].getPiece() != (byte) 0) {
						byte pieceValue = chessboard.squares[col][i].getPiece();
						if ((pieceValue>>4) == this.colour) {
							if (i != currentRef[0] || col != currentRef[1]) {
								foundRef[0] = i;
								foundRef[1] = col;
								stop = true;
							}
						}
					}
				}

				// Shifting the start back by one and adding 2 to the width makes each line scan
				// one more square on each side.
				row--;
				max = max + 2;
				if (row < 0) {
					sign = -row;
					row = row + sign;
					max = max - sign;
				}

				col--;
			}
			break;

		// south: down or pos col
		case 57346:
			// South mirrors north toward larger y and scans x downward. Example from x 3, y 2: y 3
			// scans x 3 to 2, and y 4 scans x 4 to 1.
			row = currentRef[0];
			col = currentRef[1] + 1;
			sign = 0;
			max = 1;

			// The search stops at the first match or after the last row, y 7.
			while ((col < 8 && stop == false)) {
				int k = row - max;
				int endSearchRange = k;
				if (k < 0)
					endSearchRange = 0;
				for (int i = row; ((i >= endSearchRange) && (!stop)); i--) {
					if (findEmpty) {
						// a highlighted target or the square the held piece came from
						if ((chessboard.squares[col][i].isShowHighlight() == true)
								|| (i == oldSquare[0] && col == oldSquare[1])) {
							if (i != currentRef[0] || col != currentRef[1]) {
								foundRef[0] = i;
								foundRef[1] = col;
								stop = true;
							}
						}
					}
					else if (chessboard.squares[col][i].getPiece() != (byte) 0) {
						byte pieceValue = chessboard.squares[col][i].getPiece();
						if ((pieceValue>>4) == this.colour) {
							if (i != currentRef[0] || col != currentRef[1]) {
								foundRef[0] = i;
								foundRef[1] = col;
								stop = true;
							}
						}
					}
				}

				row++;
				max = max + 2;
				if (row >= 8) {
					sign = row - 7;
					row = row - sign;
					max = max - sign;
				}

				col++;
			}
			break;

		// west : left or neg row
		case 57347:
			// West walks toward smaller x. Here row is the x index and col the y index, and each
			// line scans y downward from col.
			row = currentRef[0] - 1;
			col = currentRef[1];
			sign = 0;
			max = 1;

			while ((row >= 0 && stop == false)) {
				int k = col - max;
				int endSearchRange = k;
				if (k < 0)
					endSearchRange = 0;
				for (int i = col; ((i >= endSearchRange) && (!stop)); i--) {
					if (findEmpty) {
						// a highlighted target or the square the held piece came from
						if ((chessboard.squares[i][row].isShowHighlight() == true)
								|| (row == oldSquare[0] && i == oldSquare[1])) {
							if (row != currentRef[0] || i != currentRef[1]) {
								foundRef[0] = row;
								foundRef[1] = i;
								stop = true;
							}
						}
					}
					else if (chessboard.squares[i][row].getPiece() != (byte) 0) {
						byte pieceValue = chessboard.squares[i][row].getPiece();
						if ((pieceValue>>4) == this.colour) {
							if (row != currentRef[0] || i != currentRef[1]) {
								foundRef[0] = row;
								foundRef[1] = i;
								stop = true;
							}
						}
					}
				}

				col++;
				max = max + 2;
				if (col >= 8) {
					sign = col - 7;
					col = col - sign;
					max = max - sign;
				}

				row--;
			}
			break;

		// right : right or pos row
		case 57348:
			// East walks toward larger x and scans y upward from col, widening the same way as
			// north.
			row = currentRef[0] + 1;
			col = currentRef[1];
			sign = 0;
			max = 1;

			while ((row < 8 && stop == false)) {
				int k = col + max;
				int endSearchRange = (k > 7) ? 7 : k;
				for (int i = col; ((i <= endSearchRange) && (!stop)); i++) {
					if (findEmpty) {
						// a highlighted target or the square the held piece came from
						if ((chessboard.squares[i][row].isShowHighlight() == true)
								|| (row == oldSquare[0] && i == oldSquare[1])) {
							if (row != currentRef[0] || i != currentRef[1]) {
								foundRef[0] = row;
								foundRef[1] = i;
								stop = true;
							}
						}
					}
					else if (chessboard.squares[i][row].getPiece() != (byte) 0) {
						byte pieceValue = chessboard.squares[i][row].getPiece();
						if ((pieceValue>>4) == this.colour) {
							if (row != currentRef[0] || i != currentRef[1]) {
								foundRef[0] = row;
								foundRef[1] = i;
								stop = true;
							}
						}
					}
				}

				col--;
				max = max + 2;
				if (col < 0) {
					sign = -col;
					col = col + sign;
					max = max - sign;
				}

				row++;
			}
			break;
		}

		// The first match in scan order wins, so nearer lines, and squares nearer the start of
		// each line, come first.
		return foundRef;
	}

// Get the name of the player
	public final String getName() {
		return name;
	}

// Set the name of the player
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Each saved field is read back with the current value and a default. Afterwards, a piece that
	 * was held from a touch is put back on its origin square, so a restored board is not missing
	 * it.
	 */
	protected final ResultCode loadState(Preferences f) {
		lastSelectedSquare[0] = f.getInt("m_lastSelectedSquare.X", lastSelectedSquare[0], 0);
		lastSelectedSquare[1] = f.getInt("m_lastSelectedSquare.Y", lastSelectedSquare[1], 0);
		showSelection = f.getBoolean("m_showSelection", showSelection, true);
		active = f.getBoolean("m_active", active, false);
		moveOver = f.getBoolean("m_moveOver", moveOver, false);
		checkMateCheck = f.getBoolean("m_checkMateCheck", checkMateCheck, false);
		colour = f.getInt("m_colour", colour, 0);
		pieceInHand = f.getByte("m_pieceInHand", pieceInHand, (byte) 0);
		squareX = f.getInt("m_squareX", squareX, -1);
		squareY = f.getInt("m_squareY", squareY, -1);
		oldSquare[0] = f.getInt("m_oldSquare.X", oldSquare[0], 0);
		oldSquare[1] = f.getInt("m_oldSquare.Y", oldSquare[1], 0);
		playerType = f.getInt("m_playerType", playerType, 0);
		name = f.getString("m_name", name, "");
		moving = f.getBoolean("m_moving", moving, false);
		movingPiece = f.getByte("m_movingPiece", movingPiece, (byte) 0);
		animate = f.getBoolean("m_animate", animate, false);
		endSquare[0] = f.getInt("m_endSquare.X", endSquare[0], 0);
		endSquare[1] = f.getInt("m_endSquare.Y", endSquare[1], 0);
		ChessGame chessBoardContainer;
		// squareX is a screen point recorded at pick-up, and getSquareAt maps it back to the
		// square the piece came from.
		if (f.getDepth() == 1 || squareX != -1) {
			// Put a held piece back on its square
			if (pieceInHand != (byte) 0) {
				chessBoardContainer = (ChessGame) (FormScreen) getForm(1002);
				BoardSquare toSquare = chessBoardContainer.getSquareAt(squareX, squareY, null);

				if (toSquare != null) {
					toSquare.setPiece(pieceInHand);
				}
			}
		}

		// The base class restores its own state last and supplies the result.
		return super.loadState(f);
	}

}
