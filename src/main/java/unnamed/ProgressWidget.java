/*
 * resolveParent copies a LabelInfo record into the widget and recomputes the layout, which sizes
 * the widget from box image, caption and padding and anchors it on its constraints. Key and
 * pointer input both end in toggle, which changes the value held in styleFlags and dispatches the
 * event. paintContent draws the box image and caption for that value, and loadVisible restores it
 * from "m_value".
 */
package unnamed;

/**
 * Check box widget ("gdtChkBox"): a box image and a label. Enter, or a tap
 * released on it, toggles the value (0/1) and sends a ValueEvent (subcode 4)
 * to the form. A box with a group (subType other than 0) is a radio button:
 * setting it clears the others of its group.
 */
public final class ProgressWidget extends FormWidget {

    // box images [unchecked, checked], normal and focused
    private int[] boxIds = new int[2];
    /**
     * A 65535 slot means no focused image for that state, so paintContent keeps the normal box and
     * alpha.
     */
    private int[] focusBoxIds = new int[2];
    private int alphaNormal;
    private int alphaFocus;
    /**
     * Pixels between box and label; layout adds it only when there is a caption.
     */
    private int gap;
    /**
     * Minimum width and height; 65535 means none.
     */
    private int fixedWidth;
    private int fixedHeight;
    private int font;
    /** 0: box left of the label, else right of it. */
    private int orientation;

    /**
     * Set by a press inside; the value toggles only on a release inside while it is set.
     */
    private boolean pressed;

    public ProgressWidget(Game game) {
        super(game);

        setTypeName("gdtChkBox");

        enabled = true;
        // With 65535 no label is measured or drawn until resolveParent sets a font.
        font = 65535;
    }

    public final ResultCode resolveParent(Entity sourceEntity) {
        LabelInfo l = (LabelInfo)sourceEntity;
        ResultCode status;
        if((status = super.resolveParent(l)).isError()) return status;

        // type is the id used as the event code and for the parent's select and updateSelection;
        // subType is the radio group, or 0.
        type = l.level;
        subType = l.value;

        leftConstraint = l.primary;
        topConstraint = l.secondary;
        xPos = l.xPos;
        yPos = l.yPos;
        zPos = l.zPos;
        rank = l.rank;

        for(int i = 0; i < 4; i++) {
            childIds[i] = l.bounds[i];
        }
        for(int i = 0; i < 2; i++) {
            boxIds[i] = l.barColors[i];
            focusBoxIds[i] = l.backColors[i];
        }
        alphaNormal = l.barMode;
        alphaFocus = l.backMode;
        gap = l.minValue;
        fixedWidth = l.barImageId;
        fixedHeight = l.backImageId;
        font = l.fontId;
        orientation = l.orientation;

        styleFlags = 0;
        pressed = false;
        caption = l.label;
        recalcConstraints();

        return ResultCode.OK;
    }

    public final ResultCode handleVisibility(int key, boolean down) {
        // Only key-down of key 13 toggles.
        if(down && key == 13) {
            toggle();
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    public final ResultCode handleInput(PointerAction action, int x, int y) {
        ResultCode status = ResultCode.IGNORED;
        // The bounds are inclusive on both edges.
        boolean inside = x >= offsetX && x <= offsetX + width && y >= offsetY && y <= offsetY + height;

        if(inside && (action == PointerAction.PRESSED || action == PointerAction.REPRESSED)) {
            if(!isShown()) {
                parentWidget.select(type);
            }
            pressed = true;
            status = ResultCode.HANDLED;
        }
        else if(pressed && action == PointerAction.RELEASED) {
            pressed = false;
            if(inside) {
                toggle();
                status = ResultCode.HANDLED;
            }
        }
        else if(pressed && (action == PointerAction.CANCELLED || !inside)) {
            pressed = false;
        }
        return status;
    }

    public final void recalcConstraints() {
        super.recalcConstraints();
        computeLayout();
    }

    public final void setCaption(String s) {
        refreshBounds();
        super.setCaption(s);
        computeLayout();
        refreshBounds();
    }

    protected final void paintContent(Rect clip, int alpha) {
        if(display.isDirty(clip)) {
            // A nonzero styleFlags picks the checked images (index 1).
            int value = styleFlags != 0 ? 1 : 0;
            int box = boxIds[value];
            int mode = alphaNormal;
            if(focused && focusBoxIds[value] != 65535) {
                box = focusBoxIds[value];
                mode = alphaFocus;
            }
            // The widget alpha lowers the image alpha by its shortfall from 255, clamped at 0:
            // alphaNormal 200 with alpha 128 gives 73.
            mode -= 255 - alpha;
            if(mode < 0) mode = 0;

            // The unchecked box's width places the label in both states, so the label keeps its
            // position when the value changes.
            int boxWidth = BoardView.getEntryWidth(boxIds[0]);
            int x = clip.origin.x + yPos;
            int textX = x + boxWidth + gap;
            if(orientation != 0) {
                textX = x;
                // When orientation is nonzero the box sits at the right edge, inset by yPos, and
                // the label starts at the left inset.
                x = clip.origin.x + clip.size.x - yPos - boxWidth;
            }
            if(box != 65535) {
                display.drawEntryAt(box, x, clip.origin.y + (clip.size.y - BoardView.getEntryHeight(box)) / 2, 0, mode);
            }
            if(caption != null && caption.length() > 0 && font != 65535) {
                display.drawText(caption, font, textX, clip.origin.y + (clip.size.y - display.getFontAscent(font)) / 2, 0, 0, alpha);
            }
        }
    }

    protected final void paintOverlay(Rect clip, int alpha) {
        // the default overlay is only painted when no focus images are set
        if(focusBoxIds[0] == 65535) {
            super.paintOverlay(clip, alpha);
        }
    }

    private void toggle() {
        // A radio button leaves its group to the parent's updateSelection; a plain box flips
        // between 0 and 1. The event's index carries the resulting styleFlags.
        if(subType != 0) {
            parentWidget.updateSelection(subType, type);
        }
        else {
            setStyleFlags(styleFlags != 0 ? 0 : 1);
        }
        ValueEvent event = new ValueEvent();
        event.code = type;
        event.subcode = 4;
        event.index = styleFlags;
        containerWidget.dispatchAction(event);
    }

    /**
     * With box 16x16, font ascent 12, text 50, gap 4 and yPos 2 the width is 50+4+16+4 = 74 and
     * the height is max(12,16)+4 = 20. xPos 1 centres the widget on the left constraint, 2
     * right-aligns it on it, and any other value puts its left edge there.
     */
    private void computeLayout() {
        int textWidth = 0;
        height = 0;
        if(font != 65535) {
            height = display.getFontAscent(font);
            if(caption != null && caption.length() > 0) {
                textWidth = gap + display.measureText(font, caption);
            }
        }
        if(boxIds[0] != 65535) {
            textWidth += BoardView.getEntryWidth(boxIds[0]);
            if(BoardView.getEntryHeight(boxIds[0]) > height) height = BoardView.getEntryHeight(boxIds[0]);
        }
        width = textWidth;
        if(fixedWidth != 65535 && fixedWidth > width) width = fixedWidth;
        if(fixedHeight != 65535 && fixedHeight > height) height = fixedHeight;
        width += 2 * yPos;
        height += 2 * yPos;
        switch(xPos) {
            case 1:
                offsetX = leftConstraint.value - width / 2;
                break;
            case 2:
                offsetX = leftConstraint.value - width;
                break;
            default:
                offsetX = leftConstraint.value;
                break;
        }
        offsetY = topConstraint.value;
    }

    protected final ResultCode loadVisible(Preferences pref) {
        ResultCode status;
        if((status = super.loadVisible(pref)).isError()) return status;
        // The current value is the default when "m_value" is absent; super runs first and its
        // error is returned.
        styleFlags = pref.getInt("m_value", styleFlags, 0);
        return ResultCode.OK;
    }
}
