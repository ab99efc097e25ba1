package unnamed;

/**
 * The <code>SoundResource</code> class represents a sound resource.
 *
 */
public final class SoundResource extends MediaSource
{
    private SoundData  data;
    private AudioFormat type;

    //~ Methods ..................................................................................................

    /**
     * Loads the sound stored at the specified resource address,
     * trying the WAVE, AU, MPEG and MIDI formats in turn.
     *
     * @param resourceAddress The address of the sound resource.
     * @return An indication of the success of the load operation.
     */
    public final Result load(int resourceAddress)
    {
        // Formats are tried in the order WAVE, AU, MPEG, MIDI, and the first one found wins.
        SoundLoader loader = SoundLoader.getInstance();

        data = loader.find("WAVE", resourceAddress);


        if (data != null)
        {
            this.type = AudioFormat.WAVE;
        }
        else
        {
            // This tag is padded to four characters like the others.
            data = loader.find("AU\0\0", resourceAddress);

            if (data != null)
            {
                this.type = AudioFormat.AU;
            }
            else
            {
                data = loader.find("MPEG", resourceAddress);

                if (data != null)
                {
                    this.type = AudioFormat.MPEG;
                }
                else
                {
                    data = loader.find("MIDI", resourceAddress);

                    if (data == null)
                    {
                        // On failure data is null and type keeps its previous value. getSize()
                        // would then throw NullPointerException.
                        return Result.FAILURE;
                    }

                    this.type = AudioFormat.MIDI;
                }
            }
        }

        return Result.SUCCESS;
    }

    /**
     * Gets the raw sound data.
     *
     * @return The raw sound data or <code>null</code> if the data is not available.
     */
    public final byte[] getData()
    {
        if (this.data != null)
        {
            SoundData copiedData = this.data;
            // Returns the stored array itself, so a caller's writes change the sound.
            return copiedData.data;
        }

        return null;
    }

    /**
     * Gets the media type of the sound.
     *
     * @return The media type of the sound.
     */
    public final AudioFormat getType()
    {
        return this.type;
    }

    /**
     * Gets the size value stored with the sound data.
     *
     * @return The size value stored with the sound data.
     */
    public final int getSize()
    {
        // SoundPlayer uses this value to identify the sound.
        return this.data.size;
    }
}
