package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Backgammon played through the game form against the computer: first roll, moves, hit, undo, doubling, game and match end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgammonTest
{
    static GameProgress gp;

    /** The starting position: white's and red's points and counts (for pts). */
    static final int[] WHITE = { 0, 2, 11, 5, 16, 3, 18, 5 }, RED = { 23, 2, 12, 5, 7, 3, 5, 5 };

    @BeforeClass
    public static void start()
    {
        gp = Harness.toTitle();
        gp.settings.displayPlayerIntro = false;                    // no player banner
        gp.settings.fastCPU = true;                      // fast CPU: the computer rolls without the shaker
        gp.settings.autoRoll = true;                        // auto roll: the human's roll needs no shaker either
        gp.settings.backgammon.crawfordRule = false;        // no Crawford rule
        gp.settings.backgammon.pointsToWin = 3;
        Harness.startGame(0, new int[] { Harness.SOFT1 });   // white human, red computer
    }

    static GameScreen form()
    {
        return (GameScreen) Game.getForms().findForm(1010);
    }

    static BackgammonBoard board()
    {
        return (BackgammonBoard) form().aiController;
    }

    static Object get(Object o, String name)
    {
        try
        {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value)
    {
        try
        {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static BackgammonPoint point(int point)
    {
        return ((BackgammonPoint[]) get(board(), "points"))[point];
    }

    static int count(int point)
    {
        return point(point).getCount();
    }

    static CheckerColumn bar(boolean white)
    {
        return (CheckerColumn) get(board(), white ? "whiteBar" : "blackBar");
    }

    static CheckerHome home(boolean white)
    {
        return (CheckerHome) get(board(), white ? "whiteHome" : "blackHome");
    }

    /**
     * Sets up the board: counts per point 0..23 for white and red, [24] = on the bar; the rest are borne off.
     * Then `white` is to move with dice d1, d2 (none played yet).
     */
    static void position(int[] w, int[] r, boolean white, int d1, int d2)
    {
        synchronized (GameMidlet.instance)
        {
            BackgammonBoard b = board();
            BackgammonPoint[] points = (BackgammonPoint[]) get(b, "points");
            for (int p = 0; p < 24; p++)
            {
                while (points[p].getCount() > 0)
                {
                    points[p].removeTop();
                }
            }
            for (int s = 0; s < 2; s++)
            {
                boolean side = s == 0;
                int[] n = side ? w : r;
                Checker[] checkers = (Checker[]) get(b, side ? "whiteCheckers" : "blackCheckers");
                home(side).clear();
                while (bar(side).getCount() > 0)
                {
                    bar(side).removeTop();
                }
                int c = 0;
                for (int p = 0; p < 25; p++)
                {
                    for (int k = 0; k < n[p]; k++, c++)
                    {
                        if (p == 24)
                        {
                            bar(side).add(checkers[c], true);
                        }
                        else
                        {
                            points[p].add(checkers[c], true);
                        }
                    }
                }
                for (; c < 15; c++)
                {
                    home(side).add(checkers[c], true);
                }
            }
            set(b, "whitePlaying", Boolean.valueOf(white));
            set(b, white ? "whiteDie1" : "redDie1", Integer.valueOf(d1));
            set(b, white ? "whiteDie2" : "redDie2", Integer.valueOf(d2));
            set(b, "die1Played", Integer.valueOf(0));
            set(b, "die2Played", Integer.valueOf(0));
            set(b, "movesAllowed", Integer.valueOf(d1 == d2 ? 2 : 1));
            set(b, "die1Distance", Integer.valueOf(white ? d1 : -d1));
            set(b, "die2Distance", Integer.valueOf(white ? d2 : -d2));
            set(b, "heldChecker", null);
            Game.view.pauseDrawing();
        }
        settle();
    }

    /** Waits until no checker is sliding (a checker put back from a refused drop slides home first). */
    static void settle()
    {
        for (int i = 0; i < 100 && !board().isFinished(); i++)
        {
            Harness.frames(1);
        }
    }

    static int[] pts(int[] pointAndCount)
    {
        int[] n = new int[25];
        for (int i = 0; i < pointAndCount.length; i += 2)
        {
            n[pointAndCount[i]] = pointAndCount[i + 1];
        }
        return n;
    }

    /** White (human) to play: waits for the computer's turn to end, then gives the human the dice (state 2). */
    static void humanMoves()
    {
        for (int i = 0; i < 400 && !(form().currentPlayer == form().players.firstElement() && board().isFinished()
                && Harness.top() == 1010); i++)
        {
            Harness.frames(1);
        }
        assertSame(form().players.firstElement(), form().currentPlayer);
        set(form().currentPlayer, "state", Integer.valueOf(2));
    }

    static Checker top(int point)
    {
        return board().getChecker(point(point).getTopId());
    }

    static void drag(int fromPoint, int toPoint)
    {
        settle();
        drag(top(fromPoint), point(toPoint).getX() + 8, point(toPoint).getY() + 8);
    }

    /** Drags checker c to x, y on the canvas. */
    static void drag(Checker c, int x, int y)
    {
        GameCanvas canvas = GameMidlet.instance.canvas;
        canvas.pointerPressed(c.getX() + 8, c.getY() + 8);
        Harness.frames(2);
        canvas.pointerDragged(x, y);
        Harness.frames(2);
        canvas.pointerReleased(x, y);
        Harness.frames(3);
    }

    /** The current player (in state 0: before the roll) offers a double and the question is answered yes. */
    static void offerDouble(int[] w, int[] r, boolean white)
    {
        position(pts(w), pts(r), white, 0, 0);
        set(form().currentPlayer, "state", Integer.valueOf(0));
        Harness.tap(224, 138);                           // the cube
        Harness.waitForForm(2004);
        Harness.key(Harness.SOFT1);
    }

    static void tap(Checker c)
    {
        settle();
        Harness.tap(c.getX() + 8, c.getY() + 8);
    }

    @Test
    public void a_firstRollDecidesWhoStarts()
    {
        StartScreen s = (StartScreen) Harness.waitForForm(2003);
        String white = s.findControl(20).caption, red = s.findControl(21).caption, who = s.findControl(22).caption;
        int dw = white.charAt(white.length() - 1) - '0', dr = red.charAt(red.length() - 1) - '0';
        assertTrue(white, white.startsWith("White rolls ") && dw >= 1 && dw <= 6 && dr >= 1 && dr <= 6 && dw != dr);
        assertEquals((dw > dr ? "White" : "Red") + " plays first.", who);
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1010);
        assertEquals(dw > dr, ((Player2) form().currentPlayer).white);
    }

    @Test
    public void b_movesFollowTheDiceAndHitSendsToTheBar()
    {
        humanMoves();
        position(pts(WHITE), pts(new int[] { 3, 1, 7, 3, 5, 5, 12, 5, 23, 1 }), true, 3, 4);
        drag(0, 1);                                      // no die shows 1: refused, the checker goes back
        assertEquals(2, count(0));
        assertEquals(0, count(1));
        drag(0, 3);                                      // 3 hits the red blot
        assertEquals(1, count(0));
        assertEquals(1, count(3));
        assertEquals(1, bar(false).getCount());
        assertEquals(1, ((Integer) get(board(), "die1Played")).intValue());
        tap(top(11));                                    // one-touch: the 4 is played, 11 -> 15
        assertEquals(4, count(11));
        assertEquals(1, count(15));
        assertFalse(board().hasDiceLeft());
    }

    @Test
    public void c_undoFromTheMenuTakesBackTheMove()
    {
        assertTrue(form().hasPending());
        Harness.menu(10047);                             // pause menu: Undo
        Harness.waitForForm(1010);
        assertEquals(5, count(11));
        assertEquals(0, count(15));
        assertTrue(board().hasDiceLeft());
    }

    @Test
    public void d_computerAnswersWithALegalMoveAfterEnteringFromTheBar()
    {
        tap(top(11));                                    // finish the turn: 4 played, then end it with a tap
        Harness.tap(120, 200);
        for (int i = 0; i < 400 && form().currentPlayer != form().players.lastElement(); i++)
        {
            Harness.frames(1);
        }
        humanMoves();                                    // the computer has played its whole turn
        Object red66 = Integer.valueOf(6);               // red had to enter its checker first (6-6 cannot enter)
        assertTrue(bar(false).getCount() == 0 || red66.equals(get(board(), "redDie1")) && red66.equals(get(board(), "redDie2")));
        int red = 0;
        for (int p = 0; p < 24; p++)
        {
            red += count(p) > 0 && !top(p).white ? count(p) : 0;
        }
        assertEquals(15, red + bar(false).getCount());
    }

    @Test
    public void e_doubleAcceptedByTheComputerDoublesTheCube()
    {
        offerDouble(WHITE, RED, true);
        Harness.waitForForm(1010);
        Harness.frames(3);
        assertEquals(2, board().getCubeValue());         // slip: it became 4
        assertEquals(2, ((Integer) get(board(), "doublingCubeOwner")).intValue());
    }

    /** Waits for form `id` (after the game-over pause), closing the trophy notes that come over it. */
    static void dismissTo(int id)
    {
        for (int i = 0, settled = 0; i < 400 && settled < 10; i++)
        {
            int top = Harness.top();
            if (top != 1010 && top != 2004 && top != id)
            {
                Harness.key(Harness.SOFT1);
            }
            settled = top == id ? settled + 1 : 0;
            Harness.frames(1);
        }
    }

    static final int[] AHEAD = { 20, 5, 21, 5, 22, 5 }, BEHIND = { 18, 15 };

    @Test
    public void f_declinedDoubleEndsTheGameThenTheMatch()
    {
        // red far behind: the computer declines, white wins the game at the cube's value
        set(board(), "doublingCubeOwner", Integer.valueOf(1));
        offerDouble(AHEAD, BEHIND, true);
        dismissTo(2000);
        GameWonScreen won = (GameWonScreen) Harness.waitForForm(2000);
        assertEquals("White (Human) wins 2 points.", won.findControl(20).caption);
        assertEquals(2, ((Player2) form().players.firstElement()).getPoints());
        Harness.key(Harness.SOFT1);                      // next game
        Harness.waitForForm(2003);
        Harness.key(Harness.SOFT1);
        humanMoves();
        offerDouble(AHEAD, BEHIND, true);
        dismissTo(2008);
        MultiWonScreen match = (MultiWonScreen) Harness.waitForForm(2008);
        assertEquals("White (Human) wins the match with 3 points to 0.", match.findControl(21).caption);
    }

    @Test
    public void g_firstRollCanShowASix()
    {
        boolean six = false;                             // slip: the first roll was random(5) + 1
        for (int i = 0; i < 40 && !six; i++)
        {
            StartScreen again = new StartScreen();
            synchronized (GameMidlet.instance)
            {
                Game.getForms().dispatchEvent(2003, again, null);
                six = again.findControl(20).caption.endsWith("6") || again.findControl(21).caption.endsWith("6");
                again.close();
            }
        }
        assertTrue(six);
    }

    @Test
    public void h_computerBearsOffOnlyWithADieThatReachesOff()
    {
        // red 1-2, all home (14 on 0, one on 4), white holds 2: the only whole move is 4 -> 3 -> 1 (slip: a 2 bore 4 off)
        position(pts(new int[] { 2, 2, 23, 13 }), pts(new int[] { 0, 14, 4, 1 }), false, 1, 2);
        ByteGrid now = new ByteGrid(28, 2), next = new ByteGrid(28, 2);
        synchronized (GameMidlet.instance)
        {
            board().getBoardData(now.cells);
            assertSame(ResultCode.OK, form().searcher.searchTimed(0, now, next, 1 << 1 | 2 << 4));
        }
        assertEquals(1, next.cells[1][0]);
        assertEquals(0, next.cells[25][0]);
    }

    @Test
    public void i_computerPlaysAllFourMovesOfADoubleAfterEnteringFromTheBar()
    {
        // red 3-3, one checker on the bar, 14 on 12 (207 pips): entry and three more moves leave 195 (entry and one move, 201)
        position(pts(new int[] { 23, 15 }), pts(new int[] { 12, 14, 24, 1 }), false, 3, 3);
        ByteGrid now = new ByteGrid(28, 2), next = new ByteGrid(28, 2);
        synchronized (GameMidlet.instance)
        {
            board().getBoardData(now.cells);
            assertSame(ResultCode.OK, form().searcher.searchTimed(0, now, next, 3 << 1 | 3 << 4));
        }
        assertEquals(0, next.cells[27][0]);
        assertEquals(195, MoveGenerator.pipCount(next, 2));
    }
}
