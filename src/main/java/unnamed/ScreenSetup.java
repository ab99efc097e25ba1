package unnamed;

/** The size of the screen the game draws on, as chosen by the canvas. */
public final class ScreenSetup
{
    static int width;
    static int height;

    public ScreenSetup(int w, int h)
    {
        width = w;
        height = h;
    }
}
