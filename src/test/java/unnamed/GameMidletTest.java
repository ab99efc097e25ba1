package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Suspend and resume: a hidden canvas stops the game loop; the next key only wakes it and goes to no form. */
public class GameMidletTest
{
    @BeforeClass
    public static void start()
    {
        Harness.start();
    }

    @Test
    public void keyAfterSuspendResumesWithoutReachingTheForm()
    {
        FormScreen language = Harness.waitForForm(1400);
        assertEquals(1412, language.getItemCount());     // focus: English

        // After hideNotify the loop is stopped, which selectedIndex shows as 0.
        GameMidlet.instance.canvas.hideNotify();         // e.g. a call comes in
        assertEquals(0, GameMidlet.instance.selectedIndex);

        Harness.key(Harness.DOWN);                       // wakes the game (frame period 5 = 50 ms again)...
        // The first key only restarts the loop, so selectedIndex is back to 5 and the focus stays
        // on 1412.
        assertEquals(5, GameMidlet.instance.selectedIndex);
        assertEquals(1412, language.getItemCount());     // ...and moves nothing
        Harness.key(Harness.DOWN);
        assertEquals(1413, language.getItemCount());
    }
}
