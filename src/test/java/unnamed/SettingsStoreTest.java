/*
 * Checks that settings survive a round trip through the record store. Each test writes values,
 * either through the game's own save or through Preferences on a bound store. It then reads the
 * record back with a fresh SettingsStore and inspects the values. The harness is started once for
 * the whole class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings storage: what is written through Preferences comes back from the record store. */
public class SettingsStoreTest
{
    @BeforeClass
    public static void start()
    {
        Harness.start();
    }

    @Test
    public void savedUserListComesBackFromTheRecordStore()
    {
        Harness.waitForForm(1400);
        ((com.drarolix.boardgames.GameCore)Game.app).prefs.save();
        // The game's save runs before the flush so that the record read by the new store below
        // already holds the user list.
        ArchiveFactory.flush();
        SettingsStore stored = new SettingsStore();
        // Load reports an error when no record exists under the name, so success here shows that
        // the save reached the store.
        assertFalse(stored.load("AwBG-Settings", false).isError());
        Preferences users = stored.getEntry().open("userList", 0);
        assertEquals("USER", users.getString("userName", null, ""));
        assertEquals(1, users.getShort("numUsers", (short)0, (short)0));
    }

    @Test
    public void valuesEqualToTheirDefaultAreRemovedAndReadBackAsTheDefault()
    {
        SettingsStore store = new SettingsStore();
        // Binding attaches this store to a record name without loading, so the later save(false)
        // writes under "Test-Settings".
        store.bind("Test-Settings", false);
        Preferences node = store.getEntry().open("node", 1);
        node.setDepth(1);
        node.getInt("kept", 5, 256);
        node.getBoolean("flag", true, false);
        // "dropped" is written twice: first 7, then 256, which equals its default, so by the
        // test's rule it is removed and reads back as 256 below.
        node.getInt("dropped", 7, 0);
        node.getInt("dropped", 256, 256);
        store.save(false);

        SettingsStore stored = new SettingsStore();
        assertFalse(stored.load("Test-Settings", false).isError());
        Preferences back = stored.getEntry().open("node", 0);
        assertEquals(5, back.getInt("kept", 0, 256));
        assertTrue(back.getBoolean("flag", false, false));
        assertEquals(256, back.getInt("dropped", 0, 256));
        // A node that was never opened before saving is absent after reload, and open returns null
        // instead of creating it.
        assertNull(back.open("missing", 0));
    }

    @Test
    public void aStoreWithoutItsRecordDoesNotLoad()
    {
        // Nothing was ever saved under this name, so load must report an error rather than yield
        // an empty store.
        assertTrue(new SettingsStore().load("Never-Saved", false).isError());
    }
}
