package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The resource file, a Palm resource database: a 78-byte header ending in the
 * record count, then per record its type (4 bytes), id (u16) and offset (u32),
 * big-endian; a record ends where the next one starts.
 */
public final class DataFile
{
    private Hashtable records = new Hashtable();

    /** Resolution code the records are used for. */
    private int resolution;

    public DataFile(String path)
    {
        byte[] pdb;
        try
        {
            InputStream in = getClass().getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
            in.close();
            pdb = out.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        int count = readU16(pdb, 76);
        for (int i = 0; i < count; i++)
        {
            int at = 78 + i * 10;
            int start = readU16(pdb, at + 6) << 16 | readU16(pdb, at + 8);
            int end = i + 1 < count ? readU16(pdb, at + 16) << 16 | readU16(pdb, at + 18) : pdb.length;
            SoundData record = new SoundData();
            record.size = readU16(pdb, at + 4);
            record.data = new byte[end - start];
            System.arraycopy(pdb, start, record.data, 0, end - start);
            records.put(new String(pdb, at, 4) + record.size, record);
        }
    }

    private static int readU16(byte[] b, int at)
    {
        return (b[at] & 0xFF) << 8 | b[at + 1] & 0xFF;
    }

    /** The record of the given type and id, or null. */
    public final SoundData findEntry(String type, int id)
    {
        return (SoundData)records.get(type + id);
    }

    public final void insertEntry(int resolution, Object platform)
    {
        this.resolution = resolution;
    }
}
