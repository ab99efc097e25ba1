/*
 * Form that slides into view and hosts a DiceShaker. start() places the form off-screen according
 * to the position mask and arms a slide, and onEnter advances the slide, then drives shaker.update
 * and closes the form once the shake is done. Taps, Enter and commands 1076, 1079 and 1080 close
 * the form in autorun mode; otherwise they restart an unfinished shake and close it afterwards.
 * onFocusChange draws the dice and the current player's icon and name, and onLeave repaints the
 * background and corner arrows in dirty areas.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class ShakeDiceScreen extends FormScreen
{
    private GameCore core = (GameCore)Game.app;

    // Instance variables
    public DiceShaker shaker;
    private boolean m_autorun;
    /**
     * Bits from TOP, RIGHT, BOTTOM and LEFT choose where the form docks and which corner arrows
     * are drawn; 0 centres the form vertically.
     */
    private int m_positionMask;
    private boolean m_started;
    private boolean m_sliding;
    /**
     * Slide progress; the form reaches its end position once this exceeds 50, not 100.
     */
    private int m_slidePercent;
    /**
     * Slide start (1) and end (2) origins computed by start().
     */
    private int m_moveX1, m_moveY1, m_moveX2, m_moveY2;
    
    // Position mask bits
    private static final int TOP = 1;
    private static final int RIGHT = 2;
    private static final int BOTTOM = 4;
    private static final int LEFT = 8;

    public ShakeDiceScreen()
    {
        setTypeName("frmCrShk");
    }

    public final ResultCode loadForm(int id, Object param)
    {
        // The shaker exists only after loadForm, and most handlers check it for null. Its base
        // sits 39, 10 inside the form origin.
        super.loadForm(id, param);

        shaker = new DiceShaker();
        shaker.setBase(regions.outer.origin.x + 39, regions.outer.origin.y + 10);

        return ResultCode.OK;
    }

    protected final ResultCode handleState(ControlEvent iEvent)
    {
        // Statuses 26 and 27 are acquired on idle and timer events and released on a press.
        if (iEvent.type == ControlType.NONE)
        {
            display.acquireStatus(26);
            display.acquireStatus(27);
        }
        else if (iEvent.type == ControlType.TIMER)
        {
            display.acquireStatus(26);
            display.acquireStatus(27);

            // A timer event reopens the slide with the mask and autorun flag last set, for example
            // by loadVisible.
            start(m_positionMask, m_autorun);
        }
        else if (iEvent.type == ControlType.PRESS)
        {
            display.releaseStatus(26);
            display.releaseStatus(27);
        }

        return ResultCode.HANDLED;
    }

    protected final ResultCode handleEvent(Command2 iEvent)
    {
        ResultCode rc = ResultCode.IGNORED;
        
        getForm(14);
        getForm(1);

        switch (iEvent.id)
        {
            case 1075:
                // Only this command sets the result to HANDLED; the others return IGNORED even
                // after acting.
                app.renderer.forms.dispatchEvent(10003, new PauseMenu(), null);
                rc = ResultCode.HANDLED;
                break;

            case 1079:
            case 1080:
            case 1076:
            {
                // Autorun closes the form at once. Otherwise a shake still in progress is
                // restarted, and a finished one closes the form.
                if (m_autorun)
                {
                    close();
                }
                else
                {
                    if ( (shaker!=null) && !shaker.isDone() )
                    {
                        shaker.rollAgain();
                    }
                    else
                    {
                        close();
                    }
                }
            }break;
        }

        return rc;
    }

    protected final ResultCode handlePointer(TouchEvent iEvent)
    {
        ResultCode rc = ResultCode.IGNORED;
        
        // Both press and release act, so one tap runs the action twice. For example, a reroll on
        // press is followed by another on release if the shake is still going.
        if ( (iEvent.point == PointerAction.PRESSED) || (iEvent.point == PointerAction.RELEASED) )
        {
            if (m_autorun)
            {
                close();
            }
            else
            {
                if ( (shaker!=null) && !shaker.isDone() )
                {
                    shaker.rollAgain();
                }
                else
                {
                    close();
                }
            }
        }

        return rc;
    }

    protected final ResultCode handleKey(CharEvent iEvent)
    {
        ResultCode rc = ResultCode.IGNORED;
        
        // Enter (13) behaves like a tap; Escape (27) is forwarded to the app as a key and counts
        // as handled.
        if (iEvent.ch == 13)
        {
            if (m_autorun)
            {
                close();
            }
            else
            {
                if ( (shaker!=null) && !shaker.isDone() )
                {
                    shaker.rollAgain();
                }
                else
                {
                    close();
                }
            }
        }

        if (iEvent.ch == 27)
        {
            Game.app.onKey((char)57349);
            return ResultCode.HANDLED;
        }

        return rc;
    }

    protected final ResultCode onEnter()
    {
        if (isIdle())
        {
            // The slide advances by core.timer.clampPosX(0, 10) per call, and the shaker does not
            // update until the slide ends.
            if (m_sliding)
            {
                final int PERCENT_COMPLETE_INC = core.timer.clampPosX(0, 10);

                m_slidePercent += PERCENT_COMPLETE_INC;
                // Past 50 the form snaps to its end position, and autorun starts rolling only
                // here, after the slide.
                if (m_slidePercent > 50)
                {
                    m_sliding = false;

                    moveTo(m_moveX2, m_moveY2);

                    if (m_autorun)
                    {
                        shaker.rollAgain();
                    }
                }
                else if (m_slidePercent > 0)
                {
                    // Linear interpolation over 50: going from y 320 to y 100, 40 percent gives
                    // -220 * 40 / 50 = -176, so y is 144. The x terms stay 0 because both x ends
                    // are equal.
                    int a = (m_moveX2 - m_moveX1) * m_slidePercent/50;
                    int b = (m_moveY2 - m_moveY1) * m_slidePercent/50;

                    moveTo(m_moveX1 + a, m_moveY1 + b);
                }
            }

            if ( (shaker != null) && !m_sliding)
            {
                shaker.update();

                // Closes as soon as the shake timer runs out, even if the dice are still settling;
                // without autorun, menu 1052 is made active.
                if (shaker.isDone())
                {
                    close();

                    if (!m_autorun)
                    {
                        setActiveMenu(1052);
                    }
                }
            }
        }
        
        return ResultCode.OK;
    }

    protected final ResultCode onLeave()
    {
        // All four corner arrows use the size of entry 28.
        final int RIGHT_ARROW_WIDTH = BoardView.getEntryWidth(28);
        final int UP_ARROW_HEIGHT = BoardView.getEntryHeight(28);

        // Restore buttons
        if ( isDirty(0, 0, 160, 202) )
        {
            // Sprites 26 and 117 redraw the upper 202 rows and sprite 27 the 35 rows below them,
            // each only where dirty.
            drawSprite(26, 0, 0, 0, 255);
            drawSprite(117, 0, 101, 0, 255);
        }
        if ( isDirty(0, 202, 160, 35) )
        {
            drawSprite(27, 0, 202, 0, 255);
        }

        // Restore Arrows
        if ((m_positionMask & (TOP | LEFT)) != 0)
        {
            // A corner arrow is redrawn when either adjacent side's bit is set; for example, mask
            // TOP gives the top-left and top-right arrows.
            if ( isDirty(0, 0, RIGHT_ARROW_WIDTH, UP_ARROW_HEIGHT) )
            {
                drawSprite(28, 0, 0, 0, 255);
            }
        }
        if ((m_positionMask & (TOP | RIGHT)) != 0)
        {
            if ( isDirty(regions.outer.size.x - RIGHT_ARROW_WIDTH,
                               0,
                               RIGHT_ARROW_WIDTH,
                               UP_ARROW_HEIGHT) )
            {
                drawSprite(29, regions.outer.size.x - RIGHT_ARROW_WIDTH, 0, 0, 255);
            }
        }
        if ((m_positionMask & (BOTTOM | RIGHT)) != 0)
        {
            if ( isDirty(regions.outer.size.x - RIGHT_ARROW_WIDTH,
                               regions.outer.size.y - UP_ARROW_HEIGHT,
                               RIGHT_ARROW_WIDTH,
                               UP_ARROW_HEIGHT) )
            {
                drawSprite(30, regions.outer.size.x - RIGHT_ARROW_WIDTH, regions.outer.size.y - UP_ARROW_HEIGHT, 0, 255);
            }
        }
        if ((m_positionMask & (BOTTOM | LEFT)) != 0)
        {
            if ( isDirty(0,
                               regions.outer.size.y - UP_ARROW_HEIGHT,
                               RIGHT_ARROW_WIDTH,
                               UP_ARROW_HEIGHT) )
            {
                drawSprite(31, 0, regions.outer.size.y - UP_ARROW_HEIGHT, 0, 255);
            }
        }

        return ResultCode.OK;
    }

    protected final ResultCode onFocusChange()
    {
        if (shaker != null)
        {
            shaker.draw();
        }

        final int DEFAULT_COMBO = 1010;
        // The player label is drawn only while a TurnManager exists at form 1010.
        TurnManager turns = (TurnManager)core.renderer.forms.findForm(DEFAULT_COMBO);

        if (turns != null)
        {
            final int icon = turns.currentPlayer.getTargetIndex();

            if (isDirty(0, 100, 160, BoardView.getEntryHeight(icon)))
            {
                StringBuffer str  =  new StringBuffer();
                turns.currentPlayer.appendText(str);

                int width  =
                    BoardView.getEntryWidth(icon)  +  display.measureText(0, str.toString())  +
                    display.measureText(0, " ");
                // Icon, space and name are centred in 160 units: icon 16, name 60 and space 4 give
                // width 80 and offset 40, so the name starts at 60.
                int offset  =  (160 - width) / 2;

                BoardView.getEntryHeight(icon);
                display.getFontAscent(0);
                drawSprite(icon, offset, 100 - display.getFontAscent(0) / 2, 0, 255);

                // Player name beside the icon
                int x  =  offset  +  (BoardView.getEntryWidth(icon)  +  display.measureText(0, " "));
                drawText(str.toString(), x, 100, width, 0, 0, 255);
            }
        }
        
        ((GameCore)game).drawBottomLeftIcon();
        return ResultCode.OK;
    }

    // Opens up the form 
    public final void start(int iPositionMask, boolean iAutorun)
    {
        // Resets the slide state; start and end origins begin at the current origin and stay there
        // on any axis the mask leaves alone.
        m_autorun = iAutorun;
        m_positionMask = iPositionMask;
        m_slidePercent = 0;
        m_started = false;
        m_sliding = true;

        m_moveX1 = regions.outer.origin.x;
        m_moveY1 = regions.outer.origin.y;
        m_moveX2 = regions.outer.origin.x;
        m_moveY2 = regions.outer.origin.y;

        // TOP wins over BOTTOM. Each vertical case ends at its target and starts above or below
        // the canvas, and the form is scrolled to the start at once.
        if ((m_positionMask & TOP) == TOP)
        {
            m_moveY2 = 0;
            m_moveY1 = m_moveY2 - regions.outer.size.y;

            scrollByClamped(0, m_moveY1 - regions.outer.origin.y, false);
        }
        else if ((m_positionMask & BOTTOM) == BOTTOM)
        {
            // Leave room for the bottom bar of the current screen
            int BOTTOM_RENDER_SIZE  =  0;
            // The bottom bar height comes from an entry chosen by GameCore.screenIndex; other
            // index values keep entry 0.
            int height  =  0;

            switch (GameCore.screenIndex)
            {
            case 0:
                BOTTOM_RENDER_SIZE  =  3806;
                break;
            case 1:
                BOTTOM_RENDER_SIZE  =  3808;
                break;
            case 2:
                BOTTOM_RENDER_SIZE  =  3810;
                break;
            case 3:
                BOTTOM_RENDER_SIZE  =  3812;
                break;
            }
            
            height  =  BoardView.getEntryHeight(BOTTOM_RENDER_SIZE);

            m_moveY2 = display.getCanvasHeight() - regions.outer.size.y - height;
            m_moveY1 = display.getCanvasHeight();
   
            scrollByClamped(0, m_moveY1 - regions.outer.origin.y, false);
        }
        else if (m_positionMask == 0)
        {
            m_moveY2 = (display.getCanvasHeight() - regions.outer.size.y) / 2;
            m_moveY1 = display.getCanvasHeight();
            
            scrollByClamped(0, display.getCanvasHeight() - regions.outer.origin.y, false);
        }

        // Horizontal placement is immediate: start and end x are equal, so only the vertical axis
        // slides.
        if ((m_positionMask & LEFT) == LEFT)
        {
            final int X_POSITION = 0;
            
            m_moveX2 = X_POSITION;
            m_moveX1 = m_moveX2;

            scrollByClamped(m_moveX1 - regions.outer.origin.x, 0, false);
        }
        else if ((m_positionMask & RIGHT) == RIGHT)
        {
            m_moveX2 = display.getCanvasWidth() - regions.outer.size.x;
            m_moveX1 = m_moveX2;

            scrollByClamped(m_moveX1 - regions.outer.origin.x, 0, false);
        }

        // Moving to the current origin leaves the form in place but resyncs the shaker base with
        // it.
        moveTo(regions.outer.origin.x, regions.outer.origin.y);
            
        if (iAutorun)
        {
            final int AUTORUN_INDEX = 1055;
            
            setActiveMenu(AUTORUN_INDEX);
        }
    }

    private void moveTo(final int ix, final int iy)
    {
        scrollByClamped(ix - regions.outer.origin.x, iy - regions.outer.origin.y, false);
        // The base is taken from the resulting origin rather than from ix and iy.
        shaker.setBase(regions.outer.origin.x + 39, regions.outer.origin.y + 10);
    }

    protected final ResultCode loadVisible(Preferences s)
    {
        // Only the shaker state, autorun flag and mask are restored; the slide fields keep their
        // values until start runs again.
        if (shaker != null)
        {
            shaker.loadState(s);
        }

        String keyChar = "m_autorun";
        m_autorun = s.getBoolean(keyChar, m_autorun, false);

        keyChar = "m_positionMask";
        m_positionMask = s.getInt(keyChar, m_positionMask, 0);

        return ResultCode.OK;
    }
}
