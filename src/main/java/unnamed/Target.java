package unnamed;

/** A screen set of the resource file: its id and the screen size it is drawn for. */
public final class Target
{
    public final int index;
    public final int width;
    public final int height;

    public Target(int index, int width, int height)
    {
        this.index = index;
        this.width = width;
        this.height = height;
    }
}
