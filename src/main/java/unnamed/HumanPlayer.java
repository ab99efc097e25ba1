package unnamed;

/**
 * @class HumanPlayer
 * @brief
 */
public class HumanPlayer extends BoardObject
{

	// Have we played our piece yet?
	protected boolean playedPiece;
	// Player number (0..1)
	protected int playerNumber;
	// Are we putting a piece down on a square?
	private boolean penDown;
	// Dragging a counter from a tray?
	private boolean dragging;
	// Cell coordinates at the moment of pen down
	private int tapCol, tapRow;
	// The name of the player.
	private String name;
	// Have the board highlighted anyway?
	private boolean needsRedraw = true;

	/**
	 * User initiated construction.
	 */
	public HumanPlayer()
	{
		super();                 
		setTypeName("plyttthu");
		setTypeId(2004);
 
		name = "";
		playerNumber = 0;
		penDown = false;
		dragging = false;
		needsRedraw = true;  
	}

	/**
	 * Internal Constructor.
	 */
	public HumanPlayer(Game game)
	{
		super(game);
		setTypeName("plyttthu");
		setTypeId(2004);
		
		name = "";
		playerNumber = 0;
		penDown = false;
		dragging = false;
	}
	
	// ----------------------------------------------------------------------
	// Commands
	
	/**
	 * @return RESULT_OK.
	 */
	public ResultCode onFinish()
	{
		return ResultCode.OK;
	}
	
	// ----------------------------------------------------------------------

	/**
	 * @param pPnt TouchEvents
	 *
	 * @return The return code.
	 *
	 * Handles button from the player.
	 */
	public ResultCode onButton(TouchEvent pPnt)
	{
		TicTacToeScreen pScreen = (TicTacToeScreen)null;
		ResultCode result;

		pScreen = getBoard();

		// Convert coordinates to screen.
		pPnt.px = ((FormScreen)getForm(1002)).toLocalX(pPnt.px);
		// Both calls overwrite the event's own coordinates, so the caller sees local values after
		// this returns.
		pPnt.py = ((FormScreen)getForm(1002)).toLocalY(pPnt.py);

		// If the player has not yet played his piece...
		if (!playedPiece)
		{
			// If pen press...
			if (pPnt.point == PointerAction.PRESSED)
			{
				// Save pen down position (off grid if negative).
				int col = TicTacToeScreen.columnOf(pPnt.px);
				int row = TicTacToeScreen.rowOf(pPnt.py);

				// Ensure the pen down is either inside the board proper or on a tray
				if ((col != -1 && row != -1) || pScreen.isInTray(pPnt.px, pPnt.py))
				{
					// Start moving a piece
					penDown = true;

					// Remember down here
					tapCol = col;
					tapRow = row;
				}
				
				// Remove board highlight
				pScreen.setBoardHighlight(false);
				// Cleared on every press, so a later setActive keeps the highlight off until a key
				// is used again.
				needsRedraw = false;
			} // end if pPnt is a press
			
			// Or if dragging...
			else if (pPnt.point == PointerAction.DRAGGED)
			{
				if (penDown)
				{
					// If we're not dragging yet and the pen is on a tray...
					if (!dragging)
					{
						// Pick up a piece
						if (pScreen.isInTray(pPnt.px, pPnt.py))
						{
							// A piece is picked up only on a drag event inside a tray while no
							// drag is under way.
							if ((result = pScreen.pickUpPiece(true)) == ResultCode.OK)
							{
								// Set the dragging flag
								dragging = true;
								pScreen.setFloatingPosition(pPnt.px, pPnt.py);
							}
						}
					}
					// Already dragging.
					else
					{
						pScreen.setFloatingPosition(pPnt.px, pPnt.py);
					}

					// If the pen moved off its initial square without dragging,
					// clear penDown.
					if (!dragging)
					{
						int col = TicTacToeScreen.columnOf(pPnt.px);
						int row = TicTacToeScreen.rowOf(pPnt.py);
						// Leaving the pressed cell without a piece in hand cancels the tap, so the
						// release is ignored.
						if (tapCol != col || tapRow != row)
						{
							penDown = false;
						}
					}
				}

			} // end if pPnt is a drag

			// Or if a pen release...
			else if (pPnt.point == PointerAction.RELEASED)
			{
				if (penDown)
				{
					// Get final pen release position
					int col = TicTacToeScreen.columnOf(pPnt.px);
					// For a tap these match the press cell, since a drag off that cell clears
					// penDown.
					int row = TicTacToeScreen.rowOf(pPnt.py);

					// If we're dragging
					if (dragging)
					{
						// Continue only if final position is in grid
						if (col != -1 && row != -1)
						{
							// Move focus, and try to select.
							pScreen.setHighlight(col, row);

							if ((result = pScreen.selectCell()) == ResultCode.OK)
							{
								// Flag to move to next player.
								playedPiece = true;
							}
						}

						// If the drop attempt failed, put the piece back in the tray.
						if (!playedPiece)
						{
							// playedPiece still false here means the drop was off the grid or
							// selectCell refused it.
							pScreen.pickUpPiece(false);
						}

						// Drag complete
						dragging = false;
					}

					// Otherwise there was no drag. Must be a tap.
					else
					{
						// If original pen press was on the grid...
						if (col != -1 && row != -1)
						{
							// If pick up was okay, try to place if on an empty cell.
							if ((result = pScreen.pickUpPiece(true)) == ResultCode.OK)
							{
								pScreen.setHighlight(col, row);

								if ((result = pScreen.selectCell()) == ResultCode.OK)
								{
									// move to next player
									playedPiece = true;
								}
								else
								{
									// implies illegal move on occupied cell.
									pScreen.pickUpPiece(false);
								}
							}
							else
							{
								// implies an error occurred in try to pick up.
								playedPiece = true;
							}
						}
						// Original press not on the grid - on a tray maybe?
						else
						{
							if (pScreen.isInTray(pPnt.px, pPnt.py))
							{
								pScreen.setTraySelected(true);
							}
						}
					}
				}
			} // It was a pen release
		} // Touch event for us

		// Tell base class not to now generate a click event.
		return ResultCode.HANDLED;
	}


	/**
	 * @param pChar The key data.
	 *
	 * @return The return code.
	 *
	 * Handles key presses from the user.
	 */
	public ResultCode onKey(CharEvent pChar)
	{
		ResultCode result = ResultCode.IGNORED;
		
		TicTacToeScreen pScreen = getBoard();

		// If we've not yet played our piece this turn....
		if (!playedPiece)
		{
			// See which key was pressed
			switch (pChar.ch)
			{
				// Through short-circuiting, playedPiece is set when pickup fails or selectCell
				// succeeds. The piece goes back only when pickup worked and selection failed.
				case '\r': // Return
				{
					// Pick up a piece, and interpret.
					if (((result = pScreen.pickUpPiece(true)) == ResultCode.OK)
						&& (result = pScreen.selectCell()) != ResultCode.OK)
					{
						pScreen.pickUpPiece(false);
					}
					else
					{
						playedPiece = true;
					}
					
					// Return is reported as handled whatever the outcome.
					result = ResultCode.HANDLED;
					break;
				}
				
				case 'h': // Help
				{
					getBoard().draw();
					result = ResultCode.HANDLED;
					break;
				}
				
				case 'u': // Up menu
				{
					((BoardScreen)getForm(1002)).applyPending();
					result = ResultCode.HANDLED;
					break;
				}
				
				case '\ue001': // Up
					pScreen.moveCursor(0, -1);
					result = ResultCode.HANDLED;
					break;
				case '\ue002': // Down
					pScreen.moveCursor(0, 1);
					result = ResultCode.HANDLED;
					break;
				case '\ue003': // Left
					pScreen.moveCursor(-1, 0);
					result = ResultCode.HANDLED;
					break;
				case '\ue004': // Right
					pScreen.moveCursor(1, 0);
					result = ResultCode.HANDLED;
					break;
				default:
					break;
			} // end switch
		} // end if player has not played

		// If we accepted the key, highlight the board.
		if (result != ResultCode.IGNORED)
		{
			// Once the piece is played every key stays IGNORED and leaves the highlight alone.
			// needsRedraw records key use for setActive.
			pScreen.setBoardHighlight(true);
			needsRedraw = true;
		}

		return result;
	}
	
	// ----------------------------------------------------------------------
	// Updates
	
	/**
	 * @return The return code.
	 */
	public final ResultCode step()
	{
		// Nothing here. It's all taken care of in onButton and onKey.
		return ResultCode.OK;
	}


	// ----------------------------------------------------------------------
	// General

	/**
	 * @return TRUE if the piece has been played, FALSE otherwise.
	 */
	public final boolean isFinished()
	{
		return (playedPiece);
	}

	/**
	 * @param active
	 *          The active state.
	 *
	 * Called when changing players.
	 */
	public final void setActive(boolean active)
	{
		TicTacToeScreen pScreen = getBoard();

		// Reset on both activation and deactivation, so isFinished is false at the start of every
		// turn.
		playedPiece = false;
		this.active = active;

		if (this.active)
		{
			int newPlayer = playerNumber;

			// Unselect the outgoing player's tray
			pScreen.invalidateTray(pScreen.activePlayer);
			pScreen.counterTrays[pScreen.activePlayer].active = false;

			// Set the new player
			pScreen.activePlayer = (byte)newPlayer;
			pScreen.moveDone = false;
			pScreen.setHighlight(pScreen.highlightCol, pScreen.highlightRow);

			// Invalidate our tray and unselect the highlight
			pScreen.invalidateTray(pScreen.activePlayer);
			pScreen.counterTrays[pScreen.activePlayer].active = false;
			pScreen.floating.active = false;

			// Redraw the board
			pScreen.engine.view.markDirty(25, 55, BoardView.getEntryWidth(2806),
					BoardView.getEntryHeight(2806));

			// Humans get the highlight back only if their last input was a key. The computer's
			// offset of 2 always turns it off.
			if (getOffset() == 1)
			{
				// Turn highlight on again, only if shown it before
				pScreen.setBoardHighlight(needsRedraw);
			}
			else
			{
				// Turn highlight off
				pScreen.setBoardHighlight(false);
			}
		} // if now our turn
	}


	/**
	 * @param stringBuffer
	 * @return true
	 */
	public final boolean appendText(StringBuffer stringBuffer)
	{
		// Append player name.
		stringBuffer.append(name);
 
		return true;
	}

	// ----------------------------------------------------------------------
	// Identification

	/**
	 * @return The entry index for this type.
	 */
	public final int getTargetIndex()
	{
		// One entry per player number, e.g. player 1 gives 2807.
		return (2806 + playerNumber);
	}


	/**
	 * @return The board.
	 *
	 * Gets the board we're attached to.
	 */
	final TicTacToeScreen getBoard()
	{
		return (TicTacToeScreen)board;
	}
	
	/**
	 * @return The kind of player: 1 for human, 2 for computer.
	 */
	public int getOffset()
	{
		// setActive compares this with 1 to decide whether to restore the board highlight.
		return 1;
	}

	// ----------------------------------------------------------------------

	/**
	 * @param no
	 *          The player no.
	 * 
	 * Sets the player number
	 */
	public final void setPlayerNumber(int no)
	{
		playerNumber = no;
	}

	/**
	 * @param name
	 *
	 * Sets the player name.
	 */
	public final void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return The name.
	 *
	 * Gets the player name.
	 */
	public final String getName()
	{
		return name;
	}
	
    // ----------------------------------------------------------------------
    // Save + load
    
    protected ResultCode loadState(Preferences pPrefs)
	{
    	// Base state loads first. needsRedraw is not loaded here and keeps its current value.
    	super.loadState(pPrefs);
        
		penDown = pPrefs.getBoolean("m_penDown",penDown,false);
		dragging = pPrefs.getBoolean("m_dragging",dragging,false);
		tapCol = pPrefs.getInt("m_tapCol",tapCol,0);
		tapRow = pPrefs.getInt("m_tapRow",tapRow,0);
		name = pPrefs.getString("m_name",name,"");
		playerNumber = pPrefs.getInt("m_playerNumber",playerNumber,0);
		playedPiece = pPrefs.getBoolean("m_playedPiece",playedPiece,false);

		return ResultCode.OK;
	}
    
    
}
