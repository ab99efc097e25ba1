/*
 * Animates one or two dice in a tray anchored at a base point. setDice stores target values and
 * picks random resting sides, positions and sprite variants, and rollAgain starts a shake with a
 * sound and a timer of 100. update, called repeatedly, counts the timer down while jittering the
 * tray and swapping shake frames, then steps each die toward its rest in up to four moves. draw
 * paints the tray plus either the shake frame or each die's face, and loadState restores all of
 * this state from saved preferences.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;
import com.drarolix.boardgames.MathUtil;

public final class DiceShaker extends Game
{
    // Sides of the tray a die can come to rest against
    private static final int DICE_REST_TOP = 0;
    /**
     * landX treats RIGHT and LEFT specially and centres every other side; landY does the same with
     * BOTTOM and TOP.
     */
    private static final int DICE_REST_RIGHT = 1;
    private static final int DICE_REST_BOTTOM = 2;
    private static final int DICE_REST_LEFT = 3;

    // Instance variables
    private GameCore core = (GameCore)Game.app;
    /**
     * Screen position of the tray's top-left corner; every drawing call and dirty rectangle is
     * offset from it.
     */
    private int m_baseX;
    private int m_baseY;
    /**
     * Counts down from 100 during a shake; the shake ends at the first timed step where it is zero
     * or below.
     */
    private int m_animTimer;
    /**
     * Jitter added to the base while shaking; update sets both axes to the same value.
     */
    private int m_offsetX;
    private int m_offsetY;
    /**
     * Clock time of the last animation step; a new step runs only once more than 4 ticks have
     * passed since it.
     */
    private int m_lastTick;
    private boolean m_twoDice;
    /**
     * Offset added to the shake sprite base while running; update never picks the same value twice
     * in a row.
     */
    private int m_animFrame;
    /**
     * Set together with m_done when the timer expires. While it stays true and m_running is false,
     * update moves the dice toward rest.
     */
    private boolean m_doneShaking;
    private boolean m_redDice;
    private boolean m_running;
    private boolean m_done;
    private boolean m_dots;
    
    /**
     * Always holds two entries; the second is moved and drawn only when m_twoDice is set.
     */
    private DieState[] m_dieList;

    public DiceShaker()
    {
        getForm(1002);
        m_dieList = new DieState[2];

        setTypeName("objCrShk");
        m_dieList[0] = new DieState(this);
        m_dieList[1] = new DieState(this);
    }

    final ResultCode setBase(final int iBaseX, 
        final int iBaseY)
    {
        m_baseX = iBaseX;
        m_baseY = iBaseY;

        return ResultCode.OK;
    }

    public final ResultCode setDice(boolean iTwo,
        boolean iDots,
        boolean  iRed,
        final int  iVal1,
        final int  iVal2)
    {
        m_twoDice = iTwo;
        m_redDice = iRed;
        m_dots = iDots;

        // Fresh DieState objects discard any previous roll's position and move count.
        m_dieList[0] = new DieState(this);
        m_dieList[1] = new DieState(this);
        
        // Initialize variables 
        m_running = false;
        m_doneShaking = false;
        m_done = false;
        m_animTimer = 0;
        m_lastTick = 0;
        m_offsetX = 0;
        m_offsetY = 0;
        m_animFrame = 0;
        // Face sprite base is 63 with dots and 51 without, and each animation variant adds 6, one
        // entry per face. With dots, variant 1 and value 4, the face entry is 69 + 3 = 72.
        final int cDiceState_LR = m_dots ? 63 : 51;

        // Set the state of first die to a random state 
        m_dieList[0].landPos = Platform.randomInt(4);

        // The second die gets a random state different from the first one
        m_dieList[1].landPos = Platform.randomInt(3);

        // When the second die's side matches the first, it is bumped to the next side modulo 4, so
        // the two dice rest on different sides. For example, if both are 3, the second moves to 0.
        if (m_dieList[1].landPos == m_dieList[0].landPos)
        {
            m_dieList[1].landPos++;
            m_dieList[1].landPos %= 4;
        }

        int animation = Platform.randomInt(2);
        // Zero moves left means update leaves this die where landX and landY placed it.
        m_dieList[0].movesLeft = 0;
        // The shown face starts random; targetValue is what rollAgain copies into value for the
        // next roll.
        m_dieList[0].value = Platform.randomInt(6) + 1;
        m_dieList[0].targetValue = iVal1;
        
        // The body sprite is 49 plus the variant; landX and landY size the rest position from this
        // frame's width and height.
        m_dieList[0].landFrame = 49 + animation;
        m_dieList[0].landNumbers = cDiceState_LR + animation * 6;
        m_dieList[0].posX = landX(m_dieList[0].landPos,
                                            m_dieList[0].landFrame);
        m_dieList[0].posY = landY(m_dieList[0].landPos,
                                            m_dieList[0].landFrame);

        animation = Platform.randomInt(2);
        m_dieList[1].movesLeft = 0;
        m_dieList[1].value = Platform.randomInt(6) + 1;
        m_dieList[1].targetValue = iVal2;
        m_dieList[1].landFrame = 49 + animation;
        m_dieList[1].landNumbers = cDiceState_LR + animation * 6;
        m_dieList[1].posX = landX(m_dieList[1].landPos,
                                            m_dieList[1].landFrame);
        m_dieList[1].posY = landY(m_dieList[1].landPos,
                                            m_dieList[1].landFrame);

        return ResultCode.OK;
    }

    // Initiates the shaking 
    final ResultCode rollAgain()
    {
        // Entry 32 is the tray sprite, the same one draw paints and update marks dirty.
        final int DIE_BOTTOM_RENDER = 32;
        final int cDieWidth = BoardView.getEntryWidth(DIE_BOTTOM_RENDER);
        final int cDieHeight = BoardView.getEntryHeight(DIE_BOTTOM_RENDER);
        final int cDiceState_LR = m_dots ? 63 : 51;

        // Set the state of first die to a random state 
        m_dieList[0].landPos = Platform.randomInt(4);

        // The second die gets a random state different from the first one
        m_dieList[1].landPos = Platform.randomInt(3);
        if (m_dieList[1].landPos == m_dieList[0].landPos)
        {
            m_dieList[1].landPos++;
            m_dieList[1].landPos %= 4;
        }

        // Starts the shake phase: update now counts the 100-unit timer down, and m_done stays
        // false until it runs out.
        m_running = true;
        m_doneShaking = false;
        m_done = false;
        m_animTimer = 100;
        m_lastTick = Clock.now();
        m_animFrame = Platform.randomInt(8);
        int animation  =  Platform.randomInt(2);
        // Each die gets four settling moves, applied by update once shaking stops. Value is set to
        // the target now, so the die lands showing it.
        m_dieList[0].movesLeft = 4;
        m_dieList[0].value = m_dieList[0].targetValue;
        m_dieList[0].landFrame = 49 + animation;
        m_dieList[0].landNumbers = cDiceState_LR + 6 * animation;
        m_dieList[0].posX =
            landX(m_dieList[0].landPos, m_dieList[0].landFrame);
        m_dieList[0].posY =
            landY(m_dieList[0].landPos, m_dieList[0].landFrame);
        animation = Platform.randomInt(2);
        m_dieList[1].movesLeft = 4;
        m_dieList[1].value = m_dieList[1].targetValue;
        m_dieList[1].landFrame = 49  +  animation;
        
        m_dieList[1].landNumbers = cDiceState_LR + animation * 6;
        m_dieList[1].posX =
            landX(m_dieList[1].landPos, m_dieList[1].landFrame);
        m_dieList[1].posY =
            landY(m_dieList[1].landPos, m_dieList[1].landFrame);
        int SHAKE_START_SOUND = 4014;
        // Plays one of the sounds starting at id 4014, chosen by a random offset.
        core.menu.play(SHAKE_START_SOUND + Platform.randomInt(5));
        // Marks the tray area dirty so draw repaints it with the first shake frame.
        core.view.markDirty(m_baseX + m_offsetX, m_baseY + m_offsetY, cDieWidth,
            cDieHeight);

        return ResultCode.OK;
    }

    // Shakes the tray, then moves the landed dice towards their resting positions
    public final void update()
    {
        if (m_running)
        {
            int tick = Clock.now();

            // The timer drops by core.timer.clampPosX(1, 10) on every call, while the frame and
            // offset below change only on timed steps.
            m_animTimer -= core.timer.clampPosX(1, 10);
            if ((tick - m_lastTick) > 4)
            {
                int width  =  BoardView.getEntryWidth(32);
                int height  =  BoardView.getEntryHeight(32);

                int previousFrame = m_animFrame;

                // The old tray rectangle is marked dirty before the offset changes, and the new
                // one again at the end, so both areas repaint.
                core.view.markDirty(m_baseX + m_offsetX, m_baseY + m_offsetY, width, height);
                
                m_lastTick = tick;
                
                m_animFrame = Platform.randomInt(8);
                // Forces a visible change: a repeated frame becomes the next one modulo 8.
                if (m_animFrame == previousFrame)
                {
                    m_animFrame++;
                    m_animFrame %= 8;
                }

                final int cDiceMove_Low = 25;
                // Above 25, the offset is (timer / 4) % 4 on both axes; for example, timer 70
                // gives 17 % 4 = 1. At 25 or below, the last offset is kept.
                if (m_animTimer > cDiceMove_Low)
                {
                    m_offsetX = (m_animTimer / 4) % 4;
                    m_offsetY = m_offsetX;

                    // A bump sound plays on steps where the timer's last digit exceeds 5, for
                    // example at 76 but not at 74.
                    if ((m_animTimer % 10) > 5)
                    {
                        int SHAKE_BUMP_SOUND = 4014;
                        core.menu.play(SHAKE_BUMP_SOUND + Platform.randomInt(5));
                    }
                }

                // Ends the shake: the flags switch to the settling phase, the timer is zeroed and
                // a settle sound from 4019 plays.
                if (m_animTimer <= 0)
                {
                    m_doneShaking = true;
                    m_done = true;
                    m_running = false;
                    m_animTimer = 0;

                    int SHAKE_SETTLE_SOUND = 4019;
                    core.menu.play(SHAKE_SETTLE_SOUND + Platform.randomInt(2));
                }

                core.view.markDirty(m_baseX + m_offsetX, m_baseY + m_offsetY, width, height);
            }
        }

        else
        {
            if (m_doneShaking)
            {
                int tick = Clock.now();

                final int cShakeLength = 8;
                // Settling steps use the same more-than-4-ticks spacing as shaking.
                if ( (tick - m_lastTick) > (cShakeLength/2))
                {
                    int width  =  BoardView.getEntryWidth(32);
                    int height  =  BoardView.getEntryHeight(32);
                    int count;
                    
                    if ( m_twoDice )
                    {
                        count = 2;
                    }
                    else
                    {
                        count = 1;
                    }

                    m_lastTick = tick;

                    final int cDiceMove_High = 36;
                    for (int i=0; i < count; i++)
                    {
                        if (m_dieList[i].movesLeft != 0)
                        {
                            // dx and dy point from the die toward offset + 41 on each axis, which
                            // is the border of 5 plus 36.
                            int dx = -(m_dieList[i].posX -
                                                       (m_offsetX + 5 +
                                                        cDiceMove_High));
                            int dy = -(m_dieList[i].posY -
                                                       (m_offsetY + 5 +
                                                        cDiceMove_High));

                            if (m_twoDice)
                            {
                                int other;

                                if (i == 0)
                                {
                                    other = 1;
                                }
                                else
                                {
                                    other = 0;
                                }

                                // With two dice, the gap to the other die adds a push of 5 * (36 -
                                // |gap|) / 8 away from it; a gap of 20 gives 10. Gaps over 36 make
                                // the push negative, which pulls the dice together.
                                int dx2 = (m_dieList[i].posX -
                                                        m_dieList[other].posX);
                                int dy2 = (m_dieList[i].posY -
                                                        m_dieList[other].posY);
                                int cnst = 5;
                                int dx3 = (cnst *
                                                    (cDiceMove_High -
                                                     MathUtil.abs(dx2))) / 8;
                                int dy3 = (cnst *
                                                    (cDiceMove_High -
                                                     MathUtil.abs(dy2))) / 8;

                                dx += dx3 * (dx2 < 0 ? -1 : 1);
                                dy += dy3 * (dy2 < 0 ? -1 : 1);
                            }

                            core.view.markDirty(m_baseX + m_offsetX, m_baseY + m_offsetY,
                                           width, height);

                            // Each move covers dx * 3 * movesLeft / 36 of the current gap, so
                            // moves 4, 3, 2 and 1 take 12, 9, 6 and 3 thirty-sixths. For example,
                            // dx 36 moves 12 units on the first move.
                            m_dieList[i].posX +=
                                (dx * 3 * m_dieList[i].movesLeft) /
                                cDiceMove_High;
                            m_dieList[i].posY +=
                                (dy * 3 * m_dieList[i].movesLeft) /
                                cDiceMove_High;

                            // At zero the die stops moving; update keeps entering this branch but
                            // skips the die.
                            m_dieList[i].movesLeft--;
                        }
                    }
                }
            }
        }
    }

    // Draws the currently displayed position of the die 
    public final void draw()
    {
        // Entry 32 is the tray, 33 and 41 are the shake frame bases for two dice and for one die,
        // and 42 shifts any entry to the red set.
        final int cFutureDice_Num = 32;
        final int cFutureDice_LL = 33;
        final int cFutureDice_LR = 41;
        final int cDiceColorOffset = 42;

        final int cDieWidth  =  BoardView.getEntryWidth(cFutureDice_Num);
        final int cDieHeight  =  BoardView.getEntryHeight(cFutureDice_Num);

        final int offset  =  m_redDice ? cDiceColorOffset : 0;

        // Nothing is drawn unless the tray rectangle is dirty.
        if (core.view.isDirty(m_baseX + m_offsetX, m_baseY + m_offsetY,
                       cDieWidth, cDieHeight))
        {
            BoardView g  =  core.view;

            g.drawEntryAt(cFutureDice_Num,
                           m_baseX + m_offsetX,
                           m_baseY + m_offsetY, 0, 255);

            if (m_running)
            {
                // While running, a single shake frame is drawn 9 units inside the tray, whether
                // one or two dice are in use.
                g.drawEntryAt((m_twoDice ? cFutureDice_LL : cFutureDice_LR) +
                               m_animFrame + offset,
                               m_baseX + m_offsetX + 9,
                               m_baseY + m_offsetY + 9, 0, 255);
            }
            else
            {
                int count;
                
                if (m_twoDice)
                {
                    count = 2;
                }
                else
                {
                    count = 1;
                }
                
                for (int i=0; i < count; i++)
                {
                    // Each die draws its body frame, then its face at landNumbers + value - 1,
                    // both at its offset from the base. For example, red, no dots, variant 0 and
                    // value 2 gives face 51 + 1 + 42 = 94.
                    g.drawEntryAt(m_dieList[i].landFrame + offset,
                                   m_baseX + m_dieList[i].posX,
                                   m_baseY + m_dieList[i].posY, 0, 255);
                    g.drawEntryAt(m_dieList[i].landNumbers +
                                   (m_dieList[i].value - 1) + offset,
                                   m_baseX + m_dieList[i].posX,
                                   m_baseY + m_dieList[i].posY, 0, 255);
                }
            }
        }
    }

    // X position where the die comes to rest 
    private int landX(final int iPos, final int iFrame)
    {
        // Random jitter s moves the die inward from the right or left edge, or to either side of
        // centre.
        int s = Platform.randomInt(2);

        final int BORDER = 5;

        if (iPos == DICE_REST_RIGHT)
        {
            // Within a 72-wide span after the border of 5, a 20-wide frame rests at 5 + 52 - s,
            // which is 57 when s is 0.
            return BORDER + (72 - BoardView.getEntryWidth(iFrame)) - s;
        }
        else if (iPos == DICE_REST_LEFT)
        {
            return BORDER + s;
        }
        else
        {
            // Other sides centre the frame, so width 20 gives 5 + 26 = 31, then s is added or
            // subtracted at random.
            int center = BORDER + (72 - BoardView.getEntryWidth(iFrame)) / 2;
            return ( (Platform.randomInt(2) == 0) ? (center + s) : (center - s));
        }
    }

    // Y position where the die comes to rest 
    private int landY(final int iPos, final int iFrame)
    {
        // Uses the same scheme as landX, vertically: BOTTOM rests against the bottom edge, TOP at
        // the top border, and other sides near centre.
        int s = Platform.randomInt(2);

        final int BORDER = 5;

        if (iPos == DICE_REST_BOTTOM)
        {
            return BORDER + (72 - BoardView.getEntryHeight(iFrame)) - s;
        }
        else if (iPos == DICE_REST_TOP)
        {
            return BORDER + s;
        }
        else
        {
            int center = BORDER + (72 - BoardView.getEntryHeight(iFrame)) / 2;
            return (( (Platform.randomInt(2) == 0) ? (center + s) : (center - s)));
        }
    }

    // Whether the shaking has finished (the dice may still be moving to rest)
    public final boolean isDone()
    {
        // Stays true from the end of a shake until rollAgain or setDice clears it; loadState can
        // also set it.
        return m_done;
    }

    protected final ResultCode loadState(Preferences s)
    {
        // The last tick is not saved, so it restarts at the current time and the next step waits
        // the usual spacing.
        m_lastTick = Clock.now();

        String func;
        {
            func = "m_twoDice";
            m_twoDice = s.getBoolean(func, m_twoDice, false);

            func = "m_redDice";
            m_redDice = s.getBoolean(func, m_redDice, false);
            
            func = "m_dots";
            m_dots = s.getBoolean(func, m_dots, false);
            
            func = "m_baseX";
            m_baseX = s.getInt(func, m_baseX, 0);
            
            func = "m_baseY";
            m_baseY = s.getInt(func, m_baseY, 0);
            
            func = "m_running";
            m_running = s.getBoolean(func, m_running, false);
            
            func = "m_doneShaking";
            m_doneShaking = s.getBoolean(func, m_doneShaking, false);
            
            func = "m_done";
            m_done = s.getBoolean(func, m_done, false);
            
            func = "m_animTimer";
            m_animTimer = s.getInt(func, m_animTimer, 0);
            
            func = "m_offsetX";
            m_offsetX = s.getInt(func, m_offsetX, 0);
            
            func = "m_offsetY";
            m_offsetY = s.getInt(func, m_offsetY, 0);
            
            func = "m_animFrame";
            m_animFrame = s.getInt(func, m_animFrame, 0);
        }
        {
            func = "m_dice.0.landPos";
            m_dieList[0].landPos = s.getInt(func, m_dieList[0].landPos,
                                                  0);
            func = "m_dice.0.landed";
            // The key ending in landed holds movesLeft, the number of settling moves still to
            // apply.
            m_dieList[0].movesLeft = s.getInt(func, m_dieList[0].movesLeft, 0);
            
            func = "m_dice.0.value";
            m_dieList[0].value = s.getInt(func, m_dieList[0].value, 0);
            
            func = "m_dice.0.targetValue";
            m_dieList[0].targetValue =
                s.getInt(func, m_dieList[0].targetValue, 0);
            
            func = "m_dice.0.posX";
            m_dieList[0].posX = s.getInt(func, m_dieList[0].posX, 0);
            
            func = "m_dice.0.posY";
            m_dieList[0].posY = s.getInt(func, m_dieList[0].posY, 0);
            
            func = "m_dice.0.landFrame";
            m_dieList[0].landFrame = s.getInt(func, m_dieList[0].landFrame, 49);
            
            func = "m_dice.0.landNumbers";
            m_dieList[0].landNumbers =
                s.getInt(func, m_dieList[0].landNumbers, 0);
        }
        {
            func = "m_dice.1.landPos";
            m_dieList[1].landPos = s.getInt(func, m_dieList[1].landPos, 0);
            
            func = "m_dice.1.landed";
            m_dieList[1].movesLeft = s.getInt(func, m_dieList[1].movesLeft, 0);
            
            func = "m_dice.1.value";
            m_dieList[1].value = s.getInt(func, m_dieList[1].value, 0);
            
            func = "m_dice.1.targetValue";
            m_dieList[1].targetValue =
                s.getInt(func, m_dieList[1].targetValue, 0);
            
            func = "m_dice.1.posX";
            m_dieList[1].posX = s.getInt(func, m_dieList[1].posX, 0);
            
            func = "m_dice.1.posY";
            m_dieList[1].posY = s.getInt(func, m_dieList[1].posY, 0);
            
            func = "m_dice.1.landFrame";
            m_dieList[1].landFrame = s.getInt(func, m_dieList[1].landFrame, 49);
            
            func = "m_dice.1.landNumbers";
            m_dieList[1].landNumbers =
                s.getInt(func, m_dieList[1].landNumbers, 0);
        }

        return ResultCode.OK;
    }
}
