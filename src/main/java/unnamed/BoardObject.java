/*
 * Game object tagged with type id 2004 that keeps an active flag and, through advance(), a running
 * roll sum and a total that rises early in the sum and falls late. The copy constructor binds
 * board and layer from the TurnManager at form 1002. reset() zeroes both counters, loadState()
 * restores only the active flag, and the remaining hooks return fixed results.
 */
package unnamed;

public class BoardObject extends Game
{
    protected PhaseState board;
    protected MoveSearch layer;
    public boolean active;
    protected int rollSum;
    protected int total;
    
    public BoardObject()
    {
        setTypeId(2004);
        active = false;
    }

    public BoardObject(Game iCopy)
    {
        super(iCopy);

        setTypeId(2004);
        
        // Only this constructor binds board and layer; after the default constructor they stay
        // null until bindPieces() runs.
        bindPieces();

        active = false;
    }
    
    public final void bindPieces()
    {
        final int GAME_SPACE=1002;
        this.board = ((TurnManager)getForm(GAME_SPACE)).aiController;
        this.layer = ((TurnManager)getForm(GAME_SPACE)).searcher;
    }

    // Returns - true if reset was successful
    public boolean reset()
    {
        this.rollSum = 0;
        this.total = 0;
        return true;
    }

    public ResultCode onButton(TouchEvent iEvent)
    {
        return ResultCode.HANDLED;
    }
    
    public ResultCode onKey(CharEvent iEvent)
    {
        return ResultCode.HANDLED;
    }

    public ResultCode step()
    {
        return ResultCode.OK;
    }

    /**
     * Adds the timer's clampPosX(0, 100) step to rollSum. Total gains five per step while rollSum
     * is at most 25, loses five per step once rollSum exceeds 125, and is floored at zero. For
     * example, rollSum 120 plus step 10 gives 130, which takes a total of 30 to -20 and then to 0.
     */
    final boolean advance()
    {
        GameApp game = (GameApp) getForm(1);
        int offset = 100;
        
        int step = game.timer.clampPosX(0, offset);
        this.rollSum += step;

        if (this.rollSum <= 25)
        {
            this.total += (step * 5);
        }
        else if (this.rollSum > 125)
        {
            this.total -= (step * 5);
        }

        if (this.total < 0)
        {
            this.total = 0;
        }

        {
            int iItem = getTargetIndex();
            if (iItem != -1)
            { 
                BoardView.getEntryHeight(iItem);
                game.view.pauseDrawing();
            }
        }
        
        {
            game.view.pauseDrawing();
        }

        // Reports completion once the accumulated sum passes 150.
        if (this.rollSum > 150)
        {
            return true;
        }
        else
        {
            return  false;
        }
    }

    public int getTargetIndex()
    {
        return -1;
    }
    
    public boolean appendText(StringBuffer szSingle)
    {
        return false;
    }
    
    public int getBackgroundColor()
    {
        final int r = 252;
        final int g = 246;
        final int b = 228;

        return BoardView.packRgb565(r, g, b);
    }

    public int getPriority()
    {
        return 0;
    }
    
    public void setActive(boolean iVal)
    {
        this.active = iVal;
    }

    protected boolean getActive()
    {
        return this.active;
    }

    public boolean isFinished()
    {
        return false;
    }

    public ResultCode onFinish()
    {
        return ResultCode.IGNORED;
    }

    protected ResultCode loadState(Preferences s)
    {
        String value = "m_active";
        // rollSum and total are not read back here, so they keep their in-memory values.
        this.active = s.getBoolean(value, this.active, false);

        return ResultCode.OK;
    }

    public int getOffset()
    {
        return 0;
    }
}
