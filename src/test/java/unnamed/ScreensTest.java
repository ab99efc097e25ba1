/*
 * Drives the screens around the games from the title form 1000 with keys, waiting for each form by
 * its id. The tests run in name order: a_ leaves a checkers game open, b_ quits it from the
 * in-game menu, and each later test starts and ends on the title. open() focuses an item, fires it
 * and returns the form that comes up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The screens around the games, driven from the title menu with the keys; each test ends on the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest
{
    @BeforeClass
    public static void start()
    {
        Harness.toTitle();
    }

    /** Moves the focus to gadget id, presses fire and waits for form formId. */
    private static FormScreen open(FormScreen form, int id, int formId)
    {
        Harness.focus(form, id);
        Harness.key(Harness.FIRE);
        return Harness.waitForForm(formId);
    }

    private static String caption(FormScreen form, int id)
    {
        return form.findControl(id).caption;
    }

    @Test
    public void a_playOpensTheGameListThenThePlayerSetupThenTheGame()
    {
        Harness.play(1);
        FormScreen setup = Harness.waitForForm(1260);    // checkers, first time
        assertTrue(setup instanceof PlayerSetupScreen);
        // Default seats: human first, computer second.
        assertEquals("Human", caption(setup, 1272));
        assertEquals("Computer", caption(setup, 1273));
        Harness.key(Harness.SOFT1);                      // OK
        Harness.waitForForm(1180);                       // the rules, the first time
        // The rules form 1180 is on top while the Board game form already exists behind it.
        assertTrue(Game.getForms().findForm(1010) instanceof Board);
        // The game counts as played as soon as it starts, before any move.
        assertEquals(1, Harness.progress().stats[1].gamesPlayed);
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1010);
    }

    @Test
    public void b_theInGameMenuShowsRulesSettingsOwnOptionsAndQuits()
    {
        Harness.key(Harness.SOFT2);                      // Menu
        FormScreen menu = Harness.waitForForm(10003);
        Harness.key(Harness.FIRE);                       // Rules: this game's pages
        LevelSelect rules = (LevelSelect)Harness.waitForForm(1180);
        // The page counter starts at 1 of the eight checkers rule pages.
        assertEquals("1/8", caption(rules, 1185));
        Harness.key(Harness.SOFT2);                      // Back
        open(Harness.waitForForm(10003), 10042, 1245);   // the general settings, without level and reset
        assertFalse(Game.getForms().findForm(1245).isFocused(1246));
        Harness.key(Harness.SOFT2);
        // The options entry opens this type's own options form.
        assertTrue(open(Harness.waitForForm(10003), 10043, 3000) instanceof CheckersOptionsScreen);
        Harness.key(Harness.SOFT2);
        open(Harness.waitForForm(10003), 10045, 1220);   // quit?
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1000);
        // Quitting removes the game form.
        assertEquals(null, Game.getForms().findForm(1010));
    }

    @Test
    public void c_statisticsShowTheGameChosenInTheSpinner() throws Exception
    {
        // Set before the statistics open so the form reads it; stats[2] is the entry the spinner
        // names Chess.
        Harness.progress().stats[2].gamesHumanWon = 4;
        FormScreen stats = open(Harness.waitForForm(1000), 10053, 1300);
        assertEquals("Backgammon", caption(stats, 1301));
        // Two steps right from Backgammon reach Chess, index 2.
        Harness.keys(new int[] { Harness.RIGHT, Harness.RIGHT });
        assertEquals("Chess", caption(stats, 1301));
        // The list's rows field is private, so reflection reads it; row 2 is "Games won" and shows
        // the value set above.
        Field rows = ListPanel.class.getDeclaredField("rows");
        rows.setAccessible(true);
        Cell[] won = (Cell[])((MoveList)rows.get(stats.findControl(1302))).elementAt(2);
        assertEquals("Games won", won[0].text);
        assertEquals("4", won[1].text);
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
    }

    @Test
    public void d_theTrophyRoomNamesTheFocusedTrophyAndShowsItsPopUp()
    {
        FormScreen room = open(Harness.waitForForm(1000), 10052, 10080);
        // Caption 20 names the focused trophy and changes as RIGHT moves the focus.
        assertEquals("Explorer", caption(room, 20));
        Harness.key(Harness.RIGHT);
        assertEquals("Adventurer", caption(room, 20));
        Harness.key(Harness.FIRE);
        FormScreen popUp = Harness.waitForForm(10070);
        assertTrue(popUp instanceof GameOptionsScreen);
        // Pop-up 10070 shows the focused trophy's condition.
        assertEquals("Play five different games.", caption(popUp, 10073));
        Harness.key(Harness.SOFT1);                      // Continue
        Harness.waitForForm(10080);
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
    }

    @Test
    public void e_helpAndAboutShowTheirTexts()
    {
        // Help and About share form id 1100 but are different classes, each with its text in item
        // 1105.
        FormScreen help = open(Harness.waitForForm(1000), 10054, 1100);
        assertTrue(help instanceof CommandsScreen);
        assertTrue(caption(help, 1105).indexOf("all 15 trophies") > 0);
        Harness.key(Harness.SOFT2);
        FormScreen about = open(Harness.waitForForm(1000), 10056, 1100);
        assertTrue(about instanceof InfoScreen);
        assertTrue(caption(about, 1105).startsWith("AWBoardGames\nv1.0.0\n"));
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
    }

    @Test
    public void f_settingsAreAppliedByBackAndShownAgain()
    {
        FormScreen settings = open(Harness.waitForForm(1000), 10055, 1245);
        // Firing item 1244 toggles the fast computer, and form 1245 stays on top.
        open(settings, 1244, 1245);                      // fast computer: on
        Harness.key(Harness.SOFT2);                      // Back applies
        Harness.waitForForm(1000);
        // The change reaches the settings only once Back is pressed.
        assertTrue(Harness.progress().settings.fastCPU);
        settings = open(Harness.waitForForm(1000), 10055, 1245);
        // When reopened, the item shows the stored value 1.
        assertEquals(1, settings.getItemValue(1244));
        Harness.key(Harness.SOFT2);
        Harness.waitForForm(1000);
    }

    @Test
    public void g_exitAsksFirst()
    {
        // Exit opens AlertScreen 10002 rather than quitting.
        FormScreen ask = open(Harness.waitForForm(1000), 10058, 10002);
        assertTrue(ask instanceof AlertScreen);
        Harness.key(Harness.SOFT2);                      // No: stay
        Harness.waitForForm(1000);
    }
}
