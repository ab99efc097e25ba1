package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/** Static access to the resource file: raw records and the strings of the current language. */
public final class ResourceStore
{
    private static Hashtable strings;
    private static int stringsLanguage;

    /** The bytes of the record of the given type and id, or null. */
    public static byte[] loadBytes(String type, int id)
    {
        SoundData record = SoundLoader.getInstance().find(type, id);
        return record == null ? null : record.data;
    }

    /** String id in the current language (record aSTR <lcid>: u16 id + UTF per string); "" if absent. */
    public static String getString(int id)
    {
        int language = ArchiveFactory.getLanguageCode();
        if (language == 2057)
        {
            language = 1033;
        }
        if (strings == null || stringsLanguage != language)
        {
            strings = new Hashtable();
            stringsLanguage = language;
            byte[] table = loadBytes("aSTR", language);
            if (table != null)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(table));
                try
                {
                    while (in.available() > 0)
                    {
                        int key = in.readUnsignedShort();
                        strings.put(new Integer(key), in.readUTF());
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        String text = (String)strings.get(new Integer(id));
        return text == null ? "" : text;
    }

    public static int length(int id)
    {
        return getString(id).length();
    }

    /** Drops the cached string table. */
    public static void releaseMusic()
    {
        strings = null;
    }
}
