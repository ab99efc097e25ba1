/*
 * Plays backgammon between two humans through the Harness and the BackgammonTest helpers. Setup
 * turns the red seat from computer to human and steps past form 2003 to the board, form 1010. The
 * single test has the side to move double and the other accept on form 2005. Each side then plays
 * 3-1 in turn from a rebuilt position, and the turn passes after a tap at the end-of-turn spot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static unnamed.BackgammonTest.board;
import static unnamed.BackgammonTest.count;
import static unnamed.BackgammonTest.drag;
import static unnamed.BackgammonTest.form;
import static unnamed.BackgammonTest.get;
import static unnamed.BackgammonTest.offerDouble;
import static unnamed.BackgammonTest.position;
import static unnamed.BackgammonTest.pts;
import static unnamed.BackgammonTest.set;
import static unnamed.BackgammonTest.RED;
import static unnamed.BackgammonTest.WHITE;

import org.junit.BeforeClass;
import org.junit.Test;

/** Two people play each other: one doubles, the other takes it on form 2005, then each moves in turn. */
public class BackgammonTwoPlayersTest
{
    @BeforeClass
    public static void start()
    {
        GameProgress gp = Harness.toTitle();
        gp.settings.displayPlayerIntro = false;
        gp.settings.autoRoll = true;                        // auto roll
        gp.settings.fastCPU = true;
        gp.settings.backgammon.pointsToWin = 5;
        Harness.startGame(0, new int[] { Harness.DOWN, Harness.RIGHT, Harness.LEFT, Harness.SOFT1 });  // red: computer -> human
        Harness.waitForForm(2003);
        // SOFT1 on form 2003 leads on to the board.
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1010);
        BackgammonTest.settle();
    }

    @Test
    public void doubleTakenThenBothMove()
    {
        Player2 first = (Player2) form().currentPlayer;
        assertEquals(1, ((Player2) form().players.firstElement()).getOffset());  // both human
        assertEquals(1, ((Player2) form().players.lastElement()).getOffset());
        offerDouble(WHITE, RED, first.white);
        Harness.waitForForm(2005);                       // the other player is asked
        Harness.key(Harness.SOFT1);                      // accept
        Harness.waitForForm(1010);
        assertEquals(2, board().getCubeValue());
        // The owner code expected is 2 when the doubling side plays white and 1 when it plays red.
        assertEquals(first.white ? 2 : 1, ((Integer) get(board(), "doublingCubeOwner")).intValue());

        // The position is rebuilt with dice 3 and 1 for this side, and the player's state field is
        // forced to 2 by reflection before the drags.
        position(pts(WHITE), pts(RED), first.white, 3, 1);
        set(first, "state", Integer.valueOf(2));
        move(first.white);
        Harness.tap(120, 200);                           // end of the turn
        // Polls at most 200 frames for the turn to pass; if it never does, assertNotSame below
        // fails instead of the test hanging.
        for (int i = 0; i < 200 && form().currentPlayer == first; i++)
        {
            Harness.frames(1);
        }
        Player2 second = (Player2) form().currentPlayer;
        assertNotSame(first, second);
        BackgammonTest.settle();
        position(pts(WHITE), pts(RED), second.white, 3, 1);
        set(second, "state", Integer.valueOf(2));
        move(second.white);
    }

    /** The side plays 3 and 1 from its 8-point (white 16 -> 19 -> 20, red 7 -> 4 -> 3). */
    static void move(boolean white)
    {
        drag(white ? 16 : 7, white ? 19 : 4);
        drag(white ? 19 : 4, white ? 20 : 3);
        // One checker ends on point 20 (red 3) and point 16 (red 7) keeps two, so the rebuilt
        // position puts three checkers there.
        assertEquals(1, count(white ? 20 : 3));
        assertEquals(2, count(white ? 16 : 7));
    }
}
