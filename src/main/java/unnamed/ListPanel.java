package unnamed;

import java.util.Enumeration;

/**
 * Table widget ("gdtTable").
 *
 * <p>Holds a list of rows, each an array of {@link Cell}s with one cell per
 * {@link Column}. A column shows either an image entry or text. Rows are drawn
 * in a framed, scrollable window of {@code visibleCount} rows; when the scroll
 * bar flag is set and the rows overflow the window, a scroll bar with up/down
 * arrows is drawn at the right edge.
 *
 * <p>Selection moves with the keys or the pointer, and the visible window
 * follows the selected row. Rows can also be scrolled by dragging.
 */
public class ListPanel extends FormWidget {


    /** Horizontal inner padding (pixels). */
    private int padding;
    /** Vertical inset of the rows inside the panel. */
    private int itemInset;
    /** Inner content width (excluding scrollbar). */
    private int contentWidth;
    /** Flags byte; bit 2 enables the scroll bar. */
    private byte scrollFlags;
    /** Visible row count (number of rows displayed at once). */
    private int visibleCount;
    /** Height setting from the entry; 65535 = size to the rows' content. */
    private int widthSetting;
    /** Cell row height (pixels). */
    private int rowHeight;
    /** Pixel x where the scrollbar starts (inside the panel). */
    private int scrollBarX;
    /** Scroll track top, below the up arrow. */
    private int scrollTrackTop;
    /** Scroll track bottom, above the down arrow. */
    private int scrollTrackBottom;
    /** Scrollbar width (0 if no bar). */
    private int scrollBarWidth;
    /** Scrollbar track length (bottom - top). */
    private int scrollTrackLength;
    /** Index of the first visible row. */
    private int topIndex;
    /** Selected row index; 65535 if none. */
    private int selectedIndex;
    /** Row last activated; 65535 if none. */
    private int focusIndex;
    /** Outer frame colors. */
    private int frameTop, frameBottom;
    /** Inner background colors. */
    private int bgTop, bgBottom;
    /** Highlight colors of the last activated row. */
    private int focusTop, focusBottom;


    /** Scroll-arrow image ids: up, up pressed, down, down pressed. */
    private int[] arrows = new int[4];
    /** Last draw argument for the arrow images. */
    private int arrowFlags;
    /** Scroll-bar border/inner colors. */
    private int borderColor, innerColor, sliderColor, fillColor;
    /** Pressed state of the up (0) and down (1) arrows. */
    private boolean[] arrowPressed = new boolean[2];

    /** Font used for text cells. */
    private int fontId;
    /** Total column count (text + picture). */
    private int columnCount;
    /** Per-column descriptors. */
    private Column[] columns;

    /** Vector of rows; each row is a {@link Cell}[] of length columnCount. */
    private MoveList rows = new MoveList();

    // Scroll-drag state.
    private boolean dragging;
    /**
     * Set by a press in the row area while the list can scroll. pressY and pressTopIndex anchor
     * the whole drag, so each move is measured from the press, not from the previous move.
     */
    private boolean dragArmed;
    private int pressY;
    private int pressTopIndex;
    /** Drag-start tolerance before treating input as a scroll gesture (pixels). */
    private static int dragThreshold = 10;


    /** Construct an empty list panel. */
    public ListPanel(Game game) {
        super(game);
        setTypeName("gdtTable");
        enabled = true;
        padding = 0;
        itemInset = 0;
        contentWidth = 0;
        visibleCount = 1;
        rowHeight = 0;
        topIndex = 0;
        selectedIndex = 65535;
        focusIndex = 65535;
        frameTop = 0;
        frameBottom = 255;
        bgTop = 0;
        bgBottom = 255;
        focusTop = 0;
        focusBottom = 255;
        arrowPressed[0] = false;
        arrowPressed[1] = false;
        fontId = 0;
        columnCount = 0;
        columns = null;
    }

    /** Populate from the form entry. */
    public final ResultCode resolveParent(Entity data) {
        ResultCode result;
        ListPanelData ld = (ListPanelData) data;
        if ((result = super.resolveParent(ld)).isError()) {
            return result;
        }
        // Old rows are dropped before the columns are rebuilt, because each row's Cell[] length
        // matches the old column count.
        clearRows();
        if (columns != null) {
            columns = null;
        }

        type = ld.level;
        leftConstraint = ld.primary;
        topConstraint = ld.secondary;
        xPos = ld.xPos;
        scrollFlags = ld.scrollFlags;
        widthSetting = ld.focusImageId;
        visibleCount = ld.visibleCount;

        // A height other than 65535 is fixed and split evenly over the
        // visible rows.
        width = ld.imageId;
        if (widthSetting != 65535) {
            height = ld.focusImageId;
            // Integer division, e.g. height 100 over 3 rows gives rowHeight 33. A visibleCount of
            // 0 throws ArithmeticException.
            rowHeight = height / visibleCount;
        }
        yPos = ld.yPos;
        if (yPos == 0) {
            yPos = 2;
        }
        zPos = ld.zPos;
        rank = ld.rank;
        childIds[0] = ld.bounds[0];
        childIds[1] = ld.bounds[1];
        childIds[2] = ld.bounds[2];
        childIds[3] = ld.bounds[3];

        // Scroll geometry is zeroed here and recomputed by recalcConstraints below.
        topIndex = 0;
        padding = 2;
        itemInset = 2;
        scrollBarX = 0;
        scrollTrackTop = 0;
        scrollTrackBottom = 0;
        scrollTrackLength = 0;
        scrollBarWidth = 0;
        selectedIndex = 65535;
        focusIndex = 65535;

        frameTop = ld.frameTop;
        frameBottom = ld.frameBottom;
        bgTop = ld.bgTop;
        bgBottom = ld.bgBottom;
        focusTop = ld.focusTop;
        focusBottom = ld.focusBottom;
        arrows[0] = ld.scrollIcons[0];
        arrows[1] = ld.scrollIcons[1];
        arrows[2] = ld.scrollIcons[2];
        arrows[3] = ld.scrollIcons[3];
        arrowFlags = ld.scrollIconInset;
        borderColor = ld.thumbBorderColor;
        innerColor = ld.trackColor;
        sliderColor = ld.trackBorderColor;
        fillColor = ld.thumbColor;
        fontId = ld.fontId;

        columnCount = ld.cellCount;
        columns = new Column[columnCount];
        if (columns == null) {
            return ResultCode.OUT_OF_HEAP;
        }
        int i;
        // Only flags, percent and alignment come from the entry; offset and width are derived
        // later from the content width.
        for (i = 0; i < columnCount; i++) {
            columns[i] = new Column(this);
            columns[i].flags = ld.cells[i].flags;
            columns[i].widthPercent = ld.cells[i].widthPercent;
            columns[i].align = ld.cells[i].align;
            columns[i].offsetX = 0;
            columns[i].width = 0;
        }

        // Layout must run before dragThreshold is read, because auto-sized panels set rowHeight
        // there. With no rows, rowHeight keeps its previous value.
        recalcConstraints();
        // dragThreshold is static, so the most recently resolved panel sets it for all panels. A
        // drag must then move more than one row height before it scrolls.
        dragThreshold = rowHeight;
        return ResultCode.OK;
    }

    /**
     * Acts only while held. The arrow keys move the selection by one and stop at either end
     * without wrapping. With no selection (65535) only nothing happens; Enter also needs a
     * selection.
     */
    public final ResultCode handleVisibility(int keyCode, boolean held) {
        ResultCode result = ResultCode.IGNORED;

        if (held && keyCode == 57345) {
            // Up arrow: move selection up.
            if (selectedIndex != 65535 && selectedIndex > 0) {
                selectedIndex--;
                // Relayout scrolls topIndex so that the new selection stays in the window.
                recalcConstraints();
                result = ResultCode.HANDLED;
            }
        } else if (held && keyCode == 57346) {
            // Down arrow: move selection down.
            if (selectedIndex != 65535 && selectedIndex < rows.size() - 1) {
                selectedIndex++;
                recalcConstraints();
                result = ResultCode.HANDLED;
            }
        } else if (held && keyCode == 13 && selectedIndex != 65535) {
            // Enter on selected row.
            selectCurrent();
            result = ResultCode.HANDLED;
        }
        return result;
    }

    /**
     * The passes run in order: row selection on press or drag, then drag scrolling, then the
     * scroll bar or a row hit for events not yet handled. SUPPRESSED is consumed with no effect.
     */
    public final ResultCode handleInput(PointerAction action, int x, int y) {
        ResultCode result = ResultCode.IGNORED;
        int localY;
        if (action == PointerAction.SUPPRESSED) {
            return ResultCode.HANDLED;
        }

        if (x >= offsetX
                && x <= offsetX + width
                && y >= offsetY
                && y <= offsetY + height
                && (action == PointerAction.REDRAGGED
                || action == PointerAction.REPRESSED
                || action == PointerAction.DRAGGED
                || (action == PointerAction.PRESSED && !isShown()))) {
            parentWidget.select(type);
            if (x >= offsetX
                    && x <= offsetX + width - scrollBarWidth) {
                localY = y - (offsetY + itemInset);
                int hitIdx;
                // rowHeight must be non-zero here. A point below the last row selects the last
                // row; with no rows the selection is left unchanged.
                if ((hitIdx = topIndex + localY / rowHeight) < rows.size()) {
                    selectedIndex = hitIdx;
                } else if (rows.size() > 0) {
                    selectedIndex = rows.size() - 1;
                }
            }
            result = ResultCode.HANDLED;
        }

        // Drag-scroll gesture start (touch).
        if ((scrollFlags & 2) != 0
                && visibleCount < rows.size()
                && x >= offsetX
                && x <= offsetX + width - scrollBarWidth
                && y >= offsetY
                && y <= offsetY + height
                && (action == PointerAction.REPRESSED || action == PointerAction.PRESSED)) {
            dragArmed = true;
            pressY = y;
            pressTopIndex = topIndex;
        }
        // Drag-scroll captured: only move while past dragThreshold.
        if (dragArmed
                && (action == PointerAction.REDRAGGED || action == PointerAction.DRAGGED)
                && java.lang.Math.abs(localY = y - pressY) > dragThreshold) {
            // Dragging latches only past the threshold, so small movements stay row selections.
            dragging = true;
        }
        if (dragging) {
            if (action == PointerAction.REDRAGGED || action == PointerAction.DRAGGED) {
                localY = y - pressY;
                if (dragging) {
                    // Moving down shows earlier rows. Division truncates toward zero, e.g.
                    // rowHeight 20 and a move of +45 give rowDelta -2.
                    int rowDelta = -(localY / rowHeight);
                    int proposedTop;
                    if ((proposedTop = pressTopIndex + rowDelta) < 0) {
                        proposedTop = 0;
                    }
                    // Clamp so that the window ends at the last row at the latest.
                    if (proposedTop + visibleCount > rows.size()) {
                        proposedTop = rows.size() - visibleCount;
                    }
                    if (topIndex != proposedTop) {
                        topIndex = proposedTop;
                        // Pull the selection into the new window, keeping 65535 as none.
                        if (selectedIndex != 65535 && selectedIndex < topIndex) {
                            selectedIndex = topIndex;
                        } else if (selectedIndex != 65535 && selectedIndex > topIndex + visibleCount - 1) {
                            selectedIndex = topIndex + visibleCount - 1;
                        }
                        refreshBounds();
                    }
                }
                result = ResultCode.HANDLED;
            }
            if (action == PointerAction.CANCELLED
                    || action == PointerAction.RELEASED) {
                // Both flags are cleared, so a new drag needs a new press.
                dragging = false;
                dragArmed = false;
                result = ResultCode.HANDLED;
            }
        }

        if (result != ResultCode.HANDLED
                && x >= offsetX
                && x <= offsetX + width
                && y >= offsetY
                && y <= offsetY + height) {
            // Scrollbar hit (or an arrow still held).
            if ((scrollFlags & 2) != 0
                    && visibleCount < rows.size()
                    && (x >= offsetX + scrollBarX
                    || arrowPressed[0]
                    || arrowPressed[1])) {
                // The pointer left the bar while an arrow was held: both arrows are released
                // without scrolling.
                if (x < offsetX + scrollBarX) {
                    arrowPressed[0] = false;
                    arrowPressed[1] = false;
                    refreshBounds();
                } else if (y <= offsetY + scrollTrackTop) {
                    if (arrowPressed[1]) {
                        arrowPressed[0] = false;
                        refreshBounds();
                    }
                    // An arrow scrolls only when released after being pressed; a press or a drag
                    // onto it only shows the pressed image.
                    if (action == PointerAction.RELEASED && arrowPressed[0]) {
                        arrowPressed[0] = false;
                        if (topIndex > 0) {
                            topIndex--;
                            if (selectedIndex > topIndex + visibleCount - 1) {
                                selectedIndex = topIndex + visibleCount - 1;
                                if (selectedIndex > rows.size()) {
                                    selectedIndex = rows.size() - 1;
                                }
                            }
                        }
                        recalcConstraints();
                    } else if (action != PointerAction.RELEASED) {
                        arrowPressed[0] = true;
                        refreshBounds();
                    }
                } else if (y >= offsetY + scrollTrackBottom) {
                    if (arrowPressed[0]) {
                        arrowPressed[0] = false;
                        refreshBounds();
                    }
                    if (action == PointerAction.RELEASED && arrowPressed[1]) {
                        arrowPressed[1] = false;
                        // Scrolling down stops once the last row is in the window.
                        if (topIndex + visibleCount < rows.size()) {
                            topIndex++;
                            if (selectedIndex < topIndex) {
                                selectedIndex = topIndex;
                            }
                        }
                        recalcConstraints();
                    } else if (action != PointerAction.RELEASED) {
                        arrowPressed[1] = true;
                        refreshBounds();
                    }
                } else {
                    if (arrowPressed[0] || arrowPressed[1]) {
                        arrowPressed[0] = false;
                        arrowPressed[1] = false;
                        refreshBounds();
                    }
                    // Center the thumb on the pointer and map it to a top row.
                    int sliderHeight = visibleCount * scrollTrackLength / rows.size();
                    // Half the thumb is subtracted so that the pointer lands at the thumb's
                    // centre.
                    localY = (y - (offsetY + scrollTrackTop)) - sliderHeight / 2;
                    int newTop;
                    // Track pixels map back to rows, e.g. localY 30 on an 80 px track with 20 rows
                    // gives 7. The result is then clamped to the range 0 to size minus
                    // visibleCount.
                    if ((newTop = localY * rows.size() / scrollTrackLength) < 0) {
                        newTop = 0;
                    } else if (newTop > rows.size() - visibleCount
                            && (newTop = rows.size() - visibleCount) < 0) {
                        newTop = 0;
                    }
                    topIndex = newTop;
                    if (selectedIndex < topIndex) {
                        selectedIndex = topIndex;
                    } else if (selectedIndex > topIndex + visibleCount - 1) {
                        selectedIndex = topIndex + visibleCount - 1;
                        if (selectedIndex > rows.size()) {
                            selectedIndex = rows.size() - 1;
                        }
                    }
                    recalcConstraints();
                }
                // A bar hit is consumed here, so it never also counts as a row hit.
                return ResultCode.HANDLED;
            }
            // Row hit: translate y to row index.
            localY = y - (offsetY + itemInset);
            int hitIdx;
            if ((hitIdx = topIndex + localY / rowHeight) < rows.size()) {
                selectedIndex = hitIdx;
            } else if (rows.size() > 0) {
                selectedIndex = rows.size() - 1;
            }
            // Only a release activates a row; a press or a drag only moves the selection.
            if (selectedIndex != 65535 && action == PointerAction.RELEASED) {
                selectCurrent();
            }
            refreshBounds();
            result = ResultCode.HANDLED;
        } else if (arrowPressed[0] || arrowPressed[1]) {
            // Clear the pressed arrows.
            arrowPressed[0] = false;
            arrowPressed[1] = false;
            refreshBounds();
        }

        return result;
    }

    /** No periodic work. */
    public final void update() {
    }

    /**
     * Recompute layout: position, scroll bar, column widths and, when
     * auto-sized, row and panel height.
     */
    protected final void recalcConstraints() {
        // The base layout runs first; the constraint values are read after it.
        super.recalcConstraints();

        // xPos selects the anchor on the left constraint: 1 centres the panel, 2 right-aligns it,
        // any other value puts its left edge there.
        switch (xPos) {
            case 1:
                offsetX = leftConstraint.value - width / 2;
                break;
            case 2:
                offsetX = leftConstraint.value - width;
                break;
            default:
                offsetX = leftConstraint.value;
        }
        offsetY = topConstraint.value;

        // Scroll-bar geometry: visible when scroll enabled and the row vector
        // overflows the visible row count.
        if ((scrollFlags & 2) != 0
                && visibleCount < rows.size()) {
            // The bar width comes from the up-arrow image. The track runs between the up-arrow and
            // down-arrow images.
            scrollBarWidth = BoardView.getEntryWidth(arrows[0]);
            scrollBarX = width - scrollBarWidth;
            scrollTrackTop = BoardView.getEntryHeight(arrows[0]);
            scrollTrackBottom = height - BoardView.getEntryHeight(arrows[2]);
            scrollTrackLength = scrollTrackBottom - scrollTrackTop;
            // The bar and the padding on both sides come out of the content width.
            contentWidth = width - (scrollBarWidth + 2 * padding);
        } else {
            contentWidth = width - 2 * padding;
        }

        // Distribute column widths by percent.
        int offsetXAccum = padding;
        int i;
        for (i = 0; i < columnCount; i++) {
            columns[i].offsetX = offsetXAccum;
            // Widths truncate, e.g. contentWidth 200 at 30% gives 60. The percentages are not
            // checked to sum to 100.
            columns[i].width = contentWidth * columns[i].widthPercent / 100;
            offsetXAccum += columns[i].width;
        }
        if (widthSetting == 65535) {
            // Auto-size: row height = max needed across the rows up to the
            // end of the visible window.
            Object cell = null;
            int needed;
            // Every row up to the end of the window is measured, including rows above topIndex.
            // This uses topIndex as it was on entry, before the selection adjustment below.
            int i2 = topIndex + visibleCount;
            int maxH = 0;
            int i1 = 0;
            for (Enumeration rowEnum = this.rows.elements(); rowEnum.hasMoreElements() && i1 < i2; i1++) {
                Cell[] row;
                row = (Cell[]) rowEnum.nextElement();
                for (i = 0; i < columnCount; i++) {
                    needed = 0;
                    if ((columns[i].flags & 1) != 0) {
                        int iconId;
                        if ((iconId = row[i].iconId) != 65535) {
                            // A picture cell with 65535 or an empty text cell adds nothing.
                            needed = 2 * itemInset + BoardView.getEntryHeight(iconId);
                        }
                    } else if (row[i].text != null
                            && !row[i].text.equals("")) {
                        needed = 2 * itemInset + display.getFontLineHeight(fontId);
                    }
                    if (needed > maxH) {
                        maxH = needed;
                    }
                }
            }
            // With no measurable content, the previous rowHeight is kept.
            if (maxH > 0) {
                rowHeight = maxH;
            }
            height = 0;
            // The panel shrinks when there are fewer rows than visibleCount; with no rows its
            // height is 0.
            if (rows.size() < visibleCount) {
                height = rowHeight * rows.size();
            } else {
                height = rowHeight * visibleCount;
            }
        }

        // A selection above the window becomes the top row, and one below it becomes the bottom
        // row.
        if (selectedIndex != 65535) {
            int selectedRel;
            if ((selectedRel = selectedIndex - topIndex) < 0) {
                topIndex = selectedIndex;
            } else if (selectedRel >= visibleCount) {
                topIndex = selectedIndex - visibleCount + 1;
            }
        }

        refreshBounds();
    }

    /** Append a row of blank cells. Returns the new row index. */
    public final int addRow() {
        // Cells start blank: no image (65535) and empty text.
        Cell[] newRow = new Cell[columnCount];
        int i = 0;
        for (; i < columnCount; i++) {
            newRow[i] = new Cell(this);
            newRow[i].iconId = 65535;
            newRow[i].text = "";
        }
        MoveList rowList = rows;
        Cell[] newRow2 = newRow;
        MoveList cellList = rowList;
        rowList.addElement(newRow2);
        i = rows.size() - 1;
        // The first row added becomes the selection.
        if (selectedIndex == 65535) {
            selectedIndex = i;
        }
        // Relayout, since the new row can make the scroll bar appear and can change the auto
        // height.
        recalcConstraints();
        return i;
    }

    /**
     * Set the first cell of a row: the image id for a picture column, else
     * the text the id maps to.
     */
    public final void setCell(int rowStorageUnused, int colIndex, int iconId) {
        // Only column 0 is written; colIndex selects the row.
        int column = 0;
        ListPanel panel = this;

        if ((columns[column].flags & 1) != 0) {
            // Walk to the row's Cell[] and set icon.
            int rowIndex = 0;
            Cell[] row = new Cell[panel.columnCount];
            Enumeration rowEnum = panel.rows.elements();
            if (rowEnum.hasMoreElements()) {
                row = (Cell[]) rowEnum.nextElement();
                while (rowIndex < colIndex) {
                    rowIndex++;
                    row = (Cell[]) rowEnum.nextElement();
                }
            }
            if (rowIndex == colIndex) {
                row[column].iconId = iconId;
                panel.recalcConstraints();
            }
            return;
        }
        String name;
        // A text column takes the resource string for iconId; an empty string leaves the cell
        // unchanged.
        if (!(name = panel.resources.getString(iconId)).equals("")) {
            panel.putText(column, colIndex, name, 0L);
        }
    }

    /** Set the text of column 1 of a row. */
    public final void setCellText(int rowStorageUnused, int colIndex, String text) {
        // Always column 1; colIndex selects the row.
        putText(1, colIndex, text, 0L);
    }

    private void putText(int column, int row, String s, long fontUnused) {
        // Picture columns ignore text.
        if ((columns[column].flags & 1) == 0) {
            MoveList rowList;
            Cell[] cells = (Cell[]) (rowList = rows).elementAt(row);
            cells[column].text = s;
            recalcConstraints();
        }
    }

    /** Draw frame + bg + highlights + scroll bar + visible cell contents. */
    protected final void paintContent(Rect rect, int bounds) {
        if (isInside()) {
            // The background is drawn before the frame, so the frame stays on top.
            display.drawBlock(rect.origin.x, rect.origin.y, width, height, 0, bgBottom, bgTop);
            display.drawFrame(rect.origin.x, rect.origin.y, width, height, 1, frameBottom, frameTop);

            // Highlight the last activated row.
            int focusRel;
            if (focusIndex != 65535
                    && (focusRel = focusIndex - topIndex) >= 0
                    && focusRel < visibleCount) {
                int py = rect.origin.y + itemInset + focusRel * rowHeight;
                // The highlight is inset by padding horizontally and by itemInset top and bottom.
                display.drawBlock(rect.origin.x + padding, py, contentWidth, rowHeight - 2 * itemInset, 0, focusBottom, focusTop);
            }
            // Selection highlight when shown.
            if (isShown() && selectedIndex != 65535) {
                int rel;
                if ((rel = selectedIndex - topIndex) >= 0 && rel < visibleCount) {
                    int py = rect.origin.y + itemInset + rel * rowHeight;
                    // rank and zPos are passed in the colour positions of drawBlock.
                    display.drawBlock(rect.origin.x + padding, py, contentWidth, rowHeight - 2 * itemInset, 0, rank, zPos);
                } else {
                    // A selection outside the window triggers relayout, which scrolls it into
                    // view.
                    recalcConstraints();
                    refreshBounds();
                }
            }
            // Scroll bar with thumb and arrows.
            if ((scrollFlags & 2) != 0
                    && visibleCount < rows.size()) {
                // Thumb offset and length scale with the track, e.g. 20 rows, an 80 px track,
                // topIndex 10 and 5 visible give offset 40 and length 20.
                int thumbOffset = topIndex * scrollTrackLength / rows.size();
                int thumbLength;
                if ((thumbLength = visibleCount * scrollTrackLength / rows.size()) > scrollTrackLength) {
                    thumbLength = scrollTrackLength;
                }
                display.drawBlock(rect.origin.x + scrollBarX, rect.origin.y, scrollBarWidth, height, 0, innerColor, borderColor);
                display.drawBlock(rect.origin.x + scrollBarX, rect.origin.y + scrollTrackTop + thumbOffset, scrollBarWidth, thumbLength, 0, fillColor, sliderColor);
                // Index 1 and index 3 are the pressed images.
                display.drawEntryAt(arrows[arrowPressed[0] ? 1 : 0], rect.origin.x + scrollBarX, rect.origin.y, 0, arrowFlags);
                display.drawEntryAt(arrows[arrowPressed[1] ? 3 : 2], rect.origin.x + scrollBarX, rect.origin.y + scrollTrackBottom, 0, arrowFlags);
            }

            // Row + cell content.
            Enumeration rowEnum;
            int i2 = topIndex + visibleCount;
            int py = rect.origin.y + itemInset;
            int i1 = 0;
            // Rows above topIndex are enumerated but skipped; py advances only for drawn rows.
            for (rowEnum = rows.elements(); rowEnum.hasMoreElements() && i1 < i2; i1++) {
                Cell[] row;
                row = (Cell[]) rowEnum.nextElement();
                if (i1 >= topIndex) {
                    int px = rect.origin.x;
                    int offsetY = 0;
                    int i = 0;
                    while (true) {
                        if (i >= columnCount) {
                            break;
                        }
                        int colSpan = columns[i].width;
                        int align = columns[i].align;
                        int cellX = px + columns[i].offsetX;
                        if ((columns[i].flags & 1) != 0) {
                            int iconId;
                            if ((iconId = row[i].iconId) != 65535) {
                                int entryWidth = BoardView.getEntryWidth(iconId);
                                int entryHeight = BoardView.getEntryHeight(iconId);
                                // Centres the image within the row height minus the insets.
                                offsetY = (rowHeight - 2 * itemInset - entryHeight) / 2;
                                if (align == 2) {
                                    // Align 2 is right and 1 is centre; any other value stays
                                    // left.
                                    cellX += colSpan - entryWidth;
                                } else if (align == 1) {
                                    cellX += (colSpan - entryWidth) / 2;
                                }
                                display.drawEntryAt(iconId, cellX, py + offsetY, 0, 255);
                            }
                        } else if (row[i].text != null
                                && !row[i].text.equals("")) {
                            // Centring uses the font ascent, while the auto height uses the line
                            // height.
                            int lineHeight = display.getFontAscent(fontId);
                            offsetY = (rowHeight - 2 * itemInset - lineHeight) / 2;
                            display.drawStyledText(row[i].text, fontId, cellX, py + offsetY, colSpan, align, 0, 255);
                        }

                        i++;
                    }
                    py += rowHeight;
                }
            }
        }
    }

    protected final void paintOverlay(Rect rect, int bounds) {
    }

    /** Issue a click event for the currently selected row. */
    private void selectCurrent() {
        ClickEvent event = new ClickEvent();
        // The row is recorded for the focus highlight before the event is dispatched.
        focusIndex = selectedIndex;
        event.subcode = 12;
        event.code = type;
        containerWidget.dispatchAction(event);
        recalcConstraints();
    }

    /** Clear all rows and reset selection / scroll state. */
    public final void clearRows() {
        MoveList rowList;
        (rowList = rows).removeAllElements();
        // Columns and focusIndex are kept; only the rows, the selection and the scroll position
        // reset.
        selectedIndex = 65535;
        topIndex = 0;
    }

    /** Delegates to the base class. */
    protected final ResultCode loadVisible(Preferences prefs) {
        ResultCode result;
        if ((result = super.loadVisible(prefs)).isError()) {
            return result;
        }
        return ResultCode.OK;
    }

}
