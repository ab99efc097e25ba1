package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/** A font drawn with the MIDP system font (aFNT: u8 size 0 small/1 medium/2 large, u8 style bits, RGB colour). */
public final class TextFont
{
    private static final int[] SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

    Font font;
    int rgb;
    private Hashtable glyphs = new Hashtable();

    public final ResultCode load(byte[] data)
    {
        if (data.length < 5 || data[0] > 2)
        {
            return ResultCode.ERROR;
        }
        font = Font.getFont(Font.FACE_PROPORTIONAL, data[1], SIZES[data[0]]);
        rgb = (data[2] & 0xFF) << 16 | (data[3] & 0xFF) << 8 | data[4] & 0xFF;
        return ResultCode.OK;
    }

    public final Image getGlyph(char ch)
    {
        Image glyph = (Image)glyphs.get(new Character(ch));
        if (glyph == null)
        {
            glyph = new Image();
            glyph.font = font;
            glyph.rgb = rgb;
            glyph.ch = ch;
            glyph.width = font.charWidth(ch);
            glyph.height = font.getHeight();
            glyphs.put(new Character(ch), glyph);
        }
        return glyph;
    }

    public final int getSpaceWidth()
    {
        return font.charWidth(' ');
    }

    public final int getCharSpacing()
    {
        return 0;
    }

    public final int getLineHeight()
    {
        return font.getHeight();
    }

    public final int getAscent()
    {
        return font.getHeight();
    }

    public final int getTextWidth(String text)
    {
        return font.stringWidth(text);
    }

    /**
     * How many characters of text from start make the next line of at most
     * width pixels: up to a newline, else broken after the last space that fits.
     */
    public final int countFittingChars(String text, int start, int width, boolean anywhere)
    {
        int end = start;
        int lastBreak = -1;
        while (end < text.length() && text.charAt(end) != '\n')
        {
            if (font.substringWidth(text, start, end + 1 - start) > width)
            {
                if (lastBreak > start && !anywhere)
                {
                    return lastBreak - start;
                }
                return end > start ? end - start : 1;
            }
            if (text.charAt(end) == ' ')
            {
                lastBreak = end;
            }
            end++;
        }
        return end - start;
    }

    /** Sets rect's size to the widest line and the height of text wrapped at width; returns the line count. */
    public final int measureWrappedText(String text, int width, Rect rect)
    {
        int lines = 0;
        rect.size.x = 0;
        for (int pos = 0, n; pos < text.length(); lines++)
        {
            n = countFittingChars(text, pos, width, false);
            rect.size.x = Math.max(rect.size.x, font.substringWidth(text, pos, n));
            pos += n;
            while (pos < text.length() && text.charAt(pos) == ' ')
            {
                pos++;
            }
            if (pos < text.length() && text.charAt(pos) == '\n')
            {
                pos++;
            }
        }
        rect.size.y = lines * font.getHeight();
        return lines;
    }

    public final int measureWrappedHeight(String text, int width, Rect rect)
    {
        measureWrappedText(text, width, rect);
        return rect.size.y;
    }
}
