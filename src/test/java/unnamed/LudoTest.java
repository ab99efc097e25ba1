/*
 * Plays Ludo through its forms with two human seats (colours 0 and 1); the test writes their dice
 * into the current player while the dice tray form 1250 is up, then checks entering, captures,
 * home-column counts, bonus rolls, taps, the computer's moves, options, blocking and the win form.
 * roll() forces the die, move() chooses a piece by setting the board's selection and pressing
 * Fire, and turn() and waitState() poll frame by frame until the game shows the wanted form or
 * state. The tests run in name order on one live game, so each asks whose turn it is with turn()
 * rather than assuming it, and settings changed for one test are set back at its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarolix.boardgames.GameCore;
import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Ludo: the start with four seats, then two humans whose rolls the test sets, the computer, the end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LudoTest
{
    private static GameProgress gp;
    /**
     * Indexed by colour 0 to 3: START is where a piece enters, BEFORE_HOME one step short of
     * HOME_COLUMN's first square, FINISH the goal and BASE the first base slot, piece k waiting on
     * BASE + k. Test g takes squares 80 to 99 as base and 100 and up as finished; pieces 2 and 3
     * are placed on FINISH + 1 when finished.
     */
    private static final int[] START = { 38, 51, 12, 25 }, BEFORE_HOME = { 36, 49, 10, 23 }, HOME_COLUMN = { 67, 52, 57, 62 },
            FINISH = { 106, 100, 102, 104 }, BASE = { 95, 80, 85, 90 };

    @BeforeClass
    public static void start()
    {
        gp = Harness.toTitle();
        gp.settings.displayPlayerIntro = false;                    // no player banner
        gp.settings.autoRoll = true;                        // the dice tray rolls by itself
        // red from computer to human: two humans, two computers
        Harness.startGame(3, new int[] { Harness.RIGHT, Harness.DOWN, Harness.LEFT, Harness.SOFT1 });
    }

    private static LudoGame form()
    {
        return (LudoGame) Game.getForms().findForm(1010);
    }

    private static LudoBoard board()
    {
        return (LudoBoard) form().aiController;
    }

    private static int colour()
    {
        // The current player's colour is both the index into the arrays above and the way tests
        // tell the turns apart.
        return ((Player3) form().currentPlayer).getPlayerColour();
    }

    /** Waits until a human's dice tray is up and returns that player's colour. */
    private static int turn()
    {
        // Waits at most 400 frames with no assertion, so a timeout only shows up as a wrong colour
        // in the caller's checks.
        for (int i = 0; i < 400 && Harness.top() != 1250; i++)
        {
            Harness.frames(1);
        }
        return colour();
    }

    /** Waits until the game form is on top with the current player in state `state`. */
    private static void waitState(int state)
    {
        // At most 400 frames; the assertion after the loop turns a timeout into a failure that
        // names the state reached.
        for (int i = 0; i < 400 && (Harness.top() != 1010 || form().getState() != state); i++)
        {
            Harness.frames(1);
        }
        assertEquals(state, form().getState());
    }

    /** The current (human) player's roll comes out as `dice`: set while the dice tray is up. */
    private static void roll(int dice) throws Exception
    {
        for (int i = 0; i < 400 && Harness.top() != 1250; i++)
        {
            Harness.frames(1);
        }
        // diceValue is private to Player3 and is written through reflection while the tray is up;
        // the loop then waits until the tray has closed and the form has left state 9, so the
        // forced value is the one the move uses.
        Field f = Player3.class.getDeclaredField("diceValue");
        f.setAccessible(true);
        f.setInt(form().currentPlayer, dice);
        for (int i = 0; i < 400 && (Harness.top() == 1250 || form().getState() == 9); i++)
        {
            Harness.frames(1);
        }
    }

    /** Chooses the piece and presses Enter; waits until it has arrived. */
    private static void move(int piece)
    {
        waitState(3);
        synchronized (GameMidlet.instance)
        {
            form().setMoveAllowed(true);                 // keys, not taps, choose (as after a first key press)
            board().countValidMoves(colour());           // as cycling the selection to it does
            // startSquare holds the moving colour and endSquare the piece index; this is the
            // selection Fire then plays.
            board().selection.startSquare = (byte) colour();
            board().selection.endSquare = (byte) piece;
        }
        Harness.key(Harness.FIRE);
        // State 6 lasts while the piece travels; the loop ends when it changes or after 400
        // frames.
        for (int i = 0; i < 400 && form().getState() == 6; i++)
        {
            Harness.frames(1);
        }
    }

    private static void place(int colour, int piece, int square)
    {
        synchronized (GameMidlet.instance)
        {
            board().placePiece((byte) colour, (byte) piece, square, true);
        }
    }

    /** The square n steps on from `from` along colour's track. */
    private static int ahead(int colour, int from, int n)
    {
        // One nextSquare step per count, so n = 0 returns from unchanged; ahead(c, START[c], 3) is
        // where a 3 from the entry square lands.
        for (; n > 0; n--)
        {
            from = LudoBoard.nextSquare(colour, from);
        }
        return from;
    }

    private static int square(int colour, int piece)
    {
        return board().pieces[colour][piece].getCurrentSquare();
    }

    /** New game with these seat types (0 none, 1 human, 2 computer); the first roll form decides who starts. */
    private static void newGame(int[] types)
    {
        // The seat types go into game 3's player settings, then form 1190 is hidden and
        // handleUserTurn is called under the lock; the first-roll result (form 5035) is accepted
        // with Soft1.
        gp.playerSettings[3].playerTypes = types;
        synchronized (GameMidlet.instance)
        {
            Game.getForms().hideForm(1190);
            ((GameCore) Game.app).handleUserTurn();
        }
        Harness.waitForForm(5035);
        Harness.key(Harness.SOFT1);
    }

    @Test
    public void a_fourSeatsAndTheFirstRollDecides()
    {
        // The setup keys of start() made seat 1 human.
        assertEquals(1, gp.playerSettings[3].playerTypes[1]);
        FormScreen first = Harness.waitForForm(5035);
        String winner = first.findControl(24).caption;
        assertTrue(first.findControl(23).caption.startsWith("Yellow rolled "));
        // getHighestRollPlayer gives the seat index whose name caption 24 must announce.
        byte lead = form().getHighestRollPlayer();
        assertEquals(gp.playerSettings[3].playerNames[lead] + " starts!", winner);
        Harness.key(Harness.SOFT1);
        // the board, or already its "no moves" notice (5000) when the first roll has no move
        for (int i = 0; i < 300 && Harness.top() != 1010 && Harness.top() != 5000; i++)
        {
            Harness.frames(1);
        }
        // The leader is to move, unless its state is no longer 2 because the first roll had no
        // move.
        assertTrue(colour() == lead || form().getState() != 2);
    }

    @Test
    public void b_sixBringsAPieceOutAndRollsAgain() throws Exception
    {
        newGame(new int[] { 1, 1, 0, 0 });
        int c = turn();
        roll(6);
        move(0);
        // The 6 puts piece 0 on its colour's entry square.
        assertEquals(START[c], square(c, 0));
        for (int i = 0; i < 400 && Harness.top() != 1250; i++)
        {
            Harness.frames(1);
        }
        assertEquals(c, colour());                       // the same player rolls again
    }

    @Test
    public void c_landingOnASinglePieceSendsItHome() throws Exception
    {
        // Only seats 0 and 1 play in this game, so 1 - c is the other human.
        int c = turn(), o = 1 - c;
        place(o, 0, ahead(c, START[c], 3));
        roll(3);
        move(0);
        assertEquals(ahead(c, START[c], 3), square(c, 0));
        // The piece that was hit goes back to its own base slot, BASE[o] + 0.
        assertEquals(BASE[o], square(o, 0));
        assertEquals(o, turn());                         // a three ends the turn
    }

    @Test
    public void d_homeColumnExactCountAndAnUnusableRoll() throws Exception
    {
        int c = turn(), o = 1 - c;
        place(c, 0, BEFORE_HOME[c]);
        // A 1 from BEFORE_HOME turns off the common track into the colour's own home column.
        roll(1);
        move(0);
        assertEquals(HOME_COLUMN[c], square(c, 0));      // turns into its own home column
        assertEquals(o, turn());
        // From HOME_COLUMN + 3 two steps reach FINISH exactly, so the 3 that follows has no usable
        // move and brings up the notice form 5000.
        place(o, 0, HOME_COLUMN[o] + 3);
        roll(3);                                         // one too many: no piece can move
        Harness.waitForForm(5000);
        Harness.key(Harness.FIRE);
        assertEquals(c, turn());
        roll(1);
        // c's piece steps on to HOME_COLUMN[c] + 1, handing the turn back to o.
        move(0);
        assertEquals(o, turn());
        roll(2);
        move(0);
        assertEquals(FINISH[o], square(o, 0));           // exactly home
    }

    @Test
    public void e_bonusMoveAfterAGoal() throws Exception
    {
        gp.settings.ludo.bonusAfterGoal = true;
        int c = turn();
        // From HOME_COLUMN + 4 a 1 reaches the goal, which with bonusAfterGoal raises the bonus
        // alert form 5040.
        place(c, 1, HOME_COLUMN[c] + 4);
        roll(1);
        move(1);
        FormScreen bonus = Harness.waitForForm(5040);
        assertTrue(bonus instanceof AlertScreen);
        Harness.key(Harness.SOFT1);
        waitState(3);
        // The bonus move is worth 10 steps.
        assertEquals(10, board().diceValue);
        // The option is switched off again before the bonus is played.
        gp.settings.ludo.bonusAfterGoal = false;
        move(2);                                         // 10 also brings a piece out
        assertEquals(START[c], square(c, 2));
    }

    @Test
    public void f_tapAPieceThenItsTargetWithoutOneTouch() throws Exception
    {
        // Without one-touch a piece is chosen by one tap and its target by a second tap.
        gp.settings.oneTouchControls = false;
        int c = turn();
        place(c, 0, FINISH[c]);                          // only piece 2 can move; the others' tap areas
        place(c, 1, FINISH[c]);                          // (50 px right and down of a piece) lie elsewhere
        place(c, 3, FINISH[c] + 1);
        place(c, 2, START[c]);
        roll(4);
        waitState(3);
        LudoPiece p = board().pieces[c][2];
        // The tap lands 2 px inside the piece's drawn position; the form is then in state 4,
        // waiting for the target.
        Harness.tap(p.getMetaX() + 2, p.getMetaY() + 2);
        assertEquals(4, form().getState());
        int target = board().pathHighlights[2];
        // Cells are 14 px from (16, 58); x is taken from getRow and y from getColumn, with +1 to
        // land inside the cell.
        Harness.tap(16 + 14 * board().getRow(target) + 1, 58 + 14 * board().getColumn(target) + 1);
        for (int i = 0; i < 400 && (form().getState() == 4 || form().getState() == 6); i++)
        {
            Harness.frames(1);
        }
        assertEquals(target, square(c, 2));
        gp.settings.oneTouchControls = true;
    }

    @Test
    public void g_theComputerMovesByItsRollAndTheTrack() throws Exception
    {
        gp.settings.fastCPU = true;
        // The other human seat is handed to the computer for this test and given back at the end.
        int human = turn(), cpu = 1 - human;
        ((Player3) form().players.elementAt(cpu)).setPlayerType((byte) 2);
        place(cpu, 0, START[cpu]);
        place(cpu, 1, ahead(cpu, START[cpu], 5));
        int checked = 0;
        for (int t = 0; t < 4; t++)
        {
            // The human rolls 5, 4, 3 and 2 in turn, dismissing the no-move notice or playing its
            // first piece that has a highlighted target.
            roll(5 - t);
            if (Harness.top() == 5000)
            {
                Harness.key(Harness.FIRE);
            }
            if (form().getState() == 3)
            {
                move(board().pathHighlights[0] != -1 ? 0 : board().pathHighlights[1] != -1 ? 1 : 2);
            }
            // Squares seen in the previous frame; -1 means no square has been seen yet in this
            // turn.
            int[] before = { -1, -1, -1, -1 };
            for (int i = 0; i < 400 && !(colour() == human && Harness.top() == 1250); i++)
            {
                synchronized (GameMidlet.instance)
                {
                    for (int k = 0; k < 4; k++)
                    {
                        int now = square(cpu, k), was = before[k];
                        // Only the computer's moves are checked, skipping pieces sent back to
                        // their base slot by a hit.
                        if (colour() == cpu && was != -1 && now != was && now != BASE[cpu] + k)
                        {
                            boolean base = was >= 80 && was < 100;
                            // A piece leaving base must land on START; any other piece must move
                            // exactly diceValue steps along its track, with pieces 2 and 3
                            // finishing one square higher.
                            int want = base ? START[cpu] : ahead(cpu, was, board().diceValue);
                            assertEquals(want + (want >= 100 && k > 1 ? 1 : 0), now);
                            checked++;
                        }
                        before[k] = now;
                    }
                }
                Harness.frames(1);
            }
        }
        // At least one computer move must have been checked, so the test fails if the computer
        // never moved.
        assertTrue(checked > 0);
        ((Player3) form().players.elementAt(cpu)).setPlayerType((byte) 1);
        gp.settings.fastCPU = false;
    }

    @Test
    public void h_optionsFormChangesTheLeaveBaseNumber() throws Exception
    {
        synchronized (GameMidlet.instance)
        {
            // The options form 5020 is opened directly, without the menu.
            Game.getForms().dispatchEvent(5020, new LudoOptionsScreen(), null);
        }
        Harness.waitForForm(5020);
        Harness.key(Harness.RIGHT);                      // 6 -> 1
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1310);                       // restart?
        Harness.key(Harness.SOFT1);
        // The restart sets the leave-base number to 1, so a roll of 1 brings piece 3 out after the
        // new first roll.
        assertEquals(1, gp.settings.ludo.enterOn);
        Harness.waitForForm(5035);
        Harness.key(Harness.SOFT1);
        int c = turn();
        roll(1);
        move(3);
        assertEquals(START[c], square(c, 3));
        gp.settings.ludo.enterOn = 6;
    }

    @Test
    public void i_boardSlips() throws Exception
    {
        turn();                                          // a human to move: the search plays its best
        LudoBoard b = board();
        synchronized (GameMidlet.instance)
        {
            // s lies eight steps past the entry square, and pieces 0 and 1 are stacked there.
            int c = colour(), s = ahead(c, START[c], 8);
            b.placePiece((byte) c, (byte) 0, s, true);   // a double ...
            b.placePiece((byte) c, (byte) 1, s, true);
            int r = b.getRow(s), col = b.getColumn(s);
            int x0 = b.pieces[c][0].getMetaX(), x1 = b.pieces[c][1].getMetaX(), y1 = b.pieces[c][1].getMetaY();
            b.layoutPieces();                            // ... keeps its sides after a relayout
            assertEquals(x0, b.pieces[c][0].getMetaX());
            assertEquals(x1, b.pieces[c][1].getMetaX());
            assertEquals(y1, b.pieces[c][1].getMetaY());
            // Slot 2 of the cell is filled by hand as if a third piece were passing; removing it
            // must clear only slot 2.
            b.pieces[c][2].setCurrentSquare(s);          // a third passing over it (slot 2) leaves again
            b.cells[r][col].coordinatesY[2] = 2;
            b.cells[r][col].coordinatesX[2] = (byte) c;
            b.removePiece(c, 2);
            assertEquals(-1, b.cells[r][col].coordinatesY[2]);
            assertEquals(1, b.cells[r][col].coordinatesY[1]);
            TouchEvent left = new TouchEvent();          // left of the board: no column 0
            left.point = PointerAction.PRESSED;
            left.px = 6;
            left.py = 150;
            // The handler returns 5 for the press left of the board.
            assertEquals(5, b.handleTap(left, (byte) c));
            BoardState s1 = new BoardState(61);          // the computer counts single pieces ahead, not empty squares
            for (int i = 0; i < 61; i++)
            {
                s1.data[i] = 9;
            }
            s1.data[10] = 2;
            s1.data[12] = 1;
            // The search evaluates this state as 2 with flags 0x32.
            assertEquals(2, form().searcher.evaluate(s1, 0x32));
        }
    }

    @Test
    public void j_firstRollForms()
    {
        synchronized (GameMidlet.instance)
        {
            // With the argument 1 the form must announce red as the first to roll.
            Game.getForms().dispatchEvent(5030, new FirstRollScreen(), new Long(1));
        }
        FormScreen f = Harness.waitForForm(5030);
        assertEquals("Red rolls first.", f.findControl(20).caption);
        Harness.key(Harness.FIRE);
        Harness.waitForForm(1010);
        gp.playerSettings[3].playerTypes = new int[] { 2, 2, 2, 2 };
        int yellow = 0;
        // Forty first rolls with four computer seats; one lead in four would give about 10, so
        // requiring 3 keeps a wide margin.
        for (int i = 0; i < 40; i++)                     // yellow leads about one time in four
        {
            FirstRollWinScreen w = new FirstRollWinScreen();
            synchronized (GameMidlet.instance)
            {
                Game.getForms().dispatchEvent(5035, w, null);
                yellow += form().getHighestRollPlayer() == 3 ? 1 : 0;
                w.close();
            }
            Harness.frames(1);
        }
        assertTrue("yellow led " + yellow + " times", yellow >= 3);
        // The two-human seating is restored for the later tests.
        gp.playerSettings[3].playerTypes = new int[] { 1, 1, 0, 0 };
    }

    @Test
    public void k_aDoubleBlocksTheWayOverTheTrackEndAndOutOfBase()
    {
        gp.settings.ludo.blocking = true;
        synchronized (GameMidlet.instance)
        {
            // Red (colour 1) stacks two pieces on square 0 and two on blue's entry square
            // START[0].
            place(1, 0, 0);                              // red doubles on square 0 and on blue's start
            place(1, 1, 0);
            place(1, 2, START[0]);
            place(1, 3, START[0]);
            place(0, 0, 48);                             // 48 + 6 = 2, over square 0
            place(0, 1, BASE[0] + 1);
            board().diceValue = 6;
            board().countValidMoves(0);
            // Piece 0 at 48 cannot pass the block on square 0 with a 6, and piece 1 cannot leave
            // base onto the blocked entry square, so neither gets a target.
            assertEquals(-1, board().pathHighlights[0]);
            assertEquals(-1, board().pathHighlights[1]);
        }
        gp.settings.ludo.blocking = false;
    }

    @Test
    public void z_theWinFormEndsTheGame() throws Exception
    {
        newGame(new int[] { 1, 1, 0, 0 });
        int c = turn();
        // Three pieces are already finished and piece 3 sits one step from the goal, so a 1 ends
        // the game.
        place(c, 0, FINISH[c]);
        place(c, 1, FINISH[c]);
        place(c, 2, FINISH[c] + 1);
        place(c, 3, HOME_COLUMN[c] + 4);
        roll(1);
        move(3);
        for (int i = 0; i < 400 && Game.getForms().findForm(5010) == null; i++)
        {
            Harness.frames(1);
        }
        FormScreen win = Game.getForms().findForm(5010);
        assertNotNull(win);
        // Caption 20 of the win form 5010 names the finishing human as first.
        assertEquals("1st: " + gp.playerSettings[3].playerNames[c] + " (Human)", win.findControl(20).caption);
    }
}
