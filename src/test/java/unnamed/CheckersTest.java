/*
 * Drives a live two-player checkers game through its form, key presses and pointer taps, checking
 * moves, forced and optional captures, multi-jumps, crowning, huffing, undo, hint, game end and
 * save and resume. The class-level start opens one game that all the tests share, so they run in
 * name order and each either rebuilds the position with board() or continues from the state the
 * last one left. board() writes the squares and the active player directly, tap() turns a row and
 * column into canvas pixels, and settle() waits out pop-ups and fading pieces before the next
 * assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Checkers between two human players: moves by keys and taps, captures, kings, huffing, undo/hint, end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheckersTest
{
    /**
     * Shared progress object; tests that change its checkers settings put them back at their end,
     * because the later tests run in the same game.
     */
    static GameProgress gp;

    @BeforeClass
    public static void start()
    {
        gp = open(1, new int[] { Harness.DOWN, Harness.RIGHT, Harness.RIGHT, Harness.SOFT1 }, 0);
    }

    /** From the start into game `type` (1 checkers, 2 chess); `setup`: keys on the player setup; chess start choice `first`. */
    static GameProgress open(int type, int[] setup, int first)
    {
        // The settings are changed before startGame is called, and the method returns only once
        // the board form 1010 is on top, so callers can use form() at once; ChessTest opens its
        // game through here too.
        GameProgress progress = Harness.toTitle();
        progress.settings.displayPlayerIntro = false;              // no player banner
        progress.settings.fastCPU = true;                // no move animation
        progress.settings.chess.startPlayer = first;
        Harness.startGame(type, setup);
        Harness.waitForForm(1010);
        return progress;
    }

    static Board form()
    {
        return (Board) Game.getForms().findForm(1010);
    }

    static CheckersBoard cb()
    {
        return (CheckersBoard) form().aiController;
    }

    /** Sets the board (rows 7 to 0; w/W colour 1 man/king, b/B colour 6, c a colour-6 man marked for huffing). */
    static void board(String[] rows, int colour)
    {
        synchronized (GameMidlet.instance)
        {
            for (int r = 0; r < 8; r++)
            {
                for (int c = 0; c < 8; c++)
                {
                    // indexOf gives -1 for '.' or any other character, so the +1 below picks entry
                    // 0, an empty square; 'w' picks 1, 'W' 5, 'b' 6, 'B' 10 and 'c' 8. The row is
                    // read as rows[7 - r] because the strings list the top row first while row 0
                    // is the bottom one.
                    int at = "wWbBc".indexOf(rows[7 - r].charAt(c));
                    cb().squares[r][c].setPiece(new byte[] { 0, 1, 5, 6, 10, 8 }[at + 1], false);
                }
            }
            // Marks and selectable flags from the previous position are cleared so that the
            // highlights asserted later come from this position only.
            cb().clearMarks();
            cb().clearSelectable();
            // The player whose colour matches is made active and current and the other inactive; a
            // colour matching neither player leaves both inactive and currentPlayer unchanged.
            for (int i = 0; i < 2; i++)
            {
                CheckersPlayer p = (CheckersPlayer) form().players.elementAt(i);
                p.setActive(p.colour == colour);
                if (p.colour == colour)
                {
                    form().currentPlayer = p;
                }
            }
        }
        // Two frames let the game take up the new position before the test presses or taps
        // anything.
        Harness.frames(2);
    }

    static byte at(int row, int col)
    {
        return cb().squares[row][col].getVisiblePiece();
    }

    static void tap(int row, int col)
    {
        // Squares are 24 px wide, the board starting at x 24 with row 0 lowest at y 235; +12 aims
        // at the square's centre, so (5,1) gives (60, 127), the press used in the resume test.
        Harness.tap(24 + 24 * col + 12, 235 - 24 * row + 12);
    }

    /** Waits until a trophy pop-up is closed, the pieces taken have faded and the turn has passed. */
    static void settle()
    {
        Harness.frames(5);
        // Trophy pop-ups (form 10070) are closed with Soft1, at most ten times, before the board
        // is inspected.
        for (int i = 0; i < 10 && Harness.top() == 10070; i++)
        {
            Harness.key(Harness.SOFT1);
        }
        // i >> 3 is the row and i & 7 the column; each square gets up to 100 frames to stop
        // fading, so a captured man is gone before at() reads it.
        for (int i = 0; i < 64; i++)
        {
            for (int n = 0; n < 100 && cb().squares[i >> 3][i & 7].isFading(); n++)
            {
                Harness.frames(1);
            }
        }
        Harness.frames(5);
    }

    static void move(int r1, int c1, int r2, int c2)
    {
        // A refused move leaves the man where it was, so tests check a refusal by asserting the
        // start square unchanged.
        tap(r1, c1);
        tap(r2, c2);
        settle();
    }

    @Test
    public void a_menMoveForwardByKeysAndTapsAndTurnsAlternate()
    {
        board(new String[] { "........", "........", ".b......", "........", "........", "........", "......w.", "........" }, 6);
        Harness.keys(new int[] { Harness.UP, Harness.FIRE }); // one-touch: Up jumps to the own man (5,1)
        // After selection both forward diagonals of the black man on (5,1) show as targets.
        assertTrue(cb().squares[4][0].isShowHighlight() && cb().squares[4][2].isShowHighlight());
        Harness.keys(new int[] { Harness.DOWN, Harness.FIRE }); // to the highlighted (4,2), moved
        settle();
        assertEquals(6, at(4, 2));
        assertEquals(1, cb().getActivePlayer());
        move(1, 6, 0, 5);                                // backwards: refused
        assertEquals(1, at(1, 6));
        move(1, 6, 2, 7);
        assertEquals(1, at(2, 7));
        assertEquals(6, cb().getActivePlayer());
    }

    @Test
    public void b_aCaptureMustBeTakenUnderTheForcedRule()
    {
        // Black men stand on (6,7) and (5,2) with a white man on (4,3), so the jump (5,2) to (3,4)
        // is the only allowed move under the forced rule.
        board(new String[] { "........", ".......b", "..b.....", "...w....", "........", "........", "........", "w......." }, 6);
        move(6, 7, 5, 6);                                // another man: refused
        assertEquals(6, at(6, 7));
        move(5, 2, 3, 4);
        assertEquals(6, at(3, 4));
        assertEquals(0, at(4, 3));
        assertEquals(1, cb().getActivePlayer());
    }

    @Test
    public void c_aJumpGoesOnWithTheSameManAndCrowningEndsTheMove()
    {
        // White on (2,1) jumps (3,2) to reach (4,3), and from there (5,4) lies open to a second
        // jump onto (6,5); the sum of the two jumped squares being 0 means both men were taken.
        board(new String[] { ".......b", "........", "....b...", "........", "..b.....", ".w......", "........", "........" }, 1);
        move(2, 1, 4, 3);
        assertEquals(1, cb().getActivePlayer());         // must jump on
        assertTrue(cb().squares[6][5].isShowHighlight());
        tap(6, 5);
        settle();
        assertEquals(1, at(6, 5));
        assertEquals(0, at(3, 2) + at(5, 4));
        // White on (5,2) jumps (6,3) onto the last row and becomes a king (code 5), and the black
        // man on (6,5) is left standing.
        board(new String[] { "........", "...b.b..", "..w.....", "........", "........", "........", "........", "b......." }, 1);
        move(5, 2, 7, 4);                                // crowned: no jump on over (6,5) as a king
        assertEquals(5, at(7, 4));
        assertEquals(6, at(6, 5));
        assertEquals(6, cb().getActivePlayer());
    }

    @Test
    public void d_huffingRemovesAManThatDidNotCapture()
    {
        // Huffing is switched on straight in the settings and set back to 0 at the end of the
        // test.
        gp.settings.checkers.huffing = 2;
        board(new String[] { "........", ".......b", "..b.....", "........", "....w...", "........", "........", "w......." }, 1);
        // White steps onto (4,3), within the reach of a jump by the black man on (5,2).
        move(3, 4, 4, 3);                                // black (5,2) could now capture
        move(6, 7, 5, 6);                                // it does not: allowed under huffing
        // The man that ignored its capture is marked, and tapping it removes it without using up
        // white's turn.
        assertTrue(cb().squares[5][2].isShowHuffingHighlight());
        tap(5, 2);                                       // white huffs it
        settle();
        assertEquals(0, at(5, 2));
        assertEquals(1, cb().getActivePlayer());
        gp.settings.checkers.huffing = 0;
    }

    @Test
    public void e_undoAndHint()
    {
        board(new String[] { "........", "........", ".b......", "........", "........", "........", "......w.", "........" }, 6);
        move(5, 1, 4, 0);
        Harness.key('u');
        // 'u' takes back black's move: the man is back on (5,1) and black is to move again.
        assertEquals(6, at(5, 1));
        assertEquals(0, at(4, 0));
        assertEquals(6, cb().getActivePlayer());
        Harness.key('h');
        // 'h' marks the man to move and one of its two forward targets.
        assertTrue(cb().squares[5][1].isShowHintHighlight());
        assertTrue(cb().squares[4][0].isShowHintHighlight() || cb().squares[4][2].isShowHintHighlight());
    }

    @Test
    public void f_theOptionsFormChangesTheCaptureRule()
    {
        // Menu 10043 opens the options form 3000; Right then Soft1 switches the capture rule,
        // which raises huffing from 0 to 1, and because a game is in progress the restart question
        // (form 1310) is confirmed.
        Harness.menu(10043);
        Harness.waitForForm(3000);
        Harness.keys(new int[] { Harness.RIGHT, Harness.SOFT1 });
        Harness.waitForForm(1310);                       // a game is on: restart?
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1010);
        assertEquals(1, gp.settings.checkers.huffing);
        board(new String[] { "........", ".......b", "..b.....", "...w....", "........", "........", "........", "w......." }, 6);
        move(6, 7, 5, 6);                                // optional capture: another move is allowed
        assertEquals(6, at(5, 6));
        gp.settings.checkers.huffing = 0;
    }

    @Test
    public void g_aSideWithoutPiecesLosesAndTheGameOverFormNamesTheWinner()
    {
        // Black's jump takes white's only man, so the game-over form 3010 follows, and
        // stats[1].lastWinner records black's colour 6; Soft2 declines a new game and leads to
        // form 1000.
        board(new String[] { "........", "........", "..b.....", "...w....", "........", "........", "........", "........" }, 6);
        move(5, 2, 3, 4);
        FormScreen over = Harness.waitForForm(3010);
        assertTrue(over instanceof ConfirmGoScreen);
        assertEquals("Black (Human) wins!\nPlay again?", over.findControl(20).caption);
        assertEquals(6, gp.stats[1].lastWinner);
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
    }

    @Test
    public void h_aManLiftedByThePointerIsOnItsSquareInTheResumedGame()
    {
        // A new checkers game is started from form 1000 for the resume test.
        Harness.play(1);
        Harness.waitForForm(1010);
        board(new String[] { "........", "........", ".b......", "........", "........", "........", "......w.", "........" }, 6);
        GameMidlet.instance.canvas.pointerPressed(24 + 24 * 1 + 12, 235 - 24 * 5 + 12); // (5,1) lifted, not released
        Harness.frames(3);
        saveAndResume("Checkers-Held");
        // The man pressed but never released is back on (5,1) in the reloaded game and can still
        // be moved.
        assertEquals(6, at(5, 1));
        move(5, 1, 4, 0);
        assertEquals(6, at(4, 0));
    }

    /** Saves the game's form stack as GameProgress.loadGame does on quit (not in this demo build), loads it back as saveGame does. */
    static void saveAndResume(String name)
    {
        // The first store is bound and saved at depth 1; a second store then loads the same name
        // at depth 0 and its entry is handed to loadForms after form 1190 has been hidden, and the
        // wait for form 1010 makes sure the game is running again.
        SettingsStore store = new SettingsStore();
        store.bind(name, false);
        store.getEntry().setDepth(1);
        Game.getForms().saveForms(store.getEntry(), 1190, false);
        store.save(false);
        SettingsStore stored = new SettingsStore();
        stored.load(name, false);
        stored.getEntry().setDepth(0);
        Game.getForms().hideForm(1190);
        Game.getForms().loadForms(stored.getEntry());
        Harness.waitForForm(1010);
    }
}
