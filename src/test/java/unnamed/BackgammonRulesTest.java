package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.BackgammonTest.bar;
import static unnamed.BackgammonTest.board;
import static unnamed.BackgammonTest.count;
import static unnamed.BackgammonTest.drag;
import static unnamed.BackgammonTest.form;
import static unnamed.BackgammonTest.get;
import static unnamed.BackgammonTest.home;
import static unnamed.BackgammonTest.humanMoves;
import static unnamed.BackgammonTest.position;
import static unnamed.BackgammonTest.point;
import static unnamed.BackgammonTest.pts;
import static unnamed.BackgammonTest.tap;
import static unnamed.BackgammonTest.top;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Backgammon rules as the board applies them to the player's drags and taps: bar, bearing off, both dice, hint, options. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgammonRulesTest
{
    /**
     * Tests share one running game and run in name order; e_ restarts it with the cube off, so f_
     * and g_ play without the cube.
     */
    @BeforeClass
    public static void start()
    {
        BackgammonTest.start();
        Harness.waitForForm(2003);
        // Confirms the first-roll screen 2003, then gives white the dice.
        Harness.key(Harness.SOFT1);
        humanMoves();
    }

    static void dragHome(int fromPoint)
    {
        BackgammonTest.settle();
        // 224, 190 is the drop spot these tests use for bearing off white's checkers.
        drag(top(fromPoint), 224, 190);
    }

    /** Drags white's top bar checker to a point. */
    static void fromBar(int toPoint)
    {
        BackgammonTest.settle();
        // Like BackgammonTest.drag, the drop lands 8 px inside the point's x, y.
        drag(board().getChecker(bar(true).getTopId()), point(toPoint).getX() + 8, point(toPoint).getY() + 8);
    }

    @Test
    public void a_aCheckerOnTheBarEntersFirst()
    {
        // 15 per side: white 5 + 5 + 4 with one on the bar (index 24); red 2 + 13.
        position(pts(new int[] { 11, 5, 16, 5, 18, 4, 24, 1 }), pts(new int[] { 4, 2, 12, 13 }), true, 3, 5);
        drag(11, 14);                                    // a 3 from 11, but the bar comes first
        assertEquals(5, count(11));
        fromBar(4);                              // the 5 enters on 4: red holds it
        assertEquals(1, bar(true).getCount());
        fromBar(2);                              // the 3 enters on 2
        assertEquals(0, bar(true).getCount());
        assertEquals(1, count(2));
    }

    @Test
    public void b_bearingOffTakesTheExactDieOrALargerOneFromTheFarthestPoint()
    {
        // White moves up and bears off at 24: 18 + 6 = 24 is exact, and 22 needs 24 - 22 = 2.
        position(pts(new int[] { 18, 1, 22, 2, 23, 12 }), pts(new int[] { 5, 15 }), true, 6, 5);
        dragHome(22);                                    // 22 needs a 2; 6 and 5 may only bear off from 18
        assertEquals(2, count(22));
        assertEquals(0, home(true).getCount());
        dragHome(18);                                    // 18 with the 6: exact
        assertEquals(0, count(18));
        assertEquals(1, home(true).getCount());
        tap(top(22));                                    // now 22 is the farthest: the 5 bears it off
        assertEquals(1, count(22));
        assertEquals(2, home(true).getCount());
    }

    @Test
    public void c_theOtherDieMustBePlayedWhenItCanBe()
    {
        // white: 6 and 2 from 10; after 10 -> 12 nothing moves (red on 14 and 18), so the 2 alone is refused (slip)
        position(pts(new int[] { 10, 1, 23, 14 }), pts(new int[] { 14, 2, 18, 2, 0, 11 }), true, 6, 2);
        drag(10, 12);
        assertEquals(1, count(10));
        drag(10, 16);
        assertEquals(1, count(16));
        // red, die 1 = 2, die 2 = 6 and die 1 = 6, die 2 = 2: 13 -> 11 leaves no move (white on 5 and 9)
        position(pts(new int[] { 5, 2, 9, 2, 23, 11 }), pts(new int[] { 13, 1, 0, 14 }), false, 2, 6);
        drag(13, 11);
        assertEquals(1, count(13));
        position(pts(new int[] { 5, 2, 9, 2, 23, 11 }), pts(new int[] { 13, 1, 0, 14 }), false, 6, 2);
        drag(13, 11);
        assertEquals(1, count(13));
        drag(13, 7);
        assertEquals(1, count(7));
    }

    @Test
    public void d_hintFromTheBarWithDoubles()
    {
        // 6-6 with a checker on the bar: the hint marks it and a point on its way in (the bar branch read past row 27)
        position(pts(new int[] { 24, 1 }), pts(new int[] { 0, 15 }), true, 6, 6);
        // White enters on 5 with a 6 and steps by 6 from there: 5, 11, 17, 23; red mirrors it from
        // 18 down to 0.
        hint(new int[] { 5, 11, 17, 23 });
        position(pts(new int[] { 23, 15 }), pts(new int[] { 24, 1 }), false, 6, 6);
        hint(new int[] { 18, 12, 6, 0 });
    }

    static void hint(int[] way)
    {
        // Draws once so hintTarget and hintChecker are set before they are read below.
        synchronized (GameMidlet.instance)
        {
            board().draw();
        }
        Object target = get(board(), "hintTarget");
        boolean onTheWay = false;
        for (int i = 0; i < way.length; i++)
        {
            // Passes if the target is any point on the way, not one fixed point.
            onTheWay |= point(way[i]) == target;
        }
        assertTrue(onTheWay);
        assertSame(board().getChecker(bar(((Boolean) get(board(), "whitePlaying")).booleanValue()).getTopId()), get(board(), "hintChecker"));
        // Cleared so later tests start without a hint.
        board().clearHint();
    }

    @Test
    public void e_optionsTurnTheDoublingCubeOff()
    {
        position(pts(BackgammonTest.WHITE), pts(BackgammonTest.RED), true, 0, 0);
        Harness.menu(10043);                             // game options
        BetSettingsScreen options = (BetSettingsScreen) Harness.waitForForm(2010);
        // The cube starts on: item 2011 reads 1.
        assertEquals(1, options.getItemValue(2011));
        Harness.key(Harness.FIRE);                       // doubling cube off
        Harness.key(Harness.SOFT1);                      // OK: "restart the game?" yes
        Harness.waitForForm(1310);
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(2003);
        assertFalse(BackgammonTest.gp.settings.backgammon.doublingCube);
        Harness.key(Harness.SOFT1);
        humanMoves();
        // State 0 is before the roll, as in offerDouble; with the cube off a tap on it rolls
        // instead of asking.
        BackgammonTest.set(form().currentPlayer, "state", Integer.valueOf(0));
        Harness.tap(224, 138);                           // the cube: no offer now, the dice are rolled
        Harness.frames(5);
        // 1010 still on top: no double question (2004) came up.
        assertEquals(1010, Harness.top());
        assertTrue(((Integer) get(board(), "whiteDie1")).intValue() > 0);
    }

    @Test
    public void f_theFirstRollWinnerIsTheOnlyActivePlayer()
    {
        Player2 white = (Player2) form().players.firstElement(), red = (Player2) form().players.lastElement();
        synchronized (GameMidlet.instance)
        {
            form().currentPlayer = red;                  // as after a game the computer won
            red.active = true;
            form().selectPlayer(true);
        }
        assertSame(white, form().currentPlayer);
        assertTrue(white.active);
        assertFalse(red.active);
    }

    @Test
    public void g_bothDiceBearOffOnlyWhenNoCheckerStandsFarther()
    {
        humanMoves();
        // Either order overshoots 24 with the second die (23 + 3 or 21 + 5), allowed only with no
        // white checker behind it; here 19 is.
        position(pts(new int[] { 18, 1, 19, 1, 23, 13 }), pts(new int[] { 5, 15 }), true, 5, 3);
        dragHome(18);                                    // 5 and 3 from 18: 19 is farther than 21 and 23 (slip)
        assertEquals(1, count(18));
        assertEquals(0, home(true).getCount());
        position(pts(new int[] { 18, 1, 23, 14 }), pts(new int[] { 5, 15 }), true, 5, 3);
        dragHome(18);                                    // none farther: 18 -> 23 -> off
        assertEquals(0, count(18));
        assertEquals(1, home(true).getCount());
    }
}
