package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameApp's class registry: what FormManager.loadForms and TurnManager use to re-create saved forms and players. */
public class GameAppTest
{
    /** The forms, players and boards a saved form stack or game names (gadgets are matched, not created). */
    private static final String[] NAMES = { "frmuser", "frmTitle", "frmAlert", "frmCrShk", "frmbg", "plybg", "boardbg", "frmbgDouble",
            "frmbgStart", "frmbgGWon", "frmbgMWon", "frmchk", "plychk", "frmchkgo", "frmchess", "plychess", "frmcssgo",
            "frmludo", "plyludo", "frmludoWin", "frmludoFirstRoll", "frmludoFirstRollWin", "frmludoNoMoves", "frmnmm",
            "plynmm", "boardnmm", "frmnmmWin", "frmnmmStCh", "frmrev", "plyrvrhu", "plyrvrcm", "frmrevgo", "frmttt",
            "plyttthu", "plytttcm", "frmtttgo" };

    @BeforeClass
    public static void start()
    {
        Harness.start();
    }

    @Test
    public void everyRegisteredNameCreatesAnObjectOfThatName()
    {
        for (int i = 0; i < NAMES.length; i++)
        {
            // The registry must hand back a Game whose own object name equals the name asked for,
            // because saved form stacks and games are restored by name alone.
            Object made = Game.app.lookup(NAMES[i]);
            assertNotNull(NAMES[i], made);
            assertEquals(NAMES[i], ((Game) made).getObjectName());
        }
        // An unregistered name gives null, not an exception.
        assertNull(Game.app.lookup("frmNone"));
    }
}
