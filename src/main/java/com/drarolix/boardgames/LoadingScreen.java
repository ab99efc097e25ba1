/*
 * Draws a loading screen with a progress bar onto the shared game view each time update runs.
 * getPrimary binds the view and acquires plan 10 and status 200 on it. update then repaints the
 * whole canvas while holding the surface lock. getSecondary releases both and drops the view, so
 * later updates draw nothing. reset switches update to a second picture set and sets the scale,
 * spacing and blockSize fields inherited from Throttle.
 */
package com.drarolix.boardgames;

import unnamed.BoardView;
import unnamed.Game;
import unnamed.IntPair;
import unnamed.ResultCode;
import unnamed.Surface;
import unnamed.Throttle;

public final class LoadingScreen extends Throttle
{

    /**
     * Set only by reset; while the throttle is not enabled it picks which picture update draws
     * above the bar.
     */
    private boolean m_bGameOver;

    public LoadingScreen( Game caller )
    {
        super( caller );
        m_bGameOver = false;
        target = Game.view;
    }

    public final void reset()
    {
        scale = 2;
        spacing = 0;
        blockSize = 0;
        m_bGameOver = true;
    }

    protected final void update()
    {
        // There is nothing to draw this round when no view is bound (before getPrimary or after
        // getSecondary) or when the clip mask reads 0xFFFF.
        if( target == null || target.getClipMask() == 0xFFFF )
        {
            return;
        }
        Surface surface;
        if( ( surface = target.getCurrentState() ) == null )
        {
            return;
        }
        // Every draw call below runs while holding the surface's monitor, so other code that locks
        // the same surface cannot interleave with this repaint.
        synchronized( surface )
        {
            int w = BoardView.getEntryWidth( 3801 );
            int x = ( target.getCanvasWidth() - BoardView.getEntryWidth( 3801 ) ) / 2;
            // sw is the filled part of the bar in pixels: with w = 200 and percent() = 25 it is
            // 50. On a 240 wide canvas x centres the full bar at (240 - 200) / 2 = 20.
            int sw = w * percent() / 100;

            int y = target.getCanvasHeight() / 3;

            target.applyState();
            // The full canvas is cleared first, so nothing from the previous frame shows through.
            target.drawBlock( 0, 0, target.getCanvasWidth(), target.getCanvasHeight(), 0, 0xFF, 0xFFFF );

            IntPair pair;
            if( !isEnabled() )
            {
                pair = buildFrame();
                if( m_bGameOver )
                {
                    target.setEntry( 0, 0, 102, 0, 0xFF, 0 );
                    if( pair.getFirst() == 0 )
                    {
                        int yy = y - BoardView.getEntryHeight( 3800 ) / 2;
                        target.drawEntryAt( 3800, ( target.getCanvasWidth() - BoardView.getEntryWidth( 3800 ) ) / 2, yy, 0, pair.getSecond() );
                    }
                    else
                    {
                        // One of two corner entries is drawn at (5, 5), chosen by the wide-screen
                        // flag, and then entry 3803 is centred at y = 60.
                        if( GameCore.isWideScreen )
                        {
                            target.drawEntryAt( 3804, 5, 5, 0, 0xFF );
                        }
                        else
                        {
                            target.drawEntryAt( 3805, 5, 5, 0, 0xFF );
                        }
                        int x2 = ( target.getCanvasWidth() - BoardView.getEntryWidth( 3803 ) ) / 2;
                        target.drawEntryAt( 3803, x2, 60, 0, 0xFF );
                    }
                }
                else
                {
                    int nEntry = 10;
                    int x2 = target.getCanvasWidth() / 2 - target.getEntryValue( nEntry ) / 2;
                    int y2 = y - target.getCounter( nEntry ) / 2;
                    // Entry 10 is centred on the canvas width and on the y a third of the way
                    // down.
                    target.setEntry( nEntry, x2, y2, 0, pair.getSecond(), 0 );
                }
            }
            // The bar is drawn in two layers at three quarters of the canvas height: entry 3802 at
            // full width, then entry 3801 clipped to sw pixels. With percent() at 0, only the
            // first layer shows.
            int barTop = 3 * ( target.getCanvasHeight() / 4 );
            target.drawEntryAt( 3802, x, barTop, 0, 0xFF );
            //Draw the progress bar
            target.setClipRect( x, barTop, sw, BoardView.getEntryHeight( 3801 ) );
            target.drawEntryAt( 3801, x, barTop, 0, 0xFF );
            target.refreshClip();
            target.flushRect( null );
        }
    }

    public final ResultCode getPrimary()
    {
        GameCore core;
        // Returns BAD_REFERENCE without touching the view when no application object exists; the
        // cast expects Game.app to be a GameCore.
        if( ( core = ( GameCore )Game.app ) == null )
        {
            return ResultCode.BAD_REFERENCE;
        }
        // Restarts the throttle timing and re-reads Game.view, because getSecondary may have
        // cleared target.
        resetStart();
        target = Game.view;
        target.acquirePlan( 10 );
        target.acquireStatus( 200 );
        return ResultCode.OK;
    }

    public final ResultCode getSecondary()
    {
        // The null check lets getSecondary run before getPrimary or run twice; the two releases
        // pair with the two acquires in getPrimary.
        if( target != null )
        {
            target.releasePlan( 10 );
            target.releaseStatus( 200 );
        }
        target = null;
        return ResultCode.OK;
    }

}
