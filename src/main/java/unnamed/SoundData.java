package unnamed;

/** One record of the resource file: its bytes and its id (size). */
public final class SoundData
{
    public byte[] data;
    public int size;
}
