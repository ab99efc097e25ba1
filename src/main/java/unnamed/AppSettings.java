package unnamed;

/** The settings GameMidlet loads and saves, and the run's own state. */
public final class AppSettings
{
    public PrefValues prefs = new PrefValues();
    public State state = new State();
    public Session session = new Session();

    public static final class State
    {
        public boolean startupScreenDisplayed;
    }

    public static final class Session
    {
        public int savedIndex;
    }
}
