package unnamed;

/** A sound record's format; its text is the MIME type given to Manager.createPlayer. */
public final class AudioFormat
{
    public static final AudioFormat WAVE = new AudioFormat("audio/x-wav");
    public static final AudioFormat AU   = new AudioFormat("audio/basic");
    public static final AudioFormat MPEG = new AudioFormat("audio/mpeg");
    public static final AudioFormat MIDI = new AudioFormat("audio/midi");

    private final String mimeType;

    private AudioFormat(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public final String toString()
    {
        return mimeType;
    }
}
