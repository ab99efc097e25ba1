/*
 * Scroll text gadget: resolveParent copies the box size, font, colours and margins from a
 * TextBoxEntity, and computeLayout wraps the caption to count its lines, sizes the box and clamps
 * topLine. paintContent draws the background and the frame (focus colours while focused), then
 * re-wraps the caption and draws only the lines from topLine on. Up/down keys and pointer drags
 * scroll through scrollTo, which clamps and refreshes. Setting a new caption resets topLine to 0
 * and redoes the layout.
 */
package unnamed;

/**
 * Scroll text widget ("gdtSclTxt"): wrapped text in a framed box. When the
 * text is taller than the box, the up/down keys (while focused) and dragging
 * scroll it line by line.
 */
public final class TextBoxWidget extends FormWidget {

    private int boxWidth;
    private int boxHeight;
    private int font;
    private int textAlpha;
    private int backgroundAlpha;
    private int backgroundColor;
    private int[] margins = new int[4];
    private int borderWidth;
    private int borderAlpha;
    private int borderColor;
    private int focusAlpha;
    private int focusColor;

    /** First line shown, line count, lines that fit in the box. */
    private int topLine;
    private int lineCount;
    private int visibleLines;

    /**
     * Drag state taken at the press; drags scroll relative to pressTopLine and pressY, so the
     * scroll does not drift across many drag events.
     */
    private boolean pressed;
    private int pressY;
    private int pressTopLine;

    public TextBoxWidget(Game game) {
        super(game);

        setTypeName("gdtSclTxt");

        enabled = true;
        // 65535 stands for no font: computeLayout then counts zero lines and paintContent draws no
        // text.
        font = 65535;
    }

    public final ResultCode resolveParent(Entity sourceEntity) {
        TextBoxEntity t = (TextBoxEntity)sourceEntity;
        ResultCode status;
        if((status = super.resolveParent(t)).isError()) return status;

        type = t.level;

        leftConstraint = t.primary;
        topConstraint = t.secondary;
        xPos = t.xPos;
        yPos = t.yPos;
        zPos = t.zPos;
        rank = t.rank;

        for(int i = 0; i < 4; i++) {
            childIds[i] = t.bounds[i];
            margins[i] = t.margins[i];
        }
        // The entity's imageId and focusImageId fields carry the box width and height; 65535 in
        // either makes computeLayout derive that size.
        boxWidth = t.imageId;
        boxHeight = t.focusImageId;
        font = t.fontId;
        textAlpha = t.textAlpha;
        backgroundAlpha = t.backgroundAlpha;
        backgroundColor = t.backgroundColor;
        borderWidth = t.borderWidth;
        borderAlpha = t.borderAlpha;
        borderColor = t.borderColor;
        focusAlpha = t.focusAlpha;
        focusColor = t.focusColor;

        topLine = 0;
        caption = t.text;
        recalcConstraints();

        return ResultCode.OK;
    }

    public final ResultCode handleVisibility(int key, boolean down) {
        // Key 57345 scrolls up while not at the top; 57346 scrolls down while lines remain below.
        // Example: lineCount 10, visibleLines 4, topLine 6 gives 6 + 4 = 10, not below 10, so the
        // key is ignored.
        if(down && key == 57345 && topLine > 0) {
            scrollTo(topLine - 1);
            return ResultCode.HANDLED;
        }
        if(down && key == 57346 && topLine + visibleLines < lineCount) {
            scrollTo(topLine + 1);
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    public final ResultCode handleInput(PointerAction action, int x, int y) {
        boolean inside = x >= offsetX && x <= offsetX + width && y >= offsetY && y <= offsetY + height;

        if(inside && (action == PointerAction.PRESSED || action == PointerAction.REPRESSED)) {
            // When isShown is false, the parent's select is called with this widget's type before
            // the drag starts.
            if(!isShown()) {
                parentWidget.select(type);
            }
            pressed = true;
            pressY = y;
            pressTopLine = topLine;
            return ResultCode.HANDLED;
        }
        if(pressed && (action == PointerAction.DRAGGED || action == PointerAction.REDRAGGED)) {
            int lineHeight = display.getFontLineHeight(font);
            if(lineHeight > 0) {
                // Dragging down shows earlier lines. Example: lineHeight 12, press at y 100, drag
                // to y 130: 30 / 12 = 2, so topLine becomes pressTopLine - 2. Integer division
                // means less than a full line of movement does not scroll.
                scrollTo(pressTopLine - (y - pressY) / lineHeight);
            }
            return ResultCode.HANDLED;
        }
        if(pressed && (action == PointerAction.RELEASED || action == PointerAction.CANCELLED)) {
            pressed = false;
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    private void scrollTo(int line) {
        // The upper bound is applied first, so when all text fits (lineCount below visibleLines)
        // it goes negative and the second clamp makes it 0.
        if(line > lineCount - visibleLines) line = lineCount - visibleLines;
        if(line < 0) line = 0;
        if(line != topLine) {
            topLine = line;
            refreshBounds();
        }
    }

    public final void recalcConstraints() {
        super.recalcConstraints();
        computeLayout();
    }

    /** The value of a scroll text is the string id of its text. */
    protected final void setStyleFlags(int strId) {
        // Going through setCaption resets the scroll and recomputes the layout.
        setCaption(resources.getString(strId));
    }

    public final void setCaption(String s) {
        // Refreshing before and after the change covers both the old and the new bounds, since the
        // size may change.
        refreshBounds();
        super.setCaption(s);
        topLine = 0;
        computeLayout();
        refreshBounds();
    }

    public final void replaceCaption(String oldStr, String newStr) {
        // Only the first occurrence of oldStr is replaced.
        setCaption(Platform.replace(caption, oldStr, newStr));
    }

    protected final void paintContent(Rect clip, int alpha) {
        if(!isInside()) return;

        int x = clip.origin.x;
        int y = clip.origin.y;
        if(backgroundAlpha > 0) {
            // Own alpha is scaled by the passed alpha: 200 with alpha 128 gives 100.
            display.drawBlock(x, y, width, height, 0, backgroundAlpha * alpha / 255, backgroundColor);
        }
        int frameAlpha = focused ? focusAlpha : borderAlpha;
        if(borderWidth > 0 && frameAlpha > 0) {
            display.drawFrame(x, y, width, height, borderWidth, frameAlpha * alpha / 255, focused ? focusColor : borderColor);
        }

        if(caption == null || font == 65535) return;
        int textWidth = width - margins[0] - margins[2];
        int lineHeight = display.getFontLineHeight(font);
        int textY = y + margins[1];
        int start = 0;
        int line = 0;
        int advance;
        int length = caption.length();
        // The text is re-wrapped from the start on each paint; lines before topLine are measured
        // but not drawn. The loop stops after topLine + visibleLines lines, or when
        // measureTextWidth returns 0. After each line, spaces, tabs and one newline are skipped.
        while(line < topLine + visibleLines && (advance = display.measureTextWidth(caption, start, textWidth, font)) > 0) {
            if(line >= topLine) {
                display.drawStyledText(caption.substring(start, start + advance), font, x + margins[0], textY, textWidth, xPos, 0, textAlpha * alpha / 255);
                textY += lineHeight;
            }
            line++;
            start += advance;
            while(start < length && (caption.charAt(start) == ' ' || caption.charAt(start) == '\t')) {
                ++start;
            }
            if(start < length && caption.charAt(start) == '\n') {
                ++start;
            }
        }
    }

    protected final void paintOverlay(Rect clip, int alpha) {
        // focus is shown by the frame colour
    }

    private void computeLayout() {
        Rect r = new Rect();
        width = boxWidth;
        // Width 65535 fills the container's content width minus the left constraint's value.
        if(width == 65535) {
            containerWidget.getContentBounds(r);
            width = r.size.x - leftConstraint.value;
        }
        int textWidth = width - margins[0] - margins[2];
        int lineHeight = display.getFontLineHeight(font);
        lineCount = 0;
        if(caption != null && caption.length() > 0 && font != 65535) {
            lineCount = display.measureWrappedText(caption, font, textWidth, r);
        }
        height = boxHeight;
        if(height == 65535) {
            // Height 65535 fits all lines: 5 lines of 12 plus margins 4 and 4 gives 68.
            height = lineCount * lineHeight + margins[1] + margins[3];
        }
        // With the box above, (68 - 8) / 12 = 5 visible lines; a zero line height gives 0.
        visibleLines = lineHeight > 0 ? (height - margins[1] - margins[3]) / lineHeight : 0;
        if(topLine > lineCount - visibleLines) topLine = lineCount - visibleLines;
        if(topLine < 0) topLine = 0;
        // xPos anchors the box at the constraint: 1 centred, 2 right edge, anything else left
        // edge. Example: width 100 and constraint 160 give 110 for 1 and 60 for 2.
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
        // The saved "m_text" value replaces the caption, with the current caption passed as the
        // default.
        caption = pref.getString("m_text", caption, null);
        return ResultCode.OK;
    }
}
