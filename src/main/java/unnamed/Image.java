package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A picture the renderer draws: a surface's buffer (image), a glyph of a
 * system font (ch), or a bank entry drawn as a flat box of colour rgb.
 */
public final class Image
{
    javax.microedition.lcdui.Image image;
    Font font;
    char ch;
    int rgb;
    int alpha;
    int width;
    int height;

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final javax.microedition.lcdui.Image getImage()
    {
        return image;
    }
}
