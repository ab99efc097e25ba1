/*
 * Answers the sound prompt through the harness and checks the answer in two places: the stored
 * settings and the effects player. The player's private progress field is read by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sound: the answer to the sound prompt reaches the stored settings and the effects player. */
public class SoundControllerTest
{
    @BeforeClass
    public static void start()
    {
        Harness.start();
    }

    @Test
    public void soundOffAtThePromptMutesTheEffectsPlayer() throws Exception
    {
        Harness.waitForForm(1400);
        Harness.key(Harness.FIRE);
        Harness.waitForForm(1040);
        // Before the prompt is answered, the effects player sits at progress 50.
        assertEquals(50, progressOfEffects());
        Harness.key(Harness.SOFT2);
        // Sound as a whole stays enabled; only the effects are muted, which drops their progress
        // from 50 to 0.
        assertTrue(Game.app.menu.isSoundEnabled());
        assertTrue(GameMidlet.instance.settings.prefs.effectsMuted);
        assertEquals(0, progressOfEffects());
        assertTrue(SoundLoader.getInstance().find("WAVE", 4000) != null);
    }

    /** SoundPlayer plays only while its progress (volume 0..100) is not 0. */
    private static int progressOfEffects() throws Exception
    {
        // getDeclaredField finds only fields declared on that exact class, so renaming or moving
        // soundManager or progress makes this throw NoSuchFieldException.
        Field manager = SoundController.class.getDeclaredField("soundManager");
        manager.setAccessible(true);
        Field progress = SoundPlayer.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getInt(manager.get(Game.app.menu));
    }
}
