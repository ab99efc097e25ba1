package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The <code>GameCanvas</code> class represents the canvas on which
 * the game will be displayed.
 *
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private GameMidlet engine;
    private Surface    surface;
    private Renderer   renderer;

    /**
     * Set to <code>true</code> if canvas is currently drawing an
     * orientation alert instead of the requested Surface.
     */
    static boolean orientationAlert = false;

    /** For internal use to keep track of orientation state. */
    private static boolean lastOrientationAlert = false;


    /**
     * Pointer events are added on the UI thread and drained by run(). Every access locks this
     * Vector.
     */
    private Vector pendingEvents = new Vector();

    /**
     * Cached by getDisplay() on first use.
     */
    private static Display display = null;

    /**
     * -9999 means no paint has happened yet, so paint() skips the timeout check until the first
     * paint records a time.
     */
    private static long lastPaintTime = -9999;

    /**
     * -9999 means no frame has run yet. run() sets it to the current time on its first call.
     */
    private static long lastFrameTime = -9999;

    /** Shortest time in milliseconds to sleep between two frames. */
    private static int minFrameDelay = 10;

    //~ Methods ..................................................................................................

    public GameCanvas(GameMidlet engine)
    {
        this.engine = engine;

        if (!DeviceConfig.disableFullScreen)
        {
            setFullScreenMode(true);
        }

        // use the configured surface size, else the actual canvas size
        int width  = DeviceConfig.fixedSize?DeviceConfig.surfaceWidth:getWidth();
        int height = DeviceConfig.fixedSize?DeviceConfig.surfaceHeight:getHeight();

        // initialize key mappings if they have not been set explicitly
        DeviceConfig.keyLeftSoft = DeviceConfig.customKeys && (DeviceConfig.keyLeftSoft == -999)?-6:DeviceConfig.keyLeftSoft;
        // A key is given its default only when customKeys is on and the key still holds the unset
        // marker -999. Any other value is kept as configured.
        DeviceConfig.keyRightSoft = DeviceConfig.customKeys && (DeviceConfig.keyRightSoft == -999)?-7:DeviceConfig.keyRightSoft;
        DeviceConfig.keyFire = DeviceConfig.customKeys && (DeviceConfig.keyFire == -999)?-5:DeviceConfig.keyFire;
        DeviceConfig.keyUp = DeviceConfig.customKeys && (DeviceConfig.keyUp == -999)?-1:DeviceConfig.keyUp;
        DeviceConfig.keyDown = DeviceConfig.customKeys && (DeviceConfig.keyDown == -999)?-2:DeviceConfig.keyDown;
        DeviceConfig.keyLeft = DeviceConfig.customKeys && (DeviceConfig.keyLeft == -999)?-3:DeviceConfig.keyLeft;
        DeviceConfig.keyRight = DeviceConfig.customKeys && (DeviceConfig.keyRight == -999)?-4:DeviceConfig.keyRight;
        DeviceConfig.keyNum2 = DeviceConfig.customKeys && (DeviceConfig.keyNum2 == -999)?'2':DeviceConfig.keyNum2;
        DeviceConfig.keyNum4 = DeviceConfig.customKeys && (DeviceConfig.keyNum4 == -999)?'4':DeviceConfig.keyNum4;
        DeviceConfig.keyNum5 = DeviceConfig.customKeys && (DeviceConfig.keyNum5 == -999)?'5':DeviceConfig.keyNum5;
        DeviceConfig.keyNum6 = DeviceConfig.customKeys && (DeviceConfig.keyNum6 == -999)?'6':DeviceConfig.keyNum6;
        DeviceConfig.keyNum8 = DeviceConfig.customKeys && (DeviceConfig.keyNum8 == -999)?'8':DeviceConfig.keyNum8;

        // set up the screen with the chosen dimensions
        new ScreenSetup(width, height);

        // create a surface and renderer object
        createSurface(width, height);

        // start a new thread if design allows else make the run() execute in the event thread
        if (!DeviceConfig.useCallSerially)
        {
            // In this mode run() loops on its own thread until a quit is requested.
            Thread t = new Thread(this);
            t.start();
        }
        else
        {
            // In this mode run() handles one frame per call and then posts itself again.
            getDisplay().callSerially(this);
        }
    }

    /**
     * Fetches the Display for GameMidlet.instance on first use, so that instance must already
     * exist.
     */
    private static Display getDisplay()
    {
        if (display == null)
        {
            display = Display.getDisplay( GameMidlet.instance );
        }
        return display;
    }

    /**
     * Creates the surface on which a screen will render its canvases.
     *
     * @param width The requested width of the surface.
     * @param height The requested height of the surface.
     */
    public Surface createSurface(int width, int height)
    {
        // The renderer is built around this surface, so both are replaced together.
        surface  = new Surface(width, height);
        renderer = new Renderer(surface, this);

        return surface;
    }

    /**
     * Gets the bounds of the canvas on which a screen will
     * render itself. Width and height are swapped while the
     * orientation alert is shown.
     *
     * @return The bounds of the canvas.
     */
    public Rect getViewBounds()
    {
        Rect bounds = null;
        // Follows the state from the last paint, not the current size. While the alert shows, a
        // 240x320 canvas reports bounds of 320x240.
        if(lastOrientationAlert)
        {
            bounds = new Rect(0, 0, getHeight(), getWidth());
        }
        else
        {
            bounds = new Rect(0, 0, getWidth(), getHeight());
        }
        return bounds;
    }

    //~ Methods ..................................................................................................

    public void paint(Graphics g)
    {
        // resume(false) is the call this class uses to pause, as in hideNotify().
        if (DeviceConfig.pauseOnPaintTimeout)
        {
            // pause the engine if paint has not been called for longer than the timeout
            if ((lastPaintTime != -9999) && ((System.currentTimeMillis() - lastPaintTime) > DeviceConfig.paintTimeout))
            {
                engine.resume(false);
            }
        }
        // Set on every paint, including alert paints, so the timeout measures the gap between any
        // two paints.
        lastPaintTime = System.currentTimeMillis();
        int width;
        int height;

        // get to the actual screen
        width  = getWidth();
        height = getHeight();

        // The alert only appears when both checks are configured and the screen is wider than it
        // is tall.
        if (DeviceConfig.checkOrientation && (DeviceConfig.portraitOnly && (width > height)))
        {
            orientationAlert = true;
            // Pauses only on the transition into the alert, and only once started and not
            // quitting. Later alert paints do not pause again.
            if( (lastOrientationAlert == false) && (engine.quitRequested == false) )
            {
                if( engine.started )
                {
                    engine.resume(false);
                }
            }
            lastOrientationAlert = orientationAlert;

            // draw alert in white bg / black text
            g.setColor( 0x00FFFFFF );
            // Covers the whole canvas, not just the surface.
            g.setClip( 0,0,width,height );
            g.fillRect( 0,0,width,height );
            g.setColor( 0 );

            // display in different languages
            g.drawString( "Please Reorientate Handset Screen", width/2, (height >>1)-60, Graphics.HCENTER | Graphics.TOP);
            // The five lines are 30 px apart around the middle. With height 320 their tops are at
            // 100, 130, 160, 190 and 220.
            g.drawString( "Réorientez l'écran s'il vous plaît", width/2, (height >>1)-30, Graphics.HCENTER | Graphics.TOP);

            g.drawString( "Riposiziona Schermo", width/2, (height >>1), Graphics.HCENTER | Graphics.TOP);
            g.drawString( "Bitte richte Display neu aus", width/2, (height >>1)+30, Graphics.HCENTER | Graphics.TOP);
            g.drawString( "Reorienta la pantalla del móvil", width/2, (height >>1)+60, Graphics.HCENTER | Graphics.TOP);

            // The surface is not drawn at all while the alert is up.
            return;
        }

        // Leaving the alert clears both flags, so the next wider-than-tall paint pauses the engine
        // again.
        orientationAlert = false;
        lastOrientationAlert = false;

        // A non-zero selectedIndex is the running state. Zero shows the loading text before start
        // and the resume text after it.
        if ( engine.selectedIndex != 0)
        {
            // Drawn at the origin without scaling. Canvas area outside the surface keeps whatever
            // was there before.
            g.drawImage( surface.getBuffer().getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else if (((engine.selectedIndex == 0) && !engine.started))
        {
            // draw alert in white bg / black text
            g.setColor( 0x00FFFFFF );
            // The fill uses the surface size, but the text is centred on the canvas size.
            g.setClip( 0,0,surface.getWidth(),surface.getHeight() );
            g.fillRect( 0,0,surface.getWidth(),surface.getHeight() );
            g.setColor( 0 );

            // display in different languages
            g.drawString( "loading", width/2, (height >> 1) - 60, Graphics.HCENTER | Graphics.TOP);
            g.drawString( "chargement", width/2, (height >> 1) -  30, Graphics.HCENTER | Graphics.TOP);

            g.drawString( "laden", width/2, height >>1, Graphics.HCENTER | Graphics.TOP);
            g.drawString( "caricamento", width/2, (height >> 1) +  30, Graphics.HCENTER | Graphics.TOP);
            g.drawString( "de carga", width/2, (height >> 1) + 60, Graphics.HCENTER | Graphics.TOP);
        }
        else
        {
            // draw alert in white bg / black text
            g.setColor( 0x00FFFFFF );
            g.setClip( 0,0,surface.getWidth(),surface.getHeight() );
            g.fillRect( 0,0,surface.getWidth(),surface.getHeight() );
            g.setColor( 0 );

            // Draw the resume message
            g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ));

            // display in different languages
            if( !engine.quitRequested )
            {
                // Devices that report pointer events get touch wording. All others get key
                // wording.
                if( hasPointerEvents() )
                {
                    g.drawString( "Touch the screen to resume", width/2, (height >> 1) - 60, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "Touchez l'écran pour reprendre", width/2, (height >> 1) -  30, Graphics.HCENTER | Graphics.TOP);

                    g.drawString( "Tippen Sie auf Fortsetzen", width/2, height >>1, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "Toccare lo schermo per riprendere", width/2, (height >> 1) +  30, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "Toque la pantalla para continuar", width/2, (height >> 1) + 60, Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                    // These lines run from height/2-80 to height/2+96 plus one line height. On
                    // screens under about 200 px the outer lines fall off the edge.
                    g.drawString( "Press any key to resume", width/2, (height >> 1) - 80, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "Appuyez sur une touche", width/2, (height >> 1) -  50, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "pour continuer", width/2, (height >> 1) -  34, Graphics.HCENTER | Graphics.TOP);

                    g.drawString( "Drücke beliebige Taste,", width/2, (height >> 1) -  8, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "um fortzufahren", width/2, (height >> 1) +  8, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "Premi un tasto per", width/2, (height >> 1) +  34, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "riprendere", width/2, (height >> 1) +  50, Graphics.HCENTER | Graphics.TOP);

                    g.drawString( "Pulsa cualquier tecla", width/2, (height >> 1) + 80, Graphics.HCENTER | Graphics.TOP);
                    g.drawString( "para reanudar", width/2, (height >> 1) + 96, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Gets the surface on which the canvas will be rendered.
     *
     * @return The surface on which the canvas will be rendered.
     * @see #createSurface(int, int)
     */
    public Surface getSurface()
    {
        return this.surface;
    }

    /**
     * Gets the renderer used for drawing the surface.
     *
     * @return The renderer used for drawing the surface.
     * @see #createSurface(int, int)
     */
    public Renderer getRenderer()
    {
        return this.renderer;
    }

    /**
     * Runs the game loop, either in its own thread or one frame
     * per serial call of the display.
     */
    public void run()
    {
        // Gives the first frame a baseline for the sleep calculation.
        if( lastFrameTime == -9999 )
        {
            lastFrameTime = System.currentTimeMillis();
        }
        // load the settings once before the first frame
        if( engine.started == false )
        {
            try
            {
                // If this throws, the trace is printed and started stays false. The frame loop
                // still runs, and under callSerially the next call tries loading again.
                ResultCode result = engine.loadSettings();
                // A load error shows a modal alert with the numeric code, saves settings and
                // returns. Nothing is re-posted, so no further frames run.
                if (result.isError())
                {
                    String message = "This game suffered an internal error and must quit.\nIf this problem persists please contact our support team, reporting error code "
                            + result.code + ".";
                    Alert alert = new Alert("Application Message", message, null, AlertType.ERROR);
                    // FOREVER keeps the alert up until it is dismissed. The second argument to
                    // setCurrent makes the canvas current again afterwards.
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(new Command("OK", Command.OK, 1));
                    engine.display.setCurrent(alert, engine.canvas);
                    result = ResultCode.HANDLED;
                    engine.saveSettings();
                    return;
                }

                // flag we're running now don't init again
                engine.started = true;
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        // Under callSerially the body runs once per call.
        boolean loop = false;

        // loop until quit when running in an own thread
        if (!DeviceConfig.useCallSerially)
        {
            loop = true;
        }

        do
        {
            try
            {
                // quit if requested
                if (engine.quitRequested)
                {
                    // Returning here also skips the callSerially re-post, so the loop ends in both
                    // modes.
                    engine.saveSettings();
                    return;
                }

                // don't process if it's suspended
                if (engine.selectedIndex != 0)
                {
                    // dirty and lastKey are set by keyPressed on the UI thread. Only the last key
                    // pressed before this check is handled, so earlier keys in the same frame are
                    // lost.
                    if (engine.dirty)
                    {
                        engine.dirty = false;
                        engine.onKeyPressed(engine.lastKey);
                    }

                    // dispatch queued pointer events
                    engine.canvas.dispatchEvents();
                    engine.onBackKey();
                }

                // Repaint is requested even while paused, so the resume and alert screens still
                // get drawn.
                repaint();

                if (DeviceConfig.forceServiceRepaints)
                {
                    // Blocks until the pending paint has finished, before the frame sleeps.
                    serviceRepaints();
                }

                // sleep for 10ms for each frame passed
                long currentTime = System.currentTimeMillis();
                // Time since the previous frame's start.
                long sleepTime   = currentTime - lastFrameTime;

                try
                {
                    if (DeviceConfig.fixedSleep)
                    {
                        Thread.sleep(DeviceConfig.sleepTime);
                    }
                    else
                    {
                        // The frame budget is selectedIndex*10 ms minus the elapsed time. With
                        // selectedIndex 5 and 12 ms elapsed, the sleep is 50-12=38 ms.
                        sleepTime = (engine.selectedIndex * 10) - sleepTime;

                        // bounds for hung animations or too quick processing time
                        if (sleepTime > (engine.selectedIndex * 10))
                        {
                            sleepTime = engine.selectedIndex * 10;
                        }

                        // This floor means a late frame still sleeps 10 ms. When paused,
                        // selectedIndex is 0, the budget is 0, and the frame sleeps 10 ms.
                        if (sleepTime < minFrameDelay)
                        {
                            sleepTime = minFrameDelay;
                        }

                        if (sleepTime > 0)
                        {
                            Thread.sleep(sleepTime);
                        }
                    }
                }
                catch (InterruptedException e)
                {
                }

                // Taken before the sleep, so the next elapsed time includes this sleep.
                lastFrameTime = currentTime;
            }
            catch (Exception excep)
            {
                // A failing frame is printed and the loop carries on with the next frame.
                excep.printStackTrace();
            }
        }
        while (loop);

        // re-setup execution procedure if not threaded else the engine will never be called again
        if (DeviceConfig.useCallSerially)
        {
            getDisplay().callSerially(this);
        }
    }

    /**
     * Pauses only a started game that is not quitting.
     */
    protected void hideNotify()
    {
        // pause the running engine when the canvas gets hidden, unless it is quitting
        if (engine.quitRequested == false)
        {
            if(engine.started)
            {
                engine.resume(false);
            }
        }
    }

    /**
     * Resumes only while quitting or not yet started. A started game stays paused until a key or
     * touch resumes it.
     */
    protected void showNotify()
    {
        if (engine.quitRequested || (engine.started == false))
        {
            engine.resume(true);
        }
    }

    public void keyPressed(int keyCode)
    {
        // Configured codes are mapped to the engine's codes, and number keys 2, 4, 5, 6 and 8
        // double as the directions and fire. The first matching branch wins. Unmatched codes pass
        // through unchanged.
        if( DeviceConfig.customKeys )
        {
            if( keyCode == DeviceConfig.keyLeftSoft )
            {
                keyCode = 0xE006;
            }
            else if( keyCode == DeviceConfig.keyRightSoft )
            {
                keyCode = 0xE007;
            }
            else if( (keyCode == DeviceConfig.keyFire) || (keyCode == DeviceConfig.keyNum5))
            {
                keyCode = 13;
            }
            else if( (keyCode == DeviceConfig.keyLeft) || (keyCode == DeviceConfig.keyNum4))
            {
                keyCode = 57347;
            }
            else if( (keyCode == DeviceConfig.keyRight) || (keyCode == DeviceConfig.keyNum6))
            {
                keyCode = 57348;
            }
            else if( (keyCode == DeviceConfig.keyUp) || (keyCode == DeviceConfig.keyNum2))
            {
                keyCode = 57345;
            }
            else if( (keyCode == DeviceConfig.keyDown) || (keyCode == DeviceConfig.keyNum8))
            {
                keyCode = 57346;
            }

            // direct menu access logic
            if( engine.selectedIndex != 0 )
            {
                // Cast to a 16-bit char, so an unmapped negative code wraps. For example, -1
                // becomes 0xFFFF.
                engine.lastKey = (char)keyCode;
                engine.dirty   = true;
            }
            else
            {
                // Any key press while paused resumes the engine.
                engine.resume(true);
            }
            // Returns so that the game action mapping below is not applied as well.
            return;
        }

        int action = getGameAction(keyCode);

        // keys without a game action: map the soft keys
        if (action == 0)
        {
            // -6 and -7 are remapped only when they have no game action. Other keys without an
            // action keep their raw code.
            switch (keyCode)
            {
                case -7:
                    keyCode = 0xE007;
                    break;

                case -6:
                    keyCode = 0xE006;
                    break;
            }
        }
        else
        {
            // Game actions other than these five keep the raw code.
            switch (action)
            {
                case UP:
                    keyCode = 57345;
                    break;

                case LEFT:
                    keyCode = 57347;
                    break;

                case RIGHT:
                    keyCode = 57348;
                    break;

                case DOWN:
                    keyCode = 57346;
                    break;

                case FIRE:
                    keyCode = 13;
                    break;
            }
        }

        // touch menu access logic
        if( engine.selectedIndex != 0 )
        {
            engine.lastKey = (char)keyCode;
            engine.dirty   = true;
        }
        else
        {
            engine.resume(true);
        }
    }

    /**
     * Catches pointer drag actions.
     *
     * @param x Screen space X coordinate of the point
     * where the event occurred.
     * @param y Screen space Y coordinate of the point
     * where the event occurred.
     */
    protected void pointerDragged(int x, int y)
    {
        // Converts screen coordinates to surface coordinates by subtracting the renderer offset.
        Point translation = renderer.getOffset();
        PointerEvent pointerEvent = new PointerEvent(this);
        pointerEvent.action = PointerAction.DRAGGED;
        pointerEvent.x      = x - translation.x;
        pointerEvent.y      = y - translation.y;

        enqueueEvent(pointerEvent);
    }

    /**
     * Catches pointer press actions.
     *
     * @param x Screen space X coordinate of the point
     * where the event occurred.
     * @param y Screen space Y coordinate of the point
     * where the event occurred.
     */
    protected void pointerPressed(int x, int y)
    {
        Point translation = renderer.getOffset();
        PointerEvent pointerEvent = new PointerEvent(this);
        pointerEvent.action = PointerAction.PRESSED;
        pointerEvent.x      = x - translation.x;
        pointerEvent.y      = y - translation.y;

        enqueueEvent(pointerEvent);
    }

    /**
     * Catches pointer release actions.
     *
     * @param x Screen space X coordinate of the point
     * where the event occurred.
     * @param y Screen space Y coordinate of the point
     * where the event occurred.
     */
    protected void pointerReleased(int x, int y)
    {
        Point translation = renderer.getOffset();
        PointerEvent pointerEvent = new PointerEvent(this);
        pointerEvent.action = PointerAction.RELEASED;
        pointerEvent.x      = x - translation.x;
        pointerEvent.y      = y - translation.y;

        enqueueEvent(pointerEvent);
    }

    /**
     * Queues the specified pointer event, or if it's a
     * pointer move event, updates the last pointer move event
     * to the new event for efficiency reasons. If there are
     * multiple pending pointer move events in the queue,
     * their latest update will be passed to the listeners
     * instead.
     *
     * @param event Pointer event to be queued.
     */
    private void enqueueEvent(PointerEvent event)
    {
        // Uses the same lock as dispatchEvents(), which runs on the game loop thread.
        synchronized (this.pendingEvents)
        {
            // While paused, pointer events are not queued. Any of them resumes the engine.
            if( engine.selectedIndex != 0 )
            {
                if (!this.pendingEvents.isEmpty())
                {
                    Object lastEvent = this.pendingEvents.lastElement();
                    if (lastEvent instanceof PointerEvent)
                    {
                        PointerEvent lastPointerEvent = (PointerEvent) lastEvent;
                        // Consecutive drags merge into the queued one, which is updated in place.
                        // Presses and releases are always appended, so their order is kept.
                        if (lastPointerEvent.action == PointerAction.DRAGGED && event.action == PointerAction.DRAGGED)
                        {
                            lastPointerEvent.x = event.x;
                            lastPointerEvent.y = event.y;
                            return;
                        }
                    }
                }
                this.pendingEvents.addElement(event);
            }
            else
            {
                // if suspended break out of menu display
                engine.resume(true);
            }
        }
    }

    /**
     * Goes through the pending pointer events and dispatches
     * them to event listeners.
     */
    private void dispatchEvents()
    {
        // Listeners run while this lock is held, so pointer callbacks on the UI thread wait until
        // dispatch finishes.
        synchronized (this.pendingEvents)
        {
            int pendingEventCount = this.pendingEvents.size();
            for (int i = 0; i < pendingEventCount; i++)
            {
                Object pendingEvent = this.pendingEvents.elementAt(i);
                if (pendingEvent instanceof PointerEvent)
                {
                    PointerEvent pointerEvent = (PointerEvent) pendingEvent;
                    engine.onPointer(pointerEvent.action, pointerEvent.x, pointerEvent.y);
                }
            }

            // Remove all the events that were dispatched.
            this.pendingEvents.removeAllElements();
        }
    }
}
