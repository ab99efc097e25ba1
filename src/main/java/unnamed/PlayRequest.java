package unnamed;

/**
 * <code>PlayRequest</code> represents a pending play request.
 *
 */
final class PlayRequest
{
    //~ Instance variables .......................................................................................

    /** The sound resource to be played. */
    MediaSource source;

    /** The priority of the request. */
    int position;

    /** The number of times to loop the sound for. */
    int loops;

    /**
     * The player argument is not stored. Callers set the fields directly.
     */
    PlayRequest(SoundPlayer player)
    {
    }
}
