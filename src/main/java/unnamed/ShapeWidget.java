/*
 * Builds a button from its record: resolveParent copies position, alignment and the normal,
 * pressed and focus image ids, then lays out. computeLayout sizes the button from the caption,
 * padding it by yPos on every side and aligning it on leftConstraint by xPos. Pointer input keeps
 * a pressed flag that paintContent uses to pick the pressed images. 65535 marks an unset font,
 * width or image id throughout.
 */
package unnamed;

/**
 * Button widget ("gdtButton"): a caption on a 3-part image, drawn like the
 * spinner without its list. Enter, or a tap released on it, sends a
 * ClickEvent (subcode 1) to the form.
 */
public final class ShapeWidget extends FormWidget {

    // graphics: normal, pressed and focused parts (left, middle, right)
    private int[] partIds = new int[3];
    private int[] pressedPartIds = new int[3];
    private int[] focusPartIds = new int[3];
    /**
     * Alpha used for each image set; paintContent lowers it by the fade alpha passed in.
     */
    private int alphaNormal;
    private int alphaPressed;
    private int alphaFocus;
    private int font;
    /**
     * Minimum content width; it can widen the button but never narrow it below the caption.
     */
    private int fixedWidth;

    private boolean pressed;

    public ShapeWidget(Game game) {
        super(game);

        setTypeName("gdtButton");

        enabled = true;
        // With 65535 here, computeLayout and paintContent skip the caption and the images until a
        // record sets them.
        font = 65535;
        fixedWidth = 65535;
        for(int i = 0; i < 3; i++) {
            partIds[i] = 65535;
            pressedPartIds[i] = 65535;
            focusPartIds[i] = 65535;
        }
    }

    public final ResultCode resolveParent(Entity sourceEntity) {
        ShapeInfo s = (ShapeInfo)sourceEntity;
        ResultCode status;
        if((status = super.resolveParent(s)).isError()) return status;

        // type is both the id passed to parentWidget.select and the code of the ClickEvent sent by
        // click.
        type = s.level;

        leftConstraint = s.primary;
        topConstraint = s.secondary;
        xPos = s.xPos;
        yPos = s.yPos;
        zPos = s.zPos;
        rank = s.rank;

        for(int i = 0; i < 4; i++) {
            childIds[i] = s.bounds[i];
        }
        for(int i = 0; i < 3; i++) {
            partIds[i] = s.values[i];
            pressedPartIds[i] = s.offsets[i];
            focusPartIds[i] = s.extents[i];
        }

        alphaNormal = s.valuesMode;
        alphaPressed = s.offsetsMode;
        alphaFocus = s.extentsMode;

        font = s.styleId;
        fixedWidth = s.imageId;

        pressed = false;
        caption = s.name;
        // Must follow the copying of caption, font and images, because it runs computeLayout on
        // them.
        recalcConstraints();

        return ResultCode.OK;
    }

    public final ResultCode handleVisibility(int key, boolean down) {
        // Only key-down of key 13 clicks; key-up is not handled.
        if(down && key == 13) {
            click();
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    public final ResultCode handleInput(PointerAction action, int x, int y) {
        ResultCode status = ResultCode.IGNORED;
        // Bounds are inclusive on both edges, so the hit area is width + 1 by height + 1 pixels.
        boolean inside = x >= offsetX && x <= offsetX + width && y >= offsetY && y <= offsetY + height;

        if(inside && (action == PointerAction.PRESSED || action == PointerAction.REPRESSED)) {
            if(!isShown()) {
                parentWidget.select(type);
            }
            pressed = true;
            refreshBounds();
            status = ResultCode.HANDLED;
        }
        else if(pressed && action == PointerAction.RELEASED) {
            pressed = false;
            refreshBounds();
            if(inside) {
                click();
                status = ResultCode.HANDLED;
            }
        }
        else if(pressed && (action == PointerAction.CANCELLED || !inside)) {
            pressed = false;
            refreshBounds();
        }
        return status;
    }

    public final void setShown(boolean shown) {
        super.setShown(shown);
        if(!shown) {
            // Clearing pressed here keeps the button from showing pressed images when it is shown
            // again.
            pressed = false;
        }
    }

    public final void recalcConstraints() {
        super.recalcConstraints();
        computeLayout();
    }

    /** The value of a button is the string id of its caption. */
    protected final void setStyleFlags(int strId) {
        setCaption(resources.getString(strId));
    }

    public final void setCaption(String s) {
        // Marked dirty before and after the change, since computeLayout may move or resize the
        // button and both the old and new areas need redrawing.
        refreshBounds();
        super.setCaption(s);
        computeLayout();
        refreshBounds();
    }

    public final void replaceCaption(String oldStr, String newStr) {
        setCaption(Platform.replace(caption, oldStr, newStr));
    }

    protected final void paintContent(Rect clip, int alpha) {
        if(display.isDirty(clip)) {
            int[] parts = partIds;
            int mode = alphaNormal;
            if(pressed && pressedPartIds[0] != 65535) {
                parts = pressedPartIds;
                mode = alphaPressed;
            }
            else if(focused && focusPartIds[0] != 65535) {
                parts = focusPartIds;
                mode = alphaFocus;
            }
            // Example: mode 200 and alpha 155 give 200 - 100 = 100; anything below 0 is clamped.
            mode -= 255 - alpha;
            if(mode < 0) mode = 0;

            int y = clip.origin.y + yPos;
            if(parts[0] != 65535) {
                // yPos is used as the horizontal inset too, matching the 2 * yPos that
                // computeLayout adds to width.
                int x = clip.origin.x + yPos;
                // The right cap sits flush with the right inset; middle tiles repeat from after
                // the left cap while x < endX, and the right cap is drawn last over any tile that
                // runs past endX.
                int endX = clip.origin.x + clip.size.x - (BoardView.getEntryWidth(parts[2]) + yPos);
                int partWidth = BoardView.getEntryWidth(parts[1]);
                display.drawEntryAt(parts[0], x, y, 0, mode);
                for(x += BoardView.getEntryWidth(parts[0]); partWidth > 0 && x < endX; x += partWidth) {
                    display.drawEntryAt(parts[1], x, y, 0, mode);
                }
                display.drawEntryAt(parts[2], endX, y, 0, mode);
            }
            if(caption != null && caption.length() > 0 && font != 65535) {
                // Align 1 centres the caption on the clip's midpoint; its top is set so the font
                // ascent sits centred vertically.
                display.drawText(caption, font, clip.origin.x + clip.size.x / 2, clip.origin.y + (clip.size.y - display.getFontAscent(font)) / 2, 1, 0, mode);
            }
        }
    }

    protected final void paintOverlay(Rect clip, int alpha) {
        // the default overlay is only painted when no focus parts are set
        if(focusPartIds[0] == 65535) {
            super.paintOverlay(clip, alpha);
        }
    }

    private void click() {
        ClickEvent event = new ClickEvent();
        event.code = type;
        event.subcode = 1;
        containerWidget.dispatchAction(event);
    }

    private void computeLayout() {
        int captionWidth = 0;
        height = 0;
        if(font != 65535) {
            height = display.getFontAscent(font);
            if(caption != null) {
                Rect r = new Rect();
                display.measureWrappedText(caption, font, display.getCanvasWidth(), r);
                captionWidth = r.size.x;
            }
        }
        if(partIds[0] != 65535) {
            int partWidth = BoardView.getEntryWidth(partIds[1]);
            int sidesWidth = BoardView.getEntryWidth(partIds[0]) + BoardView.getEntryWidth(partIds[2]);
            if(partWidth > 0) {
                // Caption width is rounded up to whole middle tiles: 50 px with 16 px tiles gives
                // 3 tiles (48 < 50), then 4, so 64, plus both caps.
                int partCount = captionWidth / partWidth;
                if(partWidth * partCount < captionWidth) partCount++;
                captionWidth = partWidth * partCount;
            }
            captionWidth += sidesWidth;
            if(BoardView.getEntryHeight(partIds[0]) > height) height = BoardView.getEntryHeight(partIds[0]);
        }
        if(fixedWidth != 65535 && fixedWidth > captionWidth) width = fixedWidth;
        else width = captionWidth;
        width += 2 * yPos;
        height += 2 * yPos;
        // xPos 1 centres the button on leftConstraint, 2 ends it there, anything else starts it
        // there.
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
        // A saved m_text replaces the caption from the record; computeLayout is not run here.
        caption = pref.getString("m_text", caption, null);
        return ResultCode.OK;
    }
}
