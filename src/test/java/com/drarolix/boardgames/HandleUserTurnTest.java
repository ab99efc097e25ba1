package com.drarolix.boardgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Game;
import unnamed.Harness;

/** GameCore.handleUserTurn: the first game of a type opens the player setup, the next ones start directly. */
public class HandleUserTurnTest
{
    @BeforeClass
    public static void start()
    {
        Harness.start();
        Harness.waitForForm(1400);
        Harness.key(Harness.FIRE);                       // English
        Harness.waitForForm(1040);
        Harness.key(Harness.SOFT2);                      // no sound
        Harness.waitForForm(1000);
    }

    /** Title -> Play -> the game list, down to game type `type`, select. */
    private static void choose(int type)
    {
        Harness.key(Harness.FIRE);
        Harness.waitForForm(10000);
        for (int i = 0; i < type; i++)
        {
            Harness.key(Harness.DOWN);
        }
        Harness.key(Harness.FIRE);
    }

    @Test
    public void morrisSetupOnFirstPlayOnlyThenStraightIntoTheGame()
    {
        choose(4);
        Harness.waitForForm(1260);                       // first Nine Men's Morris: player setup (as for the others)
        Harness.key(Harness.SOFT1);                      // OK: the game and its rules
        Harness.waitForForm(1180);
        Harness.key(Harness.SOFT1);                      // "Continue"
        Harness.waitForForm(1010);

        Harness.key(Harness.SOFT2);                      // pause menu, "Quit game", yes
        Harness.waitForForm(10003);
        Harness.keys(new int[] { Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.FIRE });
        Harness.key(Harness.SOFT1);
        Harness.waitForForm(1000);

        choose(4);                                       // second time: no setup over the new game
        Harness.waitForForm(1010);
        Harness.frames(5);
        assertEquals(1010, Harness.top());
        assertNull(Game.getForms().findForm(1260));
    }
}
