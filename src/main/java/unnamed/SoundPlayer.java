/*
 * Plays short sounds through a background mixer thread that polls every 50 ms for the single
 * pending request left by queue. Configuration picks one of two modes. With preloading, preload
 * fills a static pool of up to 64 prefetched players keyed by each sound's size, and the thread
 * restarts the matching player. Otherwise the thread creates a fresh player per request in one of
 * up to five slots, or one, and frees slots that ended or failed. Player callbacks only rewind a
 * player or flag a slot for the thread. Nothing plays until setProgress makes the progress value
 * non-zero, and start must run once for the thread to exist.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The <code>SoundPlayer</code> class routes audio requests to
 * audio playbacks.
 *
 */
public final class SoundPlayer implements Runnable, PlayerListener
{
    /**
     * The one pending request, written by queue and consumed by the mixer thread; a newer request
     * replaces it instead of waiting behind it.
     */
    private PlayRequest request;
    private volatile Thread thread;
    /**
     * Static pool shared by all instances and allocated with 64 entries only when sounds are
     * preloaded; playerIds holds the size of the sound each entry was built from, with -1 marking
     * a free entry.
     */
    private static Player[] activePlayers;
    private static int[] playerIds;

    /**
     * Index in the preloaded pool of the player started last, or -1 when none is current;
     * stopPlayer resets it.
     */
    private static int  currentSlot = -1;
    /**
     * Static, and read when each instance's arrays are created: field initializers run before the
     * constructor body, so the arrays take the value it holds at that moment, while the loops
     * below stop at its current value.
     */
    private static int  maxPlayers  = 5;
    private Player[]    playerSlots = new Player[maxPlayers];
    /**
     * Set for a slot whose player reported an error or end of media, or whose setup threw; the
     * mixer thread releases flagged slots that hold a player on its next pass.
     */
    private boolean[]   failed      = new boolean[maxPlayers];
    private int[]       loopCounts  = new int[maxPlayers];
    private VolumeControl volumeControl;
    private int         pendingSlot = -1;

    /* Sounds are only played while this is non-zero */
    private int         progress;

    /* Set once the mixer thread has been started */
    private boolean     started = false;

    //~ Methods ..................................................................................................

    /**
     * This thread routes audio requests to audio playbacks.
     */
    public final void run()
    {
        Thread t = Thread.currentThread();
        // The loop runs only while this thread is still the one stored in the volatile field, so
        // storing another thread there ends this one after its current pass.
        while (thread == t)
        {
            try
            {
                Thread.sleep( 50 );
            }
            catch(InterruptedException ie ){}

            if( DeviceConfig.preloadSounds )
            {
                // In this mode a request stays pending while progress is zero and plays once
                // progress becomes non-zero.
                if( (request != null) && (progress != 0) )
                {
                    if( currentSlot != -1 )
                    {
                        SoundPlayer.stopPlayer(activePlayers[currentSlot]);
                    }

                    PlayRequest localTemp = new PlayRequest(this);
                    localTemp.source = request.source;
                    localTemp.loops = request.loops;
                    localTemp.position = request.position;
                    // The request is cleared before the search, so a sound that was never
                    // preloaded is dropped instead of retried; the first pool entry whose stored
                    // size matches the sound is the one started.
                    request = null;

                    // start the preloaded player holding the requested sound
                    for( int i=0; i < 64; i++ )
                    {
                        if( playerIds[i] == localTemp.source.getSize() )
                        {
                            try
                            {
                                // True only when loops is at least 2 or exactly -1: queue's value
                                // of 1 leaves the player's own count, 3 sets three plays, and -1
                                // asks the player to loop without end.
                                if( ((localTemp.loops < 2) && (localTemp.loops != -1 )) == false )
                                {
                                    activePlayers[i].setLoopCount(localTemp.loops);
                                }
                                activePlayers[i].start();
                                currentSlot = i;
                            }
                            catch( Exception e ){}
                            break;
                        }
                    }

                    try
                    {
                        // Holds the thread 200 ms after a preloaded request is handled, on top of
                        // the 50 ms poll, before the next request is looked at.
                        Thread.sleep( 200 );
                    }
                    catch( Exception e ){}
                }
            }
            else
            {
                try
                {
                    // release the slots whose playback has ended or failed
                    for( int i=0; i < maxPlayers; i++ )
                    {
                        if( playerSlots[i] != null )
                        {
                            if( failed[i] )
                            {
                                // Release happens here on the mixer thread, not in playerUpdate;
                                // clearing the flag afterwards lets the freed slot be reused.
                                releaseSlot(i);
                                failed[i] = false;
                            }
                        }
                    }
                }
                catch( Exception e ){}

                // process requests
                if (request != null)
                {
                    // cache this now to avoid data tearing
                    PlayRequest localTemp = new PlayRequest(this);
                    localTemp.source   = request.source;
                    localTemp.loops = request.loops;
                    localTemp.position = request.position;

                    // find a free slot for audio playback
                    int iIndex = -1;
                    for( int i=0; i < maxPlayers; i++ )
                    {
                        if( playerSlots[i] == null )
                        {
                            iIndex      = i;
                            break;
                        }
                    }
                    pendingSlot = iIndex;

                    // With no free slot the request stays pending for the next poll, where a later
                    // queue call may still replace it.
                    if (pendingSlot != -1)
                    {
                        request = null;
                    }

                    // Here the request was already cleared once a slot was found, so a sound
                    // queued while progress is zero is dropped.
                    if( progress != 0 )
                    {
                        try
                        {
                            if( (pendingSlot != -1) && (playerSlots[pendingSlot] == null) )
                            {
                                ByteArrayInputStream wis = new ByteArrayInputStream(localTemp.source.getData());
                                // The player reads the sound bytes from memory, with the sound's
                                // format passed as its content type string.
                                playerSlots[pendingSlot] = Manager.createPlayer(
                                    wis,
                                    localTemp.source.getType().toString());
                                if( DeviceConfig.realizePlayers )
                                {
                                    playerSlots[pendingSlot].realize();
                                }

                                if( DeviceConfig.setVolume )
                                {
                                    volumeControl = (VolumeControl)((Controllable)playerSlots[pendingSlot]).getControl("VolumeControl");
                                    if( volumeControl != null )
                                    {
                                        volumeControl.setLevel(DeviceConfig.volumeLevel);
                                        volumeControl.setMute(false);
                                    }
                                }

                                playerSlots[pendingSlot].prefetch();
                                if(( (localTemp.loops < 2) && (localTemp.loops != -1 )) == false )
                                {
                                    playerSlots[pendingSlot].setLoopCount(localTemp.loops);
                                }
                                loopCounts[pendingSlot] = localTemp.loops;
                                playerSlots[pendingSlot].start();
                                playerSlots[pendingSlot].addPlayerListener(this);
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure at any setup step flags the slot, so the next pass
                            // releases whatever player was stored in it.
                            if (pendingSlot != -1)
                            {
                                failed[pendingSlot] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Preloads the specified sound into the first free slot of
     * the shared player pool.
     *
     * @param media The sound to be preloaded.
     */
    public final void preload(MediaSource media)
    {
        if( !DeviceConfig.preloadSounds )
        {
            return;
        }

        for( int i=0; i < 64; i++ )
        {
            if( playerIds[i] == -1 )
            {
                try
                {
                    ByteArrayInputStream wis = new ByteArrayInputStream(media.getData());
                    activePlayers[i] = Manager.createPlayer(
                        wis,
                        media.getType().toString());

                    if( DeviceConfig.realizePlayers )
                    {
                        activePlayers[i].realize();
                    }
                    if( DeviceConfig.setVolume )
                    {
                        volumeControl = (VolumeControl)((Controllable)activePlayers[i]).getControl("VolumeControl");
                        if( volumeControl != null )
                        {
                            volumeControl.setLevel(DeviceConfig.volumeLevel);
                            volumeControl.setMute(false);
                        }
                    }
                    activePlayers[i].prefetch();
                    playerIds[i] = media.getSize();    // Not ready to set id until after this point
                }
                catch (Exception e)
                {
                    // On failure the id stays -1, so run never matches this entry and a later
                    // preload may reuse it.
                    break;
                }
                break;
            }
        }
    }

    /**
     * Constructor sets up audio mixer to non ready-state
     */
    public SoundPlayer()
    {
        // use a single playback slot if configured
        if( DeviceConfig.singlePlayer )
        {
            // Assigned after this instance's slot arrays were already sized, so with one player
            // the slot loops only visit index 0.
            maxPlayers = 1;
        }

        // Allocate global pool of preloaded players
        if( DeviceConfig.preloadSounds )
        {
            activePlayers = new Player[64];
            playerIds   = new int[64];
            for( int i=0; i < 64; i++ )
            {
                playerIds[i]   = -1;
            }
        }
    }

    /**
     * Allows the audio player to start.
     *
     * @return An indication of the success of the start operation.
     */
    public final Result start(boolean allowsPartialVolume)
    {
        Result result = Result.SUCCESS;
        // Only the first call starts the mixer thread; later calls return SUCCESS without starting
        // a second one.
        if (started)
        {
            return result;
        }

        thread = new Thread(this);
        thread.start();
        started = true;

        return result;
    }

    /**
     * Allows the audio player to play the specified sound element.
     *
     * @param source The sound resource to be played.
     */
    public final Result queue(MediaSource source, int volume, int looptMultiplier)
    {
        Result result = Result.SUCCESS;
        // Sounds with any of these four sizes are left out when the setting is on, yet the call
        // still reports SUCCESS.
        if( DeviceConfig.skipListedSounds )
        {
            // these sounds are never queued when skipping is enabled
            if( (source.getSize() == 4043) || (source.getSize() == 4032) || (source.getSize() == 4022) || (source.getSize() == 4000))
            {
                return result;
            }
        }

        // The volume argument serves as the request's priority: with 50 pending, a new request at
        // 40 is ignored and one at 50 or more replaces it, so ties go to the newer sound.
        if ( this.request == null || volume >= this.request.position )
        {
            this.request = new PlayRequest(this);
            this.request.source      = source;
            this.request.loops       = 1;
            this.request.position    = volume;
        }

        return result;
    }

    /**
     * Allows the audio player to stop the sound currently in play.
     *
     * @return An indication of the success of the stop operation.
     */
    public final Result stopAll()
    {
        // Frees the per-request slots only; players in the preloaded pool are left untouched.
        for( int i=0; i < maxPlayers; i++ )
        {
            releaseSlot( i );
        }

        this.volumeControl = null;

        Result result = Result.SUCCESS;

        return result;
    }

    /**
     * Discards the specified player slot.
     *
     * @return An indication of the success of the slot release operation.
     */
    private Result releaseSlot( int i )
    {
        if( playerSlots[i] != null )
        {
            // Each call has its own try so a failure in one step does not skip the next; the slot
            // is emptied even when the player was already closed, which makes it free for run's
            // search.
            if( playerSlots[i].getState() != Player.CLOSED )
            {
                try{playerSlots[i].stop();} catch( MediaException e ){}
                    catch( Exception e ){}
                try{playerSlots[i].removePlayerListener(this);} catch( Exception e ){}
                try{playerSlots[i].close();} catch( Exception e ){}
            }
            playerSlots[i] = null;
        }

        return Result.SUCCESS;
    }

    /**
     * Gets the audio formats supported by the audio player.
     *
     * @return Audio formats supported by the audio player.
     */
    public static AudioFormat[] getAudioTypes()
    {
        AudioFormat[] supportedAudioDataTypes =
            {AudioFormat.WAVE, AudioFormat.AU, AudioFormat.MIDI, AudioFormat.MPEG};
        return supportedAudioDataTypes;
    }

    // scales the given amount from 0..512 to 0..100
    public final void setProgress(int amt)
    {
        // Integer division: 512 gives 100, 256 gives 50, and any value from 0 to 5 gives 0, which
        // keeps new sounds from starting.
        progress = (amt*100)/512;
    }

    public final void playerUpdate( Player player, String evt, Object eventData )
    {
        // Preloaded players are stopped and rewound so they can be started again later; they are
        // not closed here.
        if( DeviceConfig.preloadSounds )
        {
            if ( (evt == PlayerListener.ERROR) || (evt == PlayerListener.END_OF_MEDIA))
            {
                stopPlayer( player );
            }
            return;
        }

        if ( (evt == PlayerListener.ERROR) || (evt == PlayerListener.END_OF_MEDIA))
        {
            // mark the slot so the mixer thread releases it
            for( int i=0; i < maxPlayers; i++ )
            {
                if( (playerSlots[i] != null) && (playerSlots[i].equals(player)) )
                {
                    failed[i] = true;
                }
            }
        }
    }

    private static void stopPlayer( Player player )
    {
        try
        {
            player.stop();
        }
        catch( Exception e ){}

        try
        {
            // Rewinding means the next start of this preloaded player plays the sound from its
            // beginning.
            player.setMediaTime(0);
        }
        catch( Exception e ){}

        // Cleared whichever player was passed in, so after any preloaded sound ends no pool entry
        // counts as current.
        SoundPlayer.currentSlot = -1;
    }
}
