/*
 * Covers the player setup form 1260, which appears only before the first game of a type, along
 * with the game form and options each type opens, and the rules pager. The tests run in name order
 * on saved progress that carries over. a_ and b_ leave types 2 and 5 played, so c_ skips them, and
 * e_ relies on c_ having played type 4. A seat value of 1 is a human and 2 is the computer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Player setup (only before the first game of a type), the game it starts and its options in the in-game menu; rules pager. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerSetupTest
{
    /**
     * Indexed by game type 0 to 6: the class form 1010 has once that type starts.
     */
    private static final Class[] GAME = { GameScreen.class, Board.class, ChessGame.class, LudoGame.class,
        GameForm.class, ReversiScreen.class, BoardScreen.class };
    /**
     * Same index: the form id that the in-game menu's options entry opens for that type.
     */
    private static final int[] OPTIONS = { 2010, 3000, 4001, 5020, 6010, 9020, 8020 };
    /**
     * Same index: the class expected for that options form.
     */
    private static final Class[] OPTIONS_FORM = { BetSettingsScreen.class, CheckersOptionsScreen.class, SettingsScreen.class,
        LudoOptionsScreen.class, DifficultyScreen.class, ReversiOptionsScreen.class, AlertForm.class };

    @BeforeClass
    public static void start()
    {
        Harness.toTitle();
    }

    private static int[] seats(int type)
    {
        // Copies the first two seats so the returned array does not follow later changes to the
        // settings.
        int[] t = Harness.progress().playerSettings[type].playerTypes;
        return new int[] { t[0], t[1] };
    }

    /** Title -> Play -> the game's button: the first game of a type opens the player setup. */
    private static FormScreen setup(int type)
    {
        Harness.play(type);
        return Harness.waitForForm(1260);
    }

    /** Opens the in-game menu over whatever is on top (the first-time rules) and quits to the title from it. */
    private static FormScreen menu()
    {
        synchronized (GameMidlet.instance)
        {
            // Dispatching event 10003 with a new PauseMenu opens the menu over the current top
            // form.
            Game.getForms().dispatchEvent(10003, new PauseMenu(), null);
        }
        return Harness.waitForForm(10003);
    }

    private static void quit(FormScreen menu)
    {
        // 10045 is the quit entry; form 1220 asks for confirmation and SOFT1 confirms.
        Harness.focus(menu, 10045);
        Harness.key(Harness.FIRE);
        Harness.waitForForm(1220);
        Harness.key(Harness.SOFT1);
        // Gives a trophy pop-up, form 10070, time to appear; up to ten pop-ups are dismissed
        // before the title is awaited.
        Harness.frames(10);
        for (int i = 0; i < 10 && Harness.top() == 10070; i++)
        {
            Harness.key(Harness.SOFT1);                  // a trophy won on the way (3, 5 games played)
        }
        Harness.waitForForm(1000);
    }

    @Test
    public void a_okOnASpinnerKeepsTheSeatsAsChosen()
    {
        setup(2);
        Harness.keys(new int[] { Harness.RIGHT, Harness.RIGHT });    // to the first spinner: human -> computer
        Harness.keys(new int[] { Harness.DOWN, Harness.RIGHT });     // second: computer -> none, refused: human
        Harness.key(Harness.SOFT1);
        // Form 1180, the rules, comes up before the game on a type's first start.
        Harness.waitForForm(1180);
        // The first seat is now the computer and the second still human, because the empty choice
        // was refused.
        assertArrayEquals(new int[] { 2, 1 }, seats(2));
        quit(menu());
    }

    @Test
    public void ab_escapeOnTheSetupPutsTheSeatsBack()
    {
        setup(5);
        Harness.keys(new int[] { Harness.RIGHT, Harness.RIGHT });    // first spinner: human -> computer
        Harness.key(27);                                             // ESC: cancel, as Back
        // Cancelling leads to form 10000, and its SOFT2 returns to the title; the seats stay at
        // their defaults, human then computer.
        Harness.waitForForm(10000);
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
        assertArrayEquals(new int[] { 1, 2 }, seats(5));
    }

    @Test
    public void b_fireOnANameButtonMakesThatSeatHumanTheOthersComputerAndStartsOnce()
    {
        // ab_ cancelled, so type 5 still opens the setup here. Firing button 1269 makes the second
        // seat human and the first the computer.
        Harness.focus(setup(5), 1269);
        Harness.key(Harness.FIRE);
        Harness.waitForForm(1180);
        assertArrayEquals(new int[] { 2, 1 }, seats(5));
        // Only one game is counted, even though the name button both chose the seats and started
        // play.
        assertEquals(1, Harness.progress().stats[5].gamesPlayed);    // counted once
        quit(menu());
    }

    @Test
    public void c_eachGameTypeStartsItsOwnGameAndOpensItsOwnOptions()
    {
        for (int type = 0; type < 7; type++)
        {
            if (type == 2 || type == 5)
            {
                continue;                                // played above: no setup any more
            }
            setup(type);
            Harness.key(Harness.SOFT1);
            Harness.waitForForm(1180);
            // The form 1010 behind the rules must be this type's own game class.
            assertEquals(GAME[type], Game.getForms().findForm(1010).getClass());
            // 10043 is the options entry of the menu opened over the rules.
            Harness.focus(menu(), 10043);
            Harness.key(Harness.FIRE);
            assertEquals(OPTIONS_FORM[type], Harness.waitForForm(OPTIONS[type]).getClass());
            // SOFT2 returns to the menu, and quit() ends the game from there.
            Harness.key(Harness.SOFT2);
            quit(Harness.waitForForm(10003));
        }
    }

    @Test
    public void d_theRulesPagerHidesItsArrowsOnlyAtTheEnds()
    {
        // Built and dispatched directly as form 1180, so it opens with no game running.
        LevelSelect rules = new LevelSelect();
        synchronized (GameMidlet.instance)
        {
            Game.getForms().dispatchEvent(1180, rules, null);
            rules.init(0, 0);                            // backgammon: 17 pages
        }
        Harness.waitForForm(1180);
        // 1181 and 1182 are the back and forward arrows; on page 1 only forward can take focus.
        assertFalse(rules.isFocused(1181));
        assertTrue(rules.isFocused(1182));
        Harness.key(Harness.RIGHT);
        assertTrue(rules.isFocused(1181));
        assertTrue(rules.isFocused(1182));
        // One press plus fifteen more moves from page 1 to page 17 of 17, where only the back
        // arrow remains.
        for (int i = 0; i < 15; i++)
        {
            Harness.key(Harness.RIGHT);
        }
        assertEquals("17/17", rules.findControl(1185).caption);
        assertTrue(rules.isFocused(1181));
        assertFalse(rules.isFocused(1182));
        // SOFT1 closes the pager and returns to the title.
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1000);
    }

    @Test
    public void e_theNextGameOfATypeStartsWithoutTheSetup()
    {
        Harness.play(4);                                 // morris, played in c_
        Harness.waitForForm(1010);
        // The frames give a setup time to show up; form 1260 must not exist at all.
        Harness.frames(5);
        assertEquals(1010, Harness.top());
        assertNull(Game.getForms().findForm(1260));
    }
}
