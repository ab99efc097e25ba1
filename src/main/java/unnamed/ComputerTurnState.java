/*
 * Plays the computer's turn in the same turn framework as HumanTurnState: touch and key input are
 * ignored, and onFinish runs a timed search and plays its result through the same tray-and-select
 * calls a human uses. getOffset returns 2, which makes setActive hide the highlight for this
 * player.
 */
package unnamed;

public class ComputerTurnState extends HumanTurnState
{
  public ComputerTurnState ()
  {
    this.setTypeName("plyrvrcm");
  }

 
  public ComputerTurnState (Game game)
  {
  	super(game);
    this.setTypeName("plyrvrcm");
  }

  
  public final ResultCode onFinish ()
  {
    // Runs at most once per turn: setActive clears playedPiece, and it is set here after a
    // successful move.
    if (!this.playedPiece && this.active)
    {
      ReversiGame game = this.getBoard();
      BoardState   state1;
      BoardState   state2;
      int          level = 0;
      int          searchLevel = 0;

      state1 = new BoardState(64);
      state2 = new BoardState(64);

      game.writeState(state1.data);

      /*
         Retrieve search settings.
      */
      FormManager se =
              (FormManager) this.getForm(14);
      if (se != null)
      {
        GameProgress mgr =
                (GameProgress) se.findForm(1190);

        if (mgr != null)
          level = mgr.settings.aiLevel;
      }

      // AI levels 0 to 2 pass through unchanged; any other level, or a missing form, leaves
      // searchLevel at 0.
      switch (level)
      {
      case 0:
        searchLevel =
                0;
        break;
       case 1:
        searchLevel =
                1;
        break;
       case 2:
        searchLevel =
                2;
        break;
      }

      if (this.layer.searchTimed(searchLevel, state1, state2,
                                       this.playerNumber) == ResultCode.OK)
      {
        // The move is found by diffing the 64-cell states for a cell that went from empty to this
        // player's piece; index 27, for example, is column 3, row 3. If onSelect rejects a cell
        // its piece goes back to the tray and the scan continues.
        for (int i = 0; i < 64; ++i)
        {
          if (state1.data[i] != state2.data[i])
          {
            if (state1.data[i] == -1 && state2.data[i] == this.playerNumber)
            {
              int col = i % 8;
              int row = i / 8;

              if (game.pickFromTray(true) == ResultCode.OK)
              {
                game.setHighlightCoord(col, row);
                if (game.onSelect() == ResultCode.OK)
                {
                  this.playedPiece = true;
                  break;
                }
                game.pickFromTray(false);
              }
            }
          }
        }
      }
    }

    return ResultCode.HANDLED;
  }

  
  public final ResultCode onButton (TouchEvent event)
  {
    return ResultCode.OK;
  }

  
  public final ResultCode onKey (CharEvent event)
  {
    return ResultCode.OK;
  }

  
  public final int getOffset ()
  {
    return 2;
  }

  
  protected final ResultCode loadState (Preferences rec)
  {
    return super.loadState(rec);
  }

  
}
