package unnamed;

/**
 * @class ComputerPlayer
 * @brief
 */
public class ComputerPlayer extends HumanPlayer
{
	/**
	 * Constructor.
	 */
	public ComputerPlayer()
	{
		super();
		setTypeName("plytttcm");
		setTypeId(2004);
	}

	/**
	 * Constructor.
	 */
	public ComputerPlayer(Game game)
	{
		super(game);
		setTypeName("plytttcm");
		setTypeId(2004);
	}

	/**
	 * @return RESULT_HANDLED.
	 *
	 * Picks and plays a move when it is this player's turn.
	 */
	public final ResultCode onFinish()
	{
		// Runs at most one move per turn. While inactive or once playedPiece is set, later calls
		// do nothing but still return HANDLED.
		if (!playedPiece && active)
		{
			TicTacToeScreen pScreen = getBoard();

			// Make a copy of the current board for the search to work on.
			BoardState currentBoard = new BoardState(9);
			BoardState nextBoard = new BoardState(9);
			int skillLevel = 0;
			int searchDepth = 0;
			boolean useStrategy = false;
			pScreen.copyBoard(currentBoard.data);

			// Which skill level are we playing?
			FormManager forms;
			GameProgress progress;
			if ((forms = (FormManager)getForm(14)) != null 
					&& (progress = (GameProgress)forms.findForm(1190)) != null)
			{
				// If either form is missing, skillLevel stays 0 and the move is picked at random.
				skillLevel = progress.settings.aiLevel;
			}

			// Levels 1 and 2 both use the search, at depth 0 and 2; any other level plays
			// randomly.
			switch (skillLevel)
			{
				case 1:
					useStrategy = true;
					searchDepth = 0;
					break;

				case 2:
					useStrategy = true;
					searchDepth = 2;
					break;

				default:
					break;
			}

			// If playing strategy...
			if (useStrategy)
			{
				if (layer.searchTimed(searchDepth, currentBoard, nextBoard, playerNumber) == ResultCode.OK)
				{
					// Use currentBoard and nextBoard to work out square and cell.
					// Which square has changed to our piece?
					for (int i = 0; i < 9; i++)
					{
						// The square that changed to our number is the one the search took.
						// Indices are row-major, e.g. i = 7 gives col 1, row 2.
						if (currentBoard.data[i] != nextBoard.data[i] && nextBoard.data[i] == playerNumber)
						{
							// Set square and highlight.
							int col = i % 3;
							int row = i / 3;

							if (pScreen.pickUpPiece(true) == ResultCode.OK)
							{
								pScreen.setHighlight(col, row);
								if (pScreen.selectCell() == ResultCode.OK)
								{
									playedPiece = true;
								}
								else
								{
									// Couldn't place there, put the piece back.
									pScreen.pickUpPiece(false);
								}
							}

							break;
						}
					}
				}
			} // if strategy is being played.
			else
			{
				// Randomly pick a square.
				// How many spaces available?
				int availableSquare = 0;
				for (int i = 0; i < 9; i++)
				{
					if (currentBoard.data[i] == -1)
					{
						availableSquare++;
					}
				}

				// Pick one.
				int pickedSquare = Platform.randomInt(availableSquare);

				// Find square.
				for (int i = 0; i < 9; i++)
				{
					// Counts pickedSquare down across empty cells only, so 0 selects the first
					// empty cell and 2 the third.
					if (currentBoard.data[i] == -1)
					{
						// Stop if desired.
						if (pickedSquare == 0)
						{
							// Set square and highlight.
							int col = i % 3;
							int row = i / 3;

							if (pScreen.pickUpPiece(true) == ResultCode.OK)
							{
								pScreen.setHighlight(col, row);
								if (pScreen.selectCell() == ResultCode.OK)
								{
									playedPiece = true;
								}
								else
								{
									pScreen.pickUpPiece(false);
								}
							}

							break;
						}
						else
						{
							pickedSquare--;
						}
					} // Empty square
				}
			}
		}

		return ResultCode.HANDLED;
	}


	/**
	 * @param pPnt
	 *          The TouchEvents for button clicks.
	 *
	 * @return RESULT_OK; the computer ignores touches.
	 */
	public final ResultCode onButton(TouchEvent pPnt)
	{
		return ResultCode.OK;
	}

	/**
	 * @param pChar The key data.
	 *
	 * @return RESULT_OK; the computer ignores keys.
	 */
	public final ResultCode onKey(CharEvent pChar)
	{
		return ResultCode.OK;
	}
	
	public final int getOffset()
	{
		// Returning 2 makes setActive switch the board highlight off when this player's turn
		// starts.
		return 2;
	}
	
	final protected ResultCode loadState(Preferences pPrefs)
	{
		return super.loadState(pPrefs);
	}
};
