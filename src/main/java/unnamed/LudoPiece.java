/*
 * Keeps one game piece's board square and its drawn position, and animates the piece toward a
 * target square frame by frame. initPosition fixes the home spot from colour and piece index.
 * setDestination or positionOnSquare then place the piece at once, while a target set through
 * setDestinationSquare is walked square by square by repeated updateMovement calls along
 * LudoBoard.nextSquare, which also update the board's cells. Positions are stored in scaled units
 * and converted through the GameCore scale and unscale calls for drawing and hit tests. drawPiece
 * only invalidates the screen rectangles of the piece and its shadow; draw paints the sprites.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

final class LudoPiece extends Game
{
	private GameCore gameContext;
	private TurnManager view;
	/**
	 * Sprite id chosen from the colour in initPosition; draw derives the selected overlay id from
	 * it.
	 */
	private int blobId;
	/**
	 * Drawn position in scaled units, unscaled back to screen units for drawing and hit tests.
	 */
	private int metaX;
	private int metaY;
	/**
	 * Scaled home spot the piece slides back to when goHome is set.
	 */
	private int startMetaX;
	private int startMetaY;
	/**
	 * Square the piece stands on; it differs from destinationSquare only while updateMovement
	 * still has steps to take.
	 */
	private int currentSquare;
	private int destinationSquare;
	private byte pieceId;
	/**
	 * Clock time at which the slide home began, used to interpolate the return.
	 */
	private int startTime;
	private boolean selected;
	private byte colour;
	private int status;
	/**
	 * True while the piece slides back to its start spot; in updateMovement it takes priority over
	 * square stepping.
	 */
	private boolean goHome;
	/**
	 * Recomputed at the start of each updateMovement call and forced on when setDestination starts
	 * a slide home; isMoving reports it.
	 */
	private boolean moving;

	{
		// The instance initializer runs before the constructor body, so every later scaling call
		// finds gameContext already cast from the inherited app.
		gameContext = (GameCore) app;
	}

	public LudoPiece()
	{
		setTypeName("ludopiece");
	}

	/**
	 * Puts the piece on its home spot for colour 0 to 3 and piece index 0 to 3, returning ERROR
	 * for any other value while still setting the fields. The home square is the colour's base
	 * square plus the piece index, so colour 1, piece 2 gives 80 + 2 = 82. The unscaled position
	 * is the colour's corner plus a per-piece offset; colour 0, piece 0 gives x 0x10 + 37 = 53 and
	 * y 0x37 + 26 = 81.
	 */
	final ResultCode initPosition(byte colour, byte _pieceID)
	{
		ResultCode error = ResultCode.OK;

		// Fields are cleared first, so an out-of-range colour leaves blobId at zero rather than at
		// a previous value.
		blobId = 0;
		metaX = 0;
		metaY = 0;
		this.colour = 0;
		status = 0;
		pieceId = 0;
		goHome = false;

		//set initial coordinates
		int x = 0;
		int y = 0;
		int finalSquare = 0;

		switch (colour)
		{
			case 0:
				x = 0x10;
				y = 0x37;
				finalSquare = 95;
				break;
			case 1:
				x = 0x8D;
				y = 0x37;
				finalSquare = 80;
				break;
			case 2:
				x = 0x8D;
				y = 0xB5;
				finalSquare = 85;
				break;
			case 3:
				x = 0x10;
				y = 0xB5;
				finalSquare = 90;
				break;
			default:
				error = ResultCode.ERROR;
				break;
		}
		switch (_pieceID)
		{
			case 0:
				x += 37;
				y += 26;
				break;
			case 1:
				x += 26;
				y += 37;
				break;
			case 2:
				x += 48;
				y += 37;
				break;
			case 3:
				x += 37;
				y += 47;
				break;
			default:
				error = ResultCode.ERROR;
				break;
		}

		// The home spot is stored both as the return target and as the current drawn position.
		startMetaX = gameContext.scaleX(x);
		startMetaY = gameContext.scaleY(y);
		metaX = startMetaX;
		metaY = startMetaY;

		this.colour = colour;

		//blob id
		switch (colour)
		{
			case 0:
				blobId = 1600;
				break;
			case 1:
				blobId = 1601;
				break;
			case 2:
				blobId = 1602;
				break;
			case 3:
				blobId = 1603;
				break;
		}

		//set initial status
		status = 1;

		//initialise square
		currentSquare = finalSquare + _pieceID;
		// A destination equal to the current square means the piece starts at rest.
		destinationSquare = currentSquare;

		//initialise selected
		selected = false;

		pieceId = _pieceID;

		startTime = 0;
		goHome = false;
		return error;
	}

	//***********************************************
	//updateMovement
	//***********************************************
	final int updateMovement()
	{
		// Advances the animation by one step per call and returns 0 only on the call where the
		// piece lands on destinationSquare, otherwise 3. In goHome mode it interpolates toward the
		// start spot. Otherwise it moves toward the next square and, once there, commits the
		// square change to the board.
		int error = 3;

		TurnManager _game;
		LudoBoard _board =(LudoBoard) (_game =(TurnManager) getForm(1002)).aiController;
		int oldMetaX = 0, oldMetaY = 0;
		int targetX = 0, targetY = 0;
		int targetSquare = 0;
		int spareTime = 0;
		int currentTime = Clock.now();

		// The flag is set before any branch, so it reflects the state on entry to this step.
		if (!goHome && (currentSquare == destinationSquare))
			moving = false;
		else
			moving = true;

		if (goHome)
		{
			// Once both axes sit on the start spot, the next call clears goHome.
			if ((metaY != startMetaY) || (metaX != startMetaX))
			{
				// Invalidating both before and after the move marks the old and the new rectangle,
				// so no trail is left on screen.
				drawPiece();
				// Within 50 time units each axis closes elapsed/50 of the remaining gap; a gap of
				// 1000 at 10 elapsed moves 200. After 50 units the piece snaps home, which also
				// clears any remainder left by integer division.
				spareTime = currentTime - startTime;
				if (spareTime < 50)
				{
					if (metaX > startMetaX)
						metaX -= ((metaX - startMetaX) * spareTime) / 50;
					else
						metaX += ((startMetaX - metaX) * spareTime) / 50;

					if (metaY > startMetaY)
						metaY -= ((metaY - startMetaY) * spareTime) / 50;
					else
						metaY += ((startMetaY - metaY) * spareTime) / 50;
				} else
				{
					metaX = startMetaX;
					metaY = startMetaY;
				}
				drawPiece();
			} else
				goHome = false;
		} else
		{
			if (currentSquare != destinationSquare)
			{
				drawPiece();
				// The piece advances one square at a time along its colour's path, even when the
				// destination is several squares away.
				targetSquare = LudoBoard.nextSquare(colour, currentSquare);

				// Squares 100 and above are finish spots whose coordinates come from colour and
				// piece id instead of the board grid.
				if (targetSquare < 100)
				{
					targetX = gameContext.scaleX(_board.getSquareX(targetSquare) + 1);
					targetY = gameContext.scaleY(_board.getSquareY(targetSquare) - 2);
				} else
				{
					//final square
					targetX = gameContext.scaleX(LudoBoard.finishX(colour, pieceId));
					targetY = gameContext.scaleY(LudoBoard.finishY(colour, pieceId));
					// For piece ids 2 and 3 the finish target square is raised by one more.
					if (pieceId > 1)
						targetSquare++;
				}

				// Each axis moves at most 0xC8 scaled units per call and is clamped so it never
				// overshoots; the clamp is what lets the exact equality test below succeed.
				if (metaX < targetX)
				{
					metaX += 0xC8;
					if (metaX > targetX)
						metaX = targetX;
				} else
					if (metaX > targetX)
					{
						metaX -= 0xC8;
						if (metaX < targetX)
							metaX = targetX;
					}
				if (metaY < targetY)
				{
					metaY += 0xC8;
					if (metaY > targetY)
						metaY = targetY;
				} else
					if (metaY > targetY)
					{
						metaY -= 0xC8;
						if (metaY < targetY)
							metaY = targetY;
					}

				if ((metaX == targetX) && (metaY == targetY) && (currentSquare != destinationSquare))
				{
					// The piece is taken off the board by colour and id before currentSquare moves
					// on to the target.
					_board.removePiece(colour, pieceId);
					currentSquare = targetSquare;

					// On arrival the board adds the piece to its final cell, and a play call is
					// made on the menu of form 1.
					if (currentSquare == destinationSquare)
					{
						_board.addPieceToCell(colour, pieceId, currentSquare);
						//no longer movement after correct receipt
						error = 0;
						currentSquare = destinationSquare;

						view =(LudoGame) getForm(1002);

						((GameApp) ((LudoGame) view).getForm(1)).menu.play(4009, 0);
					} else
					{
						// On an intermediate square only the index-2 slots of the cell are written
						// with piece id and colour, without a full addPieceToCell.
						int row = _board.getRow(currentSquare);
						int column = _board.getColumn(currentSquare);
						_board.cells[row][column].coordinatesY[2] = pieceId;
						_board.cells[row][column].coordinatesX[2] = colour;
					}
				}
				drawPiece();
			}

		}
		return error;
	}

	//***********************************************
	//setSelected
	//***********************************************
	final void setSelected(boolean selected)
	{
		//set whether the piece is selected
		this.selected = selected;
		// Invalidating makes the selected overlay painted in draw appear or disappear on the next
		// paint.
		drawPiece();
	}

	/**
	 * Jumps the piece straight to the destination with no stepping, since the current and
	 * destination squares both become it. Squares below 72 go through positionOnSquare and may
	 * show a pause prompt. Squares 100 and above move to the finish spot and show a move prompt.
	 * Squares 80 to 99 start the timed slide home. Squares 72 to 79 snap to the start spot unless
	 * a slide home is already running.
	 */
	final ResultCode setDestination(int destination)
	{
		//set destination square
		view =(LudoGame) getForm(1002);
		getForm(2003);

		int oldMetaX = 0, oldMetaY = 0;

		drawPiece();

		int previousSquare = currentSquare;
		currentSquare = destination;
		destinationSquare = currentSquare;

		if (destinationSquare < 72)
		{
			positionOnSquare(destination, 0);

			// The prompt is shown only when the square actually changes, so setting the same
			// square again does not prompt.
			if (destinationSquare != previousSquare)
				switch (colour)
				{
					case 0:
						if (destinationSquare == 38)
							((LudoGame) view).showPausePrompt();
						break;
					case 1:
						if ((destinationSquare == 51) && (destinationSquare != previousSquare))
							((LudoGame) view).showPausePrompt();
						break;
					case 2:
						if (destinationSquare == 12)
							((LudoGame) view).showPausePrompt();
						break;
					case 3:
						if (destinationSquare == 25)
							((LudoGame) view).showPausePrompt();
						break;
				}
		} else
			if (destinationSquare >= 100)
			{
				int x = LudoBoard.finishX(colour, (byte) pieceId);
				int y = LudoBoard.finishY(colour, (byte) pieceId);
				metaX = gameContext.scaleX(x);
				metaY = gameContext.scaleY(y);
				((LudoGame) view).showMovePrompt();
			} else
				if ((destinationSquare >= 80) && (destinationSquare < 100) && (!goHome))
				{
					goHome = true;
					moving = true;
					// startTime anchors the interpolation that updateMovement performs toward the
					// home spot.
					startTime = Clock.now();
				} else
					if (!goHome)
					{
						metaX = startMetaX;
						metaY = startMetaY;
					}
		drawPiece();
		return ResultCode.OK;
	}

	//***********************************************
	//positionOnSquare
	//***********************************************
	final ResultCode positionOnSquare(int square, int direction)
	{
		// Places the piece on a board square at once. An occupant result other than 9 selects a
		// shifted spot: direction 1 uses x - 1, y + 2 from the square origin, and any other
		// direction uses x + 6, y - 1. Otherwise the spot is x + 1, y - 2. Squares above 72 return
		// IGNORED unchanged; all others return HANDLED.
		ResultCode error = ResultCode.HANDLED;
		if (square > 72)
			return ResultCode.IGNORED;
		TurnManager _game =(TurnManager) getForm(1002);
		LudoBoard _board =(LudoBoard) _game.aiController;
		int coordinateX;
		int coordinateY;

		int colour2 = _board.occupantColour(square);


		drawPiece();


		if (colour2 != 9)
		{
			if (direction == 1)
			{
				coordinateX = _board.getSquareX(square) - 1;
				coordinateY = _board.getSquareY(square) + 2;
			} else
			{
				coordinateX = _board.getSquareX(square) + 6;
				coordinateY = _board.getSquareY(square) - 1;
			}
		} else
		{
			coordinateX = _board.getSquareX(square) + 1;
			coordinateY = _board.getSquareY(square) - 2;
		}

		metaX = gameContext.scaleX(coordinateX);
		metaY = gameContext.scaleY(coordinateY);

		currentSquare = square;
		drawPiece();
		return error;
	}

	//***********************************************
	//containsPoint
	//***********************************************
	final boolean containsPoint(int x, int y)
	{
		//check whether point contained by piece
		int l = gameContext.unscaleX(metaX) + 0;
		// Together with l this is the piece's top-left in screen units; the hit box is 50 by 50
		// with strict bounds, so points on the edge miss.
		int t = gameContext.unscaleY(metaY) + 0;
		int r = (l + 50) - 0;
		int b = (t + 50) - 0;

		//return whether point is within bounds
		return ((x > l) && (x < r) && (y > t) && (y < b));
	}

	//***********************************************
	//drawPiece
	//***********************************************
	final void drawPiece()
	{
		//draw piece to screen

		//get LudoGame
		view =(LudoGame) getForm(1002);

		//get screen coordinates
		int screenX = gameContext.unscaleX(metaX);
		int screenY = gameContext.unscaleY(metaY);

		//add to flip region
		int l = screenX;
		int t = screenY;

		//add piece blob size and shadow offset
		int r = l + BoardView.getEntryWidth(blobId) + 5;
		// The rectangle is padded by 5 beyond the sprite size in each direction.
		int b = t + BoardView.getEntryHeight(blobId) + 5;

		//add to flip region
		view.invalidate(l, t, r - l, b - t);

		//add shadow to flip region
		l -= 1;
		// The shadow offset of -1, +3 matches where draw paints sprite 1604, so the shadow needs
		// its own invalidated rectangle.
		t += 3;
		r = l + BoardView.getEntryWidth(1604);
		b = t + BoardView.getEntryHeight(1604);
		view.invalidate(l, t, r - l, b - t);
	}

	//***********************************************
	//draw
	//***********************************************
	final ResultCode draw()
	{
		//draw piece

		view =(LudoGame) getForm(1002);
		ResultCode error = ResultCode.OK;

		//get screen coordinates
		int screenX = gameContext.unscaleX(metaX);
		int screenY = gameContext.unscaleY(metaY);

		// Draw shadow first
		int shadowX = screenX - 1;
		int shadowY = screenY + 3;
		//draw piece
		int blobSelectedID = (blobId - 1600) + 1606;
		// The shadow is painted before the piece so the piece covers it. The selected overlay id
		// keeps the colour's offset from 1600, so blobId 1602 gives 1608.
		view.drawSprite(1604, shadowX, shadowY, 0, 180); // 180 = semi-transparent
		view.drawSprite(blobId, screenX, screenY, 0, 255); // 255 = fully opaque
		if (selected && ((LudoGame) view).refreshLayout())
		{
			view.drawSprite(blobSelectedID, screenX, screenY, 0, 190);
		}
		return error;
	}

	//***********************************************
	//placePiece
	//***********************************************
	final void placePiece(int x, int y, int square, int direction)
	{
		//set the start position and put the piece on its square
		view =(LudoGame) getForm(1002);
		// Sets the home spot to (x, y) and chooses the drawn position by square range. Below 72 it
		// uses the same offsets as positionOnSquare; 72 to 99 sits on the home spot; 100 and above
		// sits on the finish spot. Unlike positionOnSquare, it leaves currentSquare unchanged and
		// invalidates nothing.
		LudoBoard _board;
		int occupant = (_board =(LudoBoard) view.aiController).occupantColour(square);
		startMetaX = gameContext.scaleX(x);
		startMetaY = gameContext.scaleY(y);
		int coordinateX;
		int coordinateY;

		if (square < 72)
		{
			if (occupant != 9)
			{
				if (direction == 1)
				{
					coordinateX = _board.getSquareX(square) - 1;
					coordinateY = _board.getSquareY(square) + 2;
				} else
				{
					coordinateX = _board.getSquareX(square) + 6;
					coordinateY = _board.getSquareY(square) - 1;
				}
			} else
			{
				coordinateX = _board.getSquareX(square) + 1;
				coordinateY = _board.getSquareY(square) - 2;
			}
		} else
			if (square < 100)
			{
				coordinateX = x;
				coordinateY = y;
			} else
			{
				coordinateX = LudoBoard.finishX(colour, pieceId);
				coordinateY = LudoBoard.finishY(colour, pieceId);
			}

		metaX = gameContext.scaleX(coordinateX);
		metaY = gameContext.scaleY(coordinateY);
	}

	final boolean isMoving()
	{
		// True while a slide home runs, while a square target is pending, or while the moving flag
		// is still on.
		if (goHome || (currentSquare != destinationSquare) || moving)
			return true;
		return false;
	}

	protected final ResultCode loadState(Preferences _pref)
	{
		// Each field is read under its own key; gameContext and view are not read here and are
		// obtained elsewhere.
		blobId = _pref.getInt("m_blobID", blobId, 1600);
		metaX = _pref.getInt("m_metaX", metaX, 0);
		metaY = _pref.getInt("m_metaY", metaY, 0);
		startMetaX = _pref.getInt("m_startMetaX", startMetaX, 0);
		startMetaY = _pref.getInt("m_startMetaY", startMetaY, 0);
		currentSquare = _pref.getInt("m_currentSquare", currentSquare, 0);
		destinationSquare = _pref.getInt("m_destinationSquare", destinationSquare, 0);
		pieceId = _pref.getByte("m_pieceID", pieceId, (byte) 0);
		selected = _pref.getBoolean("m_selected", selected, false);
		colour = _pref.getByte("m_colour", colour, (byte) 0);
		status = _pref.getInt("m_status", status, 1);
		startTime = _pref.getInt("m_startTime", startTime, 0);
		goHome = _pref.getBoolean("m_goHome", goHome, false);
		moving = _pref.getBoolean("m_moving", moving, false);
		return ResultCode.OK;
	}

	// Accessor methods for private fields
	public final int getCurrentSquare()
	{
		return currentSquare;
	}

	public final int getMetaX()
	{
		// Returns the position in screen units, not the stored scaled value.
		return gameContext.unscaleX(metaX);
	}

	public final int getMetaY()
	{
		return gameContext.unscaleY(metaY);
	}

	public final void setDestinationSquare(int destination)
	{
		// Only sets the target; updateMovement then walks the piece there one square at a time,
		// whereas setDestination jumps.
		destinationSquare = destination;
	}

	public final int getDestinationSquare()
	{
		return destinationSquare;
	}

	public final void setCurrentSquare(int square)
	{
		// Changes the square without moving the drawn position or touching the board's cells.
		currentSquare = square;
	}
}
