package unnamed;

import org.microemu.app.Headless;

/**
 * Test harness: starts the MIDlet once per JVM (surefire forks one JVM per test class) in a headless MicroEmulator
 * with the 240x320 device and the JAD, record stores in memory, and drives it as a player: keys and taps go to the
 * game's canvas, the form stack is read through Game.getForms().
 */
public final class Harness
{
    /** MicroEmulator's key codes: arrows, fire, left and right soft key (digits are their characters, '2'...). */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private static final long TIMEOUT = 30000;

    /** Starts the MIDlet (on the first call) and waits until its startup (GameCore.init) has run. */
    public static GameApp start()
    {
        // The lock keeps two callers from both starting an emulator thread.
        synchronized (Harness.class)
        {
            if (GameMidlet.instance == null)
            {
                // Headless.main does not return while the emulator runs, so it gets its own thread
                // and start polls for the MIDlet instead.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        Headless.main(new String[] { "--usesystemclassloader", "--device", "device240/device.xml",
                                "com.drarolix.boardgames.JMEMain", "--propertiesjad", "emulator/AWBoardGames.jad" });
                    }
                }, "emulator").start();
            }
        }
        long end = System.currentTimeMillis() + TIMEOUT;
        // The instance exists before init has run; only `started` says that GameCore.init is done.
        while (GameMidlet.instance == null || !GameMidlet.instance.started)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("the MIDlet did not start (see the log for its exception)");
            }
            sleep(20);
        }
        return Game.app;
    }

    /** The game list's buttons by game type: 0 backgammon, 1 checkers, 2 chess, 3 ludo, 4 morris, 5 reversi, 6 tic-tac-toe. */
    public static final int[] GAME_BUTTON = { 1017, 1012, 1011, 1014, 1013, 1016, 1015 };

    /** Starts the MIDlet and goes to the title menu (English, no sound); returns the profile form 1190. */
    public static GameProgress toTitle()
    {
        start();
        waitForForm(1400);
        key(FIRE);
        waitForForm(1040);
        key(SOFT2);
        waitForForm(1000);
        return progress();
    }

    public static GameProgress progress()
    {
        return (GameProgress) Game.getForms().findForm(1190);
    }

    /** Moves the focus with Down (Up once Down stops) until gadget id has it. */
    public static void focus(FormScreen form, int id)
    {
        // Down first; once a key leaves the focus where it was, the end is reached and the rest of
        // the 24 presses go Up.
        int key = DOWN;
        for (int i = 0; i < 24 && form.getItemCount() != id; i++)
        {
            int was = form.getItemCount();
            key(key);
            if (form.getItemCount() == was)
            {
                key = UP;
            }
        }
        if (form.getItemCount() != id)
        {
            throw new AssertionError("gadget " + id + " takes no focus; focus: " + form.getItemCount());
        }
    }

    /** From the title menu: Play, then the game of this type (the first time its player setup comes up). */
    public static void play(int type)
    {
        focus(waitForForm(1000), 10050);
        key(FIRE);
        focus(waitForForm(10000), GAME_BUTTON[type]);
        key(FIRE);
    }

    /** The first game of a type: play, the keys `setup` on the player setup (ending with OK), past the rules. */
    public static void startGame(int type, int[] setup)
    {
        play(type);
        waitForForm(1260);
        keys(setup);
        waitForForm(1180);
        key(SOFT1);
    }

    /** Waits for the game form and the end of its player banner. */
    public static void waitPlay()
    {
        waitForForm(1010);
        for (int i = 0; i < 200 && ((TurnManager) Game.getForms().findForm(1010)).showingIntro; i++)
        {
            frames(1);
        }
    }

    /** In a game: the in-game menu (right soft key) and its item (10042 settings, 10043 game options, 10045 quit...). */
    public static void menu(int item)
    {
        key(SOFT2);
        focus(waitForForm(10003), item);
        key(FIRE);
    }

    /** Presses a key on the game's canvas and waits until the game loop has taken it and drawn a frame. */
    public static void key(int keyCode)
    {
        GameMidlet midlet = GameMidlet.instance;
        midlet.canvas.keyPressed(keyCode);
        long end = System.currentTimeMillis() + TIMEOUT;
        // `dirty` stays set until the loop has taken the key; the two frames after that let it
        // draw the result.
        while (midlet.dirty && System.currentTimeMillis() < end)
        {
            sleep(5);
        }
        frames(2);
    }

    /** Presses the keys one after the other. */
    public static void keys(int[] keyCodes)
    {
        for (int i = 0; i < keyCodes.length; i++)
        {
            key(keyCodes[i]);
        }
    }

    /** Taps the screen at x,y (canvas coordinates) and waits until the game loop has handled it. */
    public static void tap(int x, int y)
    {
        GameCanvas canvas = GameMidlet.instance.canvas;
        canvas.pointerPressed(x, y);
        // Press and release at one point make a single tap.
        canvas.pointerReleased(x, y);
        frames(3);
    }

    /** Waits for n frames of the game loop (as seen by its frame timer; 50 ms each while it is loading). */
    public static void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            // The timer's startX serves as a frame counter: a change means one frame has passed.
            // Without a timer, or while `client` is set (loading), a fixed 10 + 40 = 50 ms counts
            // as a frame.
            Pointer timer = (Game.app != null) ? Game.app.timer : null;
            int last = (timer != null) ? timer.startX : 0;
            // 500 ms caps the wait for one frame, so a stopped loop cannot hang the test.
            long end = System.currentTimeMillis() + 500;
            do
            {
                sleep(10);
            }
            while (timer != null && timer.startX == last && Game.app.client == null && System.currentTimeMillis() < end);
            if (timer == null || Game.app.client != null)
            {
                sleep(40);
            }
        }
    }

    /** The id of the form on top of the form stack (65535 when there is none). */
    public static int top()
    {
        return Game.getForms().getActiveId();
    }

    /** Waits until the form formId is on top of the stack (loading screens and splash may come first). */
    public static FormScreen waitForForm(int formId)
    {
        long end = System.currentTimeMillis() + TIMEOUT;
        // `renderer` must exist before top() can be read, and a set `client` means a load is still
        // running, so that form is not taken as ready yet.
        while (Game.app == null || Game.app.renderer == null || Game.app.client != null || top() != formId)
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("form " + formId + " did not come up; top form: "
                        + ((Game.app != null && Game.app.renderer != null) ? top() : -1)
                        + ((Game.app != null && Game.app.client != null) ? " (still loading)" : ""));
            }
            sleep(20);
        }
        // One frame after the form is on top lets the loop run on it once before the test acts.
        frames(1);
        return Game.getForms().findForm(formId);
    }

    private static void sleep(long ms)
    {
        try
        {
            // An interrupt only ends the sleep early; every caller checks its condition again
            // anyway.
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }
}
