/*
 * Wraps one Image whose bitmap is made at a given size. load reads a plan record: big-endian
 * 16-bit width and height, then one RGB colour filled over the whole bitmap.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** An off-screen picture: the canvas back buffer, or a plan (aPLN: u16 width, u16 height, RGB fill). */
public final class Surface
{
    private Image buffer = new Image();

    public Surface()
    {
    }

    public Surface(int width, int height)
    {
        create(width, height);
    }

    private void create(int width, int height)
    {
        buffer.image = javax.microedition.lcdui.Image.createImage(width, height);
        buffer.width = width;
        buffer.height = height;
    }

    public final ResultCode load(byte[] data)
    {
        // Fewer than 7 bytes returns ERROR with no bitmap made.
        if (data.length < 7)
        {
            return ResultCode.ERROR;
        }
        // Example: bytes 00 F0 01 40 give a 240 by 320 bitmap.
        create((data[0] & 0xFF) << 8 | data[1] & 0xFF, (data[2] & 0xFF) << 8 | data[3] & 0xFF);
        Graphics g = buffer.image.getGraphics();
        g.setColor(data[4] & 0xFF, data[5] & 0xFF, data[6] & 0xFF);
        g.fillRect(0, 0, buffer.width, buffer.height);
        return ResultCode.OK;
    }

    public final int getWidth()
    {
        return buffer.width;
    }

    public final int getHeight()
    {
        return buffer.height;
    }

    public final Image getBuffer()
    {
        return buffer;
    }
}
