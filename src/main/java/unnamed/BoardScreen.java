package unnamed;

import com.drarolix.boardgames.GameCore;

/**
 * @class BoardScreen
 * @brief Tic-Tac-Toe
 */
public class BoardScreen extends TurnManager
{
	private GameCore gameContext;
	
	/**
	 * Public constructor
	 */
	public BoardScreen() 
	{
		super();
		gameContext = (GameCore)Game.app;
		setTypeName("frmttt");
	}

	/**
	 * Performs real setup of board.
	 *
	 * @param formType the form type.
	 * @param param extra data.
	 *
	 * @return The base class error on failure, RESULT_OK otherwise.
	 *
	 * All player-related items are created.
	 */
    public final ResultCode loadForm(int formType, Object param)
    {
        ResultCode lResult;
        // The base failure is returned before any board or player objects are built.
        if ((lResult = super.loadForm(formType, param)).isError())
        {
            return lResult;
        }

        // Get a handle on our current progress (high scores etc).
        GameProgress lProgress = (GameProgress)gameContext.renderer.forms.findForm(1190);

        // Re-create the derived visual object.
        aiController = new TicTacToeScreen(this);
        searcher = new BoardEvaluator(this);

        // Initialise the visual board.
        TicTacToeScreen lTTTScreen = (TicTacToeScreen) aiController;
        lTTTScreen.graphics = (BoardScreen) lTTTScreen.getForm(1002);
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                // -1 marks an empty cell, which applyMove stores as code 3.
                lTTTScreen.cells[i][j] = -1;
            }
        }
        lTTTScreen.moveDone = false;
        lTTTScreen.activePlayer = 0;
        lTTTScreen.winPlayer = -1;
        lTTTScreen.boardHighlight = true;
        lTTTScreen.blinkTimer = -1;
        lTTTScreen.highlightCol = 1;
        lTTTScreen.highlightRow = 1;
        lTTTScreen.counterTrays[0].active = false;
        // Each tray starts with five counters.
        lTTTScreen.counterTrays[0].left = 5;
        lTTTScreen.counterTrays[0].top = 197;
        lTTTScreen.counterTrays[0].right = 77;
        lTTTScreen.counterTrays[0].bottom = 12;
        lTTTScreen.counterTrays[1].active = false;
        lTTTScreen.counterTrays[1].left = 5;
        lTTTScreen.counterTrays[1].top = 197;
        lTTTScreen.counterTrays[1].right = 222;
        lTTTScreen.counterTrays[1].bottom = -12;
        lTTTScreen.gameOverFlash = 0;
        lTTTScreen.floating.active = false;
        lTTTScreen.floating.x = 0;
        lTTTScreen.floating.y = 0;
        lTTTScreen.floating.startX = 0;
        lTTTScreen.floating.startY = 0;
        lTTTScreen.floating.endX = 0;
        lTTTScreen.floating.endY = 0;
        lTTTScreen.floating.startTime = 0;
        lTTTScreen.floating.placePiece = 0;
        searcher.search(3, 3, false);

        // Create one player object per player.
        Metadata[] lPlayers = new Metadata[2];
        for (int i = 0; i < 2; i++)
        {
            lPlayers[i] = new Metadata(new Token());
            lPlayers[i].id = lProgress.playerSettings[6].playerTypes[i];
            lPlayers[i].name = lProgress.playerSettings[6].playerNames[i];
        }

        // Create across the set of players.
        for (int i = 0; i < 2; i++)
        {
        	HumanPlayer lPlayer;
            // Only type 2 becomes a computer player; every other type is treated as human.
            switch (lPlayers[i].id)
            {
                case 2:
                    lPlayer = new ComputerPlayer(this);
                    break;

                default:
                    lPlayer = new HumanPlayer(this);
                    break;
            }

            // Initialise the player.
            lPlayer.setPlayerNumber(i);
            lPlayer.setName(lPlayers[i].name);

            // Add player into list.
            lPlayer.attach(this);
            lPlayer.setTypeId(2004);

			lPlayer.bindPieces();
			
            players.addElement(lPlayer);
        }

        // Set the current player.
        currentPlayer = (HumanPlayer)players.firstElement();
        currentPlayer.setActive(true);

        // Determine who should go first.
        int startMode = 255;
        // Start setting 2 means the loser of the last game starts; if lastWinner is anything but
        // 0, player 0 starts. Any other stored value is used directly as a player index, so it
        // must be 0 or 1.
        if (lProgress != null && (startMode = lProgress.settings.ticTacToe.startPlayer) == 2)
        {
            // The loser of the last game starts.
            startMode = (lProgress.stats[6].lastWinner == 0 ? 1 : 0);
        }

        // 255 means a random starter; it is also what remains when there is no progress form.
        if (startMode == 255)
        {
            startMode = Platform.randomInt(2);
        }

        // Set the current player.
        int currentPlayerNumber = startMode;
        currentPlayer = (BoardObject)players.elementAt(currentPlayerNumber);
        // Every player is deactivated first, so only the chosen starter ends up active.
        for (int i = 0, count = players.size(); i < count; i++)
        {
        	BoardObject player;
        	player = (BoardObject)players.elementAt(i);
            player.setActive(false);

            if (player == currentPlayer)
            {
                currentPlayer = player;
                currentPlayer.setActive(true);
                showingIntro = currentPlayer.reset();
            }
        }

        display.pauseDrawing();
        return ResultCode.OK;
    }
    
    /**
     * @param cmd
     *            The command2.
     *
     * @return The base class result.
     *
     * Handles the given command id.
     */
    public final ResultCode handleEvent(Command2 cmd) {
    	getForm(14);
    	// Force the board to stop flashing and turn solid for the duration
        // of any menus that might be opened.
        if (aiController != null) {
            ((TicTacToeScreen) aiController).blinkTimer = -1;
        }
    	return super.handleEvent(cmd);
    }
    
    /**
     * @param notification
     *            The notification.
     *
     * @return RESULT_IGNORED.
     */
    public final ResultCode handleCommand(Notification notification) {
    	return ResultCode.IGNORED;
    }

    /**
     * @param event
     *            The user event.
     *
     * Handles user input during the states.
     */
    public final ResultCode handleState(ControlEvent event)
    {
    	ResultCode lResultCode = ResultCode.IGNORED;
    	
    	// Show touch to continue
        if (event.type == ControlType.NONE)
        {
            new Pool();
            display.acquireStatus(80);

            // Centre the message box horizontally
            originX = (240 - BoardView.getEntryWidth(629)) / 2;
            originY = 52;

            lResultCode = ResultCode.HANDLED;
        }
        else if(event.type == ControlType.TIMER)
        {
        	lResultCode = ResultCode.HANDLED;
        }

        // Touched, so stop pulsing and add the elapsed time
        if (event.type == ControlType.PRESS)
        {
            display.releaseStatus(80);
        	
        	// Add elapsed time
            long elapsedTimeSecs = elapsedTicks;
            GameProgress progress;
            // If the progress form is missing, elapsedTicks is kept, so the time is added on a
            // later press.
            if ((progress = (GameProgress)app.renderer.forms.findForm(1190)) != null)
            {
                progress.stats[6].timePlayed += elapsedTimeSecs;
                elapsedTicks = 0L;
            }

        	lResultCode = ResultCode.HANDLED;
        }

        if (event.type == ControlType.TIMER || event.type == ControlType.RELEASE)
        {
        	gameContext.renderer.forms.findForm(1190);
        	lResultCode = ResultCode.HANDLED;
        }

    	return lResultCode;
    }


	/**
	 * Called when the game is over.
	 *
	 * Shows the end of game form and updates the statistics and trophies.
	 */
	protected final void onGameOver()
	{
		FormManager formManager = (FormManager)getForm(14);

		// Create and load the end of game form
		FormScreen form = new GameOverForm();
		GameProgress progress = (GameProgress)formManager.findForm(1190);
		
		byte winner = ((TicTacToeScreen)aiController).winPlayer;
		formManager.dispatchEvent(8000, form, null);

		//   Update the fields
		if (winner == -1)
		{
			form.setItemInt(20, 2700);
			
			if(toScreenY(0) != 1 && toScreenY(1) == 1)
			{
			}
			
		}
		else
		{
			String playerName = toScreenX(winner);
			// toScreenY also makes the winner the current player.
			int playerOffset = toScreenY(winner);
			// The result text is picked by offset, as 2275 plus the player's offset.
			String baseStringName = gameContext.resources.getString(playerOffset + 2275);
			form.setItemText(20, "#a", playerName);
			form.setItemText(20, "#b", baseStringName);
			
			//last winner
			progress.stats[6].lastWinner = winner;
			
			// human winner
			if(playerOffset == 1)
			{
				progress.stats[6].gamesHumanWon++;
				// Once the count reaches five, trophy 4 is requested again on every later human
				// win.
				if(progress.stats[6].gamesHumanWon >= 5)
				{
					progress.unlockTrophy(4);
				}
			}
			// computer winner
			else if(playerOffset == 2)
			{
				progress.unlockTrophy(5);
			}
		}
		((GameProgress)Game.getForms().findForm(1190)).checkTrophies();
	}
	
	/**
     * Gets the name of the given player, making it the current player.
     */
    public final String toScreenX(int iWhichPlayer)
    {
        BoardObject currentPlayer = (BoardObject)players.elementAt(iWhichPlayer);
        return ((HumanPlayer)currentPlayer).getName();
    }

    /**
     * Gets the offset of the given player, making it the current player.
     */
    final int toScreenY(int iWhichPlayer)
    {
        // Side effect: the given player becomes currentPlayer.
        currentPlayer = (BoardObject)players.elementAt(iWhichPlayer);
        return ((HumanPlayer)currentPlayer).getOffset();
    }
    
	// ----------------------------------------------------------------------
	// Transmission/Persistency utils

	public final int getPlayerCount()
	{
		return 6;
	}

	/**
	 * Returns the size of a move - how much space is needed to store a move
	 * in a byte array.
	 *
	 * @return The number of bytes used to store a move.
	 */
	protected final int getMoveSize()
	{
		// 3*3 board at 2 bits per place packed in an int (4 bytes),
		// the active player byte, and a counter byte for each player.
		return 7;		
	}

	/**
	 * Writes the board state into a move.
	 *
	 * @param moveGridData The move data.
	 *
	 * @return RESULT_OK.
	 */
	protected final ResultCode applyMove(byte[] moveGridData)
	{
		// moveGridData must hold at least getMoveSize() (7) bytes: four for the packed board, one
		// for the active player and one per tray.
		TicTacToeScreen pScreen = (TicTacToeScreen)aiController;

		// Get the board position.
		int pmnGridSize = 0;
		int shift = 0;        
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				byte mnSquare = (byte)3;
				
				if (pScreen.cells[i][j] != -1)
				{
					mnSquare = pScreen.cells[i][j];
				}

				// Update current board value.
				pmnGridSize |= (mnSquare << shift)&0xffffffff;
				shift += 2;
				
			}       
		}
		Cell.writeInt(moveGridData, 0, pmnGridSize);
        
        // current active player.
        moveGridData[4] = pScreen.activePlayer;
        
        // Counters for player 0 plus player 1
        byte lCounter;
        lCounter = (byte)pScreen.counterTrays[0].left;
        // A counter lifted from the active player's tray but not yet placed is counted back into
        // that tray, so the saved state never loses it.
        if (pScreen.floating.active && pScreen.activePlayer == 0)
        {
        	lCounter++;
        }
        moveGridData[5] = lCounter;

        lCounter = (byte)pScreen.counterTrays[1].left;
        if (pScreen.floating.active && pScreen.activePlayer == 1)
        {
        	lCounter++;
        }
        moveGridData[6] = lCounter;

	
		return ResultCode.OK;
	}

	/**
	 * Reads the board state from a move.
	 *
	 * @param moveGridData The move data.
	 *
	 * @return RESULT_OK.
	 */
	protected final ResultCode applyMoveData(byte[] moveGridData)
	{
		TicTacToeScreen pScreen = (TicTacToeScreen)aiController;

		// Deselect the tray, hide floating counter.
		pScreen.setTraySelected(false);
		// The floating counter is hidden before the counts are restored, because the stored counts
		// already include any counter that was lifted.
		pScreen.floating.active = false;

		// Get the board position.
		int pmnGridSize = Cell.readInt(moveGridData, 0);
		int shift = 0;
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				// Must read in the same row-major order and bit width that applyMove writes, with
				// code 3 turning back into -1 for an empty cell.
				int mnSquare = (pmnGridSize >> shift) & 3;

				// Update current board value.
				pScreen.cells[i][j] = (byte)(mnSquare == 3 ? -1 : mnSquare);
				shift += 2;
			}       
		}
		
		// current active player.
		pScreen.activePlayer = moveGridData[4];

		// Counters for player 0 plus player 1
		pScreen.counterTrays[0].left = moveGridData[5];
		pScreen.counterTrays[1].left = moveGridData[6];

		pScreen.engine.view.pauseDrawing();

		return ResultCode.OK;
	}

	/**
	 * Used for load/save of board state (data members).
	 *
	 * @param prefs The store to load from.
	 *
	 * @return The base class result.
	 */
	protected final ResultCode loadState(Preferences prefs)
	{
		return super.loadState(prefs);
	}
}
