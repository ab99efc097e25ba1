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

    /** Scale of a screen side against the 240-pixel design unit the layouts are made for (at least 1). */
    public static int computeCellSize(int length)
    {
        return Math.max(1, length / 240);
    }

    /** The pattern with its first %-placeholder (two characters, e.g. %s) replaced by arg. */
    public static String format(String pattern, String arg)
    {
        int at = pattern.indexOf('%');
        return at < 0 ? pattern : pattern.substring(0, at) + arg + pattern.substring(at + 2);
    }
}
