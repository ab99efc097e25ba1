/*
 * Draws bitmaps, glyphs, text and fills into the Graphics of the target Surface's buffer image,
 * then asks the canvas to repaint so the buffer reaches the screen. Every draw and clip call uses
 * the single Graphics g, so setTarget (run by the constructor) must come before any of them, and
 * clip calls on g shape all later drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Draws into a target Surface (the canvas back buffer) and shows it on the canvas. */
public final class Renderer
{
    private Canvas canvas;
    private Surface target;
    private Graphics g;
    /**
     * Scratch ARGB row shared by translucent fills; it only grows, to the widest fill seen so far.
     */
    private int[] row = new int[0];

    public Renderer(Surface surface, Canvas canvas)
    {
        this.canvas = canvas;
        setTarget(surface);
    }

    public final void setTarget(Surface surface)
    {
        target = surface;
        // getGraphics gives a fresh Graphics for each new target, so a clip set on the previous
        // target does not carry over.
        g = surface.getBuffer().getImage().getGraphics();
    }

    /** Where the surface's origin lies on the canvas. */
    public final Point getOffset()
    {
        return new Point();
    }

    public final void drawSurface(Surface surface, int x, int y)
    {
        if (surface != null)
        {
            g.drawImage(surface.getBuffer().getImage(), x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawImage(Image image, int x, int y)
    {
        if (image == null)
        {
            return;
        }
        // An Image is drawn in one of three ways: as a bitmap, as one font glyph, or as a solid
        // rgb block at its alpha.
        if (image.image != null)
        {
            g.drawImage(image.image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else if (image.font != null)
        {
            g.setFont(image.font);
            g.setColor(image.rgb);
            g.drawChar(image.ch, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            fill(image.rgb, x, y, image.width, image.height, image.alpha);
        }
    }

    /** Draws text in a system font; align 1 centres it in width, 2 puts it right, else left. */
    public final void drawString(String text, TextFont font, int x, int y, int width, int align, int style, int alpha)
    {
        if (align == 1)
        {
            // Centring example: width 100 and text 40 wide gives x += 30.
            x += (width - font.getTextWidth(text)) / 2;
        }
        else if (align == 2)
        {
            x += width - font.getTextWidth(text);
        }
        g.setFont(font.font);
        g.setColor(font.rgb);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Fills with an RGB565 colour at alpha 0..256. */
    public final void fillRect(int rgb565, int x, int y, int width, int height, int alpha)
    {
        // Each 565 channel moves to the top of its 8-bit byte with the low bits zero, so white
        // 0xFFFF becomes 0xF8FCF8 and red 0xF800 becomes 0xF80000.
        fill((rgb565 & 0xF800) << 8 | (rgb565 & 0x07E0) << 5 | (rgb565 & 0x001F) << 3, x, y, width, height, alpha);
    }

    private void fill(int rgb, int x, int y, int width, int height, int alpha)
    {
        // Alpha 255 or more is drawn opaque; alpha 0 or less, or zero width, draws nothing.
        if (alpha >= 255)
        {
            g.setColor(rgb);
            g.fillRect(x, y, width, height);
        }
        else if (alpha > 0 && width > 0)
        {
            if (row.length < width)
            {
                row = new int[width];
            }
            for (int i = 0; i < width; i++)
            {
                // rgb must fit in 24 bits or its high bits would mix into the alpha byte;
                // fillRect's expansion keeps it there.
                row[i] = alpha << 24 | rgb;
            }
            for (int i = 0; i < height; i++)
            {
                // One drawRGB call per row, with processAlpha true so each pixel blends, lets a
                // single row buffer serve any height.
                g.drawRGB(row, 0, width, x, y + i, width, 1, true);
            }
        }
    }

    /** Shows the given part of the surface (all of it for null) on the canvas. */
    public final void flush(Rect rect)
    {
        if (rect == null)
        {
            canvas.repaint();
        }
        else
        {
            canvas.repaint(rect.origin.x, rect.origin.y, rect.size.x, rect.size.y);
        }
    }

    public final void setClip(Rect rect)
    {
        g.setClip(rect.origin.x, rect.origin.y, rect.size.x, rect.size.y);
    }

    public final void clearClip()
    {
        // The full-size clip comes from the current target, so it follows setTarget.
        g.setClip(0, 0, target.getWidth(), target.getHeight());
    }

    public final void addClip(Rect rect)
    {
        // clipRect intersects with the current clip, so this can only shrink the drawable area.
        g.clipRect(rect.origin.x, rect.origin.y, rect.size.x, rect.size.y);
    }

    public final void endFrame()
    {
        // Blocks until the repaints queued by flush have been painted.
        canvas.serviceRepaints();
    }
}
