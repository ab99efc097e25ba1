/*
 * Keeps a stack of ControlPanel soft-key bars. loadFrames clears the current panels, parses an
 * "aMNU" resource into one panel with optional left and right buttons, appends it and sends a
 * PRESSED command to form 1002. processTracks runs per frame: it feeds input to the first panel,
 * locks or unlocks updates on form 1002, and updates the last panel. A panel flagged visible is
 * treated as closing and is removed by removeClosed, and lastTime reports the newest panel's menu
 * id.
 */
package unnamed;

import java.util.Enumeration;

public final class Timeline extends Game {

    /**
     * Panels in load order; the last element is the most recently loaded one.
     */
    MoveList tracks = new MoveList();
    boolean active = false;

    Timeline(Game parent) {
        super(parent);
        setTypeId(1003);
    }

    /**
     * Re-attaches every panel to this timeline so they follow it to the new parent.
     */
    public final void attach(Game parent) {
        Enumeration e;
        super.attach(parent);

        if (tracks != null) {
            e = tracks.elements();
            while (e.hasMoreElements()) {
                ((ControlPanel) e.nextElement()).attach(this);
            }
        }
    }

    /**
     * Needs form 1 to resolve to a GameApp, or returns BAD_REFERENCE before touching any state. A
     * missing resource also returns BAD_REFERENCE, but only after the old panels have been
     * cleared.
     */
    final ResultCode loadFrames(int id) {
        GameApp app;

        if ((app = (GameApp) getForm(1)) == null) {
            return ResultCode.BAD_REFERENCE;
        }

        // Every panel is flagged visible first so removeClosed drops them all; removeAllElements
        // then empties whatever remains.
        markAllClosing();
        removeClosed();

        if (tracks.size() > 0) {
            tracks.removeAllElements();
        }

        byte[] data;
        if ((data = ResourceStore.loadBytes("aMNU", id)) == null) {
            return ResultCode.BAD_REFERENCE;
        }

        ShortInputStream in = new ShortInputStream(data);
        // Reads the first header byte and rewinds; its value is not kept.
        in.mark(1);
        in.read();
        in.reset();

        final ControlPanel panel = new ControlPanel(this);

        // the second header byte holds the layout flags
        in.mark(2);
        in.skip(1L);
        final int flags = in.read();
        in.reset();

        panel.menuId = id;
        // Header layout: byte 0, the flags byte, then a short font id. Each button entry follows
        // as short text, short command, byte style, short icon, byte icon frame, short image and
        // byte image frame, 10 bytes in all.
        in.skip(2L);
        panel.fontId = in.readShort();
        panel.position = 0;
        // top starts at the canvas height and only shrinks as buttons are placed, so it ends at
        // the highest button's y; maxHeight tracks the tallest button.
        panel.top = panel.canvas.getCanvasHeight();
        if ((flags & 0x1) == 0x0) {
            panel.canvas.getCanvasHeight();
        }

        panel.width = panel.canvas.getCanvasWidth();
        panel.maxHeight = 0;

        int leftText = in.readShort();
        int leftCommand = in.readShort();
        int leftStyle = in.read();
        int leftIcon = in.readShort();
        int leftIconFrame = in.read();
        int leftImage = in.readShort();
        int leftImageFrame = in.read();
        // 65535 marks an absent field, so a button is built only when both its text and its
        // command are present.
        if (leftText != 65535 && leftCommand != 65535) {
            if (leftImage != 65535) {
                int y;
                // Flag bit 0 pins buttons to the top; otherwise they are bottom-aligned. A
                // 40-pixel image on a 320-pixel canvas gives y=280, top=280 and maxHeight=40.
                if ((flags & 0x1) != 0x0) {
                    y = 0;
                } else {
                    y = panel.canvas.getCanvasHeight() - BoardView.getEntryHeight(leftImage);
                }

                if (y < panel.top) {
                    panel.top = y;
                }

                if (BoardView.getEntryHeight(leftImage) > panel.maxHeight) {
                    panel.maxHeight = BoardView.getEntryHeight(leftImage);
                }

                // The left button sits at x=0 and gets flag bit 0x8 added.
                panel.buttons[0] = new ArrowButton();
                panel.buttons[0].configure(leftText, leftCommand, leftStyle, 0, y, leftIcon, leftIconFrame,
                        leftImage, leftImageFrame, flags | 0x8, panel);
            } else {
                int y;
                if ((flags & 0x1) != 0x0) {
                    y = 0;
                } else {
                    // Without an image, the button's height is the panel font's line height.
                    y = panel.canvas.getCanvasHeight() - panel.canvas.getFontLineHeight(panel.fontId);
                }

                if (y < panel.top) {
                    panel.top = y;
                }

                if (panel.canvas.getFontLineHeight(panel.fontId) > panel.maxHeight) {
                    panel.maxHeight = panel.canvas.getFontLineHeight(panel.fontId);
                }

                panel.buttons[0] = new ArrowButton();
                panel.buttons[0].configure(leftText, leftCommand, leftStyle, 0, y, 65535, 0, 65535, 0,
                        flags | 0x8, panel);
            }
        }

        int rightText = in.readShort();
        int rightCommand = in.readShort();
        int rightStyle = in.read();
        int rightIcon = in.readShort();
        int rightIconFrame = in.read();
        int rightImage = in.readShort();
        int rightImageFrame = in.read();
        // The right entry is read even when the left button was skipped, so the stream stays
        // aligned.
        if (rightText != 65535 && rightCommand != 65535) {
            if (rightImage != 65535) {
                int y;
                if ((flags & 0x1) != 0x0) {
                    y = 0;
                } else {
                    y = panel.canvas.getCanvasHeight() - BoardView.getEntryHeight(rightImage);
                }

                if (y < panel.top) {
                    panel.top = y;
                }

                if (BoardView.getEntryHeight(rightImage) > panel.maxHeight) {
                    panel.maxHeight = BoardView.getEntryHeight(rightImage);
                }

                panel.buttons[1] = new ArrowButton();
                // The right image button is right-aligned (a 240-wide canvas and a 60-wide image
                // give x=180) and gets flag bit 0x4.
                panel.buttons[1].configure(rightText, rightCommand, rightStyle,
                        panel.canvas.getCanvasWidth() - BoardView.getEntryWidth(rightImage), y, rightIcon,
                        rightIconFrame, rightImage, rightImageFrame, flags | 0x4, panel);
            } else {
                int y;
                if ((flags & 0x1) != 0x0) {
                    y = 0;
                } else {
                    y = panel.canvas.getCanvasHeight() - panel.canvas.getFontLineHeight(panel.fontId);
                }

                if (y < panel.top) {
                    panel.top = y;
                }

                if (panel.canvas.getFontLineHeight(panel.fontId) > panel.maxHeight) {
                    panel.maxHeight = panel.canvas.getFontLineHeight(panel.fontId);
                }

                panel.buttons[1] = new ArrowButton();
                // A text-only right button starts at half the canvas width.
                panel.buttons[1].configure(rightText, rightCommand, rightStyle, panel.canvas.getCanvasWidth() / 2, y,
                        65535, 0, 65535, 0, flags | 0x4, panel);
            }
        }

        panel.enabled = true;
        panel.refresh();
        panel.refresh();
        // rc2 starts as OK, so the panel is always appended before form 1002 is looked up.
        ResultCode rc2 = ResultCode.OK;

        if (!rc2.isError()) {
            final Command2 command = new Command2();

            tracks.addElement(panel);

            final FormScreen formScreen;
            // If form 1002 is missing, BAD_REFERENCE is returned even though the panel is already
            // in tracks.
            if ((formScreen = (FormScreen) getForm(1002)) == null) {
                return ResultCode.BAD_REFERENCE;
            }
            // The command keeps its default id of 0; only its kind is set.
            command.kind = EventKind.PRESSED;
            formScreen.handleEvent(command);
        }

        return rc2;
    }

    /**
     * Refreshes all panels, then flags each one visible, which removeClosed treats as closing.
     */
    private void markAllClosing() {
        final boolean multiple = hasMultipleActive();
        updateAll();
        if (tracks.size() > 0) {
            for (final Enumeration elements = tracks.elements(); elements.hasMoreElements(); ((ControlPanel) elements.nextElement()).visible = true) {
            }

            tracks.lastElement();
        }

        if (multiple) {
            hasMultipleActive();
        }
    }

    /**
     * Does nothing with no panels. Input code 57349 goes to the first panel; if it is not handled,
     * an enabled last panel unlocks updates and marks every panel closing, and a disabled one
     * locks updates.
     */
    final void processTracks() {
        if (tracks.size() > 0) {
            final FormScreen formScreen = (FormScreen) getForm(1002);
            final ControlPanel first = (ControlPanel) tracks.firstElement();
            final ControlPanel last = (ControlPanel) tracks.lastElement();

            if (first.handleInput(57349, false) != ResultCode.HANDLED) {
                if (last.enabled) {
                    formScreen.unlockUpdates();
                    markAllClosing();
                } else {
                    formScreen.lockUpdates();
                }
            }

            // While the last panel is enabled, a PRESSED command goes to form 1002 each frame
            // before the panel updates.
            if (last.enabled) {
                if (formScreen != null) {
                    final Command2 command = new Command2();
                    command.kind = EventKind.PRESSED;
                    formScreen.handleEvent(command);
                }
                last.update();
            }
        }
    }

    /**
     * Visible panels are refreshed once more and removed; the rest are updated.
     */
    final void removeClosed() {
        for (final Enumeration elements = tracks.elements(); elements.hasMoreElements(); ) {
            final ControlPanel panel = (ControlPanel) elements.nextElement();
            if (panel.visible) {
                panel.refresh();
                tracks.removeElement(panel);
            } else {
                panel.update();
            }
        }
    }

    /**
     * Counts panels not flagged visible and returns true only for two or more; an empty list
     * returns false.
     */
    final boolean hasMultipleActive() {
        int n = 0;
        boolean b;

        if (tracks.size() == 0) {
            b = false;
        } else {
            final Enumeration elements = tracks.elements();
            while (elements.hasMoreElements()) {
                if (!((ControlPanel) elements.nextElement()).visible) {
                    ++n;
                }
            }

            if (n > 1) {
                b = true;
            } else {
                tracks.lastElement();
                b = false;
            }
        }

        return b;
    }

    final void updateAll() {
        for (final Enumeration elements = tracks.elements(); elements.hasMoreElements(); ((ControlPanel) elements.nextElement()).refresh()) {
        }
    }


    /**
     * Returns 65535 when no panel is loaded, the same value that marks absent fields in the
     * resource data.
     */
    public final int lastTime() {
        if (tracks.size() > 0) {
            return ((ControlPanel) tracks.lastElement()).menuId;
        } else {
            return 65535;
        }
    }
}
