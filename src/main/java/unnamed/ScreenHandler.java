/*
 * Bridges the platform midlet to one GameApp session. loadSettings creates the session through the
 * subclass's createSession and initialises it, and saveSettings stops and releases it. onBackKey
 * runs one frame under the object lock: it quits, polls a pending client, or advances the timer
 * and form ticks, and then paints when no error occurred. Pointer, key and focus callbacks are
 * forwarded to the session only while it exists, and pointer input also needs no pending client.
 */
package unnamed;

public abstract class ScreenHandler extends GameMidlet {
    /**
     * Stays null until loadSettings runs and again after saveSettings, and every callback checks
     * for that.
     */
    private GameApp handler = null;

    /**
     * Returns the error from init if there is one. On the first start it returns IGNORED and sets
     * startupScreenDisplayed so later starts skip that branch; otherwise it returns init's result.
     */
    public final ResultCode loadSettings() {
        ResultCode rc;
        super.loadSettings();

        this.handler = this.createSession();

        if ((rc = this.handler.init()).isError()) {
            return rc;
        }

        if (!super.settings.state.startupScreenDisplayed) {
            if ((rc = ResultCode.IGNORED).isError()) {
                return rc;
            }

            super.settings.state.startupScreenDisplayed = true;
        }

        return rc;
    }

    /**
     * The session is flagged stopped before destroy and is dropped before the superclass saves, so
     * later callbacks see no handler.
     */
    protected final ResultCode saveSettings() {
        if (this.handler != null) {
            this.handler.stopped = true;
            this.handler.destroy();
            this.handler = null;
        }
        return super.saveSettings();
    }

    /**
     * Always returns OK; inner results only decide whether the frame is painted.
     */
    public final synchronized ResultCode onBackKey() {
        if (this.handler != null) {
            final GameApp app = this.handler;
            ResultCode rc = ResultCode.HANDLED;
            final ResultCode result;

            if (app.ready) {
                // A pending exit asks the display to quit and skips ticking.
                if (app.exitRequested) {
                    ((GameMidlet) app.display).requestQuit();
                    result = ResultCode.QUIT;
                } else if (app.client != null) {
                    app.client.tick();
                    if (app.client.isReady()) {
                        app.client.getSecondary();
                        app.client = null;
                    }
                    result = rc;
                } else {
                    final Pointer timer = app.timer;
                    final long now = System.currentTimeMillis();
                    // elapsed time in hundredths of a second and in whole seconds
                    final int ticks = (int) ((now - Clock.getStartTime()) / 10L & 0x7fffffffL);
                    final int seconds = (int) ((now - Clock.getStartTime()) / 1000L & 0x7fffffffL);
                    // posX is the hundredths elapsed since the last frame, and startX always
                    // advances.
                    timer.posX = ticks - timer.startX;
                    timer.startX = ticks;
                    // startY moves only when a whole second has passed, so posY is non-zero only
                    // on frames that cross a second.
                    timer.posY = seconds - timer.startY;
                    if (timer.posY != 0) {
                        timer.startY = seconds;
                    }
                    // The forms are ticked only when onActivate neither failed nor handled the
                    // frame itself.
                    if (!(rc = app.onActivate()).isError() && rc != ResultCode.HANDLED) {
                        app.renderer.forms.tick();
                        rc = ResultCode.HANDLED;
                    }
                    result = rc;
                }
            } else {
                result = rc;
            }

            // Painting needs a default image, no pending client or exit, and both renderer and
            // dialog; the dialog brackets the forms' paint, and its overlay is painted after them.
            if (!result.isError() && this.getDefaultImage() != null && this.handler.client == null && !this.handler.exitRequested && this.handler.renderer != null && this.handler.dialog != null) {
                final GameApp current = this.handler;
                current.dialog.begin();
                current.dialog.applyState();
                current.renderer.forms.paintAll();
                current.dialog.paintOverlay();
                current.dialog.end();
            }
        }

        return ResultCode.OK;
    }

    /**
     * Touches reach the form manager only when a session exists, no client is pending and a
     * renderer is set; otherwise they return IGNORED.
     */
    protected final ResultCode onPointer(final PointerAction pointerAction, final int n, final int n2) {
        if (this.handler != null) {
            final GameApp app = this.handler;
            if (app.client == null) {
                if (app.renderer == null) {
                    return ResultCode.IGNORED;
                }

                return app.renderer.forms.handleTouch(pointerAction, n, n2);
            }

            return ResultCode.IGNORED;
        } else {
            return ResultCode.IGNORED;
        }
    }

    protected final ResultCode onKeyPressed(final char c) {
        ResultCode rc;
        if (this.handler != null) {
            rc = this.handler.onKey(c);
        } else {
            rc = ResultCode.IGNORED;
        }

        return rc;
    }

    /**
     * Forwards the focus flag to the session, and always reports IGNORED.
     */
    protected final ResultCode createStartScreen(final boolean b) {
        if (this.handler != null) {
            this.handler.onFocus(b);
        }

        return ResultCode.IGNORED;
    }

    protected abstract GameApp createSession();

    /**
     * Default accepts every string; subclasses may override.
     */
    public boolean isValid(final String s) {
        return true;
    }

    public String describeName(final String s) {
        return null;
    }
}
