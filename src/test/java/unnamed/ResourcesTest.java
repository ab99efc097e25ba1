/*
 * Starts the program from scratch and checks that forms take their texts from the resource file in
 * the chosen language. It also checks how missing records and strings read, and that the string
 * table switches by language code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The resource file's readers and the language switch. */
public class ResourcesTest
{
    @BeforeClass
    public static void start()
    {
        Harness.start();
    }

    @Test
    public void startFormsAndTheirTextsComeFromTheResourceFileInTheChosenLanguage()
    {
        // After Harness.start() the first form is the language list, 1400.
        FormScreen languages = Harness.waitForForm(1400);
        assertEquals(1412, languages.getItemCount());
        assertEquals("Play in English", languages.findControl(20).caption);
        Harness.key(Harness.UP);
        assertEquals("Auf Deutsch spielen", languages.findControl(20).caption);
        Harness.key(Harness.FIRE);
        Harness.waitForForm(1040);
        // Choosing German stores code 1031, and both the title and the sound question then read
        // German texts.
        assertEquals(1031, GameMidlet.instance.settings.prefs.language);
        assertEquals("Spielen", Game.getForms().findForm(1000).findControl(10050).caption);
        assertEquals("Ton einschalten?", Game.getForms().findForm(1040).title);
    }

    @Test
    public void missingRecordsAndStringsAndTheBritishTable()
    {
        // A missing record reads as null and a missing string as the empty string.
        assertNull(ResourceStore.loadBytes("aFRM", 65000));
        assertEquals("", Game.getStrings().getString(65000));
        int language = ArchiveFactory.getLanguageCode();
        ArchiveFactory.open(2057);
        assertEquals("Play", ResourceStore.getString(30050));
        // Reopens the saved code so later reads use the language that was in force before.
        ArchiveFactory.open(language);
    }
}
