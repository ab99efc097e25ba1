package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A bank of entry pictures (aBST: per entry u16 id, u16 width, u16 height,
 * u8 alpha, RGB); entries of every loaded bank are found by id.
 */
public final class ImageBank
{
    private static Hashtable images = new Hashtable();

    private Vector ids = new Vector();

    public final ResultCode load(int bankId, byte[] data)
    {
        for (int at = 0; at + 10 <= data.length; at += 10)
        {
            Image image = new Image();
            Integer id = new Integer((data[at] & 0xFF) << 8 | data[at + 1] & 0xFF);
            image.width = (data[at + 2] & 0xFF) << 8 | data[at + 3] & 0xFF;
            image.height = (data[at + 4] & 0xFF) << 8 | data[at + 5] & 0xFF;
            image.alpha = data[at + 6] & 0xFF;
            image.rgb = (data[at + 7] & 0xFF) << 16 | (data[at + 8] & 0xFF) << 8 | data[at + 9] & 0xFF;
            images.put(id, image);
            ids.addElement(id);
        }
        return ResultCode.OK;
    }

    public final void unload()
    {
        for (int i = 0; i < ids.size(); i++)
        {
            images.remove(ids.elementAt(i));
        }
        ids.removeAllElements();
    }

    public static Image getImage(int id)
    {
        return (Image)images.get(new Integer(id));
    }
}
