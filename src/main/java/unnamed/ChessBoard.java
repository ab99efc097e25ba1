/*
 * Owns an 8x8 grid of BoardSquare objects and drives them: flash updates, tile and frame drawing,
 * the active-player banner, square highlights, and tracking of the selected square and the current
 * turn. The board can be written to a byte buffer as 64 square records plus one active-player
 * byte, and restored from it or from Preferences. findMoveSquares compares two piece grids to
 * recover the origin and destination of the change between them. Selection and highlight changes
 * go through BoardSquare setters, which mark screen areas dirty so the squares redraw.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public final class ChessBoard extends PhaseState
{
	private GameCore engine = (GameCore) Game.app;
	private TurnManager graphics = (ChessGame)getForm(1002);

	/**
	 * Holds column then row, both -1 when nothing is selected. squares is indexed [row][column],
	 * so this is read as squares[selectedSquare[1]][selectedSquare[0]].
	 */
	private int[] selectedSquare = new int[2];
	private int activePlayer = 1;

	BoardSquare[][] squares = new BoardSquare[8][8];

	public ChessBoard()
	{
		setTypeName("boardchss");
		setTypeId(2003);
	}

	public ChessBoard(Game parent)
	{
		super(parent);
		setTypeName("boardchss");
		setTypeId(2003);
		graphics = (ChessGame)getForm(1002);
		for(int v=0; v<8; v++)
		{
			for(int h=0; h<8; h++)
			{
				squares[v][h] = null;
				squares[v][h] = new BoardSquare(this);
			}
		}
		selectedSquare[0] = -1;
		selectedSquare[1] = -1;
		activePlayer = 1;
	}

	/**
	 * bData must hold at least 64 * 17 + 1 = 1089 bytes. loadState walks the grid in the same
	 * order, so each record returns to the square it came from.
	 */
	final ResultCode saveState(byte[] bData)
	{
		int iPos = 0;
		for(int v=7; v>=0; v--)
		{
			for(int h=0; h<8; h++)
			{
				iPos = squares[h][v].writeTo(bData, iPos);
			}
		}
		byte cActivePlayer = (byte) activePlayer;
		bData[iPos] = cActivePlayer;
		return ResultCode.OK;
	}
	
	final ResultCode loadState(byte[] bData)
	{
		int iPos = 0;
		for(int v=7; v>=0; v--)
		{
			for(int h=0; h<8; h++)
			{
				iPos = squares[h][v].readFrom(bData, iPos);
			}
		}
		activePlayer = bData[iPos];
		clearHighlights();
		engine.view.pauseDrawing();
		return ResultCode.OK;
	}

	/**
	 * Only squares with some highlight set are touched, so the others are not invalidated.
	 */
	final void clearHighlights()
	{
		for(int v=7; v>=0; v--)
		{
			for(int h=0; h<8; h++)
			{
				if(squares[v][h].isSelectHighlight()
				|| squares[v][h].isShowHighlight()
				|| squares[v][h].isHintHighlight())
				{
					squares[v][h].setShowHighlight(false);
					squares[v][h].setHintHighlight(false);
					squares[v][h].setSelectHighlight(false);
				}
			}
		}
	}

	/**
	 * Records each differing cell as (column, row), scanning row 7 first, and the number of
	 * differences picks the case. from and to are written only when a matching cell is found;
	 * otherwise they keep what the caller passed in. Returns false only for identical grids.
	 */
	static boolean findMoveSquares( ByteGrid fromState, ByteGrid toState, int[] from, int[] to )
	{
		int[][] difference = new int[4][2];
		int nInc = 0;
	
		//Search the game states for differences
		for(int i=0; i<4; i++)
		{
			difference[i][0] = -1;
			difference[i][1] = -1;
		}
		for(int v=7; v>=0; v--)
		{
			for(int h=0; h<8; h++)
			{			
				if(fromState.cells[v][h] != toState.cells[v][h])
				{		
					difference[nInc][0] = h;
					difference[nInc][1] = v;
					nInc++;
				}
			}
		}
	
		//If there were no differences, then just return false
		if(nInc == 0)
		{
			return false;
		}
		
		//If there were four differences, then a castle move took place
		if(nInc == 4)
		{
			//Castle move
			for(int i=0; i<nInc; i++)
			{
				// to becomes the first differing cell whose new value is one of the four listed
				// codes, and from the first whose old value is one of them.
				if(toState.cells[difference[i][1]][difference[i][0]] == 25
				|| toState.cells[difference[i][1]][difference[i][0]] == 41
				|| toState.cells[difference[i][1]][difference[i][0]] == 24
				|| toState.cells[difference[i][1]][difference[i][0]] == 40)
				{
					to[0] = difference[i][0];
					to[1] = difference[i][1];
					break;
				}
			}
	
			for(int i=0; i<nInc; i++)
			{
				if(fromState.cells[difference[i][1]][difference[i][0]] == 25
				|| fromState.cells[difference[i][1]][difference[i][0]] == 41
				|| fromState.cells[difference[i][1]][difference[i][0]] == 24
				|| fromState.cells[difference[i][1]][difference[i][0]] == 40)
				{
					from[0] = difference[i][0];
					from[1] = difference[i][1];
					break;
				}	
			}
				
			return true;
		}
	
		//Three differences: find the pawn's new square and the emptied square in another column
		if(nInc == 3)
		{
			for(int i=0; i<nInc; i++)
			{
				// Example: differences at (3,5) with a listed code, then emptied cells (3,4) and
				// (4,4). to becomes (3,5); (3,4) is skipped because it shares column 3, so from
				// becomes (4,4).
				if(toState.cells[difference[i][1]][difference[i][0]] == 17
				|| toState.cells[difference[i][1]][difference[i][0]] == 33)
				{
					to[0] = difference[i][0];
					to[1] = difference[i][1];
					break;
				}
			}
	
			for(int i=0; i<nInc; i++)
			{
				if(toState.cells[difference[i][1]][difference[i][0]] == 0
				&& difference[i][0] != to[0])
				{
					from[0] = difference[i][0];
					from[1] = difference[i][1];
					break;
				}
			}
	
			return true;
		}
	
		if(nInc == 2)
		{
			for(int i=0; i<nInc; i++)
			{
				if(toState.cells[difference[i][1]][difference[i][0]] != 0)
				{
					to[0] = difference[i][0];
					to[1] = difference[i][1];
					break;
				}
			}
	
			for(int i=0; i<nInc; i++)
			{
				if(toState.cells[difference[i][1]][difference[i][0]] == 0)
				{
					from[0] = difference[i][0];
					from[1] = difference[i][1];
					break;
				}
			}
	
			return true;
		}
		return true;
	}

	/**
	 * The old highlight is always cleared first, even when xy has row -1, which leaves
	 * selectedSquare unchanged. Out-of-range coordinates are stored but get no highlight.
	 */
	final void setSelectedSquare(int[] xy)
	{
		// deselect old
		if(selectedSquare[1] >= 0 && selectedSquare[1] < 8
		&& selectedSquare[0] >= 0 && selectedSquare[0] < 8)
		{
			squares[selectedSquare[1]][selectedSquare[0]].setSelectHighlight(false);
		}
		// select new
		if(xy[1] != -1)
		{
			selectedSquare[0] = xy[0];
			selectedSquare[1] = xy[1];
			if(selectedSquare[1] >= 0 && selectedSquare[1] < 8
			&& selectedSquare[0] >= 0 && selectedSquare[0] < 8)
			{
				squares[selectedSquare[1]][selectedSquare[0]].setSelectHighlight(true);
			}
		}
	}

	final void clearSelection()
	{
		if(selectedSquare[1] != -1)
		{
			squares[selectedSquare[1]][selectedSquare[0]].setSelectHighlight(false);
			selectedSquare[0] = -1;
			selectedSquare[1] = -1;
		}
	}

	/**
	 * The null check covers a grid left empty by the no-argument constructor.
	 */
	public final ResultCode onEnter()
	{
		ResultCode rc = ResultCode.IGNORED;
		for(int v=0; v<8; v++)
		{
			for(int h=0; h<8; h++)
			{
				if(squares[v][h] != null)
					squares[v][h].updateFlash();
			}
		}
		return rc;
	}

	public final ResultCode onExit()
	{
		ResultCode rc = ResultCode.OK;
		for(int y=0; y<8; y++)
		{
			for(int x=0; x<8; x++)
			{
				squares[y][x].draw();
			}
		}
		BoardView.getEntryWidth(803);
		int sh = BoardView.getEntryHeight(803);
		graphics.drawSprite(803,		24-sh,	67-sh,	0,	255);
		graphics.drawSprite(803,		24-sh,	259,	0,	255);
		graphics.drawSprite(802,		24-sh,	67-sh,	0,	255);
		graphics.drawSprite(802,		216,	67-sh,	0,	255);
		return rc;
	}

	final void setActivePlayer(int p)
	{
		activePlayer = p;
		graphics.invalidate(25, 34, BoardView.getEntryWidth(1205), BoardView.getEntryHeight(1205));
	}

	/**
	 * Player 1 uses sprite 1213 and index 0 in the ChessGame lookups; any other value uses 1214
	 * and index 1. The icon is sprite 634 when toScreenX returns 2, otherwise 635.
	 */
	public final ResultCode onUpdate()
	{
		ResultCode rc = ResultCode.OK;
		if(activePlayer == 1)
		{
			graphics.drawSprite(1213,25,34,0,255);
			String str = Game.getStrings().getString(2273) + " - " + ((ChessGame)graphics).toScreenY(0);
			graphics.drawSprite(634+(((ChessGame)graphics).toScreenX(0) == 2 ? 0 : 1),203,36,0,255);
			graphics.drawTextLine(str,120,33,1,0,255);
		}
		else
		{
			graphics.drawSprite(1214,25,34,0,255);
			String str = Game.getStrings().getString(2273) + " - " + ((ChessGame)graphics).toScreenY(1);
			graphics.drawSprite(634+(((ChessGame)graphics).toScreenX(1) == 2 ? 0 : 1),203,36,0,255);
			graphics.drawTextLine(str,120,33,1,0,255);
		}
		for(int y=0; y<8; y++)
		{
			for(int x=0; x<8; x++)
			{
				if(squares[y][x].containsPoint())
					squares[y][x].drawHighlights();
			}
		}
		return rc;
	}

	public final boolean isFinished()
	{
		return true;
	}

	final ResultCode copySquares(byte[][] grid)
	{
		for(int v=7; v>=0; v--)
		{
			for(int h=0; h<8; h++)
			{
				grid[v][h] = squares[v][h].getPiece();
			}
		}
		return ResultCode.OK;
	}

	/**
	 * A piece flashes when its high bits, piece >> 4, equal the winning colour; for example, 0x21
	 * shifts to 2.
	 */
	final void markTargets()
	{
		ChessGame game = (ChessGame) getForm(1002);
		game.endGame();

		int ownerId = ((ChessGame) getForm(1002)).getWinningColour();
		for(int v=7; v>=0; v--)
		{
			for(int h=0; h<8; h++)
			{
				if(squares[v][h].getPiece() != 0)
				{
					byte piece = squares[v][h].getPiece();
					if((piece >> 4) == ownerId)
					{
						squares[v][h].flash(true);
					}
				}
			}
		}
	}

	/**
	 * Returns the live array, so a caller's writes change the selection.
	 */
	public final int[] getSelectedSquare()
	{
		return selectedSquare;
	}

	public final int getActivePlayer()
	{
		return activePlayer;
	}

	public final void draw()
	{
		((ChessPlayer)(graphics.currentPlayer)).showHint();
	}

	/**
	 * Missing keys fall back to -1 and 1. Each square persists under index x + (y << 3), so column
	 * 3 in row 2 uses 3 + 16 = 19.
	 */
	protected final ResultCode loadState(Preferences awPrefs)
	{
		ResultCode nRet = ResultCode.OK;
		selectedSquare[0] = awPrefs.getInt("m_selectedSquare.X", selectedSquare[0], -1);
		selectedSquare[1] = awPrefs.getInt("m_selectedSquare.Y", selectedSquare[1], -1);
		activePlayer = awPrefs.getInt("m_activePlayer", activePlayer, 1);
		for(int y=0; y<8; y++)
		{
			for(int x=0; x<8; x++)
			{
				squares[y][x].persist(awPrefs, x + (y << 3));
			}
		}
		return nRet;
	}
}
