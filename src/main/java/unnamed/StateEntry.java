package unnamed;

/** A loaded resource (plan, bank or font) in the cache, counted by its users. */
public final class StateEntry
{
    public String key;
    public int index;
    public Object data;
    public int count;
}
