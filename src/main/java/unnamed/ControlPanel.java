package unnamed;

/**
 * Panel (id 1004) with two {@link ArrowButton}s.
 *
 * <p>Keys 57350 and 57351 press the first and second button; releasing key
 * 57349 presses the first button whose flag bit 2 is set. A pressed button
 * sends a command to the form with id 1002.
 */
public final class ControlPanel extends Game {

    /** Font whose line height sizes buttons without an image. */
    int fontId = 0;
    /** The two buttons. */
    ArrowButton[] buttons = new ArrowButton[2];
    /** Cached renderer handle. */
    BoardView canvas = Game.view;
    int menuId = 65535;
    int position = 0;
    /** Arguments of the redraw request in {@link #refresh()}. */
    int top = 0;
    int width = 0;
    int maxHeight = 0;
    boolean enabled = false;
    boolean visible = false;

    public ControlPanel(Game parent) {
        super(parent);
        setTypeId(1004);
    }

    public final void attach(Game game) {
        super.attach(game);
    }

    /** Refresh and update both buttons. */
    public final void update() {
        if (enabled) {
            refresh();
        } else if (!enabled) {
            refresh();
        }
        // Either slot may be null, so each button is checked before use.
        if (buttons[0] != null) {
            buttons[0].update();
        }
        if (buttons[1] != null) {
            buttons[1].update();
        }
    }

    /**
     * A press of 57350 or 57351 acts only if that button exists and has been configured. Other
     * pressed keys, and other released keys, return IGNORED.
     */
    public final ResultCode handleInput(int key, boolean pressed) {
        ResultCode result = ResultCode.IGNORED;

        if (pressed) {
            switch (key) {
                case 57350:
                    if (buttons[0] != null) {
                        result = buttons[0].poll();
                    }
                    if (result == ResultCode.HANDLED) {
                        pressButton(0);
                    }
                    break;
                case 57351:
                    if (buttons[1] != null) {
                        result = buttons[1].poll();
                    }
                    if (result == ResultCode.HANDLED) {
                        pressButton(1);
                    }
                    break;
            }
        } else if (key == 57349) {
            for (int i = 0; i < 2; i++) {
                if (buttons[i] != null) {
                    boolean hasFlag;
                    ArrowButton arrowButton = buttons[i];
                    // The mask tests the bit with value 2 in buttonFlags.
                    hasFlag = (arrowButton.buttonFlags & 2) == 2;
                    if (hasFlag) {
                        if ((result = buttons[i].poll()) == ResultCode.HANDLED) {
                            pressButton(i);
                            // Stop at the first handled button, so one release sends at most one
                            // command, from the lowest index.
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final void refresh() {
        canvas.markDirty(0, top, width, maxHeight);
    }

    /** Send a command for the pressed button to form 1002. */
    final void pressButton(int index) {
        FormScreen activeForm;
        // Nothing is sent if form 1002 is not found.
        if ((activeForm = (FormScreen) getForm(1002)) != null) {
            Command2 controlEvent = new Command2();
            controlEvent.kind = EventKind.RELEASED;
            ArrowButton button = this.buttons[index];
            // The command is identified by buttonY, not by the button index.
            controlEvent.id = button.buttonY;
            activeForm.handleEvent(controlEvent);
        }
    }
}
