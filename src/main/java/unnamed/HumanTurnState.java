/*
 * Turns pointer and key input into one move per turn for a human player on a ReversiGame board. A
 * move is played by taking a piece from the tray with pickFromTray(true), setting the highlight
 * cell and calling onSelect; when onSelect fails, the piece goes back with pickFromTray(false).
 * playedPiece marks the turn's move as done: setActive clears it, isFinished reports it, and once
 * it is set all further input is ignored.
 */
package unnamed;

public class HumanTurnState extends BoardObject
{
  /**
   * True from a press on a board cell or the tray until the matching release, unless a drag leaves
   * the tapped cell first.
   */
  private boolean   penDown;
  /**
   * True while a piece taken from the tray follows the pointer.
   */
  private boolean   dragging;
  private TapCoord  tapCoord;
  private String    name;
  protected byte    playerNumber;
  /**
   * Cleared by a pointer press and set by a handled key; setActive uses it to decide whether a
   * human player's highlight is shown.
   */
  private boolean   redrawPending;
  protected boolean playedPiece;


  public HumanTurnState ()
  {
    this.tapCoord = new TapCoord();
    this.setTypeName("plyrvrhu");
    this.name = "";
    this.playerNumber = 0;
    this.penDown   = false;
    this.dragging  = false;
    this.redrawPending = true;
  }

  
  /**
   * Unlike the no-argument constructor, this leaves redrawPending at its default false, so the
   * highlight starts hidden.
   */
  public HumanTurnState (Game game)
  {
    super(game);
    this.tapCoord = new TapCoord();
    this.setTypeName("plyrvrhu");
    this.name = "";
    this.playerNumber = 0;
    this.penDown  = false;
    this.dragging = false;
  }

   
  public ResultCode onFinish ()
  {
    return ResultCode.OK;
  }

  
  public ResultCode onButton (TouchEvent event)
  {
    ResultCode result = ResultCode.IGNORED;
    ReversiGame game = this.getBoard();
    FormScreen form = (ReversiScreen) this.getForm(1002);

    int x = form.toLocalX(event.px);
    int y = form.toLocalY(event.py);

    if (!this.playedPiece)
    {
      if (event.point == PointerAction.PRESSED)
      {
        // columnAt and rowAt give -1 off the board; a press in the tray still arms penDown and
        // stores those values in tapCoord.
        int col = ReversiGame.columnAt(x);
        int row = ReversiGame.rowAt(y);

        if (col != -1 && row != -1 ||
            game.isInTray(x, y))
        {
          this.penDown = true;
          this.tapCoord.col = col;
          this.tapCoord.row = row;
        }

        game.setHighlightVisible(false);

        this.redrawPending = false;

        result = ResultCode.HANDLED;
      }

      if (event.point == PointerAction.DRAGGED)
      {
        if (this.penDown)
        {
          if (!this.dragging)
          {
            ResultCode err;

            // A drag starts only if the pointer is over the tray and a piece can be taken; after
            // that, each drag event moves the floating piece.
            if (game.isInTray(x, y) && ((err = game.pickFromTray(true)) == ResultCode.OK))
            {
              this.dragging = true;
              game.setFloatingPos(x, y);
            }
          }
          else
          {
            game.setFloatingPos(x, y);
          }

          if (!this.dragging)
          {
            int col = ReversiGame.columnAt(x);
            int row = ReversiGame.rowAt(y);

            // Without a piece in hand, moving onto a different cell cancels the tap, so the
            // release does nothing.
            if ((this.tapCoord.col != col) || (this.tapCoord.row != row))
            {
              this.penDown = false;
            }
          }
        }

        result = ResultCode.HANDLED;
      }

      if (event.point == PointerAction.RELEASED)
      {
        if (this.penDown)
        {
          int col = ReversiGame.columnAt(x);
          int row = ReversiGame.rowAt(y);

          // A dropped piece is played on the cell under the pointer; if it is dropped off the
          // board or on a rejected cell, it returns to the tray.
          if (this.dragging)
          {
            if (col != -1 && row != -1)
            {
              game.setHighlightCoord(col, row);
              if ((result = game.onSelect()) == ResultCode.OK)
              {
                this.playedPiece = true;
              }
            }

            if (!this.playedPiece)
            {
              game.pickFromTray(false);
            }

            this.dragging = false;
          }
          else
          {
            if (col != -1 && row != -1)
            {
              /*
                 The player taps a spot on the board.  Pick up a
                 piece from the tray, and then try to play the
                 move.  If you can't, pick the piece back up.
              */
              if ((result = game.pickFromTray(true)) == ResultCode.OK)
              {
                game.setHighlightCoord(col, row);
                if ((result = game.onSelect()) == ResultCode.OK)
                {
                  this.playedPiece = true;
                }
                else
                {
                  game.pickFromTray(false);
                }
              }
            }
            else if (game.isInTray(x, y))
            {
              game.setTraySelected(true);
            }
          }
        }

        // Cleared on every release so the next gesture starts fresh.
        this.penDown = false;
      }
    }

    return result;
  }

  
  public ResultCode onKey (CharEvent event)
  {
    ResultCode result = ResultCode.IGNORED;
    ReversiGame game = this.getBoard();

    if (!this.playedPiece)
    {
      switch (event.ch)
      {
      // Return plays a piece on the current highlight cell, the keyboard counterpart of a tap.
      case 13:  /* Return */
        {
          ResultCode err;

          if ((err = game.pickFromTray(true)) == ResultCode.OK)
          {
            err = game.onSelect();
            if (err != ResultCode.OK)
            {
              game.pickFromTray(false);
            }
            else
            {
              this.playedPiece = true;
            }
          }
          else
          {
            this.playedPiece = true;
          }
        }

        result = ResultCode.HANDLED;
        break;

      case 99:  /* 'c' */
        {
          ReversiScreen screen =
                  (ReversiScreen) this.getForm(1002);
          screen.showScore();
          result = ResultCode.HANDLED;
        }
        break;

      case 104:  /* 'h' */
        this.getBoard().draw();
        result = ResultCode.HANDLED;
        break;

      case 117:  /* 'u' */
        {
          ReversiScreen screen =
                  (ReversiScreen) this.getForm(1002);
          screen.applyPending();
          result = ResultCode.HANDLED;
        }
        break;

      case 57345:
        game.moveHighlight(0, -1);
        result = ResultCode.HANDLED;
        break;

      case 57346:
        game.moveHighlight(0, 1);
        result = ResultCode.HANDLED;
        break;

      case 57347:
        game.moveHighlight(-1, 0);
        result = ResultCode.HANDLED;
        break;

      case 57348:
        game.moveHighlight(1, 0);
        result = ResultCode.HANDLED;
        break;
      }
    }

    // Any handled key shows the highlight and sets redrawPending, so this player's later turns
    // start with it visible.
    if (result != ResultCode.IGNORED)
    {
      game.setHighlightVisible(true);
      this.redrawPending = true;
    }

    return result;
  }

  
  public final ResultCode step()
  {
    return ResultCode.OK;
  }

	public final boolean isFinished()
	{
   	return this.playedPiece;
   }

  

  public final void setActive (boolean active)
  {
    ReversiGame game = this.getBoard();

    this.playedPiece = false;
   	this.active = active;

    if (this.active)
    {
      // The highlight stays hidden when getOffset is not 1; for humans it follows redrawPending.
      game.switchPlayer(this.playerNumber);

      if (this.getOffset() == 1)
      {
        game.setHighlightVisible(this.redrawPending);
      }
      else
      {
        game.setHighlightVisible(false);
      }
    }
  }

  
  protected final ReversiGame getBoard ()
  {
    return (ReversiGame) this.board;
  }

  
  public int getOffset ()
  {
    return 1;
  }

	public final boolean appendText(StringBuffer buf)
	{
		buf.append(this.name);
   	return true;
   }

 
  /**
   * Gives 3202 for player 0 and 3203 for player 1.
   */
  public final int getTargetIndex ()
  {
    return 3202 + this.playerNumber;
  }

  
  public final byte getPlayerNumber ()
  {
    return this.playerNumber;
  }

  
  public final void setPlayerNumber (byte playerNumber)
  {
    this.playerNumber = playerNumber;
  }

  
  public final String getName ()
  {
    return this.name;
  }

  
  public final void setName (String name)
  {
    this.name = name;
  }

  
  /**
   * Each field is read back under its own key after the base state; redrawPending is not among
   * them and keeps its current value.
   */
  protected ResultCode loadState (Preferences rec)
  {
    super.loadState(rec);

    this.penDown =
      rec.getBoolean("m_penDown", this.penDown, false);
    this.dragging =
      rec.getBoolean("m_dragging", this.dragging, false);
    this.tapCoord.col =
      rec.getInt("m_tapCoord.col", this.tapCoord.col, 0);
    this.tapCoord.row =
      rec.getInt("m_tapCoord.row", this.tapCoord.row, 0);
    this.name =
      rec.getString("m_name", this.name, "");
    this.playerNumber =
      rec.getByte("m_playerNumber", this.playerNumber, (byte) 0);
    this.playedPiece =
      rec.getBoolean("m_playedPiece", this.playedPiece, false);

    return ResultCode.OK;
  }

  
}
