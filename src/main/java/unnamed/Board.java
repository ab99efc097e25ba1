// The checkers game form "frmchk" (form 1010): board, players, search, the move rules and the end of the game.
package unnamed;

import com.drarolix.boardgames.GameCore;

/**
 * Board.loadForm reads the profile and sets up the players and who starts; handleState builds the
 * search objects and the opening position; findMoves and pieceAt serve move input; applyMove and
 * applyMoveData save and restore a game; setGameOver and onGameOver report the result.
 */
public class Board extends TurnManager {

	/**
	 * onGameOver plays its result sounds through engine.menu.
	 */
	private GameCore engine = (GameCore) Game.app;

	// The profile's settings
	public GameSettings options;

	// Size and images of a piece
	public int pieceWidth;
	public int pieceHeight;
	/**
	 * Pieces below 6 (colour 1) draw with whiteSpriteId, all others with blackSpriteId;
	 * handleState measures entry 810 for pieceWidth and pieceHeight.
	 */
	public int whiteSpriteId = 810;
	public int blackSpriteId = 811;

	// Winning colour (0 = draw)
	private int winningColour;

	public Board() {
		setTypeName("frmchk");
	}

	public final ResultCode loadForm(int formId, Object data) {
		super.loadForm(formId, data);
		GameProgress progress = (GameProgress) getForms().findForm(1190);
		options = progress.settings;
		// Players are rebuilt on each load, so slot 0 holds colour 6 and slot 1 colour 1;
		// onGameOver relies on that order.
		players.removeAllElements();
		// Slot 0 plays colour 6, slot 1 colour 1
		for (int i = 0; i < 2; i++) {
			CheckersPlayer player = new CheckersPlayer(this, i == 0 ? 6 : 1, progress.playerSettings[1].playerTypes[i]);
			player.setName(progress.playerSettings[1].playerNames[i]);
			players.addElement(player);
		}
		// Who starts: 0 colour 1, 1 colour 6, 2 the last loser, 3 random
		int start = options.checkers.startPlayer;
		if (start == 2) {
			// The loser starts: lastWinner 1 gives start 1, which maps to slot 0 (colour 6); a
			// draw (0) gives colour 1, and 65535 falls through to the random pick.
			start = progress.stats[1].lastWinner == 1 ? 1 : 0;
			if (progress.stats[1].lastWinner == 65535) {
				start = 3;
			}
		}
		if (start == 3) {
			start = Platform.randomInt(2);
		}
		// start 0 selects slot 1 (colour 1), any other value slot 0 (colour 6).
		currentPlayer = (BoardObject) players.elementAt(start == 0 ? 1 : 0);
		currentPlayer.setActive(true);
		// The && short-circuits, so reset() runs only when the intro option is on.
		showingIntro = options.displayPlayerIntro && currentPlayer.reset();
		return ResultCode.OK;
	}

	protected final ResultCode handleState(ControlEvent event) {
		if (event.type == ControlType.NONE) {
			aiController = new CheckersBoard(this);
			searcher = new CheckersSearch(this);
			searcher.init(8, 8, true, false);
			display.acquireStatus(30);
			display.acquireStatus(31);
			pieceWidth = BoardView.getEntryWidth(810);
			pieceHeight = BoardView.getEntryHeight(810);
			CheckersBoard checkersBoard = (CheckersBoard) aiController;
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					byte piece = 0;
					// Only squares with even row+col hold pieces: rows 0-2 get value 1, rows 5-7
					// value 6, rows 3-4 stay empty.
					if ((row + col) % 2 == 0 && row < 3) {
						piece = 1;
					} else if ((row + col) % 2 == 0 && row > 4) {
						piece = 6;
					}
					// The shade is (row+col)%2+1, so 1 or 2; row 0 is lowest on screen, e.g. row 0
					// col 0 at 24,235 and row 7 col 7 at 192,67.
					checkersBoard.squares[row][col].setPieceAt(piece, (byte) ((row + col) % 2 + 1), 24 + 24 * col, 235 - 24 * row);
				}
			}
			// Centres bank entry 629 horizontally on the canvas.
			originX = (display.getCanvasWidth() - BoardView.getEntryWidth(629)) / 2;
			originY = 30;
		} else if (event.type == ControlType.TIMER) {
			display.acquireStatus(30);
			display.acquireStatus(31);
			CheckersBoard checkersBoard = (CheckersBoard) aiController;
			for (int row = 0; row < 8; row++) {
				for (int col = 0; col < 8; col++) {
					// Only screen positions are reapplied; the pieces stay.
					checkersBoard.squares[row][col].setPosition(24 + 24 * col, 235 - 24 * row);
				}
			}
		} else if (event.type == ControlType.PRESS) {
			display.releaseStatus(30);
			display.releaseStatus(31);
			GameProgress progress = (GameProgress) getForms().findForm(1190);
			if (progress != null) {
				// elapsedTicks is zeroed so the same ticks are not added again on the next PRESS.
				progress.stats[1].timePlayed += elapsedTicks;
				elapsedTicks = 0L;
			}
		} else {
			return ResultCode.IGNORED;
		}
		return ResultCode.HANDLED;
	}

	// Owner of a piece: 1 or 6, 0 for an empty square
	static int colourOf(byte piece) {
		if (piece == 0) {
			return 0;
		}
		return piece < 6 ? 1 : 6;
	}

	// Image of a piece
	final int blobFor(byte piece, int reflection) {
		if (piece == 0) {
			return 0;
		}
		return piece < 6 ? whiteSpriteId : blackSpriteId;
	}

	// Adds the squares the piece on square can move to; jumps go two rows.
	final boolean findMoves(int square[], ByteGrid grid, int moves[][], boolean forcedMove, int forcedSquare[], boolean canTakeSomething, boolean unused) {
		// square holds column then row, while cells is indexed row first.
		byte piece = grid.cells[square[1]][square[0]];
		int colour = colourOf(piece);
		// During a multi-jump only the piece on forcedSquare may move.
		if (piece == 0 || (forcedMove && (square[0] != forcedSquare[0] || square[1] != forcedSquare[1]))) {
			return false;
		}
		// Only jumps after a jump, or when a capture must be taken
		boolean jumpsOnly = forcedMove || (canTakeSomething && options.checkers.huffing == 0);
		// Values 4, 5, 9 and 10 are kings, which move both ways.
		boolean king = piece == 5 || piece == 4 || piece == 10 || piece == 9;
		boolean added = false;
		int count = 0;
		for (int dy = -1; dy <= 1; dy += 2) {
			// Men move forward only: colour 1 up the rows, colour 6 down
			if (!king && dy != (colour == 1 ? 1 : -1)) {
				continue;
			}
			for (int dx = -1; dx <= 1; dx += 2) {
				int x = square[0] + dx;
				int y = square[1] + dy;
				if (x < 0 || x > 7 || y < 0 || y > 7) {
					continue;
				}
				if (grid.cells[y][x] != 0) {
					// A jump over an opponent piece onto the empty square behind it
					if (colourOf(grid.cells[y][x]) == colour || x + dx < 0 || x + dx > 7 || y + dy < 0 || y + dy > 7 || grid.cells[y + dy][x + dx] != 0) {
						continue;
					}
					x += dx;
					y += dy;
				} else if (jumpsOnly) {
					continue;
				}
				// moves must be prefilled with -1 in column 0; each target takes the first free
				// slot, so one array collects targets over several calls, and a full array throws
				// ArrayIndexOutOfBoundsException.
				while (moves[count][0] != -1) {
					count++;
				}
				moves[count][0] = x;
				moves[count][1] = y;
				added = true;
			}
		}
		return added;
	}

	// Square under the given form point; its column and row go to square
	final BoardPiece pieceAt(int x, int y, int square[]) {
		CheckersBoard checkersBoard = (CheckersBoard) aiController;
		// Boxes span 25 pixels inclusive, so a point on a shared edge goes to the higher row and
		// lower column; with no match square stays unchanged.
		for (int row = 7; row >= 0; row--) {
			for (int col = 0; col < 8; col++) {
				BoardPiece piece = checkersBoard.squares[row][col];
				if (x >= piece.getScreenX() && x <= piece.getScreenX() + 24 && y >= piece.getScreenY() && y <= piece.getScreenY() + 24) {
					if (square != null) {
						square[0] = col;
						square[1] = row;
					}
					return piece;
				}
			}
		}
		return null;
	}

	final String getPlayerName(int index) {
		return ((CheckersPlayer) players.elementAt(index)).getName();
	}

	final int getPlayerType(int index) {
		// onGameOver counts type 1 as a human win and shows string type+2275.
		return ((CheckersPlayer) players.elementAt(index)).getOffset();
	}

	protected final int getMoveSize() {
		// Evaluates to 1365 bytes.
		return 64 * 21 + 1 + 2 * 10;
	}

	protected final ResultCode applyMove(byte data[]) {
		// Board first, then each player in list order, each continuing at the returned offset;
		// applyMoveData must read in this order.
		int offset = ((CheckersBoard) aiController).writeState(data);
		for (int i = 0; i < players.size(); i++) {
			offset = ((CheckersPlayer) players.elementAt(i)).writeState(data, offset);
		}
		return ResultCode.OK;
	}

	protected final ResultCode applyMoveData(byte data[]) {
		CheckersBoard checkersBoard = (CheckersBoard) aiController;
		int offset = checkersBoard.readState(data);
		for (int i = 0; i < players.size(); i++) {
			CheckersPlayer player = (CheckersPlayer) players.elementAt(i);
			offset = player.readState(data, offset);
			// Only the player whose colour matches the board's active player becomes
			// currentPlayer.
			player.setActive(player.colour == checkersBoard.getActivePlayer());
			if (player.active) {
				currentPlayer = player;
			}
		}
		return ResultCode.OK;
	}

	// The winner is the side with more pieces
	final void setGameOver(boolean over) {
		// onGameOver reads 0 as a draw.
		winningColour = ((CheckersBoard) aiController).evaluate();
	}

	protected final void onGameOver() {
		ConfirmGoScreen screen = new ConfirmGoScreen();
		FormManager forms = getForms();
		GameProgress progress = (GameProgress) forms.findForm(1190);
		forms.dispatchEvent(3010, screen, null);
		if (winningColour == 0) {
			screen.setItemInt(20, 3102);
			engine.menu.play(4013, 0);
		} else {
			// Colour 6 is slot 0, as loadForm placed it.
			int index = winningColour == 6 ? 0 : 1;
			int type = getPlayerType(index);
			// Read back by start rule 2 in loadForm.
			progress.stats[1].lastWinner = winningColour;
			screen.setItemText(20, "#a", getPlayerName(index));
			screen.setItemText(20, "#b", Game.getStrings().getString(type + 2275));
			// A human win adds to gamesHumanWon, a computer win unlocks trophy 5; trophies are
			// checked in every case.
			if (type == 1) {
				progress.stats[1].gamesHumanWon++;
				engine.menu.play(4028, 0);
			} else {
				progress.unlockTrophy(5);
				engine.menu.play(4011, 0);
			}
		}
		progress.checkTrophies();
	}

	public final int getPlayerCount() {
		return 1;
	}
}
