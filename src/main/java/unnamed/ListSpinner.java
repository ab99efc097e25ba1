/*
 * Implements a spinner widget that holds a list of text items and a selected index kept in
 * styleFlags, and shows the selected item as its caption. resolveParent copies ids and settings
 * from a PieceInfo and then lays the widget out through recalcConstraints and computeLayout;
 * loadVisible can replace the caption, fixed width and last index from preferences. While closed,
 * pointer presses on the left, middle or right part and some keys step the index with wrap-around
 * between 0 and maxValue, and each step sends a command event with subcode 13 to the owning form.
 * While open, a drop-down list with an optional scrollbar takes all input, and topIndex with
 * visibleCount decides which items paintContent draws. State changes mark the widget's rectangle
 * dirty through refreshBounds so that the display redraws it.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Spinner widget that steps through a list of text items, either with
 * its left/right parts or with the keys. While open, the items are shown
 * as a list, with a scrollbar if it is enabled.
 */
public class ListSpinner extends FormWidget {
    
    /**
     * Form fetched by id 1002 in the constructor; it receives every selection command and supplies
     * the clip origin used for dirty marking.
     */
    private FormScreen owner;
    
    // item activation
    private boolean leftHeld;
    /**
     * With leftHeld and rightHeld, records which part was pressed; each press sets exactly one
     * flag and clears the others, and a release over that same part is needed to step the
     * selection.
     */
    private boolean centerHeld;
    private boolean rightHeld;
    
    // graphics
    private int[] partIds = new int[3];
    /**
     * Per-part images swapped in for the held part; 65535 in a slot means there is no image, and
     * the normal part is kept.
     */
    private int[] pressedPartIds = new int[3];
    /**
     * Used while focused, either for the parts that are not held or, when nothing is held and slot
     * 0 is set, for all three parts.
     */
    private int[] disabledPartIds = new int[3];
    /**
     * Alpha for each visual state; paintContent combines it with the paint alpha, so 255 lets the
     * paint alpha through unchanged.
     */
    private int alphaNormal;
    private int alphaPressed;
    private int alphaDisabled;
    /**
     * Font id for the caption and list items; 65535 means no font, which leaves the height at zero
     * before padding and skips caption drawing.
     */
    private int font;
    
    // text and style
    private int fixedWidth;
    /**
     * Highest selectable index, inclusive: stepping past it wraps to 0, and stepping below 0 wraps
     * to it.
     */
    private int maxValue;
    
    // layout and scrolling
    private boolean open;
    /**
     * Index restored when a release lands outside the open list.
     */
    private int savedIndex;
    private boolean selectionPending;
    /**
     * Only values is read during painting: slots 0 and 1 hold the up arrow image, normal and
     * pressed, and slots 2 and 3 hold the down arrow, normal and pressed.
     */
    private Layout scrollState = new Layout();
    /**
     * List rectangle position relative to the widget offset; together with the list size it is
     * used both for hit testing and for painting.
     */
    private int itemOffsetX;
    private int itemOffsetY;
    private int listWidth;
    private int listHeight;
    /**
     * Index of the first item drawn in the open list.
     */
    private int topIndex;
    private boolean[] arrowPressed = new boolean[2]; // up,down
    /**
     * Horizontal inset and width of each item row, followed by the vertical inset and row height;
     * itemHeight also turns pointer y into a row number.
     */
    private int itemInsetX;
    private int itemWidth;
    private int itemInsetY;
    private int itemHeight;
    private int pad;
    /**
     * Number of rows the open list shows; ensureVisible and the scroll arrows keep topIndex
     * consistent with it.
     */
    private int visibleCount;
    private boolean hasScrollBar;
    /**
     * Scrollbar geometry relative to the list: the bar starts at scrollBarX, the up arrow ends at
     * scrollUpperBound, the down arrow starts at scrollLowerBound, and the thumb moves over
     * scrollTrackLength pixels.
     */
    private int scrollBarX;
    private int scrollUpperBound;
    private int scrollLowerBound;
    private int scrollBarWidth;
    private int scrollTrackLength;
    
    /**
     * Item texts in display order; an item's position in the enumeration is the index stored in
     * styleFlags.
     */
    private MoveList items = new MoveList();

    /**
     * Puts 65535 in every image slot as the no-image marker and sets all alphas to 255, so a
     * widget that is never resolved draws no parts.
     */
    public ListSpinner(Game game) {
        super(game);
        
        setTypeName("gdtSpinner");
        
        // Form 1002 must be a FormScreen; any other type makes the cast throw ClassCastException.
        owner = (FormScreen)getForm(1002);
        
        enabled = true;
        
        leftHeld = false;
        centerHeld = false;
        rightHeld = false;
        
        partIds[0] = 65535;
        partIds[1] = 65535;
        partIds[2] = 65535;
        
        pressedPartIds[0] = 65535;
        pressedPartIds[1] = 65535;
        pressedPartIds[2] = 65535;
        
        disabledPartIds[0] = 65535;
        disabledPartIds[1] = 65535;
        disabledPartIds[2] = 65535;
        
        alphaNormal = 255;
        alphaPressed = 255;
        alphaDisabled = 255;
        
        fixedWidth = 65535;
        
        open = false;
        selectionPending = false;
        
        itemOffsetX = 0;
        itemOffsetY = 0;
        listWidth = 0;
        listHeight = 0;
        
        arrowPressed[0] = false; // up
        arrowPressed[1] = false; // down
        
        scrollState.values[0] = 65535;
        scrollState.values[1] = 65535;
        scrollState.values[2] = 65535;
        scrollState.values[3] = 65535;
        
        hasScrollBar = false;
    }

    /**
     * Casts the source to PieceInfo, so any other entity type throws ClassCastException; it
     * returns the parent's error, or BAD_REFERENCE when form 1 is missing, before changing any
     * field of its own.
     */
    public final ResultCode resolveParent(Entity sourceEntity) {
        PieceInfo p = (PieceInfo)sourceEntity;
        ResultCode status;
        if((status = super.resolveParent(p)).isError()) return status;
        GameApp gameApp;
        if((gameApp = (GameApp)getForm(1)) == null) return ResultCode.BAD_REFERENCE;
        
        // type also tags every command event this widget sends, as event.code.
        type = p.level;
        
        leftConstraint = p.primary;
        topConstraint = p.secondary;
        // xPos selects the horizontal anchoring in computeLayout, while yPos serves as padding on
        // every side.
        xPos = p.xPos;
        yPos = p.yPos;
        zPos = p.zPos;
        rank = p.rank;
        
        childIds[0] = p.bounds[0];
        childIds[1] = p.bounds[1];
        childIds[2] = p.bounds[2];
        childIds[3] = p.bounds[3];
        
        // Each image set has three slots: left, middle and right.
        partIds[0] = p.xs[0];
        partIds[1] = p.xs[1];
        partIds[2] = p.xs[2];
        
        pressedPartIds[0] = p.ys[0];
        pressedPartIds[1] = p.ys[1];
        pressedPartIds[2] = p.ys[2];
        
        disabledPartIds[0] = p.zs[0];
        disabledPartIds[1] = p.zs[1];
        disabledPartIds[2] = p.zs[2];
        
        // The three modes become the alphas for the normal, pressed and disabled states.
        alphaNormal = p.xsMode;
        alphaPressed = p.ysMode;
        alphaDisabled = p.zsMode;
        
        font = p.styleId;
        
        // imageId gives the minimum width and speed gives the last index.
        fixedWidth = p.imageId;
        maxValue = p.speed;
        
        // Runs computeLayout once with the constraints as they stand, before the state reset
        // below.
        setCaption(p.title);
        
        open = false;
        selectionPending = false;
        
        itemOffsetX = 0;
        itemOffsetY = 0;
        listWidth = 0;
        listHeight = 0;
        
        arrowPressed[0] = false; // up
        arrowPressed[1] = false; // down
        
        // Clears the scroll layout to zeros and marks all arrow images as unset.
        scrollState.startX = 0;
        scrollState.startY = 0;
        scrollState.endX = 0;
        scrollState.endY = 0;
        scrollState.values[0] = 65535;
        scrollState.values[1] = 65535;
        scrollState.values[2] = 65535;
        scrollState.values[3] = 65535;
        scrollState.frame = 0;
        scrollState.delay = 0;
        scrollState.repeat = 0;
        scrollState.tickCount = 0;
        scrollState.total = 0;
        itemInsetX = 0;
        itemWidth = 0;
        itemInsetY = 0;
        itemHeight = 0;
        pad = 0;
        
        hasScrollBar = false;
        scrollBarX = 0;
        scrollUpperBound = 0;
        scrollLowerBound = 0;
        scrollBarWidth = 0;
        scrollTrackLength = 0;
        topIndex = 0;
        visibleCount = 0;
        
        // Recomputes constraints and then the layout, now with every copied value in place.
        recalcConstraints();
        
        return ResultCode.OK;
    }
    
    /**
     * Key handler: while open it consumes every key and returns HANDLED even for keys it ignores;
     * while closed it handles only key 13 and the repeated keys 57347 and 57348.
     */
    public final ResultCode handleVisibility(int key, boolean repeat) {
        ResultCode status = ResultCode.IGNORED;
        
        if(open) {
            
            CommandEvent event = new CommandEvent();
            
            // Works on a copy so the wrap check can run before styleFlags changes.
            int index = styleFlags;
            
            refreshBounds();
            
            switch(key) {
                
                // Closing sends the current index as event.column; setStyleFlags then reapplies
                // the index so that the caption matches the item reached with the arrow keys.
                case 13: // select current item and close list
                    open = false;
                    event.subcode = 13;
                    event.code = type;
                    event.column = styleFlags;
                    owner.handleCommand(event);
                    setStyleFlags(styleFlags);
                    break;
                    
                case 57345: // scroll up
                    // wrap-around if at first item
                    if(--index < 0) index = maxValue;
                    // Only styleFlags moves here, and the caption is updated when the list closes;
                    // for example, with maxValue 4 and index 0, up gives 4, and ensureVisible
                    // scrolls if item 4 is below the shown rows.
                    styleFlags = index;
                    ensureVisible();
                    break;
                    
                case 57346: // scroll down
                    // wrap-around if at last item
                    if(++index > maxValue) index = 0;
                    // For example, index 4 with maxValue 4 wraps to 0, and ensureVisible then sets
                    // topIndex to 0.
                    styleFlags = index;
                    ensureVisible();
                    break;
                    
            }
            
            refreshBounds();
            
            status = ResultCode.HANDLED;
            
        }
        else {
            // Previous and next need repeat to be true; with repeat false these keys fall through
            // to the key 13 check and are otherwise ignored.
            if(repeat && key == 57347) {
                selectPrevious();
                status = ResultCode.HANDLED;
            }
            else if(repeat && key == 57348) {
                selectNext();
                status = ResultCode.HANDLED;
            }
            else if(key == 13) { // cycle options
                // Key 13 on the closed spinner steps forward, wrapping at maxValue, instead of
                // opening the list.
                refreshBounds();
                selectNext();
                refreshBounds();
                status = ResultCode.HANDLED;
            }
        }
        
        return status;
    }
    
    /**
     * Pointer handler in two modes. While open it consumes every event: inside the list it drives
     * the arrows, thumb or item rows, and a release outside closes the list. While closed, a press
     * followed by a release on the same part steps the selection, backwards for the left part and
     * forwards for the middle or right part.
     */
    public final ResultCode handleInput(PointerAction action, int x, int y) {
        // Screen-space origin of the open list.
        int entryX = offsetX + itemOffsetX;
        int entryY = offsetY + itemOffsetY;
        ResultCode status = ResultCode.IGNORED;
        if(open) {
            // The bounds are exclusive, so a point exactly on the list edge counts as outside, and
            // a release there closes the list.
            if(x > entryX && x < entryX + listWidth && y > entryY && y < entryY + listHeight) {
                refreshBounds();
                // Drags, repeats, or a press while not shown make the parent select this widget by
                // its type.
                if(action == PointerAction.REDRAGGED || action == PointerAction.REPRESSED || action == PointerAction.DRAGGED || (action == PointerAction.PRESSED && !isShown())) {
                    parentWidget.select(type);
                }
                if(action != PointerAction.SUPPRESSED) {
                    // Points right of scrollBarX belong to the scrollbar, which splits into the up
                    // arrow, the down arrow and the track between them.
                    if(hasScrollBar && x > entryX + scrollBarX) {
                        if(y <= entryY + scrollUpperBound) {
                            // Moving onto the up arrow cancels the pressed state of the down
                            // arrow.
                            if(arrowPressed[1]) {
                                arrowPressed[1] = false;
                                refreshBounds();
                            }
                            // The up arrow scrolls only on a release that follows a press on it,
                            // by one row at a time and never above row 0.
                            if(action == PointerAction.RELEASED && arrowPressed[0]) {
                                arrowPressed[0] = false;
                                if(topIndex > 0) {
                                    topIndex--;
                                    refreshBounds();
                                }
                            }
                            else if(action != PointerAction.RELEASED) {
                                arrowPressed[0] = true;
                                refreshBounds();
                            }
                        }
                        else if(y >= entryY + scrollLowerBound) {
                            if(arrowPressed[0]) {
                                arrowPressed[0] = false;
                                refreshBounds();
                            }
                            if(action == PointerAction.RELEASED && arrowPressed[1]) {
                                arrowPressed[1] = false;
                                // Scrolls only while rows remain below the last visible one; with
                                // 10 items and 4 rows shown, topIndex stops at 6.
                                if(topIndex + visibleCount < items.size()) {
                                    topIndex++;
                                    refreshBounds();
                                }
                            }
                            else if(action != PointerAction.RELEASED) {
                                arrowPressed[1] = true;
                                refreshBounds();
                            }
                        }
                        else {
                            if(arrowPressed[0] || arrowPressed[1]) {
                                arrowPressed[0] = false;
                                arrowPressed[1] = false;
                                refreshBounds();
                            }
                            // Dragging on the track centers the thumb on the pointer and maps its
                            // offset along the track to a first row; with 8 items, 4 rows,
                            // itemHeight 10 and track 80, thumbHeight is 5, and y 30 below the up
                            // arrow gives startPos 28 and topIndex 28*8/80 = 2.
                            int thumbHeight = visibleCount * itemHeight / items.size();
                            int startPos = y - (entryY + scrollUpperBound) - thumbHeight / 2;
                            int thumbPos;
                            if((thumbPos = startPos * items.size() / scrollTrackLength) < 0) thumbPos = 0;
                            else if(thumbPos > items.size() - visibleCount && (thumbPos = items.size() - visibleCount) < 0) thumbPos = 0;
                            topIndex = thumbPos;
                            refreshBounds();
                        }
                    }
                    else {
                        // find list item that has been selected
                        int index = 0;
                        int currIndex = 0;
                        // Row under the pointer, measured from the list top without itemInsetY,
                        // with negative results raised to 0; with itemHeight 12 and y 30 below the
                        // list top the row is 2, and with topIndex 3 item 5 is selected.
                        if((index = (y - (offsetY + itemOffsetY)) / itemHeight) < 0) index = 0;
                        currIndex = index + topIndex;
                        // The selection follows the pointer on every event and updates the
                        // caption, but only a release commits it with a command and closes the
                        // list.
                        setStyleFlags(currIndex);
                        refreshBounds();
                        if(action == PointerAction.RELEASED) {
                            CommandEvent event = new CommandEvent();
                            event.subcode = 13;
                            event.code = type;
                            event.column = styleFlags;
                            owner.handleCommand(event);
                            open = false;
                            refreshBounds();
                        }
                        // Any event over the rows clears both arrow states.
                        arrowPressed[0] = false;
                        arrowPressed[1] = false;
                    }
                }
                
            }
            else if(action == PointerAction.RELEASED) { // close list and restore previous selection
                // No command event is sent when the list is dismissed this way.
                refreshBounds();
                open = false;
                setStyleFlags(savedIndex);
                refreshBounds();
                arrowPressed[0] = false;
                arrowPressed[1] = false;
            }
            // Returned for every pointer event while open, whether inside or outside the list.
            status = ResultCode.HANDLED;
        }
        else {
            
            int endX = offsetX + width;
            
            // When the widget is not shown, a press or drag anywhere in it asks the parent to
            // select it; the part handling below still runs for the same event.
            if((action == PointerAction.REDRAGGED || action == PointerAction.REPRESSED || action == PointerAction.DRAGGED || action == PointerAction.PRESSED) && x >= offsetX && x <= offsetX + width && y >= offsetY && y <= offsetY + height && !isShown()) {
                parentWidget.select(type);
                status = ResultCode.HANDLED;
            }
            // The left part spans the width of the left image from the left edge; it is checked
            // first, so it wins where the left and right regions overlap on a narrow widget.
            if(x >= offsetX && x <= offsetX + BoardView.getEntryWidth(partIds[0]) && y >= offsetY && y <= offsetY + height) {
                if(partIds[0] != 65535) {
                    // A press only arms the part; a later release on it triggers the step.
                    if(action == PointerAction.PRESSED) {
                        leftHeld = true;
                        centerHeld = false;
                        rightHeld = false;
                        refreshBounds();
                        status = ResultCode.HANDLED;
                    }
                    else if(leftHeld && action == PointerAction.RELEASED) {
                        leftHeld = false;
                        centerHeld = false;
                        rightHeld = false;
                        refreshBounds();
                        selectPrevious();
                        status = ResultCode.HANDLED;
                    }
                }
            }
            else if(x >= endX - BoardView.getEntryWidth(partIds[2]) && x <= endX && y >= offsetY && y <= offsetY + height) {
                if(partIds[2] != 65535) {
                    if(action == PointerAction.PRESSED) {
                        leftHeld = false;
                        centerHeld = false;
                        rightHeld = true;
                        refreshBounds();
                        status = ResultCode.HANDLED;
                    }
                    else if(rightHeld && action == PointerAction.RELEASED) {
                        leftHeld = false;
                        centerHeld = false;
                        rightHeld = false;
                        refreshBounds();
                        selectNext();
                        status = ResultCode.HANDLED;
                    }
                }
            }
            else if(x >= offsetX + BoardView.getEntryWidth(partIds[0]) && x <= endX - BoardView.getEntryWidth(partIds[2]) && y >= offsetY && y <= offsetY + height) {
                if(partIds[1] != 65535) {
                    if(action == PointerAction.PRESSED) {
                        leftHeld = false;
                        centerHeld = true;
                        rightHeld = false;
                        refreshBounds();
                        status = ResultCode.HANDLED;
                    }
                    else if(centerHeld && action == PointerAction.RELEASED) {
                        leftHeld = false;
                        centerHeld = false;
                        rightHeld = false;
                        refreshBounds();
                        selectNext();
                        refreshBounds();
                        status = ResultCode.HANDLED;
                    }
                    else if(action == PointerAction.REDRAGGED || action == PointerAction.REPRESSED || action == PointerAction.DRAGGED || (action == PointerAction.PRESSED && !isShown())) {
                        parentWidget.select(type);
                        refreshBounds();
                        status = ResultCode.HANDLED;
                    }
                }
            }
            // A release that stepped nothing clears the held flags, so the pressed image is not
            // left on screen.
            if((leftHeld || rightHeld || centerHeld) && action == PointerAction.RELEASED && status != ResultCode.HANDLED) {
                leftHeld = false;
                centerHeld = false;
                rightHeld = false;
                refreshBounds();
            }
            
        }
        return status;
    }
    
    /**
     * Held flags are cleared when the widget is not focused; this is checked after the parent has
     * applied the shown state.
     */
    public final void setShown(boolean shown) {
        super.setShown(shown);
        
        if(!focused) {
            leftHeld = false;
            centerHeld = false;
            rightHeld = false;
            refreshBounds();
        }
    }
    
    /**
     * The layout must follow the parent's constraint update because computeLayout reads the
     * leftConstraint and topConstraint values.
     */
    public final void recalcConstraints() {
        super.recalcConstraints();
        computeLayout();
    }

    /**
     * Stores the index and copies the matching item into the caption; an index outside the list,
     * such as -1 or one past the end, changes styleFlags but keeps the old caption.
     */
    public final void setStyleFlags(int index) {
        String text;
        int count = 0;
        Enumeration e = items.elements();
        styleFlags = index;
        while(e.hasMoreElements()) {
            text = (String)e.nextElement();
            if(index == count)
                setCaption(text);
            count++;
        }
    }
    
    /**
     * Every caption change resizes the widget and marks it dirty.
     */
    public final void setCaption(String s) {
        super.setCaption(s);
        computeLayout();
        refreshBounds();
    }
    
    /**
     * Edits the caption in place through Platform.replace without calling the parent's setCaption,
     * then resizes and marks the widget dirty.
     */
    public final void replaceCaption(String oldStr, String newStr) {
        caption = Platform.replace(caption, oldStr, newStr);
        computeLayout();
        refreshBounds();
    }
    
    /**
     * Marks the widget rectangle dirty in screen coordinates, shifted by the owner's clip origin.
     */
    public final void refreshBounds() {
        FormScreen screen = owner;
        Rect bounds = screen.regions.clip;
        display.markDirty(bounds.origin.x + offsetX, bounds.origin.y + offsetY, width, height);
    }
    
    /**
     * Reports whether the widget rectangle, in the same coordinates as refreshBounds, is currently
     * dirty; paintContent draws the open list only in that case.
     */
    public final boolean isInside() {
        FormScreen screen = owner;
        Rect bounds = screen.regions.clip;
        return display.isDirty(bounds.origin.x + offsetX, bounds.origin.y + offsetY, width, height);
    }
    
    /**
     * Paints the spinner and, while it is open, its item list.
     */
    protected final void paintContent(Rect clip, int alpha) {
        
        String text;
        int partWidth;
        int startX;
        int endX;
        int rightWidth;
        int mode;
        
        // The closed spinner is redrawn only when the clip is dirty; the list below has its own
        // dirty test.
        if(display.isDirty(clip)) {
            
            int currAlpha = alphaNormal;
            int[] currParts = new int[3];
            
            // choose part and alpha to use
            for(int i = 0; i < 3; i++) {
                currParts[i] = partIds[i];
            }
            // Only the held part switches to its pressed image, and only if one is set; while
            // focused, the other two parts show their disabled images.
            if(leftHeld && pressedPartIds[0] != 65535) {
                currParts[0] = pressedPartIds[0];
                if(focused) {
                    currParts[1] = disabledPartIds[1];
                    currParts[2] = disabledPartIds[2];
                }
                currAlpha = alphaPressed;
            }
            else if(rightHeld && pressedPartIds[2] != 65535) {
                currParts[2] = pressedPartIds[2];
                if(focused) {
                    currParts[0] = disabledPartIds[0];
                    currParts[1] = disabledPartIds[1];
                }
                currAlpha = alphaPressed;
            }
            else if(centerHeld && pressedPartIds[1] != 65535) {
                currParts[1] = pressedPartIds[1];
                if(focused) {
                    currParts[0] = disabledPartIds[0];
                    currParts[2] = disabledPartIds[2];
                }
                currAlpha = alphaPressed;
            }
            else if(focused && disabledPartIds[0] != 65535) {
                for(int i = 0; i < 3; i++) {
                    currParts[i] = disabledPartIds[i];
                }
                currAlpha = alphaDisabled;
            }
            // Combines the state alpha with the paint alpha and clamps the result to 0..255; a
            // state alpha of 200 and a paint alpha of 128 give 200 - 127 = 73.
            mode = currAlpha - (255 - alpha);
            if(mode < 0) mode = 0;
            if(mode > 255) mode = 255;
            // Without a left image no parts are drawn; the middle and right images are drawn only
            // when there is a caption and a right image.
            if(currParts[0] != 65535) {
                startX = clip.origin.x + yPos;
                display.drawEntryAt(currParts[0], startX, clip.origin.y + yPos, 0, mode);
                if(caption != null && caption.length() > 0 && currParts[2] != 65535) {
                    rightWidth = BoardView.getEntryWidth(currParts[2]);
                    // The right image sits yPos in from the clip's right edge; middle tiles fill
                    // from the end of the left image up to it, and the last tile may run under the
                    // right image.
                    endX = clip.origin.x + clip.size.x - (rightWidth + yPos);
                    partWidth = BoardView.getEntryWidth(currParts[1]);
                    for(int x = startX + BoardView.getEntryWidth(currParts[0]); x < endX; x += partWidth) {
                        display.drawEntryAt(currParts[1], x, clip.origin.y + yPos, 0, mode);
                    }
                    display.drawEntryAt(currParts[2], endX, clip.origin.y + yPos, 0, mode);
                }
            }
            if(caption != null && caption.length() > 0 && font != 65535) {
                // The caption is placed at the horizontal center and centered vertically using the
                // font ascent.
                startX = clip.origin.x + clip.size.x / 2;
                int startY = clip.origin.y + (clip.size.y - display.getFontAscent(font)) / 2;
                display.drawText(caption, font, startX, startY, 1, 0, mode);
            }
        }
        
        // The open list is painted only while the widget rectangle is dirty.
        if(open && isInside()) {
            // get coordinates
            Enumeration count = items.elements();
            // This local copy counts down the rows left to draw, so the field stays unchanged.
            int visibleCount = this.visibleCount;
            int x = clip.origin.x + itemOffsetX;
            int y = clip.origin.y + itemOffsetY;
            int startY = y + itemInsetY;
            int itemNo = 0;
            
            // draw list background, outline and selected item
            display.drawBlock(x, y, listWidth, listHeight, 0, 0, 0);
            // The highlight row is the selected index relative to topIndex, and it is drawn only
            // when that row is below visibleCount.
            if((itemNo = styleFlags - topIndex) < visibleCount) {
                display.drawBlock(x + itemInsetX, startY + itemNo * itemHeight, itemWidth, itemHeight, 0, rank, zPos);
            }
            display.drawFrame(x, y, listWidth, listHeight, 1, 0, 0);
            
            // draw list items
            itemNo = 0;
            while(count.hasMoreElements() && visibleCount > 0) {
                text = (String)count.nextElement();
                // Items before topIndex are skipped, and drawing stops after visibleCount rows or
                // at the end of the list.
                if(itemNo >= topIndex) {
                    display.drawStyledText(text, font, x + itemInsetX, startY, itemWidth, 1, 0, alpha);
                    startY += itemHeight;
                    visibleCount--;
                }
                itemNo++;
            }
            
            // draw scrollbar
            if(hasScrollBar) {
                itemNo = items.size();
                // Thumb position and length scale to the track by the visible fraction; 8 items,
                // topIndex 2, 4 rows and track 80 place the thumb at 20 with length 40, and the
                // length is capped at the track when all items fit.
                int thumbPos = topIndex * scrollTrackLength / itemNo;
                int thumbHeight = this.visibleCount * scrollTrackLength / itemNo;
                if(thumbHeight > scrollTrackLength) thumbHeight = scrollTrackLength;
                display.drawBlock(x + scrollBarX, y, scrollBarWidth, listHeight, 0, 0, 0);
                display.drawBlock(x + scrollBarX, y + scrollUpperBound + thumbPos, scrollBarWidth, thumbHeight, 0, 0, 0);
                // The arrow images come from scrollState.values, with the pressed variants in
                // slots 1 and 3.
                display.drawEntryAt(scrollState.values[arrowPressed[0] ? 1 : 0], x + scrollBarX, y, 0, 0);
                display.drawEntryAt(scrollState.values[arrowPressed[1] ? 3 : 2], x + scrollBarX, y + scrollLowerBound, 0, 0);
            }
        }
    }
    
    protected final void paintOverlay(Rect clip, int alpha) {
        // the default overlay is only painted when no disabled parts are set
        if(disabledPartIds[0] == 65535) {
            super.paintOverlay(clip, alpha);
        }
    }

    /**
     * Derives width and height from the font, caption and part images, then places the widget by
     * its constraints and xPos, and keeps the selection in view.
     */
    private void computeLayout() {
        int captionWidth = 0;
        width = 0;
        height = 0;
        if(font != 65535) {
            // The base height is the font ascent, and the caption width is measured with wrapping
            // at the canvas width.
            height = display.getFontAscent(font);
            if(caption != null) {
                Rect r = new Rect();
                display.measureWrappedText(caption, font, display.getCanvasWidth(), r);
                captionWidth = r.size.x;
            }
        }
        if(partIds[0] != 65535) {
            // Without a caption or middle image the widget is only as wide as the left image; the
            // height grows to the left image height if that is taller than the font.
            if(caption != null && caption.length() > 0 && partIds[1] != 65535) {
                int partWidth = BoardView.getEntryWidth(partIds[1]);
                // Rounds the caption width up to whole middle tiles, then adds both end images; a
                // caption of 50 with tile width 16 gives 4 tiles, so 64 plus the two end widths.
                int partCount = captionWidth /  partWidth;
                if(partWidth * partCount < captionWidth) partCount++;
                captionWidth = partWidth * partCount + BoardView.getEntryWidth(partIds[0]) + BoardView.getEntryWidth(partIds[2]);
            }
            else captionWidth = BoardView.getEntryWidth(partIds[0]);
            if(BoardView.getEntryHeight(partIds[0]) > height) height = BoardView.getEntryHeight(partIds[0]);
        }
        // fixedWidth acts as a minimum and is ignored when it is 65535.
        if(fixedWidth != 65535 && fixedWidth > captionWidth) width = fixedWidth;
        else width = captionWidth;
        width += 2 * yPos;
        height += 2 * yPos;
        // xPos 1 centers the widget on leftConstraint, 2 right-aligns it to it, and any other
        // value left-aligns it; constraint 100, width 40 and xPos 1 give offsetX 80.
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
        ListSpinner self = this;
        // Keeps topIndex consistent with the current selection after a layout change.
        ensureVisible();
    }
    
    /**
     * Steps back one index, wrapping from 0 to maxValue, updates the caption and reports the new
     * index to the owner as a subcode-13 command; index 0 with maxValue 3 becomes 3.
     */
    private void selectPrevious() {
        CommandEvent event = new CommandEvent();
        int index;
        event.subcode = 13;
        event.code = type;
        refreshBounds();
        if((index = styleFlags - 1) < 0) index = maxValue;
        setStyleFlags(index);
        // Read after setStyleFlags so that the event carries the new index.
        event.column = styleFlags;
        owner.handleCommand(event);
        refreshBounds();
    }
    
    /**
     * Mirrors selectPrevious in the forward direction: with maxValue 3, index 3 becomes 0.
     */
    private void selectNext() {
        CommandEvent event = new CommandEvent();
        int index;
        event.subcode = 13;
        event.code = type;
        refreshBounds();
        if((index = styleFlags + 1) > maxValue) index = 0;
        setStyleFlags(index);
        event.column = styleFlags;
        owner.handleCommand(event);
        refreshBounds();
    }
    
    /**
     * Scrolls by the minimum needed to show styleFlags: with 4 rows shown, topIndex 0 and
     * selection 6 give topIndex 3, showing items 3 to 6, while selection 1 with topIndex 3 gives
     * topIndex 1.
     */
    private void ensureVisible() {
        if(styleFlags < topIndex) topIndex = styleFlags;
        else if(styleFlags >= topIndex + visibleCount) topIndex = styleFlags - visibleCount + 1;
    }
    
    /**
     * The parent loads first, and an error there returns before any of these keys are read; each
     * key is read with the current value as the second argument, and no layout is recomputed here.
     */
    protected final ResultCode loadVisible(Preferences pref) {
        
        ResultCode status;
        if((status = super.loadVisible(pref)).isError()) return status;
        
        caption = pref.getString("m_text", caption, null);
        fixedWidth = pref.getInt("m_origWidth", fixedWidth, 0);
        maxValue = pref.getInt("m_maxValue", maxValue, 0);
        
        return ResultCode.OK;
    }
    
}
