package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/** Services of the host platform: random numbers, log, bundled resources, string replace. */
public final class Platform
{
    private static final Random random = new Random();

    /** A random int from 0 to n-1. */
    public static int randomInt(int n)
    {
        return random.nextInt(n);
    }

    public static void log(int level, String message)
    {
        System.out.println("[" + level + "] " + message);
    }

    /** The whole resource at path (in the MIDlet jar) as a stream, or null when absent. */
    public static InputStream openResource(String path)
    {
        InputStream in = Platform.class.getResourceAsStream(path);
        if (in == null)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try
        {
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        catch (IOException e)
        {
            return null;
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** text with its first oldText replaced by newText (a placeholder such as "#p" may prefix another, "#p2"). */
    public static String replace(String text, String oldText, String newText)
    {
        int at = text.indexOf(oldText);
        return at < 0 ? text : text.substring(0, at) + newText + text.substring(at + oldText.length());
    }

    public static String getPlatformName()
    {
        String name = System.getProperty("microedition.platform");
        return (name != null) ? name : "";
    }

    /** The platform the resources are selected for (its name). */
    public static Object current()
    {
        return getPlatformName();
    }
}
