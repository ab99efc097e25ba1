/*
 * Mutable holder for an active flag and four rectangle edge coordinates.
 */
package unnamed;

public final class CounterTray
{
    public boolean active;
    public int left;
    public int top;
    public int right;
    public int bottom;

}
