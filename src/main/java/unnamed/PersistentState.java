package unnamed;

/** State kept in the settings tree under its own node: loadState reads at depth 0 and writes otherwise. */
public abstract class PersistentState extends Game
{
    private static final String KEY = "userList";

    public PersistentState(Game parent)
    {
        super(parent);
    }

    protected abstract ResultCode resetState();

    protected abstract ResultCode loadState(Preferences prefs);

    public final ResultCode load()
    {
        Preferences prefs = ArchiveFactory.getRoot().open(KEY, 0);
        if (prefs == null)
        {
            return ResultCode.NO_SUCH_RESOURCE;
        }
        return loadState(prefs);
    }

    public final ResultCode save()
    {
        Preferences prefs = ArchiveFactory.getRoot().open(KEY, 1);
        prefs.setDepth(1);
        return loadState(prefs);
    }
}
