/*
 * Plays chess with white as the human and black as the computer, with black moving first. Each
 * test sets a position through ChessTest.board, then makes white's move by taps or calls the
 * board's own move code directly. It then polls until white is to move and the form is idle before
 * checking squares. Piece codes carry the colour in the high nibble, so code >> 4 is 1 for white
 * and 2 for black.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chess against the computer (MoveEvaluator), black starting: its moves, and the slips mended. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChessComputerTest
{
    private static GameProgress gp;

    @BeforeClass
    public static void start()
    {
        gp = CheckersTest.open(2, new int[] { Harness.SOFT1 }, 1); // white human, black computer, black starts
    }

    /** Waits until the computer has played and white is to move again. */
    private static void waitWhite()
    {
        // Waits up to 400 frames for colour 1 to be active and the form idle, then runs five more
        // frames.
        for (int i = 0; i < 400 && (ChessTest.cb().getActivePlayer() != 1 || !ChessTest.form().isIdle()); i++)
        {
            Harness.frames(1);
        }
        Harness.frames(5);
    }

    @Test
    public void a_theHeaderNamesEachSideWhenBlackStarts()
    {
        // Black starts, so this first test must let the computer move before it reads the header.
        waitWhite();                                     // the computer's first move
        ChessGame form = ChessTest.form();
        // Player 0 is black here, yet header slot 0 still reads White with colour 1.
        assertEquals(2, ((ChessPlayer) form.players.elementAt(0)).colour);
        assertEquals("White", form.toScreenY(0));        // shown while colour 1 is to move
        assertEquals(1, form.toScreenX(0));
        assertEquals("Black", form.toScreenY(1));
        assertEquals(2, form.toScreenX(1));
    }

    @Test
    public void b_theComputerAnswersWithALegalMoveAtEachLevel()
    {
        for (int level = 0; level < 3; level++)
        {
            gp.settings.aiLevel = level;
            ChessTest.board(ChessTest.START, 1);
            // The copy taken before the move is edited by hand to the position after e2-e4; 18 is
            // a white pawn that has just stepped two squares.
            ByteGrid before = ChessTest.grid();
            before.cells[6][4] = 0;                      // e2-e4, as the computer sees it
            before.cells[4][4] = 18;
            ChessTest.move("e2", "e4");
            waitWhite();
            ByteGrid after = ChessTest.grid();
            int[] from = { -1, -1 };
            int[] to = { -1, -1 };
            for (int i = 0; i < 64; i++)
            {
                int r = i >> 3;
                int c = i & 7;
                // from is where a black piece stood and no longer does; to is a square holding
                // black whose code changed. Both are stored column first. A castle would change
                // two such squares, and the last one in scan order is kept.
                if (before.cells[r][c] >> 4 == 2 && after.cells[r][c] >> 4 != 2)
                {
                    from = new int[] { c, r };
                }
                if (after.cells[r][c] >> 4 == 2 && before.cells[r][c] != after.cells[r][c])
                {
                    to = new int[] { c, r };
                }
            }
            // Room for 30 targets, each slot -1 until collectMoves fills it; collectMoves must
            // return true for the piece at from.
            int[][] moves = new int[30][2];
            for (int j = 0; j < 30; j++)
            {
                moves[j][0] = -1;
                moves[j][1] = -1;
            }
            assertTrue(ChessTest.form().collectMoves(from, before, moves));
            // Targets that would leave black, colour 2, in check are dropped, so to must match one
            // of the slots that remain.
            ChessTest.form().filterMovesForCheck(from, before, moves, 2);
            boolean legal = false;
            for (int j = 0; j < 30; j++)
            {
                legal |= moves[j][0] == to[0] && moves[j][1] == to[1];
            }
            assertTrue("level " + level, legal);
        }
    }

    @Test
    public void c_theComputersEnPassantTakesThePawnBesideIt()
    {
        // Black has a king on h8 and a pawn on d4; white has a king on f7, pawns on g6, d5 and e4,
        // and a knight on d3 blocking d4's step.
        ChessTest.board(new String[] { ".......k", ".....K..", "......P.", "...P....", "...pP...", "...N....",
                "........", "........" }, 1);            // white to move: black, to move here, would be stalemated
        ByteGrid now = ChessTest.grid();
        now.cells[4][4] = 18;                            // e4 has just made a double step: d4xe3 is black's only move
        ByteGrid best = new ByteGrid(8, 8);
        synchronized (GameMidlet.instance)
        {
            // searchBest is called directly under the same lock that board() takes; best receives
            // the position after black's chosen move.
            ChessTest.form().searcher.searchBest(0, now, best, 2);
        }
        // 33 is a black pawn: it moved from d4 to e3 and the e4 pawn was removed, which leaves
        // both squares 0.
        assertEquals(33, best.cells[5][4]);              // e3
        assertEquals(0, best.cells[4][4] + best.cells[4][3]);
        assertEquals(17, best.cells[3][3]);              // the white pawn on d5 stays
    }

    @Test
    public void d_aHumanCannotLiftTheComputersPieces()
    {
        synchronized (GameMidlet.instance)
        {
            ChessTest.board(ChessTest.START, 2);         // the computer's turn
            TouchEvent press = new TouchEvent();
            press.point = PointerAction.PRESSED;
            // Screen point of e7: x = 24 + 4*24 + 12 = 132, y = 67 + 24 + 12 = 103, the same
            // layout ChessTest.tap uses.
            press.px = 24 + 4 * 24 + 12;                 // e7
            press.py = 67 + 24 + 12;
            ChessTest.form().handlePointer(press);
            // The press on the computer's pawn is ignored, and e7 still holds 33.
            assertEquals(33, ChessTest.at("e7"));
        }
        // Lets the computer play, so white is to move for the next test.
        waitWhite();
    }

    @Test
    public void e_theComputersDoubleStepCanBeTakenEnPassant()
    {
        gp.settings.aiLevel = 0;
        // White's bishop on e4 checks a8 along the diagonal; d7-d5 blocks it and puts the pawn
        // beside white's e5 pawn.
        ChessTest.board(new String[] { "k.......", "p..p....", "N.......", "....P...", "....B...", "........",
                "........", ".......K" }, 2);            // d7-d5 is black's only move out of check
        waitWhite();
        // White's e5 pawn takes en passant: it lands on d6 as 17 and d5 is emptied.
        ChessTest.move("e5", "d6");
        assertEquals(17, ChessTest.at("d6"));
        assertEquals(0, ChessTest.at("d5"));
    }
}
