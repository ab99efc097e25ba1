package unnamed;

/** The settings tree's root and flush, the current language, and small helpers. */
public final class ArchiveFactory
{
    public static Preferences getRoot()
    {
        return SettingsStore.getInstance().getEntry();
    }

    public static void flush()
    {
        SettingsStore.getInstance().save(false);
    }

    /** The current language (LCID), the one GameMidlet saves. */
    public static int getLanguageCode()
    {
        return GameMidlet.instance.settings.prefs.language;
    }

    public static void open(int languageCode)
    {
        GameMidlet.instance.settings.prefs.language = languageCode;
    }

    /** Size of one of the 20 cells a screen side of the given length is split into. */
    public static int computeCellSize(int length)
    {
        return (length + 19) / 20;
    }

    /** The pattern with its first %-placeholder (two characters, e.g. %s) replaced by arg. */
    public static String format(String pattern, String arg)
    {
        int at = pattern.indexOf('%');
        return at < 0 ? pattern : pattern.substring(0, at) + arg + pattern.substring(at + 2);
    }
}
