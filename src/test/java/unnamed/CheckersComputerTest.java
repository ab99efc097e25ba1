/*
 * Plays checkers with black as the human and white as the computer. Each test sets a board through
 * the CheckersTest helpers and makes black's move by taps. It then polls until the turn comes back
 * to black before reading the squares. The tests run in name order on one shared game, and the
 * huffing test puts the rule back to 0 at its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Checkers against the computer (CheckersSearch): its moves at each level, multi-jumps, huffing, end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheckersComputerTest
{
    private static GameProgress gp;

    /**
     * Rows run from row 7 down to row 0, as CheckersTest.board reads them, so black's men fill
     * rows 7 to 5 and white's fill rows 2 to 0.
     */
    private static final String[] START = { ".b.b.b.b", "b.b.b.b.", ".b.b.b.b", "........", "........",
            "w.w.w.w.", ".w.w.w.w", "w.w.w.w." };

    @BeforeClass
    public static void start()
    {
        gp = CheckersTest.open(1, new int[] { Harness.SOFT1 }, 0);  // black human, white computer
    }

    /** Waits until the computer has played and black is to move again. */
    private static void waitBlack()
    {
        // Colour 6 is black; the loop gives up after 200 frames, so a stalled computer shows as a
        // failed assertion rather than a hang.
        for (int i = 0; i < 200 && CheckersTest.cb().getActivePlayer() != 6; i++)
        {
            Harness.frames(1);
        }
        CheckersTest.settle();
    }

    @Test
    public void a_theComputerAnswersWithAForwardStepAtEachLevel()
    {
        for (int level = 0; level < 3; level++)
        {
            gp.settings.aiLevel = level;
            CheckersTest.board(START, 6);
            // Black steps (5,1) to (4,0); white's front men on row 2 stand in the even columns,
            // which the loop below scans for the one that left.
            CheckersTest.move(5, 1, 4, 0);
            waitBlack();
            int moved = -1;
            for (int c = 0; c < 8; c += 2)
            {
                if (CheckersTest.at(2, c) == 0)
                {
                    moved = c;
                }
            }
            assertTrue(moved >= 0);
            // Exactly one square diagonally ahead of the emptied column holds a white man (1); for
            // column 0 only column 1 is checked, as there is no column -1.
            assertEquals(1, CheckersTest.at(3, moved + 1) + (moved > 0 ? CheckersTest.at(3, moved - 1) : 0));
        }
    }

    @Test
    public void b_theComputerJumpsTwiceInOneMove()
    {
        // White's man at (2,1) can jump (3,2) to (4,3) and from there (5,4) to (6,5); black's step
        // from (7,7) to (6,6) leaves both jumps open.
        CheckersTest.board(new String[] { ".......b", "........", "....b...", "........", "..b.....", ".w......", "w.......", "........" }, 6);
        CheckersTest.move(7, 7, 6, 6);
        waitBlack();
        assertEquals(1, CheckersTest.at(6, 5));
        assertEquals(0, CheckersTest.at(3, 2) + CheckersTest.at(5, 4) + CheckersTest.at(2, 1));
    }

    @Test
    public void c_theComputerHuffsAManThatDidNotCaptureAndSaysSo()
    {
        gp.settings.checkers.huffing = 2;
        // The c at (5,2) is a black man marked for huffing; black plays (6,7) to (5,6) instead of
        // taking (4,3).
        CheckersTest.board(new String[] { "........", ".......b", "..c.....", "...w....", "........", "........", "........", ".w......" }, 6);
        CheckersTest.tap(6, 7);                          // (5,2) could take (4,3) and does not
        CheckersTest.tap(5, 6);
        // Form 3003 comes up after the move, and SOFT1 closes it.
        Harness.waitForForm(3003);
        Harness.key(Harness.SOFT1);
        waitBlack();
        int black = 0;
        for (int i = 0; i < 64; i++)
        {
            // i >> 3 and i & 7 split 0..63 into row and column.
            black += Board.colourOf(CheckersTest.at(i >> 3, i & 7)) == 6 ? 1 : 0;
        }
        assertEquals(1, black);                          // (5,2) is gone
        gp.settings.checkers.huffing = 0;
    }

    @Test
    public void d_aSideWithoutAMoveEndsTheGame()
    {
        // Black's only man sits on row 0, and black men move toward lower rows, so it has no move.
        CheckersTest.board(new String[] { "........", "........", "........", "........", "...w.w..", "........", "........", "b......." }, 6);
        Harness.waitForForm(10070);                      // lost to the computer: trophy over the game-over form
        Harness.key(Harness.SOFT1);
        FormScreen over = Harness.waitForForm(3010);
        assertEquals("White (Computer) wins!\nPlay again?", over.findControl(20).caption);
    }
}
