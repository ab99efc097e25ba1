/*
 * Plays Tic-Tac-Toe through the harness. The methods run in name order because each one continues
 * from the board, form and settings that the previous one left. The board helper rewrites cells
 * and trays directly to set up a position. The test then taps or keys the final move, so the
 * game's own logic decides the turn, win or draw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Tic-Tac-Toe played through the game form: taps, keys, win, draw, options, the computer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TicTacToeTest
{
    /**
     * Shared across all tests; its settings and player types are changed in place as the sequence
     * goes on.
     */
    private static GameProgress gp;

    @BeforeClass
    public static void start()
    {
        gp = Harness.toTitle();
        gp.settings.displayPlayerIntro = false;                    // no player intro banner between turns
        gp.settings.fastCPU = true;                      // fast counter flight
        gp.settings.oneTouchControls = false;                     // arrows move one cell
        gp.settings.ticTacToe.startPlayer = 0;
        // The key list sets up the players before game 6 starts; the first test confirms that O's
        // player type is 1.
        Harness.startGame(6, new int[] { Harness.DOWN, Harness.RIGHT, Harness.RIGHT, Harness.SOFT1 });  // O: human
        Harness.waitPlay();
    }

    private static BoardScreen form()
    {
        return (BoardScreen) Game.getForms().findForm(1010);
    }

    private static TicTacToeScreen board()
    {
        return (TicTacToeScreen) form().aiController;
    }

    /** Sets the marks (rows top to bottom, 'X', 'O', '.'), the trays holding what is left of five each. */
    private static void board(String a, String b, String c)
    {
        // The rewrite of cells and trays is held under the midlet's monitor, so it happens as one
        // block relative to any code synchronized on that object.
        synchronized (GameMidlet.instance)
        {
            TicTacToeScreen t = board();
            String s = a + b + c;
            t.counterTrays[0].left = 5;
            t.counterTrays[1].left = 5;
            for (int i = 0; i < 9; i++)
            {
                // 'X' maps to 0, 'O' to 1 and anything else to -1 (empty). Index i maps to column
                // i % 3 and row i / 3, so i = 5, the third char of b, lands in cells[2][1].
                byte v = (byte) (s.charAt(i) == 'X' ? 0 : s.charAt(i) == 'O' ? 1 : -1);
                t.cells[i % 3][i / 3] = v;
                if (v != -1)
                {
                    // Each placed mark comes out of its owner's tray of five, so "XX.", "OO.",
                    // "..." leaves 3 and 3.
                    t.counterTrays[v].left--;
                }
            }
        }
    }

    private static void tapCell(int col, int row)
    {
        // Cells sit on a 51-pixel pitch from (27, 91), and adding 23 aims at the middle; cell (2,
        // 0) is tapped at (152, 114).
        Harness.tap(27 + 51 * col + 23, 91 + 51 * row + 23);
    }

    private static void waitTurn(int player)
    {
        // Waits up to 200 frames until that player is active, no counter is in flight, the form is
        // idle and no intro is showing; the assert then fails if the turn never came.
        for (int i = 0; i < 200 && (board().activePlayer != player || board().floating.active || !form().isIdle()
                || form().showingIntro); i++)
        {
            Harness.frames(1);
        }
        assertEquals(player, board().activePlayer);
    }

    private static String label(FormScreen f)
    {
        return f.findControl(20).caption;
    }

    private static int marks(int player)
    {
        int n = 0;
        for (int i = 0; i < 9; i++)
        {
            // The low four bits hold the owner, and higher bits carry flags such as 0x80 on
            // winning cells. An empty cell, -1 & 15 = 15, never counts as 0 or 1.
            n += (board().cells[i % 3][i / 3] & 15) == player ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a_humansPlayByTapAndKeysAndAnOccupiedCellIsRefused()
    {
        assertEquals(1, gp.playerSettings[6].playerTypes[1]);
        // X takes the centre, its tray drops from 5 to 4, and the turn passes to O.
        tapCell(1, 1);
        waitTurn(1);
        assertEquals(0, board().cells[1][1]);
        assertEquals(4, board().counterTrays[0].left);
        tapCell(1, 1);                                   // occupied: refused, O still to move
        Harness.frames(5);
        assertEquals(0, board().cells[1][1]);
        assertEquals(1, board().activePlayer);
        Harness.key(Harness.RIGHT);                      // cursor (1,1) -> (2,1)
        Harness.key(Harness.FIRE);
        waitTurn(0);
        assertEquals(1, board().cells[2][1]);
        assertEquals("O", form().toScreenX(1));
        assertEquals(form().players.elementAt(0), form().currentPlayer);   // naming O does not hand O the turn
    }

    @Test
    public void b_threeInARowWinsAndAgainStartsANewGame()
    {
        board("XX.", "OO.", "...");
        tapCell(2, 0);
        FormScreen over = Harness.waitForForm(8000);
        assertEquals("X (Human) wins!\nPlay again?", label(over));
        // The 0x80 flag is set on the cells of the winning top row, but not on (0, 1), which holds
        // an O.
        assertTrue((board().cells[0][0] & 0x80) != 0 && (board().cells[2][0] & 0x80) != 0);
        assertFalse((board().cells[0][1] & 0x80) != 0);
        Harness.key(Harness.SOFT1);                      // again
        Harness.waitPlay();
        assertEquals(0, marks(0) + marks(1));
    }

    @Test
    public void c_fullBoardDrawsAndMainMenuLeaves()
    {
        // Four X and four O with only (2, 2) free; X fills it without completing a line, so
        // winPlayer stays -1.
        board("XOX", "XOO", "OX.");
        tapCell(2, 2);
        FormScreen over = Harness.waitForForm(8000);
        assertEquals(-1, board().winPlayer);
        assertEquals("The game is a draw.\nPlay again?", label(over));
        Harness.key(Harness.SOFT2);                      // main menu
        Harness.waitForForm(1000);
    }

    @Test
    public void d_optionsChangeWhoStarts()
    {
        Harness.play(6);
        Harness.waitPlay();
        assertEquals(0, board().activePlayer);
        Harness.menu(10043);
        FormScreen options = Harness.waitForForm(8020);
        assertEquals("frmtttOpt", options.getObjectName());
        // Moves the start choice from X to O, then confirms with OK.
        Harness.keys(new int[] { Harness.RIGHT, Harness.SOFT1 });   // X -> O, OK
        assertEquals(1, gp.settings.ticTacToe.startPlayer);
        Harness.key(Harness.SOFT2);                      // "Continue": back to the game
        Harness.waitPlay();
        // The changed start player applies only from the next game, so this one is finished first
        // with a win.
        board("XX.", "OO.", "...");
        tapCell(2, 0);
        Harness.waitForForm(8000);
        Harness.key(Harness.SOFT1);
        Harness.waitPlay();
        assertEquals(1, board().activePlayer);           // O starts the next game
    }

    @Test
    public void e_computerAnswersAtEachLevelAndLevelTwoBlocksAndWins()
    {
        gp.settings.ticTacToe.startPlayer = 0;
        // O becomes a computer. The new player type takes effect once the next game builds its
        // players, as the ComputerPlayer check after the restart shows.
        gp.playerSettings[6].playerTypes[1] = 2;
        // O starts this game after the previous test, so tapping (2, 1) completes O's middle row.
        board("XX.", "OO.", "...");                      // finish the two humans' game: O wins
        tapCell(2, 1);
        Harness.waitForForm(8000);
        Harness.key(Harness.SOFT1);
        Harness.waitPlay();
        assertTrue(form().players.elementAt(1) instanceof ComputerPlayer);
        for (int level = 0; level < 3; level++)
        {
            gp.settings.aiLevel = level;
            board("...", "...", "...");
            tapCell(1, 1);
            waitTurn(0);
            // At each of the three levels, X takes the centre and the computer answers with
            // exactly one O, leaving the centre as X.
            assertEquals(1, marks(1));                   // one O, on an empty cell
            assertEquals(0, board().cells[1][1]);
        }
        board("X..", ".O.", "...");
        tapCell(1, 0);                                   // X threatens the top row
        waitTurn(0);
        assertEquals(1, board().cells[2][0]);            // blocked
        board("X.X", "OO.", "..X");
        // X at (1, 2) threatens the top row at (1, 0) and the bottom row at (0, 2), but O can
        // finish the middle row at (2, 1) first.
        tapCell(1, 2);                                   // X threatens two lines, O can win
        Harness.waitForForm(10070);                      // first computer win: trophy over the game-over form
        Harness.key(Harness.SOFT1);
        FormScreen over = Harness.waitForForm(8000);
        // The winning cell also carries the 0x80 flag, so only its low bits are compared.
        assertEquals(1, board().cells[2][1] & 15);
        assertEquals("O (Computer) wins!\nPlay again?", label(over));
    }
}
