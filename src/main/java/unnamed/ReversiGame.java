package unnamed;

import com.drarolix.boardgames.GameCore;
import com.drarolix.boardgames.MathUtil;

/**
 * ReversiGame manages the state of a Reversi game. It handles moving pieces,
 * validation of moves and end-game handling.
 */
final class ReversiGame extends PhaseState {

	// provides access to misc Engine data and functionality
	private GameCore engine = (GameCore) Game.app;

	// the screen the board is drawn on
	private ReversiScreen canvas = (ReversiScreen) (FormScreen) getForm(1002);

	// the following data structures define the board for this implementation

	// this structure holds the information needed about each cell in the board
	MoveRecord[][] cells = new MoveRecord[8][8];
	// The following fields hold informaton for the overall game state
	boolean doneMove;

	byte activePlayer; // who is the currently active player
	int winPlayer; // who has won, or -1 if neither player has won yet
	// final piece counts, the winner's count first
	int[] winCount = new int[2];
	// flashFrames indicates if the active player marker is currently
	// flashing and if so, what frame to start drawing from
	int flashFrames; // 0=not flashing
	// when true, the cell at highlightCoord is highlighted
	boolean boardKeyHighlight;
	// stores the coordinates of the currently active cell
	TapCoord highlightCoord;

	// when not -1, the elapsed time of the cursor animation
	// around cursorCoord
	int cursorTimer;
	// indicates which cell cursor animation should play around
	TapCoord cursorCoord;

	CounterTray[] counterTrays = new CounterTray[2];
	// the piece moving between a tray and the board
	FloatingPiece floating;
	// a flasing value used when the board is being flashed for 
	// game-over
	int gameOverFlash; // zero = do not flash

	private int colorMask = 0x0f;
	private int flagMask = 0xf0;
	private int flippingFlag = 0x80; // marks the winner's pieces for the game-over flash

	/** Creates a new ReversiGame instance
	 * 
	 */
	public ReversiGame(Game game) {
		super(game);

		setTypeName("boardrev");
		setTypeId(2003);
		
		int i = 0;

		canvas = (ReversiScreen)(FormScreen) getForm(1002);
		// BoardCell stores all sorts of state information for each cell
		// including the animation timer and the current value for the cell
		for (i = 0; i < 8; i++) {
			for (int i2 = 0; i2 < 8; i2++) {
				cells[i][i2] = new MoveRecord();
				cells[i][i2].startCol = (byte) -1;
				cells[i][i2].startRow = (byte) -1;
				cells[i][i2].score = 3200;
				cells[i][i2].depth = 0;
				cells[i][i2].nodeCount = 0;
				
			}

		}
		doneMove = false;
		activePlayer = 0;
		flashFrames = 0;
		winPlayer = -1;

		highlightCoord = new TapCoord();
		cursorCoord = new TapCoord();
		boardKeyHighlight = true;
		highlightCoord.col = 4;
		highlightCoord.row = 4;

		cursorTimer = -1;

		cursorCoord.col = 0;
		cursorCoord.row = 0;

		gameOverFlash = 0;

		counterTrays[0] = new CounterTray();
		counterTrays[0].active = false;
		counterTrays[0].left = 0;
		counterTrays[0].top = 0;
		counterTrays[0].right = 0;
		counterTrays[0].bottom = 0;

		counterTrays[1] = new CounterTray();
		counterTrays[1].active = false;
		counterTrays[1].left = 0;
		counterTrays[1].top = 0;
		counterTrays[1].right = 0;
		counterTrays[1].bottom = 0;
		
		floating = new FloatingPiece();
		floating.active = false;
		floating.placePiece = 0;
		floating.x = 0;
		floating.y = 0;
		floating.startTime = 0;
		floating.startX = 0;
		floating.startY = 0;
		floating.endX = 0;
		floating.endY = 0;
	}
	//---------------------------------------------------------------
	//	 onEnter()
	//---------------------------------------------------------------
	/**
	 * onEnter() advances the cell flip animations, the cursor animation,
	 * the game-over flash and the floating piece.
	 */
	public final ResultCode onEnter()
	{
		int nodeTimer = engine.timer.clampPosX(0, 25);
		boolean animating = false;
		int pieceCount = 0;
		int x = 0;
		int y;
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++) {
				invalidateCell(x, y);
				// if the start and end values don't match, we have a flipping
				// cell
				if ((cells[x][y].startCol != -1)
						&& ((byte) (cells[x][y].startCol & colorMask) != cells[x][y].startRow)) {
					pieceCount++;
					// start with a minimum animation time
					cells[x][y].nodeCount += nodeTimer;
					if (cells[x][y].nodeCount > 25) {
						// we need to complete the cell's animation
						cells[x][y].startCol = cells[x][y].startRow;
						cells[x][y].depth = cells[x][y].startCol;
						// set the node count to zero to indicate that its not
						// animating
						cells[x][y].nodeCount = 0;
						invalidateCell(x, y);
						engine.menu.play(4003, 0);
					} else {
						if (cells[x][y].nodeCount > 0) {
							int offset = cells[x][y].nodeCount / 25;
							if (cells[x][y].startCol > cells[x][y].startRow) {
								// we're heading to another side
								cells[x][y].depth = 1 - offset;
							} else {
								// coming back from another side
								cells[x][y].depth = offset;
							}
							invalidateCell(x, y);
						}
						animating = true;
					}
										

					invalidateCell(x, y);
				}

				if ((gameOverFlash != 0)
						&& ((cells[x][y].startCol & flippingFlag) != 0)) {
					invalidateCell(x, y);
				}
				
			}
		}
		
		if (gameOverFlash != 0) {
			gameOverFlash += engine.timer.clampPosX(0, 25);
		}

		if (cursorTimer != -1) {
			cursorTimer += nodeTimer;
			invalidateCell(cursorCoord.col, cursorCoord.row);
		}

		if (!animating) {
			if (pieceCount > 0) {
				if (checkGameOver()) {
					endGame();
				} else {
					doneMove = true;
				}
			}
		}
		updateFloating();
		// handle flashing highlight if selected
		if (flashFrames != 0) {
			if (flashFrames > 0) {
				flashFrames--;
			} else {
				flashFrames++;
			}
			canvas.invalidate(25, 27, BoardView.getEntryWidth(3200), BoardView.getEntryHeight(3200));					
		}		
		
		return ResultCode.OK;
	}
	//---------------------------------------------------------------
	//	 onExit()
	//---------------------------------------------------------------
	public final ResultCode onExit()
	{
		int x = 0;
		int y = 0;

		ResultCode result = ResultCode.OK;
		// draw the empty board cells
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++) {
				canvas.drawSprite(3204, 17 + (23 * x), 76 + (23 * y),
						0, 255);
			}
		}
		
		// draw the board shadows
		BoardView.getEntryWidth(803);
		int nHeight = BoardView.getEntryHeight(803);
		
		canvas.drawSprite(803, 17 - nHeight, 76 - nHeight,
				0, 255);
		canvas.drawSprite(803, 17 - nHeight, 260, 0, 255);
		canvas.drawSprite(802, 17 - nHeight, 76 - nHeight,
				0, 255);
		canvas.drawSprite(802, 201, 76 - nHeight,
				0, 255);

		return result;
	}
	//---------------------------------------------------------------
	//	 onUpdate()
	//---------------------------------------------------------------
	public final ResultCode onUpdate()
	{
		// This handles drawing the board.

		int nCury = 0;
		int nCurx = 18 + (20 - BoardView.getEntryWidth(3200)) / 2;
		nCury = 77 + (20 - BoardView.getEntryHeight(3200))
				/ 2;

		int x = 0;
		int y = 0;

		boolean showHints = true;

		GameProgress pProgress = (GameProgress) (engine.renderer.forms.findForm(1190));
		
		if (pProgress != null) {
			showHints = pProgress.settings.validMoveHighlight;
		}

		if (showHints) {

			showHints = (canvas.toScreenY(activePlayer) != 2);
		}

		if ((cursorTimer == -1L) && boardKeyHighlight
				&& isCellHit(highlightCoord.col, highlightCoord.row)
				&& (gameOverFlash == 0)) {
			x = 17 + 23 * highlightCoord.col;
			y = 76 + 23 * highlightCoord.row;

			canvas.drawSprite(805, x, y, 0, 255);

		}

		if ((cursorTimer != -1L)
				&& isCellHit(cursorCoord.col, cursorCoord.row)) {
			x = 17 + 23 * cursorCoord.col;
			y = 76 + 23 * cursorCoord.row;
			int alpha;
			alpha = 255 * ((cursorTimer*2) % 250 - 125) / 125;

			if (alpha < 0) {
				alpha = -alpha;
			}
			canvas.drawSprite(804, x, y, 0, alpha);
			
		}

		for (x = 0; x < 8; x++) {
			int nTmpy = nCury;
			for (y = 0; y < 8; y++) {
				if (isCellHit(x, y)) {
					if ((cursorTimer == -1L) && showHints
							&& cells[x][y].isWin) {
						canvas.drawSprite(804, 17 + 23 * x,
								76 + 23 * y, 0, 255);
					}

					if (cells[x][y].startCol != -1) {
						if ((cells[x][y].startCol & flippingFlag) != 0) {
							int alpha = (int)(2 *
							MathUtil.abs((int) (gameOverFlash % 128 - 64)));
							canvas.drawSprite(cells[x][y].score
									+ cells[x][y].depth, nCurx,
									nTmpy, 0, (alpha << 1));					
						} else {
							canvas.drawSprite(cells[x][y].score
									+ cells[x][y].depth, nCurx,
									nTmpy, 0, 255);
						}
					}
				}
				nTmpy += 23;

			}
			nCurx += 23;
		}

		for (int index = 0; index < 2; index++) {

			// draw the counter tray of each player
			int nCurX = 0;
			int nCurY = 0;
			int iter = 0;
			nCurY = counterTrays[index].top;
			iter = 0;
			nCurX = counterTrays[index].right;
			for (iter = 0; iter < counterTrays[index].left; iter++) {
				canvas.drawSprite(index + 3200, nCurY, nCurX, 0, 255);
				nCurX += counterTrays[index].bottom;
			}
			
			if (counterTrays[index].active) {
				// highlight the top piece of the selected tray
				int pieceX = counterTrays[index].top - (BoardView.getEntryWidth(804) - BoardView.getEntryWidth(3200))/2;
				
				int pieceY = nCurX - counterTrays[index].bottom - (BoardView.getEntryHeight(804) - BoardView.getEntryHeight(3200)) / 2;
				canvas.drawSprite(804, pieceX, pieceY, 0, 128);
			}	
		}

		String szText;
		szText = new StringBuffer().append(Game.getStrings().getString(
				2273)).append(" - ").append(((HumanTurnState) canvas.currentPlayer).getName()).toString();
		canvas.drawTextLine(szText, 120, 24, 1, 0, 255);
		canvas.drawSprite(634 + ((canvas.currentPlayer.getOffset()) == 2 ? 0 : 1),
				203, 26, 0, 255);

		canvas.drawSprite(3202 + activePlayer
				+ flashFrames, 25, 27, 0, 255);

		// draw the floating piece
		if (floating.active) {
			int pieceX = floating.x - BoardView.getEntryWidth(3200) / 2;
			int pieceY = floating.y - BoardView.getEntryHeight(3200) / 2;
	
			BoardView.getEntryWidth(3200);
			BoardView.getEntryHeight(3200);
			canvas.drawSprite(3200 + activePlayer, pieceX, pieceY, 0, 255);
			
		}

		return ResultCode.OK;
	}
	//---------------------------------------------------------------
	//	 isFinished()
	//---------------------------------------------------------------

	/**
	 * Returns true when the current move is done.
	 * 
	 * @return true if the BoardState has completed.
	 */
	public final boolean isFinished()
	{
		return doneMove;
	}

	/** Updates the active player and/or changes its state */
	final void switchPlayer(byte player)
	{
		int count = 0;

		GameProgress pProgress = (GameProgress)Game.getForms().findForm(1190);

		invalidateTray(activePlayer);
		counterTrays[activePlayer].active = false;
		activePlayer = player;
		doneMove = false;

		clearCursor();
		invalidateTray(activePlayer);
		counterTrays[activePlayer].active = false;
		floating.active = false;

		if ((count = markLegalMoves(activePlayer, false)) == 0) {
			if (checkGameOver()) {
				endGame();
			} else {
				// the new player has no move, so tell the user
				FormScreen pAlert = new AlertScreen();

				engine.renderer.forms.dispatchEvent(9000, pAlert, null);
				pAlert.setItemText(20, "#a", canvas.toScreenX(activePlayer));
				doneMove = true;
			
				if (canvas.toScreenY(activePlayer) == 2) {
					pProgress.unlockTrophy(7);
				}
		
			}
		}
		
		canvas.invalidate(25, 27, BoardView.getEntryWidth(3200), BoardView.getEntryHeight(3200));
		
		flashFrames = 0;
	}
	
	/** Shows or hides the board key highlight. Showing it deselects the active player's tray. */
	final void setHighlightVisible(boolean visible) {
		
		boardKeyHighlight = visible;
		invalidateCell(highlightCoord.col, highlightCoord.row);
		invalidateTray(activePlayer);

		if (visible) {
			if (counterTrays[activePlayer].active) {
				counterTrays[activePlayer].active = false;
			}
		}
	}
	/** Sets the current cursor position to col, row */
	final void setHighlightCoord(int col, int row) {
		invalidateCell(highlightCoord.col, highlightCoord.row);
		highlightCoord.col = col;
		highlightCoord.row = row;
		clearCursor();
		invalidateCell(highlightCoord.col, highlightCoord.row);
	}
	/** Updates the highlight location based on a cursor move relative to the current location by xOffset, yOffset */
	final void moveHighlight(int xOffset, int yOffset) {

		boolean dontSkip = true;

		GameProgress pProgress = (GameProgress) (engine.renderer.forms.findForm(1190)); 
		
		int row;
		int col;

		if (pProgress != null) {
			dontSkip = pProgress.settings.oneTouchControls;
		}
		invalidateCell(highlightCoord.col, highlightCoord.row);
		clearCursor();
		if (dontSkip) {
			// Skip empty cells - used to restrict cursor movement only to valid moves
			if ((xOffset != 0) && (yOffset == 0)) {
				col = highlightCoord.col + xOffset;
				row = highlightCoord.row;

				if (col < 0) {
					col = 7;
					row--;
					if (row < 0) {
						row = 7;
					}
				} else if (col >= 8) {
					col = 0;
					row++;
					if (row >= 8) {
						row = 0;
					}
				}

				while ((!cells[col][row].isWin)
						&& ((col != highlightCoord.col) || (row != highlightCoord.row))) {
					col += xOffset;
					if (col < 0) {
						col = 7;
						row--;
						if (row < 0) {
							row = 7;
						}
					} else if (col >= 8) {
						col = 0;
						row++;
						if (row >= 8) {
							row = 0;
						}
					}

				}

				highlightCoord.col = col;
				highlightCoord.row = row;
				
			}

			if ((xOffset == 0) && (yOffset != 0)) {
				col = highlightCoord.col;
				row = highlightCoord.row + yOffset;

				if (row < 0) {
					row = 7;
					col--;
					if (col < 0) {
						col = 7;
					}
				} else if (row >= 8) {
					row = 0;
					col++;
					if (col >= 8) {
						col = 0;
					}
				}

				while ((!cells[col][row].isWin)
						&& ((col != highlightCoord.col) || (row != highlightCoord.row))) {
					row += yOffset;
					if (row < 0) {
						row = 7;
						col--;
						if (col < 0) {
							col = 7;
						}
					} else if (row >= 8) {
						row = 0;
						col++;
						if (col >= 8) {
							col = 0;
						}
					}

				}

				highlightCoord.col = col;
				highlightCoord.row = row;

			}

		} else {
			col = highlightCoord.col + xOffset;
			row = highlightCoord.row + yOffset;
			if (col < 0) {
				col = 7;
			} else if (col >= 8) {
				col = 0;
			}

			if (row < 0) {
				row = 7;
			} else if (row >= 8) {
				row = 0;
			}

			highlightCoord.col = col;
			highlightCoord.row = row;

		}
		invalidateCell(highlightCoord.col, highlightCoord.row);
	}
	/**
	 * Toggles the selection state of the active player's counter
	 * tray.
	 * 
	 */
	final void setTraySelected(boolean selected)
	{
		counterTrays[activePlayer].active = selected;
		invalidateCell(highlightCoord.col, highlightCoord.row);
		invalidateTray(activePlayer);

		clearCursor();

		if (selected) {
			if (boardKeyHighlight) {
				boardKeyHighlight = false;
			}
		}
	}
	/**
	 * Picks a piece up from the active player's counter tray, or puts the
	 * floating piece back onto it.
	 * 
	 */
	final ResultCode pickFromTray(boolean bSelected) 
	{
		ResultCode result = ResultCode.ERROR;
		int ftrayX = 0;
		int ftrayY = 0;

		clearCursor();

		int nPiece = 0;
		int nNewPieceCount;
		if ((activePlayer < 0)
				|| (activePlayer > 2))
			return result;

		if ((counterTrays[activePlayer].left <= 0) 
				&& !floating.active && bSelected) 
		{
			if (counterTrays[activePlayer].left != 0) {

			} else {
				nPiece = (activePlayer == 1 ? 0 : 1);

				if (counterTrays[nPiece].left <= 0) {

				} else {
					// the active player's tray is empty, so take the piece
					// from the opposite player's tray
					ftrayX = counterTrays[nPiece].top + 11;
					ftrayY = counterTrays[nPiece].right
							+ (counterTrays[nPiece].left - 1)
							* counterTrays[nPiece].bottom;
					ftrayY += 11;

					counterTrays[activePlayer].active = false;
					counterTrays[nPiece].active = false;

					invalidateTray(activePlayer);
					invalidateTray(nPiece);

					updateFloatingRect();

					floating.startTime = Clock.now();

					floating.endX = engine.scaleX(ftrayX);
					floating.endY = engine.scaleY(ftrayY);

					floating.placePiece = 0;
					counterTrays[nPiece].left--;
					floating.active = true;

					floating.x = ftrayX;
					floating.y = ftrayY;

					floating.startX = engine.scaleX(ftrayX);
					floating.startY = engine.scaleY(ftrayY);
					clearLegalMarks();

					updateFloatingRect();

					if (counterTrays[nPiece].left <= 0) {
						counterTrays[nPiece].left = 0;
					}
					invalidateTray(nPiece);
					result =  ResultCode.OK;
				}
			} 
		} else {
			ftrayX = counterTrays[activePlayer].top + 11;
			ftrayY = counterTrays[activePlayer].right
					+ (counterTrays[activePlayer].left - 1)
					* counterTrays[activePlayer].bottom;
			ftrayY += 11;

			counterTrays[activePlayer].active = false;
			invalidateTray(activePlayer);
			updateFloatingRect();
			floating.startTime = Clock.now();

			floating.endX = engine.scaleX(ftrayX);
			floating.endY = engine.scaleY(ftrayY);
			if (bSelected) {
				floating.placePiece = 0;
				if (!floating.active) {
					// we don't have a floating piece active, so select the
					// piece
					// currently at the top of the pile
					counterTrays[activePlayer].left--;
					floating.active = true;

					floating.x = ftrayX;
					floating.y = ftrayY;

					floating.startX = engine.scaleX(ftrayX);
					floating.startY = engine.scaleY(ftrayY);
				} else {
					floating.startX = engine.scaleX(floating.x);
					floating.startY = engine
							.scaleY(floating.y);
				}
				clearLegalMarks();
			} else {
				nNewPieceCount = engine.scaleY(counterTrays[activePlayer].bottom);
				floating.endY += nNewPieceCount;

				if (floating.active) {
					// return the floating piece to the tray - the piece
					// placement (aka drop) code will handle putting it on
					// the pile, not this part
					engine.menu.play(4027, 0);
					floating.placePiece = 2;

					floating.startX = engine.scaleX(floating.x);
					floating.startY = engine.scaleY(floating.y);
				}
				markLegalMoves(activePlayer, false);
			}
			updateFloatingRect();

			if (counterTrays[activePlayer].left <= 0) {
				counterTrays[activePlayer].left = 0;
			}
			invalidateTray(activePlayer);

			result = ResultCode.OK;

		}
		return result;
	}

	/** Returns true when the point x, y is inside the active player's counter tray */
	final boolean isInTray(int x, int y) {

		int left = counterTrays[activePlayer].top;
		int top = counterTrays[activePlayer].right;
		int newpiece;

		newpiece = 29 * (counterTrays[activePlayer].bottom);

		if (newpiece < 0) {
			top += newpiece;
			newpiece = -newpiece;
		}

		if ((x >= left) && x <= (left + 20) && y >= top && y <= top + 22 + newpiece) {
			return true;
		}

		return false;
	}

	/**
	 * Handles a tap from the space bar key-press on the active
	 * cell
	 */
	final ResultCode onSelect() {

		ResultCode result = ResultCode.ERROR;
		int nSpriteWidth;
		int nSpriteHeight;

		if (((cells[highlightCoord.col][highlightCoord.row].startCol != -1))
				|| (capturableDirs(highlightCoord.col, highlightCoord.row) == 0))
			return result;

		if (!floating.active) {
			if (pickFromTray(true) != ResultCode.OK) {
				return result;
			}
		}
		nSpriteWidth = BoardView.getEntryWidth(3200) / 2;
		nSpriteHeight = BoardView.getEntryHeight(3200) / 2;

		setFloatingPos(17 + 23 * highlightCoord.col + nSpriteWidth, 76
				+ 23 * highlightCoord.row + nSpriteHeight);
		floating.placePiece = 1;

		result = ResultCode.OK;
		return result;

	}

	/**
	 * Translates an x-coordinate value on this view into column on the grid
	 * 
	 * @param x
	 *            x-coordinate value in view coordinate system
	 * @return -1 if no column can be translated, or valid value for the column
	 *         number in the range 0-7 inclusive
	 */
	static int columnAt(int x) {
		int nCol = -1;
		if (x >= 17) {
			int col = (x - 17) / 23;
			if (col < 8) {
				nCol = col;
			}
		}
		return nCol;
	}
	/**
	 * Translates a y-coordinate value on this view into row on the grid
	 * 
	 * @param y
	 *            y-coordinate value in view coordinate system
	 * @return -1 if no row can be translated, or valid value for the row number
	 *         in the range 0-7 inclusive
	 */
	static int rowAt(int y) {
		int nRow = -1;

		if (y >= 76) {
			int row = (y - 76) / 23;
			if (row < 8) {
				nRow = row;
			}
		}
		return nRow;
	}

	/**
	 * Saves the current board state into the passed in bits structure.
	 * 
	 * @param saveBits
	 *            byte array to save the state into. The array should hold at
	 *            least 64 bytes
	 */
	final ResultCode writeState(byte[] saveBits)
	{
		ResultCode result;
		int x = 0;
		int y = 0;
		int index = 0;

		result = ResultCode.OK;
		for (y = 0; y < 8; y++) {
			for (x = 0; x < 8; x++) {
				saveBits[index] = (byte) cells[x][y].startCol;
				index++;
			}
		}
		return ResultCode.OK;
	}

	/**
	 * Sets the point the floating piece moves to.
	 * 
	 * @param x
	 * @param y
	 */
	final void setFloatingPos(int x, int y)
	{
		floating.endX = engine.scaleX(x);
		floating.endY = engine.scaleY(y);
	}

	/**
	 * Asks the search engine for a move for the active player and starts the
	 * cursor animation on the cell of that move.
	 */
	public final void draw() 
	{
            // Skip if we're currently animating a piece being placed
            if (!floating.active) {
		BoardState buffer = new BoardState(64);
		writeState(buffer.data);
		// play the next move, and compare the return
		BoardState bufferAfter = new BoardState(64);

				if (canvas.searcher.searchTimed(2, buffer, bufferAfter,
						activePlayer) == ResultCode.OK) {
					// search has completed, so find the cell of the move
					for (int i = 0; i < 64; i++) {
						if (buffer.data[i] != bufferAfter.data[i]
								&& buffer.data[i] == -1
								&& bufferAfter.data[i] == (byte) activePlayer) {

							int col = i % 8;
							int row = i / 8;

							invalidateCell(cursorCoord.col, cursorCoord.row);

							cursorTimer = 125;
							cursorCoord.col = col;
							cursorCoord.row = row;
							invalidateCell(cursorCoord.col, cursorCoord.row);
							return;
						}
					}
				}
			}
	}

	private void clearCursor() {
		invalidateCell(cursorCoord.col, cursorCoord.row);
		cursorTimer = -1;
	}

	/** Iterates through the cells grid and counts the number of occurances of searchValue */
	final int countPieces(int searchValue) {
		int results = 0;
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (cells[x][y].startCol == searchValue) {
					results++;
				}
			}
		}

		return results;
	}

	/**
	 * Invalidates (refreshes) a cell area of this view.
	 * 
	 * @param col
	 *            the column to refresh
	 * 
	 * @param row
	 *            the row to refresh
	 */
	private void invalidateCell(int col, int row)
	{
		canvas.invalidate(17 + col * 23, 76 + row * 23, 23, 23);
	} 

	/**
	 * Checks if coordinates col, row, maps onto this view. The coord
	 * system is the component coord system, not the world coord system
	 * @param col
	 * @param row
	 * @return true if the cell is visible in this canvas, false otherwise
	 */
	private boolean isCellHit(int col, int row) {
		return canvas.isDirty(17 + col * 23, 76 + row * 23, 23, 23);
	}

	private void invalidateTray(int trayparam)
	{
		int trayX = counterTrays[trayparam].top;
		int trayY = counterTrays[trayparam].right;
		int newpiece;
		newpiece = ((counterTrays[trayparam].left - 1)
				* counterTrays[trayparam].bottom);

		if (newpiece < 0) {
			trayY += newpiece;
			newpiece = -newpiece;
		}

		canvas.invalidate(trayX, trayY, 22, newpiece + 23 + 2);
	}

	private void updateFloating()
	{
		if (floating.active) {
			int delay = 50;

			int elapsed = Clock.now()
					- floating.startTime;

			GameProgress pProgress = (GameProgress) (engine.renderer.forms
					.findForm(1190));

			if (pProgress != null) {
				delay = pProgress.settings.fastCPU ? 1 : 50;
			}
			updateFloatingRect();

			// if the elapsed time is less that the delay, then we're still
			// animating
			// float to the piece up to endX, endY
			if (elapsed < delay) {
				// interpolate the target x, y using the elapsed time
				floating.x = engine
						.unscaleX((floating.startX + ((floating.endX - floating.startX)
								* elapsed / delay)));
				floating.y = engine
						.unscaleY((floating.startY + ((floating.endY - floating.startY)
								* elapsed / delay)));

			} else {
				floating.x = engine.unscaleX(floating.endX);
				floating.y = engine.unscaleY(floating.endY);

			}

			if (floating.x == engine
					.unscaleX(floating.endX)
					&& floating.y == engine
							.unscaleY(floating.endY)) {

				int soundid;


				soundid = Platform.randomInt(100) > 49 ? 4005
						: 4009;

				switch (floating.placePiece) {
				case 0:
					break;

				case 1: {

					int row;
					int col;

					ReversiScreen hb1 = (ReversiScreen) engine.renderer.forms.findForm(1010);
					TurnManager fo1 = hb1;
					
					if (hb1.toScreenY(activePlayer) == 1) {
						fo1.recordMove();
					}

					floating.active = false;

					col = highlightCoord.col;
					row = highlightCoord.row;

					int dirs = capturableDirs(col, row);
					TapCoord searchCoord = new TapCoord();
					TapCoord currentCoord = new TapCoord();
					TapCoord dir = new TapCoord();
					boolean passTurn = false;


					pProgress = (GameProgress) (engine.renderer.forms
							.findForm(1190));

					if (pProgress != null) {
						passTurn = pProgress.settings.reversi.pieceAnimation;
					}

					// update the cell
					cells[col][row].startCol = (byte) activePlayer;
					cells[col][row].startRow = (byte) activePlayer;
					cells[col][row].depth = (byte) activePlayer;
					invalidateCell(col, row);
					// if we have a capturable direction, then proceed to
					// capture counters
					searchCoord.col = col;
					searchCoord.row = row;

					for (int i = 0; i < 8; i++) {
						if ((dirs & (1 << i)) != 0) {
							int loops = 0;
							dir = ReversiAi.directionVector(i);

							currentCoord.row = searchCoord.row + dir.row;
							currentCoord.col = searchCoord.col + dir.col;

							do {
								if ((currentCoord.col >= 0)
										&& (currentCoord.col < 8)
										&& (currentCoord.row >= 0)
										&& (currentCoord.row < 8)) {
									if (passTurn) {
										// start a delayed flip animation for the captured piece
										if (activePlayer == (byte) 0) {
											int flipDir = i;
											cells[currentCoord.col][currentCoord.row].startRow = (byte) activePlayer;
											cells[currentCoord.col][currentCoord.row].nodeCount = -(loops * 15);
											cells[currentCoord.col][currentCoord.row].score = 3200 + flipDir * 0;
										} else {
											int flipDir = (i + 4) % 8;
											cells[currentCoord.col][currentCoord.row].startRow = (byte) activePlayer;
											cells[currentCoord.col][currentCoord.row].nodeCount = -(loops * 15);
											cells[currentCoord.col][currentCoord.row].score = 3200 + flipDir * 0;
										}
									} else {
										cells[currentCoord.col][currentCoord.row].startCol = (byte) activePlayer;
										cells[currentCoord.col][currentCoord.row].startRow = (byte) activePlayer;
										cells[currentCoord.col][currentCoord.row].depth = (byte) activePlayer;
										invalidateCell(currentCoord.col, currentCoord.row);
									}
								}

								currentCoord.row += dir.row;
								currentCoord.col += dir.col;
								loops++;

							} while ((currentCoord.col >= 0)
									&& (currentCoord.col < 8)
									&& (currentCoord.row >= 0)
									&& (currentCoord.row < 8)
									&& (cells[currentCoord.col][currentCoord.row].startCol != activePlayer)
									&& (cells[currentCoord.col][currentCoord.row].startCol != -1));

						}

					}

					if (!passTurn) {

						// see if the game is over?
						if (checkGameOver()) {
							endGame();
							engine.menu.play(soundid, 0);

							break;
						} else {
							doneMove = true;
						}
					}

					engine.menu.play(soundid, 0);

					break;
				}
				case 2: {
					invalidateTray(activePlayer);
					floating.active = false;
					counterTrays[activePlayer].left++;
					invalidateTray(activePlayer);
					engine.menu.play(soundid, 0);
					break;
				}

				default:
					break;
				}

			}
			updateFloatingRect();
		}
	}

	// ---------------------------------------------------------------
	// updateFloatingRect()
	// ---------------------------------------------------------------

	private void updateFloatingRect() {
		int SpriteX;
		int SpriteY;
		int width;
		int height;

		if (floating.active) {
			SpriteX = floating.x - BoardView.getEntryWidth(3200) / 2;
			SpriteY = floating.y - BoardView.getEntryHeight(3200) / 2;
			width = BoardView.getEntryWidth(3200);
			height = BoardView.getEntryHeight(3200);
			canvas.invalidate(SpriteX, SpriteY, width, height);

		}

	}

	private boolean checkGameOver() {
		boolean result = false;
		int[] counts = new int[2];
		int row;
		int column;
		counts[0] = 0;
		counts[1] = 0;

		winPlayer = -1;

		// the game is over when neither player has an available move
		if (markLegalMoves(0, true) == 0 && markLegalMoves(1, true) == 0) {
		
			for (row = 0; row < 8; row++) { 
				for (column = 0; column < 8; column++) { 
					// empty cells are skipped
					if ((cells[row][column].startCol & ~flagMask) != (~0 & ~flagMask)) {
						counts[cells[row][column].startCol & ~flagMask]++;
					}
				}
			}
			if (counts[0] > counts[1]) {
				winPlayer = 0;
				winCount[0] = counts[0];
				winCount[1] = counts[1];
			} else if (counts[0] < counts[1]) {
				winPlayer = 1;
				winCount[0] = counts[1];
				winCount[1] = counts[0];
			} 

			result = true;
		}

		return result;
	}

	private void endGame() {

		canvas.endGame();
		gameOverFlash = 1;

		// mark the winner's pieces for the game-over flash
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				if (cells[row][col].startCol == winPlayer) {
					cells[row][col].startCol |= flippingFlag;
				}
			}
		}

		if (winPlayer == -1) {
			engine.menu.play(4024,	0);
		} else if (canvas.toScreenY(winPlayer) == 1) {
			engine.menu.play(4028,	0);
		} else {
			engine.menu.play(4030, 0);
		}

	}

	private int capturableDirs(int col, int row) {
		TapCoord startCoord = new TapCoord();
		TapCoord coord = new TapCoord();
		TapCoord dir = new TapCoord();
		int step;
		int dirs = 0;
                          
		startCoord.col = col;
		startCoord.row = row;
		// search all directions for capturable counters
		for (int dirIterator = 0; dirIterator < 8; dirIterator++) {
			step = 0;
			dir = ReversiAi.directionVector(dirIterator);
			// start from next counter in same direction
			coord.row = startCoord.row;
			coord.col = startCoord.col;
			do {
				coord.row += dir.row;
				coord.col += dir.col;
				step++;
			} while ((coord.col >= 0) && (coord.col < 8)
					&& (coord.row >= 0) && (coord.row < 8)
					&& (cells[coord.col][coord.row].startCol != activePlayer)
					&& (cells[coord.col][coord.row].startCol != -1));

			// we have capturable counters if the run of opponent counters
			// ends within the board on one of the active player's counters
			if ((coord.col >= 0) && (coord.col < 8) && (coord.row >= 0)
					&& (coord.row < 8) && (step > 1)
					&& (cells[coord.col][coord.row].startCol == activePlayer)) {
				// the direction is a capturable direction
				dirs |= 1 << dirIterator;
			}
		}
		return dirs;
	}

	/**
	 * markLegalMoves places highlight marks on the display for all the legal (AKA win) cells.
	 * 
	 * @param playerParam
	 *            the player's viewpoint use for the search
	 * 
	 * @param termSearch
	 *            set to true when the search should terminate as soon as the
	 *            first win has been found
	 * 
	 * @return the number of win cells discovered by the search (terminates
	 *         early if a win is found and termSearch is set)
	 */
	final int markLegalMoves(int playerParam, boolean termSearch)
	{
		int count = 0;

		int row;
		int col;

		clearLegalMarks();

		for (col = 0; col < 8; col++) {
			for (row = 0; row < 8; row++) {
				if (cells[col][row].startCol == playerParam) {
					TapCoord startCoord = new TapCoord();
					TapCoord coord = new TapCoord();
					TapCoord dir = new TapCoord();
					int step;

					startCoord.col = col;
					startCoord.row = row;

					// search all directions for capturable counters
					for (int dirIterator = 0; dirIterator < 8; dirIterator++) {
						step = 0;
						dir = ReversiAi.directionVector(dirIterator);

						coord.row = startCoord.row;
						coord.col = startCoord.col;

						do {
							coord.row += dir.row;
							coord.col += dir.col;
							step++;
						} while ((coord.col >= 0) && (coord.col < 8)
								&& (coord.row >= 0) && (coord.row < 8)
								&& (cells[coord.col][coord.row].startCol != playerParam)
								&& (cells[coord.col][coord.row].startCol != -1));

						// we have a legal move if the directional coord
						// is within the bounds of the board, and the run of
						// opponent counters ends on a blank cell.
						if ((coord.col >= 0) && (coord.col < 8)
								&& (coord.row >= 0) && (coord.row < 8)
								&& (step > 1)
								&& (cells[coord.col][coord.row].startCol == -1)) {
							cells[coord.col][coord.row].isWin = true;
							invalidateCell(coord.col, coord.row);
							count++;

							// if we are just looking for the first win, then we
							// can exit early
							if (termSearch) {
								return count;
							}
						}
					}
				}
			}
		}
		return count;
	}
	private void clearLegalMarks() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (cells[x][y].isWin) {
					invalidateCell(x, y);
					cells[x][y].isWin = false;
				}
			}
		}
	}

	/** Reloads the board state from the passed in bits structure */
	public final ResultCode loadState(byte[] src) 
	{
		int src_i = 0;
		int col_i;
		int value;
		int row_i;
		int i = 0;
		int v = 0;
		ResultCode result = ResultCode.OK; 

		setTraySelected(false);

		floating.active = false;

		// each cell is packed into 2 bits, 8 cells per 4-byte word (as ReversiScreen.applyMove writes them)
		for (col_i = 0; col_i < 8; col_i++) {
			for (row_i = 0; row_i < 8; row_i++) {
				if ((src_i == 0)
						|| (i >= 16)) {
					v = Cell.readInt(src, src_i);
					src_i += 4;
					i = 0;
				}

				value = (v >> i) & 3;

				cells[col_i][row_i].startCol = (value == 3) ? (byte) -1
						: (byte) value;
				cells[col_i][row_i].startRow = (byte) cells[col_i][row_i].startCol;
				cells[col_i][row_i].depth = (byte) cells[col_i][row_i].startCol;

				i += 2;
			}
		}

		activePlayer = src[src_i++];
		counterTrays[0].left = src[src_i++];
		counterTrays[1].left = src[src_i++];

		markLegalMoves(activePlayer, false);
		return result;
	}

	/**
	 * Restores the board state from the saved preferences.
	 * 
	 * @param pPrefs
	 *            a Preferences object.
	 * @return the return status of the method.
	 */
	protected final ResultCode loadState(Preferences pPrefs)
	{

		ResultCode result = ResultCode.OK;
		int x = 0;
		int y = 0;

		if (pPrefs.getDepth() == 1) {
			if (floating.active) {
				// a floating piece is in progress, so reset the start
				// time and resume its animation
				floating.startTime = 0;
				updateFloating();
			}
		}

		for (x = 0; x < 8; x++) {
			for (y = 0; y < 8; y++) {
				cells[x][y].startCol = pPrefs.getByte("m_board"
						+ x + "." + y + ".value",
						cells[x][y].startCol, (byte) -1);

				cells[x][y].startRow = pPrefs.getByte("m_board"
						+ x + "." + y + ".reqValue",
						cells[x][y].startRow, (byte) -1);

				cells[x][y].score = pPrefs.getInt("m_board"
						+ x + "." + y + ".blobBase",
						cells[x][y].score, 3200);

				cells[x][y].depth = pPrefs.getInt("m_board"
						+ x + "." + y + ".blobOffset",
						cells[x][y].depth, 0);

				cells[x][y].nodeCount = pPrefs.getInt("m_board"
						+ x + "." + y + ".animTimer",
						cells[x][y].nodeCount, 0);

				cells[x][y].isWin = pPrefs.getBoolean("m_board"
						+ x + "." + y + ".moveAvailable",
						cells[x][y].isWin, false);

			}

		}
		doneMove = pPrefs.getBoolean("m_doneMove", doneMove, false);
		activePlayer = pPrefs.getByte("m_activePlayer",
				activePlayer, (byte) 0);

		winPlayer = pPrefs.getInt("m_winPlayer", winPlayer,
				-1);
		winCount[0] = pPrefs.getInt("m_winCount.0",
				winCount[0], 0);

		winCount[1] = pPrefs.getInt("m_winCount.1",
				winCount[1], 0);

		boardKeyHighlight = pPrefs.getBoolean("m_boardKeyHighlight",
				boardKeyHighlight, true); 
      
		highlightCoord.col = pPrefs.getInt("m_boardKeyHighlightCoord.col",
				highlightCoord.col, 4);
		highlightCoord.row = pPrefs.getInt("m_boardKeyHighlightCoord.row",
				highlightCoord.row, 4);

		counterTrays[0].active = pPrefs.getBoolean("m_counterTrays.0.selected",
				counterTrays[0].active, false);
		counterTrays[0].left = pPrefs.getInt("m_counterTrays.0.pieceCount",
				counterTrays[0].left, 0);

		counterTrays[1].active = pPrefs.getBoolean("m_counterTrays.1.selected",
				counterTrays[1].active, false);
		counterTrays[1].left = pPrefs.getInt("m_counterTrays.1.pieceCount",
				counterTrays[1].left, 0);

		floating.active = pPrefs.getBoolean("m_floating.active",
				floating.active, false);
		floating.placePiece = pPrefs.getInt("m_floating.placePiece",
				floating.placePiece, 0);

		gameOverFlash = pPrefs.getInt("m_boardGameOverFlash",
				gameOverFlash, 0);

		return result;
	}
}
