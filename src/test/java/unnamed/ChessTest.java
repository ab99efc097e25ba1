/*
 * Drives a two-human chess game in the same way as CheckersTest, using its open() and
 * saveAndResume(): positions are written straight into the board's squares, moves are made by
 * tapping a from-square and a to-square, and the assertions read the piece codes back. The tests
 * run in name order on one live game; b turns the castling and en passant options off and restores
 * them, and g ends a game whose play-again prompt h answers first. The codes that kings and rooks
 * read back with after moving are one higher than the ones they were placed with (24 to 25, 19 to
 * 20), and the assertions rely on this.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chess between two human players: the rules of the moves, check, the end of the game, undo/hint, options. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChessTest
{
    static GameProgress gp;

    /**
     * Ranks 8 to 1 top to bottom, lowercase for black.
     */
    static final String[] START = { "rnbqkbnr", "pppppppp", "........", "........", "........", "........",
            "PPPPPPPP", "RNBQKBNR" };

    @BeforeClass
    public static void start()
    {
        // Game type 2 with the same setup keys as checkers and chess start player 0.
        gp = CheckersTest.open(2, new int[] { Harness.DOWN, Harness.RIGHT, Harness.RIGHT, Harness.SOFT1 }, 0);
    }

    static ChessGame form()
    {
        return (ChessGame) Game.getForms().findForm(1010);
    }

    static ChessBoard cb()
    {
        return (ChessBoard) form().aiController;
    }

    /** Sets the board (ranks 8 to 1; KQBNRP white, kqbnrp black; kings on e1/e8 and rooks unmoved) with `colour` to move. */
    static void board(String[] rows, int colour)
    {
        synchronized (GameMidlet.instance)
        {
            for (int r = 0; r < 8; r++)
            {
                for (int c = 0; c < 8; c++)
                {
                    // indexOf gives -1 for '.', so the +1 below picks entry 0, an empty square;
                    // 'K' maps to 24, 'R' to 19, 'P' to 17, 'k' to 40 and 'p' to 33.
                    int at = "KQBNRPkqbnrp".indexOf(rows[r].charAt(c));
                    byte piece = new byte[] { 0, 24, 23, 22, 21, 19, 17, 40, 39, 38, 37, 36, 33 }[at + 1];
                    // A white king whose row plus column is not 11 (e1 is 7 + 4), or a black king
                    // whose sum is not 4 (e8 is 0 + 4), is stored one higher, as a king reads
                    // after it has moved (25 on g1 after castling).
                    cb().squares[r][c].setPiece((byte) (piece == 24 && r + c != 11 || piece == 40 && r + c != 4 ? piece + 1 : piece));
                }
            }
            cb().clearHighlights();
            form().showingIntro = false;                 // undo shows the player banner
            // Colour 1 is white and 2 black; the matching player becomes active and current.
            for (int i = 0; i < 2; i++)
            {
                ChessPlayer p = (ChessPlayer) form().players.elementAt(i);
                p.setActive(p.colour == colour);
                if (p.colour == colour)
                {
                    form().currentPlayer = p;
                }
            }
        }
    }

    static byte at(String square)
    {
        // '8' minus the rank gives the row, so rank 8 is row 0; "e2" reads squares[6][4].
        return cb().squares['8' - square.charAt(1)][square.charAt(0) - 'a'].getPiece();
    }

    static void tap(String square)
    {
        // Squares are 24 px from x 24 and y 67, and +12 aims at the centre: "e2" gives (132, 223),
        // the press used in test h.
        Harness.tap(24 + 24 * (square.charAt(0) - 'a') + 12, 67 + 24 * ('8' - square.charAt(1)) + 12);
    }

    static void move(String from, String to)
    {
        tap(from);
        tap(to);
        // Ten frames let the move, or its refusal, complete before the caller asserts.
        Harness.frames(10);
    }

    @Test
    public void a_keysAndTapsMovePiecesIllegalMovesAndMovesIntoCheckAreRefused()
    {
        Harness.keys(new int[] { Harness.FIRE, Harness.UP, Harness.FIRE }); // the cursor's pawn f2, one step on
        Harness.frames(10);
        assertEquals(17, at("f3"));
        assertEquals(2, cb().getActivePlayer());
        // The black rook on e8 pins the white rook on e2 to the white king on e1.
        board(new String[] { "k...r...", "........", "........", "........", "........", "........", "....R...",
                "....K..." }, 1);
        move("e2", "d2");                                // would leave the king to the rook
        move("e2", "f3");                                // not a rook move
        // After both refusals the rook still shows its unmoved code 19 and white is still to move;
        // a move along the pinned file is then accepted and reads back as 20.
        assertEquals(19, at("e2"));
        assertEquals(1, cb().getActivePlayer());
        move("e2", "e5");
        assertEquals(20, at("e5"));
        assertEquals(2, cb().getActivePlayer());
    }

    @Test
    public void b_castlingTakesTheRookAlongNotOverAPawnsAttackAndTheOptionsFormTurnsItOff()
    {
        board(new String[] { "....k...", "........", "........", "........", "........", "........", "......p.",
                "R...K..R" }, 1);
        move("e1", "g1");                                // the pawn on g2 attacks f1
        // Castling is refused, so the king is still on e1 with its unmoved code.
        assertEquals(24, at("e1"));
        board(new String[] { "....k...", "........", "........", "........", "........", "........", "........",
                "R...K..R" }, 1);
        move("e1", "g1");
        // After castling the king is on g1 and the h1 rook sits on f1 with the moved rook code.
        assertEquals(25, at("g1"));
        assertEquals(20, at("f1"));
        assertEquals(0, at("h1"));
        Harness.menu(10043);
        Harness.waitForForm(4001);
        Harness.keys(new int[] { Harness.FIRE, Harness.DOWN, Harness.FIRE, Harness.SOFT1 }); // both boxes off
        // Changing the options while a game is on brings up the restart question (form 1310),
        // which Soft1 confirms.
        Harness.waitForForm(1310);
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1010);
        assertFalse(gp.settings.chess.enPassant || gp.settings.chess.castling);
        board(new String[] { "....k...", "........", "........", "........", "........", "........", "........",
                "R...K..R" }, 1);
        // With castling off the same king move is refused.
        move("e1", "c1");
        assertEquals(24, at("e1"));
        // Both options are switched back on for the later tests.
        gp.settings.chess.enPassant = true;
        gp.settings.chess.castling = true;
    }

    @Test
    public void c_aPawnTakesEnPassant()
    {
        // Black (colour 2) is to move; the pawn's double step d7 to d5 passes d6, next to the
        // white pawn on e5.
        board(new String[] { "....k...", "...p....", "........", "....P...", "........", "........", "........",
                "....K..." }, 2);
        move("d7", "d5");
        move("e5", "d6");
        // The capturing pawn is on d6 and the black pawn it passed has gone from d5.
        assertEquals(17, at("d6"));
        assertEquals(0, at("d5"));
    }

    @Test
    public void d_aPawnOnTheLastRankBecomesAQueen()
    {
        board(new String[] { ".......k", ".P......", "........", "........", "........", "........", "........",
                "K......." }, 1);
        move("b7", "b8");
        // 23 is the code a 'Q' is placed with.
        assertEquals(23, at("b8"));
        assertEquals(1, form().getGameStatus(grid(), 2)); // check
    }

    static ByteGrid grid()
    {
        // An 8 by 8 copy of the squares is the input getGameStatus reads.
        ByteGrid g = new ByteGrid(8, 8);
        cb().copySquares(g.cells);
        return g;
    }

    @Test
    public void e_undoWithBlackToMoveAndHint()
    {
        board(START, 1);
        move("e2", "e4");
        move("e7", "e5");
        Harness.key('u');                                // back to black's move (its colour is 2)
        assertEquals(33, at("e7"));
        // After the undo the white pawn on e4 keeps the code of a moved pawn (18), not the 17 it
        // was placed with.
        assertEquals(18, at("e4"));
        assertEquals(2, cb().getActivePlayer());
        Harness.key('h');
        int hints = 0;
        for (int i = 0; i < 64; i++)
        {
            hints += cb().squares[i >> 3][i & 7].isHintHighlight() ? 1 : 0;
        }
        // The hint marks exactly two squares, the piece and its target.
        assertEquals(2, hints);
    }

    @Test
    public void f_stalemateIsADraw()
    {
        // White king f7 and queen g5 against the black king h8: Qg6 leaves black no legal move
        // while it is not in check.
        board(new String[] { ".......k", ".....K..", "........", "......Q.", "........", "........", "........",
                "........" }, 1);
        move("g5", "g6");
        FormScreen over = Harness.waitForForm(4000);
        assertEquals("The game is a draw.\nPlay again?", over.findControl(20).caption);
        Harness.key(Harness.SOFT1);                      // play again
        Harness.frames(10);
        // Form 1260 may come up after play again; if it does, Soft1 passes it before the wait for
        // the board.
        if (Harness.top() == 1260)
        {
            Harness.key(Harness.SOFT1);
        }
        Harness.waitForForm(1010);
    }

    @Test
    public void g_foolsMateEndsTheGameWithTheChessGameOverForm()
    {
        // f3, e5, g4, Qh4 is mate; stats[2] holds the chess statistics and records black's colour
        // 2 as the winner.
        board(START, 1);
        move("f2", "f3");
        move("e7", "e5");
        move("g2", "g4");
        move("d8", "h4");
        FormScreen over = Harness.waitForForm(4000);
        assertTrue(over instanceof GameScreen2);
        assertEquals("Black (Human) wins!\nPlay again?", over.findControl(20).caption);
        assertEquals(2, gp.stats[2].lastWinner);
    }

    @Test
    public void h_aPieceLiftedByThePointerIsOnItsSquareInTheResumedGame()
    {
        // Answers the play-again question left by test g.
        Harness.key(Harness.SOFT1);                      // play again
        Harness.frames(10);
        if (Harness.top() == 1260)
        {
            Harness.key(Harness.SOFT1);
        }
        Harness.waitForForm(1010);
        board(START, 1);
        GameMidlet.instance.canvas.pointerPressed(24 + 24 * 4 + 12, 67 + 24 * 6 + 12); // e2 lifted, not released
        Harness.frames(3);
        CheckersTest.saveAndResume("Chess-Held");
        // The pawn pressed but never released is back on e2 in the reloaded game and still makes
        // its double step.
        assertEquals(17, at("e2"));
        move("e2", "e4");
        assertEquals(18, at("e4"));
    }
}
