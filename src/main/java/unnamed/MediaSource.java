package unnamed;

/** A playable sound: its bytes, its format and its resource id (getSize). */
public abstract class MediaSource
{
    public abstract byte[] getData();

    public abstract AudioFormat getType();

    public abstract int getSize();
}
