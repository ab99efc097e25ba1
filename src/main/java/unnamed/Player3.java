/*
 * Ludo player that drives its turn through the numbered states held by LudoGame. onFinish acts
 * only for the active player while the game is idle. It moves state 0 to 2, rolls in state 2
 * through moveByDice, which either animates a ShakeDiceScreen via state 9 or calls movePiece
 * directly, waits for moves in state 3, and resolves a finished move in state 6 with
 * handleDiceRoll. States 10 to 21 run the opening highest-roll contest, and isFinished maps state
 * 18 to the next contest state and state 7 back to 0. onButton and onKey feed taps and keys of a
 * type 1 player into states 1, 3 and 4.
 */
package unnamed;

public class Player3 extends BoardObject
{
	/**
	 * 9 is the unset value and matches the loadState default; game logic treats 0 to 3 as colours,
	 * with 3 as the last colour in the contest.
	 */
	private byte playerColour=9;
	/**
	 * Type 1 takes taps and keys, type 2 exchanges moves through layer, and type 0 is handled by
	 * the first branch of onFinish.
	 */
	private int playerType=1;
	/**
	 * Stored by moveByDice and pushed to the board in movePiece; a 6 with no valid moves gives
	 * another roll.
	 */
	private int diceValue=1;
	/**
	 * Cleared the first time its screen is shown, so later cases take the other branch.
	 */
	private boolean displayBonusMsg=true;
	private boolean displayNoMovesMsg=true;
	private String name;

// constructor
	public Player3()
	{
		setTypeId(2004);
		setTypeName("plyludo");
		active=false;
		playerColour=9;
		playerType=1;
	}

	public Player3(Game g)
	{
		// Unlike the no-argument constructor, this one also resets diceValue and both message
		// flags.
		super(g);
		setTypeId(2004);
		setTypeName("plyludo");
		active=false;
		playerColour=9;
		playerType=1;
		diceValue=1;
		displayBonusMsg=true;
		displayNoMovesMsg=true;
	}

	public final ResultCode onFinish()
	{
		ResultCode ret=ResultCode.OK;
		FormManager fm=(FormManager)getForm(14);
		FormScreen form=(FormScreen)getForm(1002);
		LudoGame lg=(LudoGame)form;
		int state=lg.getState();
		LudoBoard board=(LudoBoard)this.board;
		if( active )
		{
			if( lg.isIdle() )
			{
				LudoGame game=lg;
				Player3 pl=(Player3)game.currentPlayer;
				// Tests the game's current player rather than this object; for type 0 every state
				// ends in showRollOutcome, sendPassTurn or endTurn.
				if( pl.playerType==0 )
				{
					switch( state )
					{
					case 10:
					case 11:
					case 12:
					case 13:
						showRollOutcome();
						break;
					case 19:
						sendPassTurn();
						break;
					default:
						endTurn();
						break;
					}
					return ResultCode.HANDLED;
				}
				// this player has finished: end the turn unless he's the last one left
				if( board.isPlayerFinished(playerColour) && state==0 )
				{
					if( board.isLastPlayerRemaining() )
						board.resetTurn();
					else
					{
						endTurn();
					}
					return ResultCode.HANDLED;
				}
				switch( state )
				{
				// Starting a turn hands the board this colour, and the next call rolls in state 2.
				case 0:
					board.setCurrentPlayer(playerColour);
					lg.setState(2);
					break;
				case 2: // roll the dice
					// When allPiecesHome() is false, the roll is skipped and the state stays at 2.
					if( board.allPiecesHome() )
					{
						for(int pl2=0;pl2<4;pl2++)
							for(int piece=0;piece<4;piece++)
								board.pieces[pl2][piece].setSelected(false);
						ret=ResultCode.HANDLED;

						GameProgress lp;
						lp=(GameProgress)fm.findForm(1190);
						LudoBoard board2 = (LudoBoard)board;
						int diceNumber = Platform.randomInt(100);
						int dice = Platform.randomInt(6)+1;
						// A type 1 player with nothing on the board has its roll replaced by
						// enterOn: when diceNumber is below 40 at aiLevel 0, or below 10 at
						// aiLevel 1. Other levels keep the random roll.
						if( board2.hasNoPiecesOnBoard(playerColour) && playerType==1 )
							switch( lp.settings.aiLevel )
							{
							case 0:
								if( diceNumber<40 )
									dice=lp.settings.ludo.enterOn;
								break;
							case 1:
								if( diceNumber<10 )
									dice=lp.settings.ludo.enterOn;
								break;
							}
						ret=moveByDice(dice);
					}
					break;
				case 3:
					{
						// With no valid moves, a type 1 player shows NoMovesScreen once and stays
						// in state 3; afterwards the turn goes to state 7.
						if( board.validMoves==0 )
						{
							if( playerType==1 && displayNoMovesMsg )
							{
								fm.dispatchEvent(5000,new NoMovesScreen(),null);
								displayNoMovesMsg=false;
								break;
							}
							lg.setState(7);
							break;
						}
						if( playerType==2 )
						{
							// remote player: exchange the move data over the link
							BoardState request=new BoardState(61);
							BoardState reply=new BoardState(61);
							// Dice goes in the high nibble and colour in the low one; dice 5 and
							// colour 2 give 0x52, which is 82.
							int header=((board.diceValue&0xf)<<4)|(playerColour&0xf);
							board.computeMoves(playerColour,request.data);
							// On a failed search, or when applyRemoteMove returns 5, the state
							// stays 3 and the exchange is retried on the next call.
							if( layer.searchTimed(0,request,reply,header)==ResultCode.OK && board.applyRemoteMove(request.data,reply.data)!=5 )
								lg.setState(6);
						}
						break;
					}
				case 6:
					{
						boolean allDone=true;
						// Waits until each of this colour's four pieces has reached its
						// destination square before resolving the move.
						for(int piece=0;piece<4;piece++)
							if( board.pieces[playerColour][piece].getCurrentSquare()!=board.pieces[playerColour][piece].getDestinationSquare() )
							{
								allDone=false;
								break;
							}
						if( allDone )
						{
							// The selection indexes pieces[player][piece], so it is used only when
							// both indices are in range; otherwise target is -1 and nothing
							// happens.
							int target=board.selection.startSquare!=9 && board.selection.startSquare<9 && board.selection.endSquare<4
								? board.pieces[board.selection.startSquare][board.selection.endSquare].getDestinationSquare() : -1;
							if( target!=-1 )
							{
								int result=board.handleDiceRoll(playerColour,target);
								board.clearSelection();
								ResultCode status=ResultCode.IGNORED;
								// Result 0 ends the turn and 1 rolls again. Result 2 may show the
								// bonus alert once, then moveByDice(10) goes straight to
								// movePiece, and falling into case 5 forces state 3 over whatever
								// movePiece set. Other results leave status IGNORED.
								switch( result )
								{
								case 0:
									endTurn();
									status=ResultCode.HANDLED;
									break;
								case 1:
									lg.setState(2);
									status=ResultCode.HANDLED;
									break;
								case 2:
									if( playerType==1 && displayBonusMsg )
									{
										fm.dispatchEvent(5040,new AlertScreen(),this);
										displayBonusMsg=false;
									}
									moveByDice(10);
									// fall through
								case 5:
									lg.setState(3);
									status=ResultCode.HANDLED;
									break;
								default:
									break;
								}
								ret=status;
								board.clearSecondaryOccupants();
							}
						}
						break;
					}
				case 9:
					ret=movePiece();
					break;
				case 10:
				case 11:
				case 12:
				case 13:
					// The contest screen opens only while form 1010 is active, and the colour
					// travels as a Long.
					if( fm.getActiveId()==1010 )
					{
						fm.dispatchEvent(5030,new FirstRollScreen(),new Long(playerColour));
						ret=ResultCode.HANDLED;
					}
					else
						ret=ResultCode.IGNORED;
					break;
				case 14: // check who threw the highest dice
				case 15:
				case 16:
				case 17:
					{
						FormManager fm2=fm;
						ShakeDiceScreen shake=new ShakeDiceScreen();
						LudoGame lg2=lg;
						GameProgress pr;
						pr=(GameProgress)fm2.findForm(1190);
						int highest=lg2.getHighestRoll();
						int rolled=Platform.randomInt(6)+1;
						boolean animate=pr.settings.autoRoll;
						if( playerType==2 )
							animate=true;
						// avoid a tie with the highest roll so far
						if( rolled==highest )
							if( highest==6 )
								rolled=5;
							else if( highest==1 )
								rolled=2;
							else if( Platform.randomInt(10)<5 )
								rolled=highest-1;
							else
								rolled=highest+1;
						if( rolled>highest )
						{
							lg2.setHighestRollPlayer(playerColour);
							lg2.setHighestRoll(rolled);
						}
						// A type 2 player with fastCPU skips the animation. Otherwise state 21
						// waits for the shake, and the next onFinish call then reaches
						// showRollOutcome.
						if( pr.settings.fastCPU && playerType==2 )
							showRollOutcome();
						else
						{
							fm2.dispatchEvent(1250,shake,null);
							shake.shaker.setDice(false,false,false,rolled,0);
							shake.start(4,animate);
							lg2.setState(21);
						}
						break;
					}
				case 19:
					sendPassTurn();
					break;
				case 21:
					ret=showRollOutcome();
					break;
				default:
					break;
				}
			}
		}
		return ret;
	}

	public final boolean getActive()
	{
		return active;
	}
	private ResultCode showRollOutcome()
	{
		LudoGame game=(LudoGame)getForm(1002);
		// Colour 3 goes to state 19, where sendPassTurn runs. The other colours go to 18, which
		// isFinished converts to the next contest state.
		if( playerColour!=3 )
		{
			game.setState(18);
		}
		else
		{
			game.setState(19);
		}
		return ResultCode.OK;
	}
	private ResultCode sendPassTurn()
	{
		FormManager fm=(FormManager)getForm(14);
		// Returns IGNORED without dispatching unless form 1010 is active.
		if( fm.getActiveId()==1010 )
		{
			fm.dispatchEvent(5035, new FirstRollWinScreen(),null);
			return ResultCode.HANDLED;
		}
		return ResultCode.IGNORED;
	}
	public final ResultCode onButton(TouchEvent e)
	{
		ResultCode ret=ResultCode.IGNORED;
		FormScreen fs=(FormScreen)getForm(1002);
		LudoGame lg=(LudoGame)fs;
		int state=lg.getState();
		// Converts the event coordinates to board space in place, before handleTap reads them.
		e.px=lg.toLocalX(e.px);
		e.py=lg.toLocalY(e.py);
		if( playerType==1 && lg.isIdle() && active )
		{
			switch( state )
			{
				case 0:
				case 2:
					break;
				case 1:
					if( e.point==PointerAction.RELEASED )
						ret=selectRollOutcome();
					break;
				case 4:
				case 3:
					if( e.point==PointerAction.PRESSED )
					{
						lg.setMoveAllowed(false);				
						LudoBoard board=(LudoBoard)this.board;
						ResultCode status;
						// Results 4 and 6 move to that state and clear the hint. Result 8 shows
						// the roll prompt and then falls into the default, which clears the
						// selection, recounts moves and shows the prompt again. States outside 0
						// to 4 return ERROR.
						switch( board.handleTap(e,playerColour) )
						{
							case 4:
								lg.setState(4);
								board.clearHint();
								status=ResultCode.HANDLED;
								break;
							case 6:
								lg.setState(6);
								board.clearHint();
								status=ResultCode.HANDLED;
								break;
							case 8:
								lg.showRollPrompt();
								// fall through
							default:
								board.clearSelection();
								board.countValidMoves(playerColour);
								lg.showRollPrompt();
								status=ResultCode.HANDLED;
								break;
						}
						ret=status;
					}
					break;
				default:
					ret=ResultCode.ERROR;
					break;
			}
			
		}
		return ret;
	}
	public final ResultCode onKey(CharEvent key)
	{
		ResultCode ret=ResultCode.OK;
		getForm(1);
		FormManager fm=(FormManager)getForm(14);
		GameProgress lp=(GameProgress)fm.findForm(1190);
		LudoGame lg=(LudoGame)fm.findForm(1010);
		int state=lg.getState();
		LudoBoard board=(LudoBoard)this.board;
		if( playerType==1 && lg.isIdle() && active )
		{
			if( key.ch=='h' || key.ch=='H' )
			{
				// Draws the board only when hints are available; other keys are ignored in this
				// branch.
				if( lp.settings.hintsAvailable && playerType==1 )
					board.draw();
			}
			else
			{
				switch( state )
				{
					case 1:
						if( key.ch=='\r' )
							ret=selectRollOutcome();
						break;
					case 2:
						break;
					case 3:
						// The first key in state 3 enables moving and starts the turn; only later
						// keys select or move.
						if( lg.isMoveAllowed() )
						{
							FormScreen fs=(FormScreen)getForm(1002);
							LudoGame lg2=(LudoGame)fs;
							LudoBoard board2=(LudoBoard)board;
							switch( key.ch )
							{
								case '\r':
									{
										int moved;
										// Moves only when the selection belongs to this colour and
										// the path entry for the selected piece is not -1; the
										// move then waits in state 6.
										if( board2.selection.startSquare==playerColour && (moved=board2.pathHighlights[board2.selection.endSquare])!=-1 )
										{
											board2.movePiece(moved);
											lg2.setState(6);
										}
									}
									break;
								case '\ue001':
								// ue001 and ue003 cycle the selection with false, and ue002 and
								// ue004 cycle it with true.
								case '\ue003':
									board2.cycleSelection(playerColour,false);
									break;
								case '\ue002':
								case '\ue004':
									board2.cycleSelection(playerColour,true);
									break;
								default:
									break;
							}
						}
						else
						{
							lg.setMoveAllowed(true);
							board.startTurn(playerColour);
						}
						break;
					case 4:
						// Any key except Enter returns from state 4 to state 3.
						if( key.ch!='\r' )
							lg.setState(3);
						break;
					default:
						ret=ResultCode.ERROR;
						break;
				}
			}	
		}		
		return ret;
	}
	private ResultCode selectRollOutcome()
	{
		ResultCode ret=ResultCode.HANDLED;
		LudoGame lg=(LudoGame)getForm(1002);
		lg.setState(2);
		return ret;
	}
	private ResultCode moveByDice(int dice)
	{
		ResultCode ret=ResultCode.HANDLED;
		LudoGame lg=(LudoGame)getForm(1002);
		FormManager fm=(FormManager)getForm(14);
		GameProgress lp=(GameProgress)fm.findForm(1190);
		boolean animate=lp.settings.autoRoll;
		if( playerType==2 )
			animate=true;
		diceValue=dice;
		// Parsed as (fastCPU and type 2) or dice 10; these cases call movePiece at once. Otherwise
		// state 9 makes onFinish call movePiece after the shake screen.
		if( lp.settings.fastCPU && playerType==2 || dice==10 )
			movePiece();
		else
		{
			ShakeDiceScreen shake=new ShakeDiceScreen();
			lg.setState(9);
			fm.dispatchEvent(1250,shake,null);
			shake.shaker.setDice(
				false,
				false,
				false,
				diceValue,
				0);
			shake.start(4,animate);
		}
		return ret;
	}
	private ResultCode movePiece()
	{	
		FormManager fm=(FormManager)getForm(14);
		LudoGame lg=(LudoGame)getForm(1002);
		LudoBoard board=(LudoBoard)this.board;
		GameApp mi=(GameApp)getForm(1);
		board.setDiceValue(diceValue);
		
		int moves;
		// With valid moves, the turn starts only if moving is already allowed; otherwise onKey
		// starts it on the next key.
		if( (moves=board.countValidMoves(playerColour))>0 )
		{
			if( lg.isMoveAllowed() )
			{
				board.startTurn(playerColour);
			}
			lg.setState(3);
		}
		else
		{	
			if( playerType==1 && displayNoMovesMsg )
			{
				fm.dispatchEvent(5000,new NoMovesScreen(),null);
				displayNoMovesMsg=false;
			}
			else
			{
				// With no moves, a 6 still earns another roll (state 2) after the dialog and end
				// prompt; any other value ends the turn in state 7.
				if( diceValue==6 )
				{
					mi.dialog.begin();
					mi.dialog.end();
					lg.showEndPrompt();
					lg.setState(2);
				}
				else
					lg.setState(7);
			}
		}
		return ResultCode.OK;
	}
	final byte getPlayerColour()
	{
		return playerColour;
	}
	private ResultCode endTurn()
	{
        ResultCode ret=ResultCode.OK;
		LudoGame lg=(LudoGame)getForm(1002);
        LudoBoard board=(LudoBoard)this.board;
		// Clears the board highlights, and state 7 lets isFinished pass the turn once all pieces
		// are home.
		board.clearHighlights();
		lg.setState(7);
		return ret;
	}
	public final boolean isFinished()
	{
		boolean ret=false;
		int state;
		LudoGame lg=(LudoGame)getForm(1002);
		LudoBoard board=(LudoBoard)this.board;
		// State 7 with allPiecesHome() true returns to state 0 and draws the start label.
		if( (state=lg.getState()) == 7 )
		{
			if( board.allPiecesHome() )
			{
				lg.setState(0);
				board.drawStartLabel();
				ret=true;
			}
		}
		else
		if( state==18 )
		{
			if( playerColour!=3 )
			{
				// Colour 0 goes to 13, 1 to 12 and 2 to 11; colour 3 leaves state 18 untouched and
				// returns false.
				switch( playerColour )
				{
					case 0:
						state=13;
						break;
					case 1:
						state=12;
						break;
					default:
						state=11;
						break;
				}
				lg.setState(state);
				ret=true;
			}
		}
		return ret;
	}
	public final int getBackgroundColor()
	{
		getForm(1);
		int backgroundColor;
		// Colours 0 to 2 give blue, red and green; any other value gives yellow.
		switch( playerColour )
		{
		case 0:
			backgroundColor=BoardView.packRgb565(0,0,255);
			break;
		case 1:
			backgroundColor=BoardView.packRgb565(255,0,0);
			break;
		case 2:
			backgroundColor=BoardView.packRgb565(0,255,0);
			break;
		default:
			backgroundColor=BoardView.packRgb565(255,255,0);
			break;
		}
		return backgroundColor;
	}
	public final int getColourIndex()
	{
		return playerColour;
	}
	public final boolean appendText(StringBuffer str)
	{
		str.append(name);
		return true;
	}
	public final int getPriority()
	{
		return 0;
	}
	public final boolean reset()
	{
		LudoBoard board=(LudoBoard)this.board;
		// Zeroes the inherited roll totals, then reports true only for a non-type-0 player whose
		// colour has not finished.
		rollSum=0;
		total=0;
		if( playerType!=0 && !board.isPlayerFinished(playerColour) )
			return true;
		return false;
	}

	public final int getTargetIndex()
	{
		int label;
		// Colours 0 to 2 map to 1600 to 1602; any other value, including the unset 9, maps to
		// 1603.
		switch( playerColour )
		{
		case 0:
			label=1600;
			break;
		case 1:
			label=1601;
			break;
		case 2:
			label=1602;
			break;
		default:
			label=1603;
			break;
		}
		return label;
	}
	public final int getOffset()
	{
		return playerType;
	}
	public final String getName()
	{
		return name;
	}
	public final void setPlayerColour(byte playerColour)
	{
		this.playerColour=playerColour;
	}
	public final void setPlayerType(byte playerType)
	{
		this.playerType=playerType;
	}
	public final void setName(String name)
	{
		this.name=name;
	}

    	// persistence
	protected final ResultCode loadState(Preferences prefs)
	{
		// Defaults match the constructor. The superclass loads after these fields, and the method
		// returns OK whatever the superclass returns.
		playerColour=prefs.getByte("m_playerColour",playerColour,(byte)9);
		playerType=prefs.getInt("m_playerType",playerType,1);
		active=prefs.getBoolean("m_active",active,false);
		diceValue=prefs.getInt("m_diceValue",diceValue,1);
		displayBonusMsg=prefs.getBoolean("m_displayBonusMsg",displayBonusMsg,true);
		displayNoMovesMsg=prefs.getBoolean("m_displayNoMovesMsg",displayNoMovesMsg,true);
		name=prefs.getString("m_name",name,"");
		super.loadState(prefs);
        return ResultCode.OK;
	}
}
