/*
 * Wraps one media player with a background thread that checks it every 50 ms and shuts it down
 * once it is marked started and its media time has reached its duration. start launches that
 * thread only on the first call, and later calls just report success. stop is the shared teardown
 * used by the poller, by the listener callback on error or end of media, and by callers; it
 * releases the player step by step and drops the reference, so the next poll sees no player.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SimplePlayer implements Runnable, PlayerListener
{
    /**
     * Volatile so the polling loop, which keeps running only while this field still names its own
     * thread, sees a value written from another thread.
     */
    private volatile Thread thread;
    private Player     player;
    private int        progress;
    private boolean    started = false;

    //~ Methods ..................................................................................................

    public void run()
    {
        Thread t = Thread.currentThread();
        while (thread == t)
        {
            try
            {
                // poll the player every 50 ms
                Thread.sleep(50);
            }
            catch (InterruptedException ie)
            {
            }

            if (player != null)
            {
                // State 400 is Player.STARTED, so this stops a player still marked as started
                // although its media time has reached the duration.
                if ((player.getState() == 400) && (player.getMediaTime() >= player.getDuration()))
                {
                    stop();
                }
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
     * Allows the audio player to stop the sound currently in play.
     *
     * @return An indication of the success of the stop operation.
     */
    public final Result stop()
    {
        // Each teardown step has its own try: the first one that throws drops the player reference
        // and returns FAILURE, skipping the steps after it; an already closed player is not
        // touched, but its reference is still cleared.
        if (player != null)
        {
            if (player.getState() != Player.CLOSED)
            {
                try
                {
                    player.stop();
                }
                catch (MediaException e)
                {
                    player = null;
                    return Result.FAILURE;
                }
                catch (Exception e)
                {
                    player = null;
                    return Result.FAILURE;
                }
                try
                {
                    player.removePlayerListener(this);
                }
                catch (Exception e)
                {
                    player = null;
                    return Result.FAILURE;
                }
                try
                {
                    player.deallocate();
                }
                catch (Exception e)
                {
                    player = null;
                    return Result.FAILURE;
                }
                try
                {
                    player.close();
                }
                catch (Exception e)
                {
                    player = null;
                    return Result.FAILURE;
                }
            }
            player = null;
        }

        return Result.SUCCESS;
    }

    public final void setProgress(int amt)
    {
        // Scales 0..512 to 0..100 with integer division, e.g. 256 gives 50 and 5 gives 0.
        progress = (amt * 100) / 512;
    }

    public void playerUpdate(Player player, String evt, Object eventData)
    {
        if (evt == PlayerListener.ERROR)
        {
            stop();
            return;
        }

        if (evt == PlayerListener.END_OF_MEDIA)
        {
            stop();
        }
    }
}
