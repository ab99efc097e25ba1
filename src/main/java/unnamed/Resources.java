package unnamed;

/** The app's resources: the record store, the cache of loaded plans, banks and fonts, and the strings. */
public final class Resources
{
    public DataFile entries = SoundLoader.getInstance().file;

    /** Loaded resources (StateEntry). */
    public MoveList m_packages = new MoveList();

    public Resources(GameApp app)
    {
    }

    public final StateEntry findEntry(String key, int index)
    {
        for (int i = 0; i < m_packages.size(); i++)
        {
            StateEntry entry = (StateEntry)m_packages.elementAt(i);
            if (entry.index == index && entry.key.equals(key))
            {
                return entry;
            }
        }
        return null;
    }

    public final void addEntry(StateEntry entry)
    {
        m_packages.addElement(entry);
    }

    public final Surface getSurface(int index)
    {
        StateEntry entry = findEntry("aPLN", index);
        return entry == null ? null : (Surface)entry.data;
    }

    public final TextFont getFont(int index)
    {
        StateEntry entry = findEntry("aFNT", index);
        return entry == null ? null : (TextFont)entry.data;
    }

    /** String id in the current language, "" if absent. */
    public final String getString(int id)
    {
        return ResourceStore.getString(id);
    }
}
