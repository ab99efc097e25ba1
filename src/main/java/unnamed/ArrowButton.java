package unnamed;

/**
 * One of the two buttons of a {@link ControlPanel}.
 */
final class ArrowButton {
    /** Owner panel. */
    ControlPanel owner;
    /** Set once initialised; {@link #poll()} then reports the button as handled. */
    boolean pressed = false;
    /** Tick counter; reset on init. */
    int holdTicks = 0;
    int buttonX;
    /** Id sent with the button's command. */
    int buttonY;
    int buttonFlags;
    int buttonWidth;
    /** Image id sizing the button; 65535 if none. */
    int buttonHeight;
    /** Arguments of the redraw request in {@link #fire()}. */
    int iconIndex = 0;
    int iconAlt = 0;
    int iconX = 0;
    int iconY = 0;

    /**
     * Initialize the button. Without an image, its size is half the canvas
     * width by the owner font's line height.
     */
    final void configure(int buttonX, int buttonY, int buttonFlags, int iconIndex, int iconAlt,
                    int buttonWidth, int buttonY0, int buttonHeight, int buttonFlags2,
                    int iconIndex2, ControlPanel owner) {
        this.owner = owner;
        this.pressed = true;
        this.holdTicks = 0;
        this.buttonX = buttonX;
        this.buttonY = buttonY;
        this.buttonFlags = buttonFlags;
        this.buttonWidth = buttonWidth;
        this.buttonHeight = buttonHeight;
        this.iconIndex = iconIndex;
        this.iconAlt = iconAlt;
        // 65535 means no image; any other value takes both dimensions from that image entry, and
        // the owner's canvas and font are not used.
        if (this.buttonHeight != 65535) {
            this.iconX = BoardView.getEntryWidth(this.buttonHeight);
            this.iconY = BoardView.getEntryHeight(this.buttonHeight);
            return;
        }
        // The owner is assigned above, before this dereference, so a null owner fails only on the
        // no-image path.
        this.iconX = this.owner.canvas.getCanvasWidth() / 2;
        this.iconY = this.owner.canvas.getFontLineHeight(owner.fontId);
    }

    final void update() {
        if (pressed && holdTicks > 0
                && holdTicks < 0) {
            holdTicks = 0;
            fire();
        }
    }

    /**
     * Returns HANDLED only after configure has run. ControlPanel presses a button only on HANDLED,
     * so an unconfigured button never sends a command.
     */
    final ResultCode poll() {
        ResultCode result = ResultCode.IGNORED;
        if (this.pressed) {
            result = ResultCode.HANDLED;
        }
        return result;
    }

    /** Send a redraw request. */
    final void fire() {
        // iconX and iconY hold the width and height computed in configure.
        this.owner.canvas.markDirty(this.iconIndex, this.iconAlt, this.iconX, this.iconY);
    }

}
