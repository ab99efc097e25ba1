/*
 * Plays Reversi through the game form 1010 and its ReversiGame controller using taps and keys.
 * start() turns off banners and animations so each move settles in a few frames. The tests run in
 * name order on one shared game, and from c_ on board() rewrites the cells directly to set up a
 * position. waitTurn() is the sync point after each move: it waits until flights and banners are
 * over before the asserts read the cells.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Reversi played through the game form: taps, keys, the computer, pass, game end, hint/score/undo. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReversiTest
{
    /**
     * Shared progress; g_ and h_ change its seats and options partway through the class.
     */
    private static GameProgress gp;

    @BeforeClass
    public static void start()
    {
        gp = Harness.toTitle();
        gp.settings.displayPlayerIntro = false;                    // no player intro banner
        gp.settings.fastCPU = true;                      // fast counter flight
        gp.settings.oneTouchControls = false;                     // arrows move one cell
        gp.settings.reversi.pieceAnimation = false;   // flips at once
        gp.settings.reversi.startPlayer = 0;
        Harness.startGame(5, new int[] { Harness.DOWN, Harness.RIGHT, Harness.RIGHT, Harness.SOFT1 });  // Black: human
        Harness.waitPlay();
    }

    private static ReversiScreen form()
    {
        return (ReversiScreen) Game.getForms().findForm(1010);
    }

    private static ReversiGame game()
    {
        return (ReversiGame) form().aiController;
    }

    /** Sets the board (rows top to bottom, '.' empty, 'W' player 0, 'B' player 1) with `player` to move. */
    private static void board(String[] rows, int player)
    {
        synchronized (GameMidlet.instance)
        {
            ReversiGame g = game();
            for (int y = 0; y < 8; y++)
            {
                for (int x = 0; x < 8; x++)
                {
                    // Rows past the end of the array count as empty, so a short array sets only
                    // the top rows.
                    char c = y < rows.length ? rows[y].charAt(x) : '.';
                    // 'W' stores 0, 'B' 1 and anything else -1. startCol, startRow and depth all
                    // get the same value, and the asserts read startCol as the owner.
                    byte v = (byte) (c == 'W' ? 0 : c == 'B' ? 1 : -1);
                    g.cells[x][y].startCol = v;
                    g.cells[x][y].startRow = v;
                    g.cells[x][y].depth = v;
                    g.cells[x][y].nodeCount = 0;
                }
            }
            // refreshLayout is called only when the active player differs from `player`;
            // markLegalMoves then sets isWin on the squares where `player` may move.
            if (g.activePlayer != player)
            {
                form().refreshLayout();
            }
            g.markLegalMoves(player, false);
        }
    }

    private static void tapCell(int col, int row)
    {
        // Cells are 23 pixels wide, starting at (17, 76), and +11 hits the centre: cell (2, 4) is
        // tapped at (74, 179).
        Harness.tap(17 + 23 * col + 11, 76 + 23 * row + 11);
    }

    /** Waits until `player` is to move, nothing is flying and no banner is up. */
    private static void waitTurn(int player)
    {
        // Waits up to 200 frames for the right player to move, no counter in flight, an idle form
        // and no intro banner.
        for (int i = 0; i < 200 && (game().activePlayer != player || game().floating.active || !form().isIdle()
                || form().showingIntro); i++)
        {
            Harness.frames(1);
        }
        assertEquals(player, game().activePlayer);
    }

    private static String label(FormScreen f)
    {
        return f.findControl(20).caption;
    }

    @Test
    public void a_humansPlayByTapAndKeysAndIllegalSquaresAreRefused()
    {
        ReversiGame g = game();
        assertEquals(1, gp.playerSettings[5].playerTypes[1]);
        // White's four opening moves are marked.
        assertTrue(g.cells[2][4].isWin && g.cells[3][5].isWin && g.cells[5][3].isWin && g.cells[4][2].isWin);
        tapCell(0, 0);                                   // flips nothing: refused
        assertEquals(-1, g.cells[0][0].startCol);
        // The refused tap took nothing, so the tray still shows 30.
        assertEquals(30, g.counterTrays[0].left);
        tapCell(2, 4);
        waitTurn(1);
        // (2,4) is now White, and (3,4), between it and (4,4), turned White too.
        assertEquals(0, g.cells[2][4].startCol);
        assertEquals(0, g.cells[3][4].startCol);         // flipped
        assertTrue(g.cells[2][3].isWin);                 // marks now for the second human
        Harness.key(Harness.UP);                         // highlight (2,4) -> (2,3)
        Harness.key(Harness.FIRE);
        waitTurn(0);
        assertEquals(1, g.cells[2][3].startCol);
        // Black at (2,3) brackets (3,3) against its own man at (4,3).
        assertEquals(1, g.cells[3][3].startCol);
    }

    @Test
    public void c_hintScoreAndUndo()
    {
        // One White counter against four Black, with White to move.
        board(new String[] { "........", "........", "........", "...WB...", "...BBB.." }, 0);
        ReversiGame g = game();
        BoardObject mover = form().currentPlayer;
        Harness.key('h');
        // The hint starts cursorTimer and puts the cursor on a marked legal square.
        assertTrue(g.cursorTimer != -1);
        assertTrue(g.cells[g.cursorCoord.col][g.cursorCoord.row].isWin);
        Harness.key('c');                                // black leads 4 to 1
        FormScreen score = Harness.waitForForm(9030);
        assertEquals("Black (Human) leads 4 to 1.", label(score));
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1010);
        assertSame(mover, form().currentPlayer);         // the score does not hand the turn to the leader
        tapCell(5, 5);                                   // takes (4,4)
        waitTurn(1);
        assertTrue(form().hasPending());
        // 'u' gives the turn back to White and restores the position: (5,5) is empty and the
        // counts are back to 1 and 4.
        Harness.key('u');
        waitTurn(0);
        assertEquals(-1, g.cells[5][5].startCol);
        assertEquals(1, g.countPieces(0));
        assertEquals(4, g.countPieces(1));
    }

    @Test
    public void d_emptyTrayBorrowsFromTheOther()
    {
        // The opening position, with White to move.
        board(new String[] { "........", "........", "........", "...WB...", "...BW..." }, 0);
        ReversiGame g = game();
        // Tray 0 is left with one counter, so White's second placement finds it empty.
        g.counterTrays[0].left = 1;
        g.counterTrays[1].left = 30;
        tapCell(2, 4);
        waitTurn(1);
        assertEquals(0, g.counterTrays[0].left);         // the tray can empty
        tapCell(2, 3);
        waitTurn(0);
        assertEquals(29, g.counterTrays[1].left);
        tapCell(2, 2);                                   // white's tray is empty: the counter comes from black's
        waitTurn(1);
        // White's tray stays at 0 while Black's drops from 29 to 28.
        assertEquals(0, g.counterTrays[0].left);
        assertEquals(28, g.counterTrays[1].left);
    }

    @Test
    public void e_passThenGameOverWithScore()
    {
        // A single row: White at (0,0), Black at (1,0), (3,0) and (4,0).
        board(new String[] { "WB.BB..." }, 0);
        // White at (2,0) flips (1,0) and leaves WWWBB, so no Black square brackets any White
        // counter.
        tapCell(2, 0);                                   // black is left without a move
        FormScreen pass = Harness.waitForForm(9000);
        assertEquals("Black has no move and must pass.", label(pass));
        Harness.key(Harness.SOFT1);
        waitTurn(0);
        // (5,0) brackets (3,0) and (4,0) against (2,0), which gives six White and no Black.
        tapCell(5, 0);                                   // black has nothing left: game over
        FormScreen over = Harness.waitForForm(9010);
        assertEquals("White (Human) wins 6 to 0!\nPlay again?", label(over));
        Harness.key(Harness.SOFT1);                      // again
        Harness.waitPlay();
    }

    @Test
    public void f_equalCountsEndInADraw()
    {
        // White at (2,0) flips (1,0), which leaves three White and three Black.
        board(new String[] { "WB......", "........", "........", "........", "........", ".......B", ".......B", ".......B" }, 0);
        tapCell(2, 0);
        FormScreen over = Harness.waitForForm(9010);
        assertEquals("The game is a draw.\nPlay again?", label(over));
        Harness.key(Harness.SOFT2);                      // main menu
        Harness.waitForForm(1000);
    }

    @Test
    public void g_computerAnswersWithALegalMoveAtEachLevel()
    {
        // Black becomes the computer and moves first.
        gp.playerSettings[5].playerTypes[1] = 2;
        gp.settings.reversi.startPlayer = 1;
        for (int level = 0; level < 3; level++)
        {
            gp.settings.aiLevel = level;
            // Level 0 begins a new game; later levels reset the opening position with Black to
            // move.
            if (level == 0)
            {
                Harness.play(5);
                Harness.waitPlay();
            }
            else
            {
                board(new String[] { "........", "........", "........", "...WB...", "...BW..." }, 1);
            }
            // The computer's reply hands the turn to White.
            waitTurn(0);
            ReversiGame g = game();
            assertEquals(1, g.countPieces(0));
            assertEquals(4, g.countPieces(1));
            // Black's move must be one of its four legal opening squares; each flips one White
            // counter, giving 1 against 4.
            assertTrue(g.cells[3][2].startCol == 1 || g.cells[2][3].startCol == 1
                    || g.cells[5][4].startCol == 1 || g.cells[4][5].startCol == 1);
        }
    }

    @Test
    public void h_optionsChangeWhoStartsAndTheFlipAnimation()
    {
        // 10043 is the options entry of the in-game menu.
        Harness.menu(10043);
        assertTrue(Harness.waitForForm(9020) instanceof ReversiOptionsScreen);
        Harness.keys(new int[] { Harness.RIGHT, Harness.DOWN, Harness.FIRE, Harness.SOFT1 });   // Black -> Loser, tick
        assertEquals(2, gp.settings.reversi.startPlayer);
        assertTrue(gp.settings.reversi.pieceAnimation);
    }
}
