package com.drarolix.boardgames;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Game;
import unnamed.GameProgress;
import unnamed.Harness;
import unnamed.LanguageScreen;
import unnamed.TitleScreen;

/** The start: JMEMain -> GameCore.init (profile 1190, language form 1400) -> setupGame (title 1000, sound prompt 1040). */
public class GameCoreTest
{
    @BeforeClass
    public static void start()
    {
        // Starts the whole game once for the class; the test reads the state that start leaves.
        Harness.start();
    }

    @Test
    public void startReachesLanguageFormThenTitle()
    {
        assertTrue(((GameCore) Game.app).isDemoMode());  // the JAD has no licence key
        assertTrue(Game.getForms().findForm(1190) instanceof GameProgress);
        assertTrue(Harness.waitForForm(1400) instanceof LanguageScreen);

        Harness.key(Harness.FIRE);                       // the focused language (English)
        Harness.waitForForm(1040);                       // "sound?" over the title
        // The title form lies under the sound prompt, so findForm reaches it while 1040 is on top.
        assertTrue(Game.getForms().findForm(1000) instanceof TitleScreen);
    }
}
