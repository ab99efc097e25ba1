/*
 * Runs one side of a mill-forming board game, either from touch and key input (player type 1) or
 * from its own move choice (player type 2). All progress is kept as a numeric game state on form
 * 1002. onFinish is polled and moves the computer side through placing, moving, capturing and
 * removing, and it waits for animated pieces to arrive before checking for a mill. isFinished
 * catches state 5, hands the turn to the other colour and picks the next phase. removePiecePos and
 * movingPiece carry the chosen removal point and the animating piece between these calls.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class AiPlayer extends BoardObject
{
	/**
	 * 1 lets onButton and onKey act; 2 makes onFinish choose moves itself; any other value does
	 * neither.
	 */
	private int playerType;

	/**
	 * 0 or 1; used directly as the player index into the board arrays, and the other side is
	 * always the opposite value.
	 */
	private byte playerColour;

	/**
	 * Point index of the opponent piece to remove, or -1 when none has been chosen; set by
	 * findCaptureMove and cleared on game start and at each hand-over.
	 */
	private int removePiecePos;

	/**
	 * Piece id whose animation states 2 and 14 wait on before checking for a mill.
	 */
	private int movingPiece;

	private String name;
	
	/**
	 * Does at most one state step per call, and only while this player is active and the form is
	 * idle, so repeated polling advances the game one transition at a time.
	 */
	public final ResultCode onFinish()
	{
		ResultCode handled = ResultCode.OK;
		FormManager formMgr = (FormManager)getForm(14);
		GameProgress gameProgress = (GameProgress)formMgr.findForm(1190);
		GameForm gameForm = (GameForm)getForm(1002);
		int gameState = gameForm.getGameState();
		MorrisBoard morrisBoard = (MorrisBoard)board;
		int firstPlayer = gameProgress.settings.morris.movesFirst;
		// The opposing colour, later used as the winner when this side has no legal move.
		int otherPlayer = 1;
		if (playerColour == 1)
		{
			otherPlayer = 0;
		}

		if (getActive() && gameForm.isIdle())
		{
			switch (gameState)
			{
				// Game start: a movesFirst value of 2 means a coin flip; a draw below 50 makes
				// colour 1 start. The side that does not start goes to state 5, which isFinished
				// turns into a hand-over.
				case 0:
					removePiecePos = -1;
					if (firstPlayer == 2)
					{
						if (Platform.randomInt(100) < 50)
						{
							firstPlayer = 1;
						}
						else
						{
							firstPlayer = 0;
						}
					}
					if (playerColour != firstPlayer)
					{
						gameForm.setGameState(5);
					}
					else
					{
						gameForm.setGameState(10);
					}
					break;

				// Computer placement: the point from chooseBestMove is animated, the piece id is
				// kept, and state 14 waits for it to land.
				case 1:
					if (playerType == 2)
					{
						int positionToPlacePiece = chooseBestMove();
						morrisBoard.tryMovePoint(gameProgress.settings.fastCPU, positionToPlacePiece);
						movingPiece = morrisBoard.selected.pieceId;
						morrisBoard.deselect();
						gameForm.setGameState(14);
					}
					break;

				case 2:
					// Nothing happens until the moved piece has reached its target, so the mill
					// check sees its final column and row.
					if (morrisBoard.isPieceHome(playerColour, movingPiece))
					{
						int xPos = morrisBoard.pieceCol(playerColour, movingPiece);
						int yPos = morrisBoard.pieceRow(playerColour, movingPiece);
						GameForm moveForm = (GameForm)getForm(1002);
						MorrisBoard moveBoard = (MorrisBoard)board;
						moveForm.sendRandomAction();
						// A new mill leads through state 13 to state 6 (remove a piece); otherwise
						// the turn ends in state 5.
						if (moveBoard.isMill(xPos, yPos))
						{
							moveForm.setGameState(13);
							moveForm.sendQuit();
							break;
						}
						moveBoard.clearHighlights(true);
						moveForm.setGameState(5);
					}
					break;

				case 3:
					if (playerType == 2)
					{
						findCaptureMove();
					}
					break;

				// If the search left no removal point, the board's currently highlighted point is
				// used instead.
				case 6:
					if (playerType == 2)
					{
						if (removePiecePos == -1)
						{
							removePiecePos = morrisBoard.highlightedIndex();
						}
						morrisBoard.tryPlacePoint(gameProgress.settings.fastCPU, removePiecePos);
						gameForm.setGameState(7);
					}
					break;

				// Waits until the piece chosen for removal has faded to alpha 0 (or nothing is
				// selected) before taking it off the board.
				case 7:
				{
					int selectedPiece = 0;
					int otherPlayerIdx = morrisBoard.currentPlayer == 0 ? 1 : 0;
					if (morrisBoard.selected.pieceId != -1)
					{
						selectedPiece = morrisBoard.pieces[otherPlayerIdx][morrisBoard.selected.pieceId].alpha;
					}
					if (selectedPiece == 0)
					{
						otherPlayerIdx = morrisBoard.currentPlayer == 0 ? 1 : 0;
						if (morrisBoard.selected.pieceId != -1)
						{
							// 3 marks an empty cell throughout this class (see scoreLine and
							// findCaptureMove), so this frees the point.
							morrisBoard.board[morrisBoard.selected.col][morrisBoard.selected.row] = 3;
							MorrisPiece selectedMorrisPiece = morrisBoard.pieces[otherPlayerIdx][morrisBoard.selected.pieceId];
							selectedMorrisPiece.deselect();
							selectedMorrisPiece.erase();
							selectedMorrisPiece.inPlay = false;
							selectedMorrisPiece.metaX = -1;
							selectedMorrisPiece.metaY = -1;
							selectedMorrisPiece.destX = -1;
							selectedMorrisPiece.destY = -1;
						}
						morrisBoard.clearHighlights(true);
						otherPlayer = 1;
						if (playerColour == 1)
						{
							otherPlayer = 0;
						}
						// An opponent reduced to two pieces or fewer loses; this side is passed to
						// finishGame.
						if (morrisBoard.countPieces(otherPlayer) <= 2)
						{
							sendTurnRequest(playerColour);
						}
						else
						{
							gameForm.setGameState(5);
						}
						morrisBoard.deselect();
					}
					break;
				}

				case 10:
					morrisBoard.clearHighlights(true);
					morrisBoard.handleCommand();
					gameForm.setGameState(1);
					break;

				// Start of a movement turn: a result of 0 from handleCommand means this side has
				// no move, so the opponent is passed to finishGame.
				case 11:
					morrisBoard.clearHighlights(true);
					if (morrisBoard.handleCommand() == 0)
					{
						sendTurnRequest(otherPlayer);
					}
					else 
					{
						// The flying notice is shown once per game and only when hints are on and
						// that form is not disabled in the settings.
						if (gameForm.isShowFlyingAlert() && morrisBoard.isHintOn() && !gameProgress.settings.morris.noFlyingForm)
						{
							formMgr.dispatchEvent(6025, new StatusScreen(), new Integer(playerColour));
							gameForm.setShowFlyingAlert(false);
						}
						gameForm.setGameState(3);
					}
					break;

				// Re-selection during a move: highlights are cleared and the turn returns to state
				// 4 (choose a destination).
				case 12:
					morrisBoard.clearHighlights(true);
					morrisBoard.handleCommand();
					gameForm.setGameState(4);
					break;

				case 13:
					morrisBoard.handleCommand();
					gameForm.setGameState(6);
					break;

				// Waits for a placed piece to land, then checkForFlyingOrEndMove decides between a
				// removal and the end of the turn.
				case 14:
					if (morrisBoard.isPieceHome(playerColour, movingPiece))
					{
						checkForFlyingOrEndMove(playerColour, movingPiece);
					}
					break;
			}
		}

		return handled;
	}

	/**
	 * Touch input only counts for a player of type 1 and only in the four states that expect a
	 * tap: 1 place, 3 pick a piece, 4 pick a destination, 6 pick a piece to remove.
	 */
	public final ResultCode onButton(TouchEvent touchEvent)
	{
		ResultCode handled = ResultCode.IGNORED;
		getForm(1);
		GameForm gameForm = (GameForm)getForm(1002);
		int gameState = gameForm.getGameState();

		if (playerType != 1)
		{
			return handled;
		}

		if (getActive() && gameForm.isIdle())
		{
			switch (gameState)
			{
				case 1:
				{
					handled = placeMarkerPiece(touchEvent);
					break;
				}

				case 3:
				{
					handleCapturePiece(touchEvent);
					break;
				}

				case 4:
				{
					handled = handleInteractivePieceMove(touchEvent);
					break;
				}

				case 6:
				{
					handled = handlePlacePiece(touchEvent);
					break;
				}
			}
		}

		return handled;
	}

	/**
	 * A press tries to place at the touched point and then waits in state 14 for the piece to
	 * land. A release selects the next unplaced piece, and a drag moves it with the finger.
	 */
	private ResultCode placeMarkerPiece(TouchEvent touchEvent)
	{
		ResultCode placeMarkerPiece = ResultCode.IGNORED;
		MorrisBoard morrisBoard = (MorrisBoard)board;
		GameForm gameForm = (GameForm)getForm(1002);
		int x = gameForm.toLocalX(touchEvent.px);
		int y = gameForm.toLocalY(touchEvent.py);

		if (touchEvent.point == PointerAction.PRESSED)
		{
			// On failure sendRestart is called and the selection is redrawn, and the state stays
			// at 1 so the player can try again.
			if (morrisBoard.tryMoveXY(false, x, y))
			{
				movingPiece = morrisBoard.selected.pieceId;
				gameForm.setGameState(14);
			}
			else
			{
				gameForm.sendRestart();
				morrisBoard.redrawSelection();
			}

			placeMarkerPiece = ResultCode.HANDLED;
		}
		else if (touchEvent.point == PointerAction.RELEASED)
		{
			boolean handled = false;
			int nextPiece = morrisBoard.menToPlace[morrisBoard.currentPlayer] - 1;
			// The tray band depends on whose turn it is: 130..221 for player 0, 78..169 otherwise.
			// Example: player 0 with three men left, releasing at y = 150, selects piece index 2.
			int trayTop = 78;
			if (morrisBoard.currentPlayer == 0)
			{
				trayTop = 130;
			}
			// Releasing inside these areas selects the next piece still to be placed
			if (x >= 203 && x <= 227 || y >= trayTop && y <= trayTop + 91)
			{
				handled = true;
				morrisBoard.selected.row = -1;
				morrisBoard.selected.col = -1;
				morrisBoard.selected.pieceId = nextPiece;
			}

			if (!handled)
			{
				gameForm.sendRestart();
			}

			placeMarkerPiece = ResultCode.HANDLED;
		}
		else if (touchEvent.point == PointerAction.DRAGGED)
		{
			morrisBoard.dragPiece(x, y);
			placeMarkerPiece = ResultCode.HANDLED;
		}

		return placeMarkerPiece;
	}

	/**
	 * The press handles most of the work: a legal destination starts the move (state 2), and
	 * tapping another own piece re-selects it through state 12. This method returns IGNORED in
	 * every branch.
	 */
	private ResultCode handleInteractivePieceMove(TouchEvent touchEvent)
	{
		ResultCode handleInteractivePieceMove = ResultCode.IGNORED;
		MorrisBoard morrisBoard = (MorrisBoard)board;
		GameForm gameForm = (GameForm)getForm(1002);
		int x = gameForm.toLocalX(touchEvent.px);
		int y = gameForm.toLocalY(touchEvent.py);

		if (touchEvent.point == PointerAction.PRESSED)
		{
			if (morrisBoard.tryMoveXY(false, x, y))
			{
				movingPiece = morrisBoard.selected.pieceId;
				gameForm.setGameState(2);
				morrisBoard.deselect();
			}
			else
			{
				morrisBoard.redrawSelection();
				if (morrisBoard.selectAt(x, y, false))
				{
					gameForm.setGameState(12);
				}
				else
				{
					gameForm.sendRestart();
				}
			}
		}
		else if (touchEvent.point == PointerAction.DRAGGED)
		{
			morrisBoard.dragPiece(x, y);
		}
		else if (touchEvent.point == PointerAction.RELEASED)
		{
			morrisBoard.redrawSelection();
			if (morrisBoard.selectAt(x, y, false))
			{
				gameForm.setGameState(12);
			}
		}
		return handleInteractivePieceMove;
	}

	/**
	 * Only a release counts here, so a press followed by a drag does not select a piece.
	 */
	private ResultCode handleCapturePiece(TouchEvent touchEvent)
	{
		ResultCode handleCapturePiece = ResultCode.IGNORED;
		MorrisBoard morrisBoard = (MorrisBoard)board;
		GameForm gameForm = (GameForm)getForm(1002);
		int x = gameForm.toLocalX(touchEvent.px);
		int y = gameForm.toLocalY(touchEvent.py);

		if (touchEvent.point == PointerAction.RELEASED)
		{
			if (morrisBoard.selectAt(x, y, false))
			{
				gameForm.setGameState(12);
			}
			else
			{
				gameForm.sendRestart();
			}

			handleCapturePiece = ResultCode.HANDLED;
		}
		return handleCapturePiece;
	}

	/**
	 * A legal removal point goes to state 7, which waits for the removed piece to fade out.
	 */
	private ResultCode handlePlacePiece(TouchEvent touchEvent)
	{
		ResultCode placePieceEvent = ResultCode.IGNORED;
		GameForm gameForm = (GameForm)getForm(1002);
		MorrisBoard morrisBoard = (MorrisBoard)board;
		int x = gameForm.toLocalX(touchEvent.px);
		int y = gameForm.toLocalY(touchEvent.py);

		if (touchEvent.point == PointerAction.PRESSED)
		{
			if (morrisBoard.tryPlaceXY(false, x, y))
			{
				gameForm.setGameState(7);
			}
			else
			{
				gameForm.sendRestart();
			}

			placePieceEvent = ResultCode.HANDLED;
		}

		return placePieceEvent;
	}

	/**
	 * The dialog is paused on every key, and a second time while the key cursor is hidden, before
	 * the player-type check. Only players of type 1 get past that check.
	 */
	public final ResultCode onKey(CharEvent keyboardEvent)
	{
		ResultCode handled = ResultCode.OK;
		GameApp gameApp = (GameApp)getForm(1);
		FormManager formMgr = (FormManager)getForm(14);
		GameProgress gameProgress = (GameProgress)formMgr.findForm(1190);
		GameForm gameForm = (GameForm)getForm(1002);
		MorrisBoard morrisBoard = (MorrisBoard)board;
		int gameState = gameForm.getGameState();
		gameApp.dialog.begin();
		gameApp.dialog.pauseDrawing();
		if (!morrisBoard.keySelect.active)
		{
			gameApp.dialog.begin();
			gameApp.dialog.pauseDrawing();
		}

		if (playerType != 1)
		{
			return handled;
		}

		switch (keyboardEvent.ch)
		{
			// U and u call applyPending; H and h request a hint only if the settings make hints
			// available.
			case 'U':	// 85
			case 'u':	// 117
				gameForm.applyPending();
				break;

			case 'H':	// 72
			case 'h':	// 104
				if (gameProgress.settings.hintsAvailable)
				{
					morrisBoard.computeHint();
				}
				break;

			// The four arrow characters move the key cursor only in the states that accept input,
			// and the other states ignore them.
			case '\ue001':	// 57345
				switch (gameState)
				{
					case 0:	// '\0'
					case 2:	// '\002'
					case 5:	// '\005'
					default:
						break;

					case 1:	// '\001'
					case 3:	// '\003'
					case 4:	// '\004'
					case 6:	// '\006'
						morrisBoard.moveKeyUp();
						gameForm.sendHelp();
						break;
				}
				break;

			case '\ue002':	// 57346
				switch (gameState)
				{
					case 0:	// '\0'
					case 2:	// '\002'
					case 5:	// '\005'
					default:
						break;

					case 1:	// '\001'
					case 3:	// '\003'
					case 4:	// '\004'
					case 6:	// '\006'
						morrisBoard.moveKeyDown();
						gameForm.sendHelp();
						break;
				}
				break;

			case '\ue003':	// 57347
				switch (gameState)
				{
					case 0:	// '\0'
					case 2:	// '\002'
					case 5:	// '\005'
					default:
						break;

					case 1:	// '\001'
					case 3:	// '\003'
					case 4:	// '\004'
					case 6:	// '\006'
						morrisBoard.moveKeyLeft();
						gameForm.sendHelp();
						break;
				}
				break;

			case '\ue004':	// 57348
				switch (gameState)
				{
					case 0:	// '\0'
					case 2:	// '\002'
					case 5:	// '\005'
					default:
						break;

					case 1:	// '\001'
					case 3:	// '\003'
					case 4:	// '\004'
					case 6:	// '\006'
						morrisBoard.moveKeyRight();
						gameForm.sendHelp();
						break;
				}
				break;

			// The first Enter only shows the key cursor. Later presses turn the cursor's column
			// and row into screen coordinates and reuse the same XY methods as touch, so key and
			// touch input follow the same rules.
			case '\r':	// 13
				((GameApp)gameForm.getForm(1)).menu.play(4000, 0);
				if (morrisBoard.keySelect.active)
				{
					switch (gameState)
					{
						case 0:	// '\0'
						case 2:	// '\002'
						case 5:	// '\005'
						default:
							break;

						case 1:	// '\001'
						{
							int x = MorrisBoard.colToX(morrisBoard.keySelect.col);
							int y = MorrisBoard.rowToY(morrisBoard.keySelect.row);
							if (morrisBoard.tryMoveXY(false, x, y))
							{
								movingPiece = morrisBoard.selected.pieceId;
								gameForm.setGameState(14);
							}
							else
							{
								gameForm.sendRestart();
							}
							handled = ResultCode.HANDLED;
							break;
						}

						case 3:	// '\003'
						{
							int x = MorrisBoard.colToX(morrisBoard.keySelect.col);
							int y = MorrisBoard.rowToY(morrisBoard.keySelect.row);
							if (morrisBoard.selectAt(x, y, false))
							{
								gameForm.setGameState(12);
							}
							else
							{
								gameForm.sendRestart();
							}
							handled = ResultCode.HANDLED;
							break;
						}

						case 4:	// '\004'
						{
							handled = ResultCode.IGNORED;
							int with = MorrisBoard.colToX(morrisBoard.keySelect.col);
							int value = MorrisBoard.rowToY(morrisBoard.keySelect.row);
							if (morrisBoard.tryMoveXY(false, with, value))
							{
								movingPiece = morrisBoard.selected.pieceId;
								gameForm.setGameState(2);
								morrisBoard.deselect();
							}
							else
							{
								// Selecting with true at the cursor: an empty result (pieceId -1)
								// restarts the move turn in state 11, and a piece goes to
								// re-selection in state 12.
								if (morrisBoard.selectAt(with, value, true))
								{
									if (morrisBoard.selected.pieceId == -1)
									{
										gameForm.setGameState(11);
									}
									else
									{
										gameForm.setGameState(12);
									}
								}
								else
								{
									gameForm.sendRestart();
								}
							}
							break;
						}

						case 6:	// '\006'
						{
							int with = MorrisBoard.colToX(morrisBoard.keySelect.col);
							int value = MorrisBoard.rowToY(morrisBoard.keySelect.row);
							if (morrisBoard.tryPlaceXY(false, with, value))
							{
								gameForm.setGameState(7);
							}
							else
							{
								gameForm.sendRestart();
							}
							handled = ResultCode.HANDLED;
							break;
						}
					}
				}
				else
				{
					morrisBoard.showKeySelect();
				}
				break;

			default:
				break;
		}

		return handled;
	}

	/**
	 * Ends a placement or move: returns true and enters state 13 (then 6) when the piece at its
	 * final point closes a mill, otherwise ends the turn in state 5.
	 */
	private boolean checkForFlyingOrEndMove(byte playerToTest, int pieceIdx)
	{
		boolean flyingOrEndMove = false;
		int xPos = ((MorrisBoard)board).pieceCol(playerToTest, pieceIdx);
		int yPos = ((MorrisBoard)board).pieceRow(playerToTest, pieceIdx);
		MorrisBoard morrisBoard = (MorrisBoard)board;
		GameForm gameForm = (GameForm)getForm(1002);
		morrisBoard.clearHighlights(true);
		morrisBoard.deselect();
		gameForm.sendRandomAction();
		if (morrisBoard.isMill(xPos, yPos))
		{
			flyingOrEndMove = true;
			gameForm.setGameState(13);
			gameForm.sendQuit();
		}
		else
		{
			gameForm.setGameState(5);
		}
		return flyingOrEndMove;
	}

	/**
	 * Returns true only when the state was 5. In that case it starts the other colour's turn,
	 * using state 11 once both sides have placed all their men (showing the placement-over form
	 * once unless the settings disable it) and state 10 while placement goes on.
	 */
	public final boolean isFinished()
	{
		boolean isFinished = false;
		FormManager formMgr = (FormManager)getForm(14);
		GameProgress gameProgress = (GameProgress)formMgr.findForm(1190);
		GameForm gameForm = (GameForm)getForm(1002);
		MorrisBoard morrisBoard = (MorrisBoard)board;
		int gameState;
		if ((gameState = gameForm.getGameState()) == 5)
		{
			isFinished = true;
			if (morrisBoard.menToPlace[0] <= 0 && morrisBoard.menToPlace[1] <= 0)
			{
				gameForm.setGameState(11);
				if (gameForm.isShowPlacementOver())
				{
					if (!gameProgress.settings.morris.noPlacementForm)
					{
						formMgr.dispatchEvent(6020, new StatusScreen(), new Integer(playerColour));
					}
					gameForm.setShowPlacementOver(false);
				}
			}
			else {
				gameForm.setGameState(10);
			}
			if (playerColour == 1)
			{
				morrisBoard.setPlayer((byte)0);
			}
			else
			{
				morrisBoard.setPlayer((byte)1);
			}
			// A removal chosen in this turn must not carry over to the next search.
			removePiecePos = -1;
		}

		return isFinished;
	}

	/**
	 * Each empty point among the 24 gets its fixed base weight plus evaluateMove, and ties swap
	 * with a 50% chance. A draw at or below the level's probability (80, 90 or 100 for AI levels
	 * other than 1 and 2, level 1 and level 2) plays the best point, and any other draw plays the
	 * lowest-scoring one. With no empty point it returns 0.
	 */
	private int chooseBestMove()
	{
		MorrisBoard morrisBoard = (MorrisBoard)board;
		FormManager formMgr = (FormManager)getForm(14);
		GameProgress gameProgress = (GameProgress)formMgr.findForm(1190);
		int bestMove = 0;
		int bestMoveScore = 0;
		int avoidMove = 0;
		int avoidMoveScore = 150;
		int bestMoveProbability;
		switch (gameProgress.settings.aiLevel)
		{
			case 1:	// '\001'
				bestMoveProbability = 90;
				break;

			case 2:	// '\002'
				bestMoveProbability = 100;
				break;

			default:
				bestMoveProbability = 80;
				break;
		}
		int[] moveScores =
		{ 2, 3, 2, 2, 6, 2, 2,
			3, 2, 3, 6, 3, 3, 6,
			3, 2, 3, 2, 2, 6, 2,
			2, 3, 2 };
		for (int i = 0; i < moveScores.length; i++)
		{
			if (morrisBoard.isEmpty(i))
			{
				moveScores[i] += evaluateMove(playerColour, i);
				if (moveScores[i] > bestMoveScore)
				{
					bestMoveScore = moveScores[i];
					bestMove = i;
				}
				else if (moveScores[i] == bestMoveScore && Platform.randomInt(10) < 5)
				{
					bestMoveScore = moveScores[i];
					bestMove = i;
				}
				// The check is <=, so later points win ties for the lowest score. Points scoring
				// above the starting ceiling of 150 are never taken as the weakest point. Example:
				// a base-6 point that completes a mill scores 506, while a base-2 point with
				// nothing near it scores 2.
				if (moveScores[i] <= avoidMoveScore)
				{
					avoidMoveScore = moveScores[i];
					avoidMove = i;
				}
			}
		}
		return Platform.randomInt(100) <= bestMoveProbability ? bestMove : avoidMove;
	}

	/**
	 * Scores a point from the two other points on each of its two lines, plus a fork bonus. For
	 * each line the point is classed as one end (type 2: the next two points one way), the middle
	 * (type 1: one point each way) or the other end (type 0: the next two points the other way).
	 */
	int evaluateMove(int playerToTest, int moveToEvaluate)
	{
		MorrisBoard morrisBoard = (MorrisBoard)board;
		int col = MorrisBoard.pointCol(moveToEvaluate);
		int row = MorrisBoard.pointRow(moveToEvaluate);
		int linePos0;
		int linePos1;
		// Line type: 0, 1 or 2 depending on where the point sits on its line
		int verticalType;
		// Vertical neighbour results stand in for the first board coordinate, with the row kept,
		// as boardAt(linePos0, row) shows.
		if ((linePos0 = MorrisBoard.neighbourUp(moveToEvaluate)) == -1)
		{
			linePos0 = MorrisBoard.neighbourDown(moveToEvaluate);
			linePos1 = MorrisBoard.neighbourDown(MorrisBoard.pointIndex(linePos0, row));
			verticalType = 2;
		}
		else if ((linePos1 = MorrisBoard.neighbourUp(MorrisBoard.pointIndex(linePos0, row))) == -1)
		{
			linePos1 = MorrisBoard.neighbourDown(moveToEvaluate);
			verticalType = 1;
		}
		else
		{
			verticalType = 0;
		}
		int moveValue = 0 + scoreLine(playerToTest, morrisBoard.boardAt(linePos0, row), morrisBoard.boardAt(linePos1, row));

		int horizontalType;
		if ((linePos0 = MorrisBoard.neighbourLeft(moveToEvaluate)) == -1)
		{
			linePos0 = MorrisBoard.neighbourRight(moveToEvaluate);
			linePos1 = MorrisBoard.neighbourRight(MorrisBoard.pointIndex(col, linePos0));
			horizontalType = 2;
		}
		else if ((linePos1 = MorrisBoard.neighbourLeft(MorrisBoard.pointIndex(col, linePos0))) == -1)
		{
			linePos1 = MorrisBoard.neighbourRight(moveToEvaluate);
			horizontalType = 1;
		}
		else
		{
			horizontalType = 0;
		}
		moveValue += scoreLine(playerToTest, morrisBoard.boardAt(col, linePos0), morrisBoard.boardAt(col, linePos1));

		// Bonus when both lines through this point are left open for one side
		MorrisBoard forkBoard = (MorrisBoard)board;
		int forkValue = 0;
		int movePos = MorrisBoard.pointIndex(col, row);
		int opponent = 0;
		if (playerToTest == 0)
		{
			opponent = 1;
		}
		int vertPos0;
		int vertPos1;
		switch (verticalType)
		{
			case 0:
				vertPos0 = MorrisBoard.neighbourUp(movePos);
				vertPos1 = MorrisBoard.neighbourUp(MorrisBoard.pointIndex(vertPos0, row));
				break;

			case 1:
				vertPos0 = MorrisBoard.neighbourUp(movePos);
				vertPos1 = MorrisBoard.neighbourDown(movePos);
				break;

			case 2:
				vertPos0 = MorrisBoard.neighbourDown(movePos);
				vertPos1 = MorrisBoard.neighbourDown(MorrisBoard.pointIndex(vertPos0, row));
				break;

			default:
				return moveValue;
		}
		int horizPos0;
		int horizPos1;
		switch (horizontalType)
		{
			case 0:
				horizPos0 = MorrisBoard.neighbourLeft(movePos);
				horizPos1 = MorrisBoard.neighbourLeft(MorrisBoard.pointIndex(col, horizPos0));
				break;

			case 1:
				horizPos0 = MorrisBoard.neighbourLeft(movePos);
				horizPos1 = MorrisBoard.neighbourRight(movePos);
				break;

			case 2:
				horizPos0 = MorrisBoard.neighbourRight(movePos);
				horizPos1 = MorrisBoard.neighbourRight(MorrisBoard.pointIndex(col, horizPos0));
				break;

			default:
				return moveValue;
		}
		int playerWantsThis = forkBoard.boardAt(vertPos0, row);
		int opponentWantsThis = forkBoard.boardAt(vertPos1, row);
		int opponent2 = forkBoard.boardAt(col, horizPos0);
		int opponent3 = forkBoard.boardAt(col, horizPos1);
		if ((playerWantsThis == playerToTest && opponentWantsThis == 3 || opponentWantsThis == playerToTest && playerWantsThis == 3) && (opponent2 == playerToTest && opponent3 == 3 || opponent3 == playerToTest && opponent2 == 3))
		{
			forkValue = 31;
		}
		else if ((playerWantsThis == opponent && opponentWantsThis == 3 || opponentWantsThis == opponent && playerWantsThis == 3) && (opponent2 == opponent && opponent3 == 3 || opponent3 == opponent && opponent2 == 3))
		{
			forkValue = 32;
		}
		return moveValue + forkValue;
	}

	/**
	 * Example values: two own pieces score 500 (the move closes a mill); own plus empty scores 25;
	 * two opponent pieces score 100 (the move blocks a mill); opponent plus empty scores 23;
	 * anything else scores 0.
	 */
	private static int scoreLine(int playerToTest, int pos2, int pos3)
	{
		int moveValue = 0;
		int opponent = 0;
		if (playerToTest == 0)
		{
			opponent = 1;
		}
		if (pos2 == playerToTest && pos3 == playerToTest)
		{
			moveValue = 500;
		}
		else if (pos2 == 3 && pos3 == playerToTest || pos2 == playerToTest && pos3 == 3)
		{
			moveValue = 25;
		}
		else if (pos2 == opponent && pos3 == opponent)
		{
			moveValue = 100;
		}
		else if (pos2 == 3 && pos3 == opponent || pos2 == opponent && pos3 == 3)
		{
			moveValue = 23;
		}
		return moveValue;
	}

	/**
	 * Copies the board into a 7x7 grid and lets the searcher write the chosen position into a
	 * second grid. Comparing the two grids shows the move: an opponent cell turned empty is the
	 * removal, an own cell turned empty is the origin, and an empty cell turned own is the
	 * destination.
	 */
	private boolean findCaptureMove()
	{
		FormManager formMgr = (FormManager)getForm(14);
		GameProgress gameProgress = (GameProgress)formMgr.findForm(1190);
		GameForm gameForm = (GameForm)getForm(1002);
		MorrisBoard morrisBoard = (MorrisBoard)board;
		GameCore gameCore = (GameCore)getForm(1);
		ByteGrid temporaryByteGrid = new ByteGrid(7, 7);
		ByteGrid temporaryByteGrid2 = new ByteGrid(7, 7);
		int pointForSelection = -1;
		int pointForMove = -1;
		int opponent = 1;
		if (playerColour == 1)
		{
			opponent = 0;
		}
		int level = gameProgress.settings.aiLevel;
		gameCore.beginFrameTiming();
		// For any level above 0, the search depth drops to 1 whenever this colour has a move
		// available.
		if (level > 0 && morrisBoard.hasMoveFor(playerColour))
		{
			level = 1;
		}
		for (int row = 0; row < 7; row++)
		{
			for (int col = 0; col < 7; col++)
			{
				temporaryByteGrid.cells[row][col] = morrisBoard.boardAt(row, col);
			}
		}
		if (gameForm.searcher.searchBest(level, temporaryByteGrid, temporaryByteGrid2, playerColour) == ResultCode.OK)
		{
			// Compare the board before and after the search to find the chosen move
			for (int row = 0; row < 7; row++)
			{
				for (int col = 0; col < 7; col++)
				{
					byte containedPlayerContainerA = temporaryByteGrid.cells[row][col];
					byte containedPlayerContainerB = temporaryByteGrid2.cells[row][col];
					if (containedPlayerContainerA != containedPlayerContainerB)
					{
						if (containedPlayerContainerA == opponent && containedPlayerContainerB == 3)
						{
							removePiecePos = MorrisBoard.pointIndex(row, col);
						}
						else if (containedPlayerContainerA == playerColour && containedPlayerContainerB == 3)
						{
							pointForSelection = MorrisBoard.pointIndex(row, col);
						}
						else if (containedPlayerContainerA == 3 && containedPlayerContainerB == playerColour)
						{
							pointForMove = MorrisBoard.pointIndex(row, col);
						}
					}
				}
			}
			gameCore.endFrameTiming();
			// The move is played only when both the origin and the destination were found; the
			// removal point is kept for state 6.
			if (pointForMove != -1 && pointForSelection != -1)
			{
				morrisBoard.selectAt(morrisBoard.pointX(pointForSelection), morrisBoard.pointY(pointForSelection), true);
				movingPiece = morrisBoard.selected.pieceId;
				morrisBoard.tryMovePoint(gameProgress.settings.fastCPU, pointForMove);
				gameForm.setGameState(2);
				morrisBoard.deselect();
			}
			// Returns false when a removal was found or the search failed (failure also restarts
			// the turn in state 11), and true otherwise.
			if (removePiecePos != -1)
			{
				return false;
			}
			return true;
		}
		gameCore.endFrameTiming();
		gameForm.setGameState(11);
		return false;
	}

	/**
	 * The argument is passed to finishGame as the winner, whichever side that is.
	 */
	private void sendTurnRequest(int winningPlayer)
	{
		((GameForm)getForm(1002)).finishGame(winningPlayer);
	}

	/**
	 * White for colour 0 and black otherwise, packed as RGB565.
	 */
	public final int getBackgroundColor()
	{
		getForm(1);
		int backgroundColor = BoardView.packRgb565(0, 0, 0);
		if (playerColour == 0)
		{
			backgroundColor = BoardView.packRgb565(255, 255, 255);
		}
		return backgroundColor;
	}

	/**
	 * A null name is appended as the text "null" by StringBuffer.
	 */
	public final boolean appendText(StringBuffer a_buffer)
	{
		a_buffer.append(name);
		return true;
	}

	public AiPlayer(Game game)
	{
		super(game);
		playerType = 1;
		playerColour = 0;
		removePiecePos = -1;
		movingPiece = -1;
		setTypeName("plynmm");
		setTypeId(2004);
	}

	public AiPlayer()
	{
		playerType = 1;
		playerColour = 0;
		removePiecePos = -1;
		movingPiece = -1;
		setTypeName("plynmm");
		setTypeId(2004);
	}

	/**
	 * Orders the two players by colour: colour 1 gets 1 and any other colour gets 0.
	 */
	public final int getPriority()
	{
		return playerColour == 1 ? 1 : 0;
	}

	/**
	 * Slot 2003 for colour 0 and 2004 for colour 1.
	 */
	public final int getTargetIndex()
	{
		int brdslot = 2003;
		if (playerColour == 1)
		{
			brdslot = 2004;
		}
		return brdslot;
	}

	public final int getOffset()
	{
		return playerType;
	}

	public final void setPlayerType(int a_playerType)
	{
		playerType = a_playerType;
	}

	public final byte getPlayerColour()
	{
		return playerColour;
	}

	public final void setPlayerColour(byte a_playerTurn)
	{
		playerColour = a_playerTurn;
	}

	public final String getName()
	{
		return name;
	}

	public final void setName(String a_name)
	{
		name = a_name;
	}

	/**
	 * Each key falls back to the listed default when it is absent. The superclass state is loaded
	 * after the fields.
	 */
	protected final ResultCode loadState(Preferences prefs)
	{
		playerType = prefs.getInt("m_playerType", playerType, 1);
		playerColour = prefs.getByte("m_playerColour", playerColour, (byte)0);
		removePiecePos = prefs.getInt("m_removePiecePos", removePiecePos, -1);
		active = prefs.getBoolean("m_active", active, false);
		movingPiece = prefs.getInt("m_movingPiece", movingPiece, -1);
		name = prefs.getString("m_name", name, "");
		super.loadState(prefs);
		return ResultCode.OK;
	}
}
