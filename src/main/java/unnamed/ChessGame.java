/*
 * Runs a two-player chess mode: it seats the players from saved settings, places the pieces on an
 * 8 by 8 board of squares with fixed screen positions, generates and filters moves, judges check,
 * mate and draws, and records the result in the saved progress. Pieces are byte codes whose upper
 * bits give the colour (code >> 4 is 1 for 17 to 25 and 2 for 33 to 41), and 0 is an empty cell.
 * Move lists are int[n][2] arrays of column/row pairs in which -1 marks a free slot, so
 * collectMoves, addSlidingMoves and addCastlingMove write into the next free slot, and
 * filterMovesForCheck removes a move by setting it back to -1. getGameStatus combines these with
 * isInCheck and the fifty-move counter. loadForm must run before moves are generated, because
 * collectMoves reads the castling and en passant switches from gameState, and handleState must
 * receive a NONE event before the board object exists.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class ChessGame extends TurnManager
{
	/**
	 * Set to true by setGameOver, returned by refreshLayout and restored from the "m_gameOver"
	 * preference in loadVisible.
	 */
	private boolean gameOver2;
	/**
	 * The application object cast once in the constructor; used for sounds, string resources and
	 * form lookups.
	 */
	private GameCore engine;

	// Winning colour
	private int winningColour = 0;

	public int currentPlayer2;
	/**
	 * Filled by loadForm from the progress form's settings; collectMoves reads its castling and en
	 * passant switches, and loadForm and onGameOver read its AI level.
	 */
	public GameSettings gameState;

	// fifty-move limit counter
	private int movesUntilDraw;

	/**
	 * The board and the move evaluator stay null until handleState receives a NONE event, so no
	 * move method may run before that.
	 */
	public ChessGame()
	{
		this.engine = (GameCore) Game.app;
		// Form's file name
		setTypeName("frmchess");
		// Initialize game states
		aiController = null;
		searcher = null;
		this.gameOver2 = false;
		this.winningColour = 0;
		this.movesUntilDraw = 50;
	}

	// Sets the image of the given piece type
	public static int setPieceFrame(int pieceType, Square image)
	{
		// Each pair of codes that collectMoves treats as one piece kind shares a single image id
		// here, for example 17 and 18 both give 1205. Code 0 clears both the image and the mask.
		// Any code not listed leaves the square's image as it was, and the method returns 0 in
		// every case.
		switch (pieceType)
		{
			case 0:
				image.imageId = 0;
				image.mask = 0;
				break;
			case 17:
			case 18:
				image.imageId = 1205;
				image.mask = 65535;
				break;
			case 19:
			case 20:
				image.imageId = 1204;
				image.mask = 65535;
				break;
			case 21:
				image.imageId = 1203;
				image.mask = 65535;
				break;
			case 22:
				image.imageId = 1202;
				image.mask = 65535;
				break;
			case 23:
				image.imageId = 1201;
				image.mask = 65535;
				break;
			case 24:
			case 25:
				image.imageId = 1200;
				image.mask = 65535;
				break;
			case 33:
			case 34:
				image.imageId = 1211;
				image.mask = 65535;
				break;
			case 35:
			case 36:
				image.imageId = 1210;
				image.mask = 65535;
				break;
			case 37:
				image.imageId = 1209;
				image.mask = 65535;
				break;
			case 38:
				image.imageId = 1208;
				image.mask = 65535;
				break;
			case 39:
				image.imageId = 1207;
				image.mask = 65535;
				break;
			case 40:
			case 41:
				image.imageId = 1206;
				image.mask = 65535;
				break;
			default:
				break;
		}
		return 0;
	}

	/**
	 * Acquires statuses 30 and 40 on the display, which the PRESS branch of handleState releases
	 * again; the result is always IGNORED.
	 */
	private ResultCode resetTimers()
	{
		ResultCode resultcode = ResultCode.IGNORED;
		display.acquireStatus(30);
		display.acquireStatus(40);
		return resultcode;
	}

	/**
	 * Reads the chess settings from the progress form, which is form 1190 inside form 14, and
	 * rebuilds the player list in seat order. The Metadata entry's length, 1 or 2, is passed to
	 * each ChessPlayer's constructor together with its player type.
	 */
	public final ResultCode loadForm(int gameType, Object data)
	{
		ResultCode resultcode = ResultCode.OK;
		super.loadForm(gameType, data);
		Metadata[] entries = new Metadata[2];
		Token playerInfo = new Token();
		entries[0] = new Metadata(playerInfo);
		entries[1] = new Metadata(playerInfo);
		FormManager form = (FormManager) getForm(14);
		GameProgress progress = (GameProgress) form.findForm(1190);
		gameState = progress.settings;
		// 0 keeps the configured order, 1 swaps the two configured players, 2 is resolved from the
		// last stored winner, and 3 picks one of the two orders at random; any other value falls
		// into the default branch and leaves both entries untouched.
		int sideChoice = gameState.chess.startPlayer;
		players.removeAllElements();
		// Side choice 2 follows the last result of this mode, with no result the sides are picked at random
		if (sideChoice == 2)
		{
			// onGameOver stores the winning colour in lastWinner. If colour 1 won the last game
			// the order is swapped (choice 1); any other stored value gives choice 0, unless it is
			// 65535, which switches to the random choice 3.
			sideChoice = progress.stats[2].lastWinner == 1 ? 1 : 0;
			if (progress.stats[2].lastWinner == 65535)
			{
				sideChoice = 3;
			}
		}
		// In every handled case, entry 0 and entry 1 get opposite lengths, 1 and 2, so the two
		// players never share a value.
		switch (sideChoice)
		{
			case 0:
				entries[0].id = progress.playerSettings[2].playerTypes[0];
				entries[0].name = progress.playerSettings[2].playerNames[0];
				entries[0].length = 1;
				entries[1].id = progress.playerSettings[2].playerTypes[1];
				entries[1].name = progress.playerSettings[2].playerNames[1];
				entries[1].length = 2;
				break;
			case 1:
				entries[0].id = progress.playerSettings[2].playerTypes[1];
				entries[0].length = 2;
				entries[0].name = progress.playerSettings[2].playerNames[1];
				entries[1].id = progress.playerSettings[2].playerTypes[0];
				entries[1].name = progress.playerSettings[2].playerNames[0];
				entries[1].length = 1;
				break;
			case 3:
				if (Platform.randomInt(2) == 0)
				{
					entries[0].id = progress.playerSettings[2].playerTypes[0];
					entries[0].name = progress.playerSettings[2].playerNames[0];
					entries[0].length = 1;
					entries[1].id = progress.playerSettings[2].playerTypes[1];
					entries[1].name = progress.playerSettings[2].playerNames[1];
					entries[1].length = 2;
					break;
				}
				entries[1].id = progress.playerSettings[2].playerTypes[0];
				entries[1].name = progress.playerSettings[2].playerNames[0];
				entries[1].length = 1;
				entries[0].id = progress.playerSettings[2].playerTypes[1];
				entries[0].name = progress.playerSettings[2].playerNames[1];
				entries[0].length = 2;
				break;
			default:
				break;
		}
		for (int i = 0; i < 2; i++)
		{
			// Players are added in entry order, so index 0 of players is always entry 0; toScreenX
			// and findMoveValue look players up by colour rather than by index.
			ChessPlayer player = new ChessPlayer(this, entries[i].length, entries[i].id);
			player.setName(entries[i].name);
			player.setTypeId(2004);
			player.attach(this);
			// Only at AI level 2, and only for an entry whose type id is 2, does a player get an
			// opening book. Seat 0 gets the long book and seat 1 the short one, and the line is a
			// random index taken from Platform.randomInt(13).
			if (this.gameState.aiLevel == 2 && entries[i].id == 2)
			{
				if (i == 0)
				{
					player.openingBookLong = true;
				}
				else
				{
					player.openingBookShort = true;
				}
				player.openingLine = Platform.randomInt(13);
			}
			this.players.addElement(player);
		}
		// Centres a board image of entry width 629 horizontally; for example, a 240-pixel canvas
		// and a 216-pixel entry give originX 12. The top is fixed at 30.
		originX = (display.getCanvasWidth() - BoardView.getEntryWidth(629)) / 2;
		originY = 30;
		// A new game restarts the fifty-move counter that getGameStatus tests.
		this.movesUntilDraw = 50;
		return resultcode;
	}

	/**
	 * Looks up form 14 without using the result and then hands the message to the base class
	 * unchanged.
	 */
	public final ResultCode handleEvent(Command2 message)
	{
		getForm(14);
		return super.handleEvent(message);
	}

	/**
	 * Restores the three game fields from the saved preferences under their stored keys before
	 * letting the base class restore its own state.
	 */
	protected final ResultCode loadVisible(final Preferences prefs)
	{
		// Get the saved game states
		this.gameOver2 = prefs.getBoolean("m_gameOver", this.gameOver2, false);
		this.movesUntilDraw = prefs.getInt("m_movesUntilDraw", this.movesUntilDraw, 50);
		this.winningColour = prefs.getInt("m_winningColour", this.winningColour, 0);
		return super.loadVisible(prefs);
	}

	/**
	 * Reports the result stored by setGameOver on the game screen, plays the matching sound,
	 * updates the chess statistics (index 2 of stats) and trophies, and then asks the progress
	 * form to re-check trophies.
	 */
	protected final void onGameOver()
	{
		// Create game screen
		GameScreen2 gameScreen = new GameScreen2();
		FormManager form = (FormManager) getForm(14);
		GameProgress progress = (GameProgress) form.findForm(1190);
		// Set right menu
		form.dispatchEvent(4000, gameScreen, null);
		// Set the right result on the gamescreen
		String s = "";
		String s1 = "";
		StringBuffer stringbuffer = new StringBuffer();

		// Colour 0 means a draw. A draw leaves lastWinner unchanged, so the next loadForm with
		// side choice 2 still follows the previous winner.
		if (this.winningColour == 0)
		{
			// It's a draw!
			gameScreen.setItemInt(20, 3102);
			// Play game drawn sound
			this.engine.menu.play(4013, 0);
			if (toScreenX(0) != 1 && toScreenX(1) == 1)
			{
			}
		}
		else
		{
			// The two branches differ only in the colour looked up. The winner's result value
			// selects string resource value + 2275 for the result text.
			if (this.winningColour == 1)
			{
				s = this.findMoveName(1);
				int i = this.findMoveValue(1);
				s1 = this.engine.resources.getString(i + 2275);

				// Save the win/lose score
				progress.stats[2].lastWinner = this.winningColour;
				// A value of 1 counts as a human win and raises gamesHumanWon, with trophy 11
				// added at AI level 2; any other value unlocks trophy 5 and plays a different
				// sound.
				if (i == 1)
				{
					progress.stats[2].gamesHumanWon++;
					if (progress.settings.aiLevel == 2)
					{
						progress.unlockTrophy(11);
					}
					this.engine.menu.play(4028, 0);
				}
				else
				{
					progress.unlockTrophy(5);
					this.engine.menu.play(4011, 0);
				}
			}
			else
			{
				s = this.findMoveName(2);
				int i = this.findMoveValue(2);
				s1 = this.engine.resources.getString(i + 2275);

				// Save the win/lose score
				progress.stats[2].lastWinner = this.winningColour;
				if (i == 1)
				{
					progress.stats[2].gamesHumanWon++;
					if (progress.settings.aiLevel == 2)
					{
						progress.unlockTrophy(11);
					}
					this.engine.menu.play(4028, 0);
				}
				else
				{
					progress.unlockTrophy(5);
					this.engine.menu.play(4011, 0);
				}
			}
		}

		// findMoveName returns null when no player has the winning colour, and in a draw both
		// strings stay empty, so the text fields are filled but #a and #b end up blank.
		if (s != null && s1 != null)
		{
			gameScreen.setItemText(20, "#a", s);
			gameScreen.setItemText(20, "#b", s1);
		}
		((GameProgress) Game.getForms().findForm(1190)).checkTrophies();
	}

	/**
	 * Index i only selects the element that is tested for null. The value returned belongs to
	 * whichever player has colour i + 1, so index 0 always reports colour 1. An index outside the
	 * player list makes elementAt throw.
	 */
	final int toScreenX(int i)
	{
		ChessPlayer player = (ChessPlayer) this.players.elementAt(i);
		if (player != null)
		{
			return findMoveValue(i + 1);
		}
		return 0;
	}

	/**
	 * Same lookup as toScreenX, but for the name: index 0 gives the name of the colour-1 player,
	 * and the result is null when no player has that colour.
	 */
	final String toScreenY(int i)
	{
		ChessPlayer player = (ChessPlayer) this.players.elementAt(i);
		if (player != null)
		{
			return findMoveName(i + 1);
		}
		return null;
	}

	// Result of the player with the given colour
	private int findMoveValue(int i)
	{
		// Linear search over the two players; the first player whose colour matches supplies
		// getOffset, and 0 is returned when none matches.
		for (int j = 0; j < this.players.size(); j++)
		{
			ChessPlayer player = (ChessPlayer) this.players.elementAt(j);

			if (player.colour == i)
			{
				return player.getOffset();
			}
		}

		return 0;
	}

	// Name of the player with the given colour
	private String findMoveName(int i)
	{
		// The null returned when no player has colour i is what the check in onGameOver guards
		// against.
		for (int j = 0; j < this.players.size(); j++)
		{
			ChessPlayer player = (ChessPlayer) this.players.elementAt(j);

			if (player.colour == i)
			{
				return player.getName();
			}
		}

		return null;
	}

	protected final int getMoveSize()
	{
		return 1281;
	}

	/**
	 * Serialises the current board into the caller's buffer; getMoveSize gives the buffer length
	 * the base class is expected to use.
	 */
	protected final ResultCode applyMove(byte[] abyte0)
	{
		return ((ChessBoard) aiController).saveState(abyte0);
	}

	/**
	 * After a board state loads successfully, the player whose colour equals the board's active
	 * player becomes current and active, and every other player is made inactive.
	 */
	protected final ResultCode applyMoveData(byte[] tempData)
	{
		// Apply local board layout
		ChessBoard chessBoard = (ChessBoard) aiController;
		ResultCode rc = chessBoard.loadState(tempData);
		// Set the correct players (whose turn is it)
		if (rc == ResultCode.OK)
		{
			int i = chessBoard.getActivePlayer();
			// Set the new current player
			ChessGame teamGame = this;
			// Player 0 is the fallback. If no colour matches, it stays current but ends up
			// inactive, because the loop deactivates it along with the others.
			teamGame.currentPlayer = (ChessPlayer) teamGame.players.elementAt(0);
			final int size = teamGame.players.size();
			for (int j = 0; j < size; j++)
			{
				ChessPlayer player = (ChessPlayer) teamGame.players.elementAt(j);
				player.setActive(false);
				if (player.colour == i)
				{
					teamGame.currentPlayer = player;
					teamGame.currentPlayer.setActive(true);
					teamGame.showingIntro = teamGame.currentPlayer.reset();
					// 255 is neither colour 1 nor colour 2, so no later player in the loop can
					// match and replace the one just chosen.
					i = 255;
				}
			}
		}
		return rc;
	}

	/**
	 * NONE builds a new board and evaluator and sets up the opening position; TIMER puts every
	 * square back at its screen position without changing pieces; REPEAT adds the elapsed ticks to
	 * the play time. Every type handled here returns HANDLED, while any other type returns
	 * IGNORED.
	 */
	protected final ResultCode handleState(final ControlEvent event)
	{
		ResultCode resultcode = ResultCode.IGNORED;
		if (event.type == ControlType.NONE)
		{
			aiController = new ChessBoard(this);
			searcher = new MoveEvaluator(this);
			// The evaluator is set up for an 8 by 8 board, matching the squares array indexed
			// [row][column] below.
			searcher.init(8, 8, true, true);

			resetTimers();
			// Setup default pieces
			ChessBoard chessBoard = (ChessBoard) aiController;

			// Cleanup first
			for (int i = 0; i < 8; i++)
			{
				// Squares that already exist are reset first. The setup calls that follow use
				// every one of the 64 squares, so the board must have created all of them.
				for (int j = 0; j < 8; j++)
				{
					if (chessBoard.squares[i][j] != null)
					{
						chessBoard.squares[i][j].reset();
					}
				}
			}

			// Put the chesspieces on the board (the lazy way)
			BoardOffsets.x0 = 24;
			// Columns are 24 pixels apart starting at x = 24, and rows run from y = 67 for row 0
			// to y = 235 for row 7, so row r is at 67 + 24 r. These static offsets are set before
			// the squares use them.
			BoardOffsets.x1 = 48;
			BoardOffsets.x2 = 72;
			BoardOffsets.x3 = 96;
			BoardOffsets.x4 = 120;
			BoardOffsets.x5 = 144;
			BoardOffsets.x6 = 168;
			BoardOffsets.x7 = 192;
			BoardOffsets.y7 = 235;
			BoardOffsets.y6 = 211;
			BoardOffsets.y5 = 187;
			BoardOffsets.y4 = 163;
			BoardOffsets.y3 = 139;
			BoardOffsets.y2 = 115;
			BoardOffsets.y1 = 91;
			BoardOffsets.y0 = 67;

			// Row 0 holds the colour-2 back rank, with rooks 36, knights 37, bishops 38, queen 39
			// in column 3 and king 40 in column 4. The second argument alternates 2 and 1 so that
			// neighbouring squares always differ.
			chessBoard.squares[0][0].setup((byte)36, (byte)2, BoardOffsets.x0, BoardOffsets.y0);
			chessBoard.squares[0][1].setup((byte)37, (byte)1, BoardOffsets.x1, BoardOffsets.y0);
			chessBoard.squares[0][2].setup((byte)38, (byte)2, BoardOffsets.x2, BoardOffsets.y0);
			chessBoard.squares[0][3].setup((byte)39, (byte)1, BoardOffsets.x3, BoardOffsets.y0);
			chessBoard.squares[0][4].setup((byte)40, (byte)2, BoardOffsets.x4, BoardOffsets.y0);
			chessBoard.squares[0][5].setup((byte)38, (byte)1, BoardOffsets.x5, BoardOffsets.y0);
			chessBoard.squares[0][6].setup((byte)37, (byte)2, BoardOffsets.x6, BoardOffsets.y0);
			chessBoard.squares[0][7].setup((byte)36, (byte)1, BoardOffsets.x7, BoardOffsets.y0);

			// Colour-2 pawns fill row 1, the starting row that collectMoves tests for their
			// two-square move.
			chessBoard.squares[1][0].setup((byte)33, (byte)1, BoardOffsets.x0, BoardOffsets.y1);
			chessBoard.squares[1][1].setup((byte)33, (byte)2, BoardOffsets.x1, BoardOffsets.y1);
			chessBoard.squares[1][2].setup((byte)33, (byte)1, BoardOffsets.x2, BoardOffsets.y1);
			chessBoard.squares[1][3].setup((byte)33, (byte)2, BoardOffsets.x3, BoardOffsets.y1);
			chessBoard.squares[1][4].setup((byte)33, (byte)1, BoardOffsets.x4, BoardOffsets.y1);
			chessBoard.squares[1][5].setup((byte)33, (byte)2, BoardOffsets.x5, BoardOffsets.y1);
			chessBoard.squares[1][6].setup((byte)33, (byte)1, BoardOffsets.x6, BoardOffsets.y1);
			chessBoard.squares[1][7].setup((byte)33, (byte)2, BoardOffsets.x7, BoardOffsets.y1);

			// Rows 2 to 5 start empty, but each square still gets its alternating second value and
			// its screen position.
			chessBoard.squares[2][0].setup((byte)0, (byte)2, BoardOffsets.x0, BoardOffsets.y2);
			chessBoard.squares[2][1].setup((byte)0, (byte)1, BoardOffsets.x1, BoardOffsets.y2);
			chessBoard.squares[2][2].setup((byte)0, (byte)2, BoardOffsets.x2, BoardOffsets.y2);
			chessBoard.squares[2][3].setup((byte)0, (byte)1, BoardOffsets.x3, BoardOffsets.y2);
			chessBoard.squares[2][4].setup((byte)0, (byte)2, BoardOffsets.x4, BoardOffsets.y2);
			chessBoard.squares[2][5].setup((byte)0, (byte)1, BoardOffsets.x5, BoardOffsets.y2);
			chessBoard.squares[2][6].setup((byte)0, (byte)2, BoardOffsets.x6, BoardOffsets.y2);
			chessBoard.squares[2][7].setup((byte)0, (byte)1, BoardOffsets.x7, BoardOffsets.y2);

			chessBoard.squares[3][0].setup((byte)0, (byte)1, BoardOffsets.x0, BoardOffsets.y3);
			chessBoard.squares[3][1].setup((byte)0, (byte)2, BoardOffsets.x1, BoardOffsets.y3);
			chessBoard.squares[3][2].setup((byte)0, (byte)1, BoardOffsets.x2, BoardOffsets.y3);
			chessBoard.squares[3][3].setup((byte)0, (byte)2, BoardOffsets.x3, BoardOffsets.y3);
			chessBoard.squares[3][4].setup((byte)0, (byte)1, BoardOffsets.x4, BoardOffsets.y3);
			chessBoard.squares[3][5].setup((byte)0, (byte)2, BoardOffsets.x5, BoardOffsets.y3);
			chessBoard.squares[3][6].setup((byte)0, (byte)1, BoardOffsets.x6, BoardOffsets.y3);
			chessBoard.squares[3][7].setup((byte)0, (byte)2, BoardOffsets.x7, BoardOffsets.y3);

			chessBoard.squares[4][0].setup((byte)0, (byte)2, BoardOffsets.x0, BoardOffsets.y4);
			chessBoard.squares[4][1].setup((byte)0, (byte)1, BoardOffsets.x1, BoardOffsets.y4);
			chessBoard.squares[4][2].setup((byte)0, (byte)2, BoardOffsets.x2, BoardOffsets.y4);
			chessBoard.squares[4][3].setup((byte)0, (byte)1, BoardOffsets.x3, BoardOffsets.y4);
			chessBoard.squares[4][4].setup((byte)0, (byte)2, BoardOffsets.x4, BoardOffsets.y4);
			chessBoard.squares[4][5].setup((byte)0, (byte)1, BoardOffsets.x5, BoardOffsets.y4);
			chessBoard.squares[4][6].setup((byte)0, (byte)2, BoardOffsets.x6, BoardOffsets.y4);
			chessBoard.squares[4][7].setup((byte)0, (byte)1, BoardOffsets.x7, BoardOffsets.y4);

			chessBoard.squares[5][0].setup((byte)0, (byte)1, BoardOffsets.x0, BoardOffsets.y5);
			chessBoard.squares[5][1].setup((byte)0, (byte)2, BoardOffsets.x1, BoardOffsets.y5);
			chessBoard.squares[5][2].setup((byte)0, (byte)1, BoardOffsets.x2, BoardOffsets.y5);
			chessBoard.squares[5][3].setup((byte)0, (byte)2, BoardOffsets.x3, BoardOffsets.y5);
			chessBoard.squares[5][4].setup((byte)0, (byte)1, BoardOffsets.x4, BoardOffsets.y5);
			chessBoard.squares[5][5].setup((byte)0, (byte)2, BoardOffsets.x5, BoardOffsets.y5);
			chessBoard.squares[5][6].setup((byte)0, (byte)1, BoardOffsets.x6, BoardOffsets.y5);
			chessBoard.squares[5][7].setup((byte)0, (byte)2, BoardOffsets.x7, BoardOffsets.y5);

			// Colour-1 pawns fill row 6, their starting row for the two-square move; they advance
			// towards row 0.
			chessBoard.squares[6][0].setup((byte)17, (byte)2, BoardOffsets.x0, BoardOffsets.y6);
			chessBoard.squares[6][1].setup((byte)17, (byte)1, BoardOffsets.x1, BoardOffsets.y6);
			chessBoard.squares[6][2].setup((byte)17, (byte)2, BoardOffsets.x2, BoardOffsets.y6);
			chessBoard.squares[6][3].setup((byte)17, (byte)1, BoardOffsets.x3, BoardOffsets.y6);
			chessBoard.squares[6][4].setup((byte)17, (byte)2, BoardOffsets.x4, BoardOffsets.y6);
			chessBoard.squares[6][5].setup((byte)17, (byte)1, BoardOffsets.x5, BoardOffsets.y6);
			chessBoard.squares[6][6].setup((byte)17, (byte)2, BoardOffsets.x6, BoardOffsets.y6);
			chessBoard.squares[6][7].setup((byte)17, (byte)1, BoardOffsets.x7, BoardOffsets.y6);

			// The colour-1 back rank mirrors row 0, with rooks 19, knights 21, bishops 22, queen
			// 23 and king 24. addCastlingMove requires rook 19 or 36 and king 24 or 40 exactly
			// where these are placed.
			chessBoard.squares[7][0].setup((byte)19, (byte)1, BoardOffsets.x0, BoardOffsets.y7);
			chessBoard.squares[7][1].setup((byte)21, (byte)2, BoardOffsets.x1, BoardOffsets.y7);
			chessBoard.squares[7][2].setup((byte)22, (byte)1, BoardOffsets.x2, BoardOffsets.y7);
			chessBoard.squares[7][3].setup((byte)23, (byte)2, BoardOffsets.x3, BoardOffsets.y7);
			chessBoard.squares[7][4].setup((byte)24, (byte)1, BoardOffsets.x4, BoardOffsets.y7);
			chessBoard.squares[7][5].setup((byte)22, (byte)2, BoardOffsets.x5, BoardOffsets.y7);
			chessBoard.squares[7][6].setup((byte)21, (byte)1, BoardOffsets.x6, BoardOffsets.y7);
			chessBoard.squares[7][7].setup((byte)19, (byte)2, BoardOffsets.x7, BoardOffsets.y7);
		}
		else if (event.type == ControlType.PRESS)
		{
			// Releases the two statuses that resetTimers acquires.
			display.releaseStatus(30);
			display.releaseStatus(40);
		}
		else if (event.type == ControlType.RELEASE)
		{
			this.engine.renderer.forms.findForm(1190);
		}
		else if (event.type == ControlType.FIRE)
		{
			// FIRE only reports the event as handled.
			resultcode = ResultCode.HANDLED;
		}
		else if (event.type == ControlType.TIMER)
		{
			this.engine.renderer.forms.findForm(1190);
			resetTimers();
			// Uses the same geometry as the NONE branch, so each square returns to 24 + 24 c, 67 +
			// 24 r whatever moved it on screen.
			ChessBoard chessBoard = (ChessBoard) aiController;

			// Put the chesspieces back on their screen positions
			BoardOffsets.x0 = 24;
			BoardOffsets.x1 = 48;
			BoardOffsets.x2 = 72;
			BoardOffsets.x3 = 96;
			BoardOffsets.x4 = 120;
			BoardOffsets.x5 = 144;
			BoardOffsets.x6 = 168;
			BoardOffsets.x7 = 192;
			BoardOffsets.y7 = 235;
			BoardOffsets.y6 = 211;
			BoardOffsets.y5 = 187;
			BoardOffsets.y4 = 163;
			BoardOffsets.y3 = 139;
			BoardOffsets.y2 = 115;
			BoardOffsets.y1 = 91;
			BoardOffsets.y0 = 67;

			chessBoard.squares[0][0].setPosition(BoardOffsets.x0, BoardOffsets.y0);
			chessBoard.squares[0][1].setPosition(BoardOffsets.x1, BoardOffsets.y0);
			chessBoard.squares[0][2].setPosition(BoardOffsets.x2, BoardOffsets.y0);
			chessBoard.squares[0][3].setPosition(BoardOffsets.x3, BoardOffsets.y0);
			chessBoard.squares[0][4].setPosition(BoardOffsets.x4, BoardOffsets.y0);
			chessBoard.squares[0][5].setPosition(BoardOffsets.x5, BoardOffsets.y0);
			chessBoard.squares[0][6].setPosition(BoardOffsets.x6, BoardOffsets.y0);
			chessBoard.squares[0][7].setPosition(BoardOffsets.x7, BoardOffsets.y0);

			chessBoard.squares[1][0].setPosition(BoardOffsets.x0, BoardOffsets.y1);
			chessBoard.squares[1][1].setPosition(BoardOffsets.x1, BoardOffsets.y1);
			chessBoard.squares[1][2].setPosition(BoardOffsets.x2, BoardOffsets.y1);
			chessBoard.squares[1][3].setPosition(BoardOffsets.x3, BoardOffsets.y1);
			chessBoard.squares[1][4].setPosition(BoardOffsets.x4, BoardOffsets.y1);
			chessBoard.squares[1][5].setPosition(BoardOffsets.x5, BoardOffsets.y1);
			chessBoard.squares[1][6].setPosition(BoardOffsets.x6, BoardOffsets.y1);
			chessBoard.squares[1][7].setPosition(BoardOffsets.x7, BoardOffsets.y1);

			chessBoard.squares[2][0].setPosition(BoardOffsets.x0, BoardOffsets.y2);
			chessBoard.squares[2][1].setPosition(BoardOffsets.x1, BoardOffsets.y2);
			chessBoard.squares[2][2].setPosition(BoardOffsets.x2, BoardOffsets.y2);
			chessBoard.squares[2][3].setPosition(BoardOffsets.x3, BoardOffsets.y2);
			chessBoard.squares[2][4].setPosition(BoardOffsets.x4, BoardOffsets.y2);
			chessBoard.squares[2][5].setPosition(BoardOffsets.x5, BoardOffsets.y2);
			chessBoard.squares[2][6].setPosition(BoardOffsets.x6, BoardOffsets.y2);
			chessBoard.squares[2][7].setPosition(BoardOffsets.x7, BoardOffsets.y2);

			chessBoard.squares[3][0].setPosition(BoardOffsets.x0, BoardOffsets.y3);
			chessBoard.squares[3][1].setPosition(BoardOffsets.x1, BoardOffsets.y3);
			chessBoard.squares[3][2].setPosition(BoardOffsets.x2, BoardOffsets.y3);
			chessBoard.squares[3][3].setPosition(BoardOffsets.x3, BoardOffsets.y3);
			chessBoard.squares[3][4].setPosition(BoardOffsets.x4, BoardOffsets.y3);
			chessBoard.squares[3][5].setPosition(BoardOffsets.x5, BoardOffsets.y3);
			chessBoard.squares[3][6].setPosition(BoardOffsets.x6, BoardOffsets.y3);
			chessBoard.squares[3][7].setPosition(BoardOffsets.x7, BoardOffsets.y3);

			chessBoard.squares[4][0].setPosition(BoardOffsets.x0, BoardOffsets.y4);
			chessBoard.squares[4][1].setPosition(BoardOffsets.x1, BoardOffsets.y4);
			chessBoard.squares[4][2].setPosition(BoardOffsets.x2, BoardOffsets.y4);
			chessBoard.squares[4][3].setPosition(BoardOffsets.x3, BoardOffsets.y4);
			chessBoard.squares[4][4].setPosition(BoardOffsets.x4, BoardOffsets.y4);
			chessBoard.squares[4][5].setPosition(BoardOffsets.x5, BoardOffsets.y4);
			chessBoard.squares[4][6].setPosition(BoardOffsets.x6, BoardOffsets.y4);
			chessBoard.squares[4][7].setPosition(BoardOffsets.x7, BoardOffsets.y4);

			chessBoard.squares[5][0].setPosition(BoardOffsets.x0, BoardOffsets.y5);
			chessBoard.squares[5][1].setPosition(BoardOffsets.x1, BoardOffsets.y5);
			chessBoard.squares[5][2].setPosition(BoardOffsets.x2, BoardOffsets.y5);
			chessBoard.squares[5][3].setPosition(BoardOffsets.x3, BoardOffsets.y5);
			chessBoard.squares[5][4].setPosition(BoardOffsets.x4, BoardOffsets.y5);
			chessBoard.squares[5][5].setPosition(BoardOffsets.x5, BoardOffsets.y5);
			chessBoard.squares[5][6].setPosition(BoardOffsets.x6, BoardOffsets.y5);
			chessBoard.squares[5][7].setPosition(BoardOffsets.x7, BoardOffsets.y5);

			chessBoard.squares[6][0].setPosition(BoardOffsets.x0, BoardOffsets.y6);
			chessBoard.squares[6][1].setPosition(BoardOffsets.x1, BoardOffsets.y6);
			chessBoard.squares[6][2].setPosition(BoardOffsets.x2, BoardOffsets.y6);
			chessBoard.squares[6][3].setPosition(BoardOffsets.x3, BoardOffsets.y6);
			chessBoard.squares[6][4].setPosition(BoardOffsets.x4, BoardOffsets.y6);
			chessBoard.squares[6][5].setPosition(BoardOffsets.x5, BoardOffsets.y6);
			chessBoard.squares[6][6].setPosition(BoardOffsets.x6, BoardOffsets.y6);
			chessBoard.squares[6][7].setPosition(BoardOffsets.x7, BoardOffsets.y6);

			chessBoard.squares[7][0].setPosition(BoardOffsets.x0, BoardOffsets.y7);
			chessBoard.squares[7][1].setPosition(BoardOffsets.x1, BoardOffsets.y7);
			chessBoard.squares[7][2].setPosition(BoardOffsets.x2, BoardOffsets.y7);
			chessBoard.squares[7][3].setPosition(BoardOffsets.x3, BoardOffsets.y7);
			chessBoard.squares[7][4].setPosition(BoardOffsets.x4, BoardOffsets.y7);
			chessBoard.squares[7][5].setPosition(BoardOffsets.x5, BoardOffsets.y7);
			chessBoard.squares[7][6].setPosition(BoardOffsets.x6, BoardOffsets.y7);
			chessBoard.squares[7][7].setPosition(BoardOffsets.x7, BoardOffsets.y7);
		}
		else if (event.type == ControlType.REPEAT)
		{
			// The ticks are added to the chess statistics and cleared only when the progress form
			// exists; without it they keep building up until a later REPEAT finds the form.
			GameProgress progress = (GameProgress) engine.renderer.forms.findForm(1190);
			long l = elapsedTicks;
			if (progress != null)
			{
				progress.stats[2].timePlayed += l;
				elapsedTicks = 0L;
			}
		}
		else
		{
			// Event types with no branch return IGNORED without going through the HANDLED
			// assignment below.
			return resultcode;
		}

		resultcode = ResultCode.HANDLED;
		return resultcode;
	}

	/**
	 * Returns the square under the given screen point and stores its grid position
	 */
	final BoardSquare getSquareAt(int firstTap, int secondTap, int[] gridPos)
	{
		// The quick bounds match the whole grid: 24 + 8 × 24 = 216 and 67 + 8 × 24 = 259. Any
		// point outside returns null without scanning the squares.
		if (firstTap >= 24
			&& firstTap <= 216
			&& secondTap >= 67
			&& secondTap <= 259)
		{
			ChessBoard chessboard = (ChessBoard) aiController;
			// Squares are tested at their current screen positions with inclusive 24-pixel edges,
			// so a point on a shared edge goes to the first match in scan order: row 7 first, then
			// column 0 upwards. For example, (50, 100) lies in column 1 (48 to 72) and row 1 (91
			// to 115).
			for (int i = 7; i >= 0; i--)
			{
				for (int j = 0; j < 8; j++)
				{
					if (firstTap >= chessboard.squares[i][j].getScreenX()
						&& firstTap <= chessboard.squares[i][j].getScreenX() + 24
						&& secondTap >= chessboard.squares[i][j].getScreenY()
						&& secondTap <= chessboard.squares[i][j].getScreenY() + 24)
					{
						if (gridPos != null)
						{
							// gridPos receives the column first and the row second, the same [x,
							// y] order that the move arrays use.
							gridPos[0] = j;
							gridPos[1] = i;
						}
						return chessboard.squares[i][j];
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Adds the possible move grid positions of the piece at the source grid position to the results
	 */
	final boolean collectMoves(int[] src, ByteGrid grid, int[][] results)
	{
		// No piece at location, no moves to collect
		if (grid.cells[src[1]][src[0]] == 0)
		{
			// A cell holding 0 has no moves, so results is left untouched.
			return false;
		}

		// We have a chesspiece at this location
		byte pieceTypes = grid.cells[src[1]][src[0]];
		int i = 0;
		// Shifting the code right by four gives the colour, for example 33 >> 4 = 2. It decides
		// which way forward is in addSlidingMoves and which pieces count as enemies.
		int pieceColour = pieceTypes >> 4;

		// Each case writes into results from slot 0 onward, skipping slots already in use, so the
		// caller must set every free slot to -1 before the call.
		switch (pieceTypes)
		{
			// Pawns
			case 17:
			case 18:
			case 33:
			case 34:
			{
				// En passant captures to the sides
				if (gameState.chess.enPassant
					&& (pieceTypes == 17
					|| pieceTypes == 33))
				{
					// Only pawn codes 17 and 33 may capture en passant. With check type 4, a
					// sideways step that finds an enemy pawn coded 18 or 34 adds the square
					// diagonally forward behind it.
					i = addSlidingMoves(1, 2, src, pieceColour, grid, results, 0, 4);
					i = addSlidingMoves(1, 3, src, pieceColour, grid, results, i, 4);
				}
				// Diagonal captures
				i = addSlidingMoves(1, 5, src, pieceColour, grid, results, i, 2);
				// Check type 2 records a diagonal square only when it holds an enemy piece.
				i = addSlidingMoves(1, 4, src, pieceColour, grid, results, i, 2);
				// Two squares forward from the starting row
				if ((pieceTypes == 17 && src[1] == 6)
					|| (pieceTypes == 33 && src[1] == 1))
				{
					// With check type 0 the two-step walk stops at the first occupied square, so a
					// blocked first square also blocks the second.
					i = addSlidingMoves(2, 0, src, pieceColour, grid, results, i, 0);
					break;
				}
				i = addSlidingMoves(1, 0, src, pieceColour, grid, results, i, 0);
				break;
			}

			// Rooks
			case 19:
			case 20:
			case 35:
			case 36:
			{
				// Vertical+horizontal moves
				i = addSlidingMoves(8, 0, src, pieceColour, grid, results, 0, 1);
				// Each direction slides up to eight steps and stops at the board edge or at the
				// first piece, which is added only if it belongs to the enemy.
				i = addSlidingMoves(8, 1, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 2, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 3, src, pieceColour, grid, results, i, 1);
				break;
			}

			// Knights
			case 21:
			case 37:
			{
				int[] scrPos = new int[2];
				// The eight knight targets are computed here and then tested with direction 8,
				// which adds no step, so addSlidingMoves only bounds-checks the target and accepts
				// it if it is empty or holds an enemy.
				for (int j = 0; j < 8; j++)
				{
					switch (j)
					{
						case 0:
						{
							scrPos[0] = src[0] + 1;
							scrPos[1] = src[1] - 2;
							break;
						}
						case 1:
						{
							scrPos[0] = src[0] - 1;
							scrPos[1] = src[1] - 2;
							break;
						}
						case 2:
						{
							scrPos[0] = src[0] + 2;
							scrPos[1] = src[1] - 1;
							break;
						}
						case 3:
						{
							scrPos[0] = src[0] + 2;
							scrPos[1] = src[1] + 1;
							break;
						}
						case 4:
						{
							scrPos[0] = src[0] + 1;
							scrPos[1] = src[1] + 2;
							break;
						}
						case 5:
						{
							scrPos[0] = src[0] - 1;
							scrPos[1] = src[1] + 2;
							break;
						}
						case 6:
						{
							scrPos[0] = src[0] - 2;
							scrPos[1] = src[1] - 1;
							break;
						}
						case 7:
						{
							scrPos[0] = src[0] - 2;
							scrPos[1] = src[1] + 1;
							break;
						}
						default:
						{
							break;
						}
					}
					// Direction 8 checks the target square itself
					i = addSlidingMoves(1, 8, scrPos, pieceColour, grid, results, i, 3);
				}
				break;
			}

			// Bishops
			case 22:
			case 38:
			{
				// Diagonal moves
				i = addSlidingMoves(8, 6, src, pieceColour, grid, results, 0, 1);
				i = addSlidingMoves(8, 7, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 4, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 5, src, pieceColour, grid, results, i, 1);
				break;
			}

			// Queens
			case 23:
			case 39:
			{
				// Vertical+horizontal+diagonal moves
				i = addSlidingMoves(8, 0, src, pieceColour, grid, results, 0, 1);
				i = addSlidingMoves(8, 1, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 6, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 7, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 4, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 5, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 2, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(8, 3, src, pieceColour, grid, results, i, 1);
				break;
			}

			// Kings
			case 24:
			case 25:
			case 40:
			case 41:
			{
				// An unmoved king may castle
				if (gameState.chess.castling
					&& (pieceTypes == 24
					|| pieceTypes == 40))
				{
					// Both castling sides are tried before the ordinary one-step moves;
					// addCastlingMove checks the rook and the empty squares, while
					// filterMovesForCheck later removes castling through an attacked square.
					i = addCastlingMove(3, src, pieceColour, grid, results, 0);
					i = addCastlingMove(2, src, pieceColour, grid, results, i);
				}
				// One square in any direction
				i = addSlidingMoves(1, 0, src, pieceColour, grid, results, i, 1);
				// A king takes one step in each of the eight directions, with the same
				// move-or-capture rule as the sliding pieces.
				i = addSlidingMoves(1, 1, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(1, 6, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(1, 7, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(1, 4, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(1, 5, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(1, 2, src, pieceColour, grid, results, i, 1);
				i = addSlidingMoves(1, 3, src, pieceColour, grid, results, i, 1);
				break;
			}

			default:
			{
				break;
			}
		}
		// i is the slot after the last write, so it is positive once any move has been written for
		// this piece.
		if (i > 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns whether a piece of the other colour can reach the king of the given colour
	 */
	final boolean isInCheck(ByteGrid grid, int pieceColour)
	{
		// Collects the moves of every piece of the other colour into one 150-slot list and answers
		// true as soon as one of them lands on a king code (24, 25, 40 or 41) of the given colour.
		int[] currentPos = new int[2];
		// The list is cleared once and never again between pieces: each piece's moves are appended
		// after the previous ones, and firstLevelSearches resumes where it stopped, so every move
		// is examined once.
		int[][] moves1 = new int[150][2];
		for (int i = 0; i < 150; i++)
		{
			moves1[i][0] = -1;
			moves1[i][1] = -1;
		}
		int firstLevelSearches = 0;

		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				// A piece that is not from this player's colour?
				if (grid.cells[i][j] != 0 && grid.cells[i][j] >> 4 != pieceColour)
				{
					// Collect the possible moves. If there's a king on any one of those squares, the player is in check.
					currentPos[0] = j;
					currentPos[1] = i;
					collectMoves(currentPos, grid, moves1);
					while (firstLevelSearches < 150
						&& moves1[firstLevelSearches][0] != -1)
					{
						// Forward pawn moves only reach empty squares, so only the capturing moves
						// can find the king here.
						byte b = grid.cells[moves1[firstLevelSearches][1]][moves1[firstLevelSearches][0]];
						if (b >> 4 == pieceColour
							&& (b == 25
								|| b == 24
								|| b == 40
								|| b == 41))
						{
							return true;
						}
						firstLevelSearches++;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Removes the moves after which the own king could be taken
	 */
	final ResultCode filterMovesForCheck(int[] currentPos, ByteGrid grid, int[][] moves, int pieceColour)
	{
		// Squares reachable by the enemy pieces
		int[][] moves2 = new int[150][2];
		// moves3 holds one enemy piece's moves and is cleared for each piece before its moves are
		// copied into moves2.
		int[][] moves3 = new int[30][2];
		int[] currentPos2 = new int[2];
		// Squares that a castling king starts from or crosses
		int[][] moves4 = new int[3][2];
		// currentPos2 is overwritten with each enemy piece's position before it is used.
		currentPos2[0] = -1;
		currentPos2[1] = -1;
		// Each candidate is played on the grid, every enemy reply is collected, and the grid is
		// put back before the next candidate, so the grid the caller passed in is changed only
		// while a candidate is being tested.
		for (int i = 0; i < 30; i++)
		{
			// Slots already cleared to -1, whether unused or removed, are skipped.
			if (moves[i][0] == -1)
			{
				continue;
			}

			// Reset the buffers and variables
			for (int j = 0; j < 150; j++)
			{
				moves2[j][0] = -1;
				moves2[j][1] = -1;
			}
			// The attack list and the castling squares are rebuilt for every candidate, because
			// each candidate changes which squares the enemy can reach.
			int secondLevelSearches = 0;
			for (int j = 0; j < 3; j++)
			{
				moves4[j][0] = -1;
				moves4[j][1] = -1;
			}

			// Save old value
			byte oldVal = grid.cells[moves[i][1]][moves[i][0]];
			// Put the piece on the new grid position
			grid.cells[moves[i][1]][moves[i][0]] = grid.cells[currentPos[1]][currentPos[0]];
			// Remove the old piece
			grid.cells[currentPos[1]][currentPos[0]] = 0;

			// Collect the moves of every enemy piece
			for (int j = 7; j >= 0; j--)
			{
				for (int k = 0; k < 8; k++)
				{
					// The moving piece is the only change on the grid, so this scan sees the
					// position as it would stand after the candidate move.
					if (grid.cells[j][k] != 0 && grid.cells[j][k] >> 4 != pieceColour)
					{
						currentPos2[0] = k;
						currentPos2[1] = j;
						for (int m = 0; m < 30; m++)
						{
							moves3[m][0] = -1;
							moves3[m][1] = -1;
						}
						// A pawn also attacks the empty squares beside its way, which a castling king may not start from or cross
						int pawnAttacks = 0;
						// Low bits 1 or 2 cover the pawn codes 17, 18, 33 and 34. Their diagonal
						// steps are added with check type 1, so empty diagonal squares count as
						// attacked too.
						if ((grid.cells[j][k] & 15) < 3)
						{
							pawnAttacks = addSlidingMoves(1, 4, currentPos2, grid.cells[j][k] >> 4, grid, moves3, 0, 1);
							pawnAttacks = addSlidingMoves(1, 5, currentPos2, grid.cells[j][k] >> 4, grid, moves3, pawnAttacks, 1);
						}
						if (collectMoves(currentPos2, grid, moves3) || pawnAttacks > 0)
						{
							for (int m = 0; m < moves3.length; m++)
							{
								if (moves3[m][0] != -1)
								{
									// At most 150 attacked squares are recorded; any beyond that
									// are not tested.
									if (secondLevelSearches >= 150)
									{
										break;
									}
									moves2[secondLevelSearches][0] = moves3[m][0];
									moves2[secondLevelSearches][1] = moves3[m][1];
									secondLevelSearches++;
								}
							}
						}
					}
				}
			}
			// A castling move: remember the start square and the crossed square
			if (grid.cells[moves[i][1]][moves[i][0]] == 24
				|| grid.cells[moves[i][1]][moves[i][0]] == 40)
			{
				// An unmoved king that ends two columns away is castling. Its start square and the
				// square it crosses are recorded, for example a king moving from column 4 to 6
				// records columns 4 and 5. The destination itself is covered by the king test
				// below.
				if (moves[i][0] - 2 == currentPos[0])
				{
					moves4[0][0] = currentPos[0];
					moves4[0][1] = currentPos[1];
					moves4[1][0] = currentPos[0] + 1;
					moves4[1][1] = currentPos[1];
				}
				else if (moves[i][0] + 2 == currentPos[0])
				{
					moves4[0][0] = currentPos[0];
					moves4[0][1] = currentPos[1];
					moves4[1][0] = currentPos[0] - 1;
					moves4[1][1] = currentPos[1];
				}
			}

			for (int j = 0; j < 150; j++)
			{
				// The first -1 marks the end of the attack list, so no attack hit the king and the
				// candidate stays after the grid is restored.
				if (moves2[j][0] == -1)
				{
					// Reset the temp change
					grid.cells[currentPos[1]][currentPos[0]] = grid.cells[moves[i][1]][moves[i][0]];
					grid.cells[moves[i][1]][moves[i][0]] = oldVal;
					break;
				}
				// Because the candidate has already been played, an own king on an attacked square
				// means the move would leave it open to capture.
				byte pieceType = grid.cells[moves2[j][1]][moves2[j][0]];
				// The own king can be taken: the move is not allowed
				if (pieceType >> 4 == pieceColour
					&& (pieceType == 25
						|| pieceType == 24
						|| pieceType == 40
						|| pieceType == 41))
				{
					grid.cells[currentPos[1]][currentPos[0]] = grid.cells[moves[i][1]][moves[i][0]];
					grid.cells[moves[i][1]][moves[i][0]] = oldVal;
					// Remove the invalid move
					moves[i][0] = -1;
					moves[i][1] = -1;
					break;
				}
				// This test runs only for a castling candidate, whose first recorded square is
				// set.
				if (moves4[0][0] != -1)
				{
					for (int k = 0; k < 3; k++)
					{
						if (moves4[k][0] == moves2[j][0]
							&& moves4[k][1] == moves2[j][1])
						{
							grid.cells[currentPos[1]][currentPos[0]] = grid.cells[moves[i][1]][moves[i][0]];
							grid.cells[moves[i][1]][moves[i][0]] = oldVal;
							oldVal = 0;
							// Remove the invalid move
							moves[i][0] = -1;
							moves[i][1] = -1;
							// Setting k to 10 ends the square loop after the first hit; the check
							// below then leaves the attack scan, since this candidate is already
							// removed.
							k = 10;
						}
					}
					if (moves[i][0] == -1)
					{
						break;
					}
				}
			}
		}
		// The only output is the changed moves array; the result code is always OK.
		return ResultCode.OK;
	}

	/**
	 * Adds the castling move of an unmoved king; side 3 castles towards column 7, side 2 towards column 0
	 */
	private static int addCastlingMove(int side, int[] currentPos, int pieceColour, ByteGrid boardGrid, int[][] moves, int configPointer)
	{
		// Only an unmoved king may castle
		if (boardGrid.cells[currentPos[1]][currentPos[0]] != 24
			&& boardGrid.cells[currentPos[1]][currentPos[0]] != 40)
		{
			// Only the unmoved king codes 24 and 40 may castle; any other code returns the pointer
			// unchanged.
			return configPointer;
		}

		// The rook on that side must not have moved either
		if (pieceColour == 1)
		{
			// The rook lookups at column + 3 and column − 4 rely on the king standing in column 4,
			// where handleState places it. Colour 1 needs rook code 19 in that corner, and colour
			// 2 needs 36.
			if (side == 3)
			{
				if (boardGrid.cells[currentPos[1]][currentPos[0] + 3] != 19)
				{
					return configPointer;
				}
			}
			else if (boardGrid.cells[currentPos[1]][currentPos[0] - 4] != 19)
			{
				return configPointer;
			}
		}
		else if (side == 3)
		{
			if (boardGrid.cells[currentPos[1]][currentPos[0] + 3] != 36)
			{
				return configPointer;
			}
		}
		else if (boardGrid.cells[currentPos[1]][currentPos[0] - 4] != 36)
		{
			return configPointer;
		}

		int[] scrPos;
		(scrPos = new int[2])[0] = -1;
		scrPos[1] = -1;
		boolean squaresFree = true;
		int nrOfSquares;
		// From column 4, side 3 checks columns 5 and 6, and side 2 checks columns 3, 2 and 1.
		if (side == 3)
		{
			nrOfSquares = 2;
		}
		else
		{
			nrOfSquares = 3;
		}
		// The squares between king and rook must be empty
		for (int i = 0; i < nrOfSquares; i++)
		{
			if (side == 3)
			{
				scrPos[0] = currentPos[0] + (i + 1);
				scrPos[1] = currentPos[1];
			}
			else
			{
				scrPos[0] = currentPos[0] - (i + 1);
				scrPos[1] = currentPos[1];
			}
			// If any square between king and rook is occupied, the search stops and no castling
			// move is added.
			if (scrPos[1] >= 0 && scrPos[1] < 8 && scrPos[0] >= 0 && scrPos[0] < 8 && boardGrid.cells[scrPos[1]][scrPos[0]] != 0)
			{
				squaresFree = false;
				break;
			}
		}

		if (squaresFree)
		{
			// The castling move goes into the first free slot at or after configPointer.
			while (moves[configPointer][0] != -1)
			{
				configPointer++;
			}

			// The king moves two squares
			if (side == 2)
			{
				// After the loop, scrPos is the last square checked, column 6 for side 3 or column
				// 1 for side 2. One step right turns column 1 into column 2, so the king always
				// lands two columns from column 4.
				scrPos[0]++;
			}
			// Mark this position as a possible move
			moves[configPointer][0] = scrPos[0];
			moves[configPointer][1] = scrPos[1];
			configPointer++;
		}

		// Returns the slot after the written move, or the unchanged pointer when nothing was
		// added.
		return configPointer;
	}

	/**
	 * Adds up to the given number of steps in one direction. Check types: 0 moves to empty squares only,
	 * 1 and 3 move or capture, 2 captures only, 4 captures en passant.
	 */
	private static int addSlidingMoves(int steps, int direction, int[] currentPos, int pieceColour, ByteGrid grid, int[][] moves, int configPointer, int checkType)
	{
		// Walks from a copy of the start square, so the caller's position array is never moved.
		int[] scrPos;
		(scrPos = new int[2])[0] = currentPos[0];
		scrPos[1] = currentPos[1];
		int xDir = 0;
		int yDir = 0;

		// Directions are seen from the moving side:
		// 0 = forward, 1 = backward, 2 = left, 3 = right, 4 to 7 = diagonals, 8 = no step
		if (pieceColour == 1)
		{
			// Colour 1 moves towards row 0, so its forward step is y − 1; colour 2 moves the other
			// way. Left and right are the same for both colours.
			switch (direction)
			{
				case 0:
				{
					yDir = -1;
					break;
				}
				case 1:
				{
					yDir = 1;
					break;
				}
				case 2:
				{
					xDir = -1;
					break;
				}
				case 3:
				{
					xDir = 1;
					break;
				}
				case 4:
				{
					xDir = -1;
					yDir = -1;
					break;
				}
				case 5:
				{
					xDir = 1;
					yDir = -1;
					break;
				}
				case 6:
				{
					xDir = -1;
					yDir = 1;
					break;
				}
				case 7:
				{
					xDir = 1;
					yDir = 1;
					break;
				}
				default:
				{
					break;
				}
			}
		}
		else
		{
			// Any direction not listed, such as 8, leaves both steps at 0, so the loop tests the
			// start square itself.
			switch (direction)
			{
				case 0:
				{
					yDir = 1;
					break;
				}
				case 1:
				{
					yDir = -1;
					break;
				}
				case 2:
				{
					xDir = -1;
					break;
				}
				case 3:
				{
					xDir = 1;
					break;
				}
				case 4:
				{
					xDir = -1;
					yDir = 1;
					break;
				}
				case 5:
				{
					xDir = 1;
					yDir = 1;
					break;
				}
				case 6:
				{
					xDir = -1;
					yDir = -1;
					break;
				}
				case 7:
				{
					xDir = 1;
					yDir = -1;
					break;
				}
				default:
				{
					break;
				}
			}
		}

		// Number of steps you need to move.
		int moveSteps = 1;
		// Each iteration moves one square; empty squares count as a step and continue the walk,
		// while the first occupied square always ends it.
		while (moveSteps <= steps)
		{
			scrPos[0] += xDir;
			scrPos[1] += yDir;

			// Off the board: this path ends
			if (scrPos[1] < 0 || scrPos[1] >= 8 || scrPos[0] < 0 || scrPos[0] >= 8)
			{
				// Leaving the 8 by 8 grid ends this direction without writing anything.
				break;
			}
			// There is no piece at the tile
			if (grid.cells[scrPos[1]][scrPos[0]] == 0)
			{
				// Capture-only types don't mark empty squares
				if (checkType != 2 && checkType != 4)
				{
					// Skips slots already in use, so moves from earlier calls on the same array
					// are kept. The array must still have a -1 slot at or after the pointer.
					while (moves[configPointer][0] != -1)
					{
						configPointer++;
					}
					// Mark this position as a possible move
					moves[configPointer][0] = scrPos[0];
					moves[configPointer][1] = scrPos[1];
					configPointer++;
				}
				// You may walk once more
				moveSteps++;
				continue;
			}
			// There is an enemy piece at the tile
			if (checkType != 0 && grid.cells[scrPos[1]][scrPos[0]] >> 4 != pieceColour)
			{
				while (moves[configPointer][0] != -1)
				{
					configPointer++;
				}
				// Check type 4 writes only when the neighbour is a pawn coded 18 or 34, and it
				// writes the square one row forward for the mover. For example, a colour-1 pawn at
				// (3, 3) beside a 34 at (4, 3) adds (4, 2).
				if (checkType == 4)
				{
					// Only a pawn that has just made a double step can be taken en passant
					if (grid.cells[scrPos[1]][scrPos[0]] == 18
						|| grid.cells[scrPos[1]][scrPos[0]] == 34)
					{
						if (pieceColour == 1)
						{
							moves[configPointer][0] = scrPos[0];
							moves[configPointer][1] = scrPos[1] - 1;
						}
						else
						{
							moves[configPointer][0] = scrPos[0];
							moves[configPointer][1] = scrPos[1] + 1;
						}
						configPointer++;
					}
				}
				// Mark this position as a possible move
				else
				{
					moves[configPointer][0] = scrPos[0];
					moves[configPointer][1] = scrPos[1];
					configPointer++;
				}
			}
			// An own piece, or any piece under check type 0, ends the walk without a move being
			// added.
			break;
		}
		// The returned pointer is the slot after the last move written, or the input pointer when
		// nothing was written.
		return configPointer;
	}

	/**
	 * Returns 0 for play on, 1 for check, 2 for checkmate and 3 for a draw
	 */
	final int getGameStatus(ByteGrid grid, int pieceColour)
	{
		// Scans the whole grid once: it looks for one legal move of the given colour, using move
		// collection followed by the check filter, and counts the pieces of each colour.
		int[] allyPosA = new int[2];
		int[][] allyMovesA = new int[30][2];
		boolean stateA = false;
		int colourA = 0;
		int colourB = 0;

		// Clear moves array cache
		for (int i = 0; i < 30; i++)
		{
			allyMovesA[i][0] = -1;
			allyMovesA[i][1] = -1;
		}

		// Scan through all pieces for possible moves
		for (int i = 7; i >= 0; i--)
		{
			// Once one legal move is found, stateA stops further move searches, but every later
			// piece is still counted.
			for (int j = 0; j < 8; j++)
			{
				// Any piece?
				if (grid.cells[i][j] == 0)
				{
					continue;
				}
				byte pieceType = grid.cells[i][j];
				int negColour = pieceType >> 4;
				// Discover safe moves
				if (!stateA && negColour == pieceColour)
				{
					allyPosA[0] = j;
					allyPosA[1] = i;

					// Clear moves array cache
					for (int a = 0; a < 30; a++)
					{
						allyMovesA[a][0] = -1;
						allyMovesA[a][1] = -1;
					}

					// Moves are filtered only when the piece has any, and the whole 30-slot array
					// is then scanned because the filter leaves -1 gaps.
					if (collectMoves(allyPosA, grid, allyMovesA))
					{
						filterMovesForCheck(allyPosA, grid, allyMovesA, pieceColour);

						// Can we move this piece?
						for (int a = 0; a < 30; a++)
						{
							if (allyMovesA[a][0] != -1)
							{
								stateA = true;
							}
						}
					}
				}
				// Count pieces present
				if (negColour == 1)
				{
					// Pieces whose colour is not 1 are counted for the other side, so colourB
					// holds every colour-2 piece.
					colourA++;
				}
				else
				{
					colourB++;
				}
			}
		}

		// Only two king pieces left: it's a draw
		if (colourA == 1 && colourB == 1)
		{
			// With exactly one piece per side, the result is a draw, whatever the check state.
			return 3;
		}

		// Fifty-move limit reached
		if (this.movesUntilDraw <= 0)
		{
			// It's a draw
			return 3;
		}

		// Check to see if we are in a check situation
		boolean check = isInCheck(grid, pieceColour);

		// A legal move exists
		if (stateA)
		{
			// For example, a side with a legal move while in check gets 1. With no legal move,
			// check gives 2 and no check gives 3.
			if (check)
			{
				// Check
				return 1;
			}
			// Good to go
			return 0;
		}

		if (check)
		{
			// Checkmate!
			return 2;
		}

		// Stalemate: it's a draw
		return 3;
	}

	/**
	 * Returns whether setGameOver has ended the game.
	 */
	public final boolean refreshLayout()
	{
		return this.gameOver2;
	}

	/**
	 * Puts the fifty-move counter back to 50.
	 */
	public final void resetMoveCounter()
	{
		this.movesUntilDraw = 50;
	}

	/**
	 * After 50 calls without a reset the counter reaches 0, and getGameStatus then reports a draw.
	 */
	public final void decrementMoveCounter()
	{
		this.movesUntilDraw--;
	}

	public final int getWinningColour()
	{
		return this.winningColour;
	}

	/**
	 * Marks the game as over and stores the colour that onGameOver reports; 0 means a draw, and 1
	 * or 2 names the winning side.
	 */
	public final void setGameOver(boolean gameOver, int winningColour)
	{
		this.gameOver2 = true;
		this.winningColour = winningColour;
	}

	/**
	 * Always 2, the same count that loadForm seats.
	 */
	public final int getPlayerCount()
	{
		return 2;
	}
}
