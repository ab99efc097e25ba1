package unnamed;

/** Holds the resource file JMEMain opens; every record lookup goes through it. */
public final class SoundLoader
{
    private static SoundLoader instance;

    DataFile file;

    public static SoundLoader getInstance()
    {
        if (instance == null)
        {
            instance = new SoundLoader();
        }
        return instance;
    }

    public final void load(DataFile file)
    {
        this.file = file;
    }

    /** The record of the given type and id, or null. */
    public final SoundData find(String type, int id)
    {
        return file.findEntry(type, id);
    }
}
