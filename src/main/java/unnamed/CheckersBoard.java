/*
 * Holds an 8x8 checkers board of BoardPiece squares, along with the selected square and the player
 * to move, and draws them on form 1002. findMove compares two ByteGrid snapshots to work out the
 * from, over and to squares of a move. selectSquare, deselect, clearMarks and clearSelectable
 * switch the per-square highlight flags. writeState and readState pack the squares and active
 * player into a byte array, and the two must walk the squares in the same order. onUpdate draws
 * the status strip and pieces, and onExit draws hints and frame sprites.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

final class CheckersBoard extends PhaseState {

	/**
	 * The shared application object cast to GameCore; readState uses its view to pause drawing.
	 */
	private GameCore game = (GameCore) Game.app;
	/**
	 * Form 1002 cast to Board; every sprite, text and invalidate call in this class goes through
	 * it.
	 */
	private Board graphics = (Board) getForm(1002);

	/**
	 * Selection as {column, row}; methods index squares[selectedSquare[1]][selectedSquare[0]], and
	 * -1 means nothing is selected.
	 */
	private int selectedSquare[] = new int[2];
	/**
	 * Player to move; onUpdate and evaluate treat the values 1 and 6 as the two sides.
	 */
	private int activePlayer = 1;

	/**
	 * Indexed [row][col]; the constructor taking a Game fills every cell, so later loops call
	 * squares without null checks.
	 */
	public BoardPiece squares[][] = new BoardPiece[8][8];

	// Default constructor.
	public CheckersBoard() {

		// Call inherited constructor
		super();

		setTypeName("boardchckrs");
		setTypeId(2003);
	}

	// newParent: parent to this state
	public CheckersBoard(Game newParent) {

		// Call inherited constructor
		super(newParent);

		setTypeName("boardchckrs");
		setTypeId(2003);

		// Get a reference to the connected form
		graphics = (Board) getForm(1002);

		// Initialize each square
		for (int row = 0; row < 8; row++) {
			// Each square gets its own BoardPiece bound to this board, so no piece state is shared
			// between cells.
			for (int col = 0; col < 8; col++) {
				squares[row][col] = null;
				squares[row][col] = new BoardPiece(this);
			}
		}

		// Initialize board

		selectedSquare[0] = -1;
		selectedSquare[1] = -1;

		activePlayer = 1;
	}

	/**
	 * Only squares with at least one of the three flags set are written, and all three are then
	 * cleared; the Huffing highlight is left for clearSelectable.
	 */
	final void clearMarks() {
		// Clear highlights

		for (int row = 7; row >= 0; row--) {
			for (int col = 0; col < 8; col++) {
				if (squares[row][col].isShowSelectHighlight()
						|| squares[row][col].isShowHighlight()
						|| squares[row][col].isShowHintHighlight()) {
					squares[row][col].setShowHighlight(false);
					squares[row][col].setShowHintHighlight(false);
					squares[row][col].setShowSelectHighlight(false);
				}
			}
		}
	}

	/**
	 * Clears only the Huffing highlight, so callers that want a fully clean board call clearMarks
	 * as well.
	 */
	final void clearSelectable() {
		for (int row = 7; row >= 0; row--) {
			for (int col = 0; col < 8; col++) {
				if (squares[row][col].isShowHuffingHighlight()) {
					squares[row][col].setShowHuffingHighlight(false);
				}
			}
		}
	}

	/**
	 * Results come back through the one-slot and two-slot arrays from, over, to and jumpForced, so
	 * callers must pass arrays of that length. It returns false only when the grids match on every
	 * square outside the promotion pairs.
	 */
	final boolean findMove(ByteGrid preMove, ByteGrid postMove, int from[], int over[], int to[], int player, boolean jumpForced[]) {
		// Find the start and end of the move, so we can decide which
		// player is moving and then determine the from and to

		getForm(1002);

		int changedOverVotes = 0;
		// Room for 20 differing squares, each stored as {x, y} and padded with -1.
		int changed[][] = new int[20][2];
		for (int ix = 0; ix < 20; ix++) {
			changed[ix][0] = -1;
			changed[ix][1] = -1;
		}

		// Reset first so that only the jump path below can report true.
		jumpForced[0] = false;

		// Look for diffs comparing premove to postmove
		for (int y = 7; y >= 0; y--) {
			for (int x = 0; x < 8; x++) {
				boolean skip = false;
				if (preMove.cells[y][x] != postMove.cells[y][x]) {
					// These value pairs count as a promotion on the spot, not as a piece moving,
					// so they are left out of the diff list.
					if (((preMove.cells[y][x] == 1) && (postMove.cells[y][x] == 3))
							|| ((postMove.cells[y][x] == 1) && (preMove.cells[y][x] == 3))) {
						// Newly promoted
						skip = true;
					} else if (((preMove.cells[y][x] == 5) && (postMove.cells[y][x] == 4))
							|| ((postMove.cells[y][x] == 5) && (preMove.cells[y][x] == 4))) {
						// Newly promoted
						skip = true;
					} else if (((preMove.cells[y][x] == 6) && (postMove.cells[y][x] == 8))
							|| ((postMove.cells[y][x] == 6) && (preMove.cells[y][x] == 8))) {
						// Newly promoted
						skip = true;
					} else if (((preMove.cells[y][x] == 10) && (postMove.cells[y][x] == 9))
							|| ((postMove.cells[y][x] == 10) && (preMove.cells[y][x] == 9))) {
						// Newly promoted
						skip = true;
					}

					// changedOverVotes counts the kept differences, and that count picks the
					// branch: 0 means no move, 2 or 3 are handled directly, and any other count is
					// taken as a jump.
					if (!skip) {
						changed[changedOverVotes][0] = x;
						changed[changedOverVotes][1] = y;
						changedOverVotes++;
					}
				}
			}
		}

		// Try to find the to and from (and over)
		if (changedOverVotes == 0) {
			// No change found
			return false;
		} else if (changedOverVotes == 3) {

			// Look for an over
			for (int ix = 0; ix < changedOverVotes; ix++) {
				// The first differing square that is still occupied after the move becomes the
				// over square.
				if (postMove.cells[changed[ix][1]][changed[ix][0]] != 0) {
					over[0] = changed[ix][0];
					over[1] = changed[ix][1];
					break;
				}
			}

			// Look for an emptied from, two rows away from the over

			for (int ix = 0; ix < changedOverVotes; ix++) {
				// The vacated square must sit exactly two rows from the over square, either above
				// or below it.
				if ((postMove.cells[changed[ix][1]][changed[ix][0]] == 0)
						&& ((changed[ix][1] - over[1] == 2) || (over[1] - changed[ix][1] == 2))) {
					// skipping
					from[0] = changed[ix][0];
					from[1] = changed[ix][1];
					to[0] = changed[ix][0];
					to[1] = changed[ix][1];
					return true;
				}
			}

			return true;
		} else if (changedOverVotes == 2) {
			// Look for an 'over' first

			for (int ix = 0; ix < changedOverVotes; ix++) {
				if (postMove.cells[changed[ix][1]][changed[ix][0]] != 0) {
					over[0] = changed[ix][0];
					over[1] = changed[ix][1];
					break;
				}
			}

			// With two changes, the first square that ended up empty fills both from and to.
			for (int ix = 0; ix < changedOverVotes; ix++) {
				if (postMove.cells[changed[ix][1]][changed[ix][0]] == 0) {
					// SET FROM and TO
					from[0] = changed[ix][0];
					from[1] = changed[ix][1];
					to[0] = changed[ix][0];
					to[1] = changed[ix][1];
					return true;
				}
			}

			return true;
		}

		// We are jumping
		jumpForced[0] = true;

		// Find start and end
		for (int ix = 0; ix < changedOverVotes; ix++) {

			// From is the first changed square whose old piece has the mover's colour, as
			// Board.colourOf gives it.
			int currPiece = Board.colourOf(preMove.cells[changed[ix][1]][changed[ix][0]]);
			if (currPiece == player) {
				from[0] = changed[ix][0];
				from[1] = changed[ix][1];
				break;
			}
		}

		for (int ix = 0; ix < changedOverVotes; ix++) {

			int currPiece = Board.colourOf(preMove.cells[changed[ix][1]][changed[ix][0]]);
			if (currPiece == player) {
				to[0] = changed[ix][0];
				to[1] = changed[ix][1];
				break;
			}
		}

		// An emptied opponent square diagonally next to from fixes the over square one more
		// diagonal step beyond it. For example, from (2,3) and an emptied opponent at (3,4) give
		// dy = 1 and dx = 1, so over becomes (4,5).
		for (int ix = 0; ix < changedOverVotes; ix++) {
			if (postMove.cells[changed[ix][1]][changed[ix][0]] == 0) {
				int currPiece = Board.colourOf(preMove.cells[changed[ix][1]][changed[ix][0]]);
				if (currPiece != player) {
					// An emptied opponent square diagonally next to the from
					if (((changed[ix][1]) - from[1] == 1) || (from[1] - (changed[ix][1]) == 1)) {
						if (((changed[ix][0]) - from[0] == 1) || (from[0] - (changed[ix][0]) == 1)) {
							// Refine the vote now, we know the jump (over)
							if (((changed[ix][1]) - from[1] == 1)) {
								// Going up
								if (((changed[ix][0]) - from[0] == 1)) {
									// going right
									over[0] = changed[ix][0] + 1;
									over[1] = changed[ix][1] + 1;
									break;
								} else {
									// going left
									over[0] = changed[ix][0] - 1;
									over[1] = changed[ix][1] + 1;
									break;
								}
							} else // Going down
							{
								if (((changed[ix][0]) - from[0] == 1)) {
									// going right
									over[0] = changed[ix][0] + 1;
									over[1] = changed[ix][1] - 1;
									break;
								} else {
									// going left
									over[0] = changed[ix][0] - 1;
									over[1] = changed[ix][1] - 1;
									break;
								}
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * The old highlight is always cleared first. A -1 in either coordinate leaves selectedSquare
	 * unchanged, so only the highlight disappears.
	 */
	final void selectSquare(int newSelectedSquare[]) {
		// Before we select a square - we need to unselect any previous squares
		// selected.

		if ((this.selectedSquare[0] != -1) && (this.selectedSquare[1] != -1)) {
			squares[this.selectedSquare[1]][this.selectedSquare[0]].setShowSelectHighlight(false);
		}

		if ((newSelectedSquare[0] == -1) || (newSelectedSquare[1] == -1)) {
			// Deselect
		} else {
			// Set new selected square
			this.selectedSquare[0] = newSelectedSquare[0];
			this.selectedSquare[1] = newSelectedSquare[1];
			// Draw the selection onto the new square
			squares[this.selectedSquare[1]][this.selectedSquare[0]].setShowSelectHighlight(true);
		}
	}

	/**
	 * Only the row slot is tested; both slots become -1 so that later checks see no selection.
	 */
	final void deselect() {
		// Make sure square selected before disabling selected square
		if (this.selectedSquare[1] != -1) {
			squares[this.selectedSquare[1]][this.selectedSquare[0]].setShowSelectHighlight(false);
			this.selectedSquare[0] = -1;
			this.selectedSquare[1] = -1;
		}
	}

	/**
	 * Refreshes every square before the state is shown, but returns IGNORED rather than OK.
	 */
	public final ResultCode onEnter() {

		ResultCode rc = ResultCode.IGNORED;

		// Update each board square
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++)
				if (squares[row][col] != null)
					squares[row][col].update();

		return rc;
	}

	/**
	 * Draws each square's hint and then the frame sprites 802 and 803, offset by the height of
	 * entry 803; with a height of 8, for example, the top-left corner lands at (16, 59).
	 */
	public final ResultCode onExit() {
		ResultCode rc = ResultCode.OK;
		int x = 0;
		// Draw each square's hint
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++)
				squares[row][col].drawHint();

		BoardView.getEntryWidth(803);
		x = BoardView.getEntryHeight(803);
		graphics.drawSprite(803, 24 - x, 67 - x, 0, 255);
		graphics.drawSprite(803, 24 - x, 259, 0, 255);
		graphics.drawSprite(802, 24 - x, 67 - x, 0, 255);
		graphics.drawSprite(802, 216, 67 - x, 0, 255);

		return rc;
	}

	/**
	 * Invalidates the rectangle at (25, 29) where onUpdate draws the turn sprite, so a change of
	 * player gets repainted.
	 */
	final void setActivePlayer(int activePlayer) {
		this.activePlayer = activePlayer;
		graphics.invalidate(25, 29, graphics.pieceWidth, graphics.pieceHeight);
	}

	/**
	 * Player 6 gets sprite 811 and the name of player 0, and any other value gets 810 and player
	 * 1. The icon at (203, 36) is 634 when that player's type is 2 and 635 otherwise.
	 */
	public final ResultCode onUpdate() {
		ResultCode rc = ResultCode.OK;

		String str;

		// Put up player status sprites
		if (activePlayer == 6) {
			graphics.drawSprite(811, 25, 29, 0, 255);

			str = new StringBuffer().append(Game.getStrings().getString(2273)).append(
					" - ").append(graphics.getPlayerName(0)).toString();
			graphics.drawSprite(634 + ((graphics.getPlayerType(0) == 2) ? 0 : 1), 203, 36, 0, 255);
		} else {
			graphics.drawSprite(810, 25, 29, 0, 255);

			str = new StringBuffer().append(Game.getStrings().getString(2273)).append(
					" - ").append(graphics.getPlayerName(1)).toString();
			graphics.drawSprite(634 + ((graphics.getPlayerType(1) == 2) ? 0 : 1), 203, 36, 0, 255);
		}

		graphics.drawTextLine(str, 120, 33, 1, 0, 255);

		// Display board
		for (int row = 0; row < 8; row++)
			for (int col = 0; col < 8; col++)
				if (squares[row][col] != null)
					squares[row][col].drawPieceSprite();

		return rc;
	}

	/**
	 * Always reports the state as finished.
	 */
	public final boolean isFinished() {
		return true;
	}

	/**
	 * Copies each square's visible piece into pieces[y][x] and expects an array of at least 8x8.
	 */
	final ResultCode saveSquares(byte pieces[][]) {
		for (int y = 7; y >= 0; y--)
			for (int x = 0; x < 8; x++)
				pieces[y][x] = squares[y][x].getVisiblePiece();

		return ResultCode.OK;
	}

	// Save; returns the current position
	final int writeState(byte dst[]) {
		// i is the running write offset; each writeTo returns the offset just past its own bytes.
		int i = 0;
		int x, y;

		for (y = 7; y >= 0; y--)
			for (x = 0; x < 8; x++)
				i = squares[x][y].writeTo(dst, i);

		// The active player goes after all 64 squares and takes one byte, so the return value is
		// the total byte count.
		dst[i++] = (byte) activePlayer;

		return i;
	}

	// Load; returns the current position
	final int readState(byte src[]) {

		// Walks the squares in the same y-then-x order as writeState so that each byte lands back
		// in the square it came from.
		int i = 0;
		int x, y;

		for (y = 7; y >= 0; y--) {
			for (x = 0; x < 8; x++) {
				i = squares[x][y].readFrom(src, i);
			}
		}

		// Passing the board's own selectedSquare array re-draws the highlight on the square
		// already selected.
		activePlayer = src[i++];

		// Reselect any previous selection
		selectSquare(selectedSquare);

		// Clear marks and selectable highlights
		clearMarks();
		clearSelectable();

		game.view.pauseDrawing();

		return i;

	}

	/**
	 * Counts occupied squares by colour and returns the side that is ahead: 1 when colour-1 pieces
	 * outnumber the rest, 0 on a tie, and 6 otherwise. For example, 5 against 7 returns 6.
	 */
	final int evaluate() {
		getForm(1002);

		int whites = 0;
		int blacks = 0;
		for (int row = 7; row >= 0; row--)
			for (int col = 0; col < 8; col++) {
				if (squares[row][col].getVisiblePiece() != 0)
					if (Board.colourOf(squares[row][col].getVisiblePiece()) == 1)
						whites++;
					else
						blacks++;
			}

		if (whites > blacks)
			return 1;

		if (whites == blacks)
			return 0;

		return 6;
	}

	// //////////////////////////////////////////////////////////////////////////
	// Accessor methods
	// //////////////////////////////////////////////////////////////////////////
	public final int[] getSelectedSquare() {
		return selectedSquare;
	}

	public final int getActivePlayer() {
		return activePlayer;
	}

	/**
	 * Reads the selection and the active player from the store, passing the current value and a
	 * fallback of -1 or 1. Each square then persists under the index (y << 3) + x, so (row 2, col
	 * 5) uses 21 and the 64 indices run from 0 to 63.
	 */
	protected final ResultCode loadState(Preferences store) {

		ResultCode rc = ResultCode.OK;

		selectedSquare[0] = store.getInt("m_selectedSquare.AppDefinesCheckers.X", selectedSquare[0], -1);
		selectedSquare[1] = store.getInt("m_selectedSquare.AppDefinesCheckers.Y", selectedSquare[1], -1);
		activePlayer = store.getInt("m_activePlayer", activePlayer, 1);

		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				squares[y][x].persist(store, (y << 3) + x);

		return rc;
	}

	/**
	 * Casts the form's current player to CheckersPlayer and shows its hint, so that player must be
	 * a CheckersPlayer.
	 */
	public final void draw() {
		((CheckersPlayer) graphics.currentPlayer).showHint();

	}
}
