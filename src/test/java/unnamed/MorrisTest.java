/*
 * Plays Nine Men's Morris through the game form with id 1010 and its MorrisBoard controller, using
 * only Harness taps, keys and frames. The tests run in name order and share the one game begun in
 * start(). a_ to c_ each continue from the position the previous test left, c_ ends with "again",
 * d_ plays that fresh game, and e_ gives both seats to the computer. In the board array, 0 is a
 * white man, 1 a black one and 3 an empty point, as the assertions show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarolix.boardgames.GameCore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Nine Men's Morris between two humans by taps and keys, then against the computer at each level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MorrisTest
{
    /**
     * Progress and settings returned by Harness.toTitle(); start() and e_ change them in place
     * while the game runs.
     */
    private static GameProgress gp;

    @BeforeClass
    public static void start()
    {
        gp = Harness.toTitle();
        gp.settings.displayPlayerIntro = false;                    // no player banner
        gp.settings.fastCPU = true;                      // the computer's men jump
        Harness.startGame(4, new int[] { Harness.RIGHT, Harness.DOWN, Harness.LEFT, Harness.SOFT1 });  // black: human
        // State 1 is placing, so the first test begins when white may place its first man.
        waitState(1);
    }

    private static GameForm form()
    {
        // Looked up on every call rather than cached, so the helpers always reach whatever form
        // now holds id 1010.
        return (GameForm) Game.getForms().findForm(1010);
    }

    private static MorrisBoard mb()
    {
        return (MorrisBoard) form().aiController;
    }

    /** True when the game form is on top and `colour` may act (1 place, 3/4 move, 6 remove). */
    private static boolean ready(int colour)
    {
        int s = form().getGameState();
        // Any other form on top, the other colour's turn, or a state outside these four makes this
        // false.
        return Harness.top() == 1010 && mb().currentPlayer == colour && (s == 1 || s == 3 || s == 4 || s == 6);
    }

    private static void waitState(int state)
    {
        // Polls for up to 300 frames; on timeout the assertion below fails and reports the state
        // actually reached.
        for (int i = 0; i < 300 && (Harness.top() != 1010 || form().getGameState() != state); i++)
        {
            Harness.frames(1);
        }
        assertEquals(state, form().getGameState());
    }

    /** Taps the points "c r,c r,...", each when the form waits for a player's input. */
    private static void taps(String points)
    {
        // Points sit four characters apart, so charAt(i) is the column and charAt(i + 2) the row.
        // For "0 0,0 6", i = 0 gives (0,0) and i = 4 gives (0,6); the last point needs no trailing
        // comma.
        for (int i = 0; i < points.length(); i += 4)
        {
            // Either colour may be ready, so one string can hold both players' moves in turn
            // order; after 300 frames it taps anyway and the caller's asserts show the state.
            for (int n = 0; n < 300 && !(ready(0) || ready(1)); n++)
            {
                Harness.frames(1);
            }
            tap(points.charAt(i) - '0', points.charAt(i + 2) - '0');
        }
    }

    private static void tap(int col, int row)
    {
        // Board coordinates go through MorrisBoard's own column and row to pixel mapping, so the
        // tap lands where the board draws that point.
        Harness.tap(MorrisBoard.colToX(col), MorrisBoard.rowToY(row));
    }

    private static int at(int col, int row)
    {
        return mb().board[col][row];
    }

    @Test
    public void a_placeAndMillRemovesTheTappedMan()
    {
        taps("0 0,0 6,3 0,3 6,6 0");                    // white closes the top row
        waitState(6);
        tap(0, 6);
        waitState(1);
        assertEquals(3, at(0, 6));                       // black's man at col 0, row 6 is gone ...
        assertEquals(0, at(6, 0));                       // ... not the white one at the mirrored point
        // Black placed two men and lost one: 1 on the board plus 7 still to place makes 8.
        assertEquals(8, mb().countPieces(1));           // tray and board
        // White has placed three of its nine men, which leaves 6.
        assertEquals(6, mb().menToPlace[0]);
    }

    @Test
    public void b_placingOverThenCursorAndMovesToNeighboursOnly()
    {
        taps("6 6,1 1,0 3,3 1,6 3,5 1,6 6,1 5,2 2,3 5,3 2,1 5,5 5,4 2,5 5,2 4");
        // These 16 taps finish placing, and form 6020 then reports the end of the placing phase.
        Harness.waitForForm(6020);
        Harness.key(Harness.FIRE);                       // "don't show again"
        Harness.key(Harness.SOFT1);
        waitState(3);
        // Ticking the box sets this option, so the notice is skipped in later games.
        assertTrue(gp.settings.morris.noPlacementForm);
        assertNotNull(BoardView.lookupEntry(2000));      // the board's pictures outlive the alert
        gp.settings.oneTouchControls = true;                      // one-touch: the cursor skips blocked men
        // Direct calls into the game from the test thread hold GameMidlet.instance's monitor, as
        // every such call in these tests does.
        synchronized (GameMidlet.instance)
        {
            mb().showKeySelect();
        }
        // Three RIGHT presses and then three DOWN; each press must leave the key cursor on one of
        // the four listed points. The '|' separators keep a "c r" string from matching across two
        // entries.
        for (int i = 0; i < 6; i++)
        {
            Harness.key(i < 3 ? Harness.RIGHT : Harness.DOWN);
            String p = mb().keySelect.col + " " + mb().keySelect.row;
            assertTrue(p, "1 1|5 1|2 2|4 2".indexOf(p) >= 0);
        }
        // Selects white's man at (1,1). (1,5) lies beyond (1,3) on the same column, so it is
        // refused and (1,1) keeps its man; (1,3) is next to it and accepts the move.
        tap(1, 1);
        tap(1, 5);                                       // not a neighbour: refused
        assertEquals(0, at(1, 1));
        tap(1, 3);
        waitState(3);
        assertEquals(0, at(1, 3));
        // The move passed the turn to black.
        assertEquals(1, mb().currentPlayer);
    }

    @Test
    public void c_flyingAtThreeMenThenTwoMenLose()
    {
        // Moves carry on from b_'s position until a mill lets white remove a man.
        taps("6 3,6 6,1 3,1 1");
        waitState(6);
        taps("3 6,6 6,6 3,1 1,1 3,6 3,6 6,1 3,1 1");
        waitState(6);
        tap(0, 3);                                       // black keeps three men
        // Form 6025 announces flying with the caption checked below.
        FormScreen fly = Harness.waitForForm(6025);
        assertEquals("Black (Human) has three men left and may fly.", fly.findControl(20).caption);
        Harness.key(Harness.SOFT1);
        gp.settings.morris.flying = false;            // option off: no flight
        // With flying off, black selects its man at (6,6) and taps the distant (0,3); the point
        // stays empty.
        taps("6 6,0 3");
        assertEquals(3, at(0, 3));
        // With flying back on, the man still selected at (6,6) flies to (0,3) with a single tap.
        gp.settings.morris.flying = true;
        tap(0, 3);                                       // a flight across the board
        waitState(3);
        assertEquals(1, at(0, 3));
        taps("1 1,1 3,0 3,6 6,1 3,1 1");
        waitState(6);
        // Taking one more black man leaves two, which ends the game with form 6000.
        tap(3, 5);
        FormScreen over = Harness.waitForForm(6000);
        assertEquals("White (Human) wins!", over.findControl(20).caption);
        Harness.key(Harness.SOFT1);                      // again
        waitState(1);
    }

    @Test
    public void d_undoReturnsTheTurnAndHintShows() throws Exception
    {
        // After "again", white places at (0,0) and black at (0,6).
        taps("0 0,0 6");
        waitState(1);
        // 'u' takes back black's placement: the point is empty again and black must place once
        // more.
        Harness.key('u');
        waitState(1);
        assertEquals(3, at(0, 6));
        assertEquals(1, mb().currentPlayer);
        // players holds one BoardObject per seat; after the undo only black's is active.
        assertFalse(((BoardObject) form().players.elementAt(0)).getActive());
        assertTrue(((BoardObject) form().players.elementAt(1)).getActive());
        Harness.key('h');
        // The hint field is private, so reflection reads it; the test asserts its active counter
        // is above zero after 'h'.
        java.lang.reflect.Field hint = MorrisBoard.class.getDeclaredField("hint");
        hint.setAccessible(true);
        assertTrue(((SearchState) hint.get(mb())).active > 0);
    }

    @Test
    public void e_computerAgainstComputerMovesLegallyAtEachLevel()
    {
        // Value 2 puts the computer in both seats of game type 4, the same value the player setup
        // stores for a computer seat.
        gp.playerSettings[4].playerTypes[0] = 2;
        gp.playerSettings[4].playerTypes[1] = 2;
        for (int level = 0; level < 3; level++)
        {
            gp.settings.aiLevel = level;
            synchronized (GameMidlet.instance)
            {
                // Hides form 1190 and calls handleUserTurn under the lock, so play goes on with
                // the new seat types at this level.
                Game.getForms().hideForm(1190);
                ((GameCore) Game.app).handleUserTurn();
            }
            Harness.frames(3);
            byte[][] before = copy();
            int moves = 0;
            // Watches for up to 1500 frames per level and stops at game over or after 12 checked
            // moves.
            for (int n = 0; n < 1500 && !form().gameOver && moves < 12; n++)
            {
                Harness.frames(1);
                // SOFT1 dismisses the phase and flying notices whenever one of them comes to the
                // top.
                if (Harness.top() == 6020 || Harness.top() == 6025)
                {
                    Harness.key(Harness.SOFT1);
                }
                byte[][] now = copy();
                // Compares the snapshots for each colour. `left` counts the points this colour
                // lost and `from` keeps the last of them; `came` and `to` do the same for points
                // gained.
                for (int colour = 0; colour < 2; colour++)
                {
                    int from = -1, to = -1, left = 0, came = 0;
                    for (int p = 0; p < 24; p++)
                    {
                        int c = MorrisBoard.pointCol(p), r = MorrisBoard.pointRow(p);
                        if (before[c][r] == colour && now[c][r] != colour)
                        {
                            from = p;
                            left++;
                        }
                        if (before[c][r] != colour && now[c][r] == colour)
                        {
                            to = p;
                            came++;
                        }
                    }
                    assertTrue(came <= 1);                       // one man placed or moved per turn
                    // Only a plain slide is checked: one point lost, one gained, no men left to
                    // place and more than three men, since a man may fly at three. A removal alone
                    // shows as left with no came and is not checked.
                    if (came == 1 && left == 1 && mb().menToPlace[colour] == 0 && mb().countPieces(colour) > 3)
                    {
                        assertTrue(from + " to " + to, adjacent(from, to));
                        moves++;
                    }
                }
                before = now;
            }
            // A level passes when the game has ended or at least one slide was checked.
            assertTrue(form().gameOver || moves > 0);
        }
    }

    private static byte[][] copy()
    {
        // Clones each of the 7 columns under the lock, so later frames cannot change the snapshot;
        // only the 24 points mapped by pointCol and pointRow are compared.
        byte[][] b = new byte[7][];
        synchronized (GameMidlet.instance)
        {
            for (int c = 0; c < 7; c++)
            {
                b[c] = (byte[]) mb().board[c].clone();
            }
        }
        return b;
    }

    /** Points on one line with no point between them (the board's centre is no point). */
    private static boolean adjacent(int p, int q)
    {
        // -1 arrives when the comparison found no from or no to point.
        if (p < 0 || q < 0 || p == q)
        {
            return false;
        }
        int c1 = MorrisBoard.pointCol(p), r1 = MorrisBoard.pointRow(p), c2 = MorrisBoard.pointCol(q), r2 = MorrisBoard.pointRow(q);
        // Neighbours share a column or a row.
        if (c1 != c2 && r1 != r2)
        {
            return false;
        }
        // Steps one cell at a time from p toward q, and any point on the way or the centre (3,3)
        // blocks. (1,1) to (1,5) passes the point (1,3), and (2,3) to (4,3) passes the centre, so
        // both give false.
        int dc = Integer.signum(c2 - c1), dr = Integer.signum(r2 - r1);
        for (int c = c1 + dc, r = r1 + dr; c != c2 || r != r2; c += dc, r += dr)
        {
            if (c == 3 && r == 3 || MorrisBoard.pointIndex(c, r) >= 0)
            {
                return false;
            }
        }
        return true;
    }
}
