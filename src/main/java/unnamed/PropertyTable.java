package unnamed;

import java.util.Hashtable;

/** A table of named values (GameApp's class registry: type name -> Class). */
public final class PropertyTable
{
    public Hashtable entries = new Hashtable();

    public final Object get(String key)
    {
        return entries.get(key);
    }
}
