/*
 * Tracks which cells of a 20 by 20 grid over the canvas need repainting, draws into the display's
 * default image through a painter, and loads surfaces, image banks and fonts from a resource cache
 * with reference counts. resolveTarget must run first: it picks the target, sizes the grid cells,
 * binds the painter and cache, and starts paused. While paused, every query treats the whole
 * canvas as dirty. Otherwise markDirty sets column bits per row, begin turns those bits into
 * merged rectangles, redrawAll and paintOverlay use those rectangles, and end clears the bits.
 * setClip can swap the active grid for one derived from the base grid.
 */
package unnamed;

public final class BoardView extends Game {
    /**
     * 65535 means no target has been chosen yet; resolveTarget tests for it both to stop its scan
     * and to detect failure.
     */
    private int selectedIndex = 65535;

    private Renderer painter;

    private RegionGrid baseRegions = new RegionGrid();
    /**
     * Active grid: the base grid unless setClip has installed a grid built for a clip rectangle,
     * and a null clip switches back to the base.
     */
    private RegionGrid regions = this.baseRegions;

    private Resources cache;

    /**
     * Stored clip rectangle, null meaning none; applyClip pushes it to the painter, while
     * setClipRect and intersectClip narrow against it without changing it.
     */
    private Rect clipRect = null;

    private int viewWidth;
    private int viewHeight;

    // Bit masks for columns: MASKS[n] has the low n + 1 bits set
    private static final int[] MASKS = {
        0x0001, 0x0003, 0x0007, 0x000F,
        0x001F, 0x003F, 0x007F, 0x00FF,
        0x01FF, 0x03FF, 0x07FF, 0x0FFF,
        0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF,
        0x0001FFFF, 0x0003FFFF, 0x0007FFFF, 0x000FFFFF,
        0x001FFFFF, 0x003FFFFF, 0x007FFFFF, 0x00FFFFFF,
        0x01FFFFFF, 0x03FFFFFF, 0x07FFFFFF, 0x0FFFFFFF,
        0x1FFFFFFF, 0x3FFFFFFF, 0x7FFFFFFF, 0xFFFFFFFF
    };

    /**
     * Registers itself as the shared Game.view, so that field refers to the most recently
     * constructed instance.
     */
    BoardView(Game g) {
        super(g);
        setTypeId(2);
        Game.view = this;
    }

    /**
     * Returns BAD_REFERENCE when form 1 or its resources are missing. Targets must be non-empty
     * because the fallback reads targets[0].
     */
    final ResultCode resolveTarget(Target[] targets) {
        // Get resource cache from manager
        GameApp manager = (GameApp)this.getForm(1);
        if (manager == null) {
            return ResultCode.BAD_REFERENCE;
        }
        this.cache = manager.resources;
        if (this.cache == null) {
            return ResultCode.BAD_REFERENCE;
        }

        GameMidlet display = manager.display;
        Rect bounds = display.getCanvas();
        this.viewWidth = bounds.size.x;
        this.viewHeight = bounds.size.y;

        // Find best matching target
        for (int i = targets.length - 1; i >= 0 && this.selectedIndex == 65535; i--) {
            Target target = targets[i];
            // A target fits when neither dimension exceeds the canvas. Scanning from the last
            // entry, the first fit wins and the selectedIndex test ends the loop; on a 240x320
            // canvas with targets 176x208, 240x320 and 360x640, 360x640 fails and 240x320 is
            // chosen.
            if ((float)target.width / bounds.size.x <= 1.0F &&
                (float)target.height / bounds.size.y <= 1.0F) {
                this.selectedIndex = target.index;
                this.viewWidth = bounds.size.x;
                this.viewHeight = bounds.size.y;
            }
        }

        // Fallback to default
        if (this.selectedIndex == 65535) {
            // Nothing fit, so the first target is used whatever its size; the view size is the
            // canvas size on every path.
            this.selectedIndex = targets[0].index;
            this.viewWidth = bounds.size.x;
            this.viewHeight = bounds.size.y;
        }
        // Only reached with 65535 still set when targets[0] itself carries that index.
        if (this.selectedIndex == 65535) {
            return ResultCode.BAD_RESOLUTION;
        }

        // The grid sizes below are read from the display's default image through getCanvasWidth
        // and getCanvasHeight, after this call.
        display.loadImage(this.viewWidth, this.viewHeight);

        // Register the selected index with the cache
        this.cache.entries.insertEntry(this.selectedIndex, Platform.current());

        // Bind renderer
        this.painter = display.getSound();

        // Calculate regions (20x20 grid)
        this.regions.canvasWidth = this.getCanvasWidth();
        this.regions.canvasHeight = this.getCanvasHeight();
        // Cell sizes round up so that 20 cells always cover the canvas: a 250-pixel width gives
        // 250 / 20 = 12 with remainder 10, so 13, and the last pixel 249 falls in column 249 / 13
        // = 19.
        this.regions.cellWidth = this.regions.canvasWidth / 20;
        this.regions.cellHeight = this.regions.canvasHeight / 20;

        if (this.regions.canvasWidth % 20 != 0) {
            this.regions.cellWidth++;
        }
        if (this.regions.canvasHeight % 20 != 0) {
            this.regions.cellHeight++;
        }

        // Starting paused makes the first frame treat the whole canvas as dirty until end is
        // called.
        this.pauseDrawing();

        ResultCode result = ResultCode.OK;
        if (result.isError()) {
            return result;
        }

        // Pushes the stored clip, or its absence, to the newly bound painter.
        this.applyClip();
        return ResultCode.OK;
    }

    // Helper: compute column for pixel x
    private final int columnOf(int x) {
        // Clamps to columns 0 to 19; because cellWidth is rounded up, x values inside the canvas
        // also divide to at most 19.
        if (x < 0) return 0;
        if (x >= this.regions.canvasWidth) return 19;
        return x / this.regions.cellWidth;
    }

    // Helper: compute row for pixel y
    private final int rowOf(int y) {
        // Same clamping as columnOf, applied to rows and cellHeight.
        if (y < 0) return 0;
        if (y >= this.regions.canvasHeight) return 19;
        return y / this.regions.cellHeight;
    }

    // Helper: compute x position for column
    private final int columnStart(int col) {
        return col * this.regions.cellWidth;
    }

    /**
     * Ignored while paused, since the whole canvas counts as dirty then. Width and height must not
     * be negative, so that endCol is not below startCol and the MASKS index stays in range.
     */
    public final void markDirty(int x, int y, int width, int height) {
        if (this.regions.paused) {
            return;
        }

        int startCol = this.columnOf(x);
        int startRow = this.rowOf(y);
        // The end is x + width, one past the last pixel, so a rectangle ending exactly on a cell
        // boundary also marks the next cell: with 12-pixel cells, x 0 and width 12 give columns 0
        // to 1.
        int endCol = this.columnOf(x + width);
        int endRow = this.rowOf(y + height);

        // Set bits for affected rows and columns
        for (int mask = startRow, bits = MASKS[endCol - startCol] << startCol; endRow >= mask; mask++) {
            // bits has endCol - startCol + 1 ones starting at startCol: columns 2 to 4 give
            // MASKS[2] << 2 = 0x1C. Every row from startRow to endRow inclusive gets these bits
            // ORed in.
            this.regions.rowMasks[mask] |= bits;
        }
    }

    public final void markDirty(Rect rect) {
        this.markDirty(rect.origin.x, rect.origin.y, rect.size.x, rect.size.y);
    }

    /**
     * While paused everything counts as dirty. Otherwise the area is widened by one pixel before
     * and two after, and only whole-row masks are tested, so a bit in any column of a covered row
     * makes the result true.
     */
    public final boolean isDirty(int x, int y, int width, int height) {
        if (this.regions.paused) {
            return true;
        }

        int startCol = this.columnOf(x - 1);
        int startRow = this.rowOf(y - 1);
        int endCol = this.columnOf(x + width + 2);
        int endRow = this.rowOf(y + height + 2);

        // Check if any row in range is dirty
        for (int i = startRow; i <= endRow; i++) {
            if (this.regions.rowMasks[i] != 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isDirty(Rect rect) {
        return this.isDirty(rect.origin.x, rect.origin.y, rect.size.x, rect.size.y);
    }

    public final void pauseDrawing() {
        // Marks are dropped, and redrawAll and paintOverlay cover the full canvas, until end is
        // called.
        this.regions.paused = true;
    }

    public final void end() {
        // Leaving the paused state and clearing all 20 row masks makes the next round of marks
        // start from empty.
        this.regions.paused = false;

        // Clear all row masks
        for (int i = 0; i < 20; i++) {
            this.regions.rowMasks[i] = 0;
        }
    }

    public final boolean isPaused() {
        return this.regions.paused;
    }

    /**
     * Rebuilds the rectangle list from the row masks; while paused it returns at once and leaves
     * the previous list in place. Each dirty row yields one span from its first to its last set
     * column, and vertically adjacent rows with identical spans merge into one taller rectangle.
     */
    final void begin() {
        if (this.regions.paused) {
            return;
        }

        int canvasWidth = this.getCanvasWidth();
        int canvasHeight = this.getCanvasHeight();
        Rect lastMerged = null;
        int lastRow = -1;

        // Old rectangles are discarded on every non-paused call, so the list reflects only the
        // current masks.
        this.regions.rects.removeAllElements();

        for (int row = 0; row < 20; row++) {
            int firstCol = -1;
            int lastCol = -1;
            int rowMask = this.regions.rowMasks[row];

            // Find span of set bits
            for (int col = 0; col < 20; col++) {
                if ((rowMask & (1 << col)) != 0) {
                    if (firstCol == -1) {
                        firstCol = col;
                    }
                    lastCol = col;
                }
            }

            if (firstCol != -1) {
                // Fill gaps in the span
                for (int col = firstCol + 1; col < lastCol; col++) {
                    // Gaps inside the span are also written back into the row mask, so the mask
                    // matches the rectangle produced.
                    this.regions.rowMasks[row] |= (1 << col);
                }

                // Create rect for this row segment
                Rect rect = new Rect();
                rect.origin.x = this.columnStart(firstCol);
                rect.origin.y = row * this.regions.cellHeight;
                rect.size.x = this.columnStart(lastCol) - rect.origin.x + this.regions.cellWidth;
                // One pixel taller than a cell, so consecutive rows overlap by a pixel; merging
                // adds rect.size.y - 1, which cancels that extra pixel.
                rect.size.y = this.regions.cellHeight + 1;

                // Clamp to canvas
                if (rect.origin.x + rect.size.x > canvasWidth) {
                    // Only the last column can run past the canvas because cells are rounded up:
                    // with canvas 250 and cell 13, column 19 starts at 247 and is cut from 13 to 3
                    // pixels wide.
                    rect.size.x = canvasWidth - rect.origin.x;
                }

                // Try to merge with previous row
                if (lastRow == row - 1 && lastMerged != null &&
                    lastMerged.origin.x == rect.origin.x &&
                    lastMerged.size.x == rect.size.x) {
                    // Merge vertically
                    lastMerged.size.y += rect.size.y - 1;
                } else {
                    // New rect
                    this.regions.rects.addElement(rect);
                    // This rectangle starts a new group that following rows may extend. A later
                    // row merges only when the previous row was dirty and had the same x and
                    // width: with 12x16 cells, rows 3 and 4 at columns 2 to 4 give (24,48,36,17),
                    // then height 17 + 16 = 33.
                    lastMerged = rect;
                }

                // Clamp merged rect to canvas
                if (lastMerged.origin.y + lastMerged.size.y > canvasHeight) {
                    // Checked after each row, whether merged or new, so a grown rectangle never
                    // extends below the canvas.
                    lastMerged.size.y = canvasHeight - lastMerged.origin.y;
                }

                // A row with no bits leaves lastRow behind, so a clean row breaks vertical
                // merging.
                lastRow = row;
            }
        }
    }

    public final MoveList getRegions() {
        // Returns the live list that begin rebuilds, not a copy.
        return this.regions.rects;
    }

    /**
     * While paused, fills one rectangle the size of the default image, which stays 0 by 0 when
     * form 1 is missing; otherwise fills each rectangle from the last begin. fillColor goes in as
     * drawRect's alpha argument, which becomes the painter's first fillRect argument.
     */
    public final void redrawAll(int fillColor) {
        if (this.regions.paused) {
            Rect fullRect = new Rect();
            fullRect.size.x = 0;
            fullRect.size.y = 0;

            GameApp manager = (GameApp)this.getForm(1);
            if (manager != null) {
                fullRect.size.x = manager.display.getDefaultImage().getWidth();
                fullRect.size.y = manager.display.getDefaultImage().getHeight();
            }

            this.drawRect(fullRect, 0, 256, fillColor);
        } else {
            int count = this.regions.rects.size();
            for (int i = 0; i < count; i++) {
                Rect rect = (Rect)this.regions.rects.elementAt(i);
                this.drawRect(rect, 0, 256, fillColor);
            }
        }
    }

    public final void paintOverlay() {
        if (this.regions.paused) {
            // A null rectangle is handed to the painter's flush for the paused, full-canvas case.
            this.flushRect(null);
        } else {
            int count = this.regions.rects.size();
            for (int i = 0; i < count; i++) {
                Rect rect = (Rect)this.regions.rects.elementAt(i);
                this.flushRect(rect);
            }
        }
    }

    /**
     * Reference-counted load of a surface stored under key aPLN and the given index. Every call
     * increments the count, even when loading fails, and a surface is loaded only when the entry
     * holds none. Returns OK and does nothing when no cache is bound yet.
     */
    public final ResultCode acquirePlan(int index) {
        ResultCode result = ResultCode.OK;

        if (this.cache != null) {
            StateEntry entry = this.cache.findEntry("aPLN", index);
            if (entry == null) {
                entry = new StateEntry();
                entry.key = "aPLN";
                entry.index = index;
                entry.data = null;
                entry.count = 0;
                this.cache.addEntry(entry);
            }

            entry.count++;

            if (entry.data == null) {
                SoundData saved = this.cache.entries.findEntry("aPLN", index);
                if (saved == null) {
                    // The entry stays cached with its count raised but no data, so a later call
                    // tries the load again.
                    result = ResultCode.NO_SUCH_RESOURCE;
                } else {
                    Surface surface = new Surface();
                    ResultCode loadResult = surface.load(saved.data);
                    if (loadResult.isError()) {
                        result = loadResult;
                    } else {
                        entry.data = surface;
                        result = ResultCode.OK;
                    }
                }
            } else {
                result = ResultCode.OK;
            }
        }

        return result;
    }

    /**
     * Needs the cache bound by resolveTarget. The count never goes below zero, and the surface
     * reference is dropped when it reaches zero; an unknown index is ignored and OK is returned.
     */
    public final ResultCode releasePlan(int index) {
        StateEntry entry = this.cache.findEntry("aPLN", index);
        if (entry != null) {
            if (entry.count > 0) {
                entry.count--;
            }
            if (entry.count == 0 && entry.data != null) {
                entry.data = null;
            }
        }
        return ResultCode.OK;
    }

    public final boolean hasEntry(int index) {
        return this.cache.getSurface(index) != null;
    }

    /**
     * Width of the cached surface, or 0 when none exists for the index.
     */
    public final int getEntryValue(int index) {
        Surface surface = this.cache.getSurface(index);
        return surface != null ? surface.getWidth() : 0;
    }

    public final int getCounter(int index) {
        Surface surface = this.cache.getSurface(index);
        return surface != null ? surface.getHeight() : 0;
    }

    public final void setEntry(int index, int x, int y, int width, int height, int flags) {
        Surface surface = this.cache.getSurface(index);
        this.painter.drawSurface(surface, x, y);
    }

    /**
     * Same reference counting as acquirePlan under key aBST, but the stored data is loaded into an
     * ImageBank with the index passed along.
     */
    public final ResultCode acquireStatus(int index) {
        ResultCode result = ResultCode.OK;

        if (this.cache != null) {
            StateEntry entry = this.cache.findEntry("aBST", index);
            if (entry == null) {
                entry = new StateEntry();
                entry.key = "aBST";
                entry.index = index;
                entry.data = null;
                entry.count = 0;
                this.cache.addEntry(entry);
            }

            entry.count++;

            if (entry.data == null) {
                SoundData saved = this.cache.entries.findEntry("aBST", index);
                ImageBank bank = new ImageBank();
                ResultCode loadResult = bank.load(index, saved.data);
                if (loadResult.isError()) {
                    result = loadResult;
                } else {
                    entry.data = bank;
                    result = ResultCode.OK;
                }
            } else {
                result = ResultCode.OK;
            }
        }

        return result;
    }

    public final ResultCode releaseStatus(int index) {
        StateEntry entry = this.cache.findEntry("aBST", index);
        if (entry != null) {
            if (entry.count > 0) {
                entry.count--;
            }
            // When the last reference goes, the bank is unloaded before the entry drops it,
            // whereas plan surfaces are only dereferenced.
            if (entry.count == 0 && entry.data != null) {
                ((ImageBank)entry.data).unload();
                entry.data = null;
            }
        }
        return ResultCode.OK;
    }

    public static Image lookupEntry(int index) {
        return ImageBank.getImage(index);
    }

    public static int getEntryWidth(int index) {
        Image entry = ImageBank.getImage(index);
        return entry != null ? entry.getWidth() : 0;
    }

    public static int getEntryHeight(int index) {
        Image entry = ImageBank.getImage(index);
        return entry != null ? entry.getHeight() : 0;
    }

    public final void drawEntry(Image image, int atX, int atY, int index, int alpha) {
        this.painter.drawImage(image, atX, atY);
    }

    public final void drawEntryAt(int resourceId, int atX, int atY, int index, int alpha) {
        // Nothing is drawn when the bank has no image for the id.
        Image image = ImageBank.getImage(resourceId);
        if (image != null) {
            this.painter.drawImage(image, atX, atY);
        }
    }

    /**
     * Same reference counting as acquirePlan under key aFNT, loading a TextFont that drawText and
     * the measuring methods then fetch by id.
     */
    public final ResultCode acquireFont(int fontId) {
        ResultCode result = ResultCode.OK;

        if (this.cache != null) {
            StateEntry entry = this.cache.findEntry("aFNT", fontId);
            if (entry == null) {
                entry = new StateEntry();
                entry.key = "aFNT";
                entry.index = fontId;
                entry.data = null;
                entry.count = 0;
                this.cache.addEntry(entry);
            }

            entry.count++;

            if (entry.data == null) {
                SoundData saved = this.cache.entries.findEntry("aFNT", fontId);
                if (saved == null) {
                    result = ResultCode.NO_SUCH_RESOURCE;
                } else {
                    TextFont font = new TextFont();
                    ResultCode loadResult = font.load(saved.data);
                    if (loadResult.isError()) {
                        result = loadResult;
                    } else {
                        entry.data = font;
                        result = ResultCode.OK;
                    }
                }
            } else {
                result = ResultCode.OK;
            }
        }

        return result;
    }

    /**
     * Draws each glyph image through the painter one at a time, starting at x shifted by the
     * alignment.
     */
    public final void drawText(String text, int fontIndex, int x, int y, int align, int fontIndex2, int alpha) {
        if (alpha == 255) {
            alpha = 256;
        }

        TextFont font = this.cache.getFont(fontIndex);
        int penX = x;

        // Align relative to x: 1 = centred, other non-zero = right
        if (align != 0) {
            int textWidth = font.getTextWidth(text);
            // With x 100 and a text width of 60, penX becomes 70 when centred and 40 when
            // right-aligned.
            if (align == 1) {
                penX -= textWidth / 2;
            } else {
                penX -= textWidth;
            }
        }

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                // Spaces only advance the pen by the font's space width; nothing is drawn.
                penX += font.getSpaceWidth();
            } else {
                // Missing glyphs fall back to 'X'
                Image glyph = font.getGlyph(ch);
                if (glyph == null) {
                    glyph = font.getGlyph('X');
                }
                // If 'X' has no glyph either, the character is skipped without moving the pen.
                if (glyph != null) {
                    this.painter.drawImage(glyph, penX, y);
                    penX += glyph.getWidth() + font.getCharSpacing();
                }
            }
        }
    }

    public final void drawStyledText(String text, int fontIndex, int x, int y, int align, int fontIndex2, int style, int alpha) {
        if (alpha == 255) {
            alpha = 256;
        }

        TextFont font = this.cache.getFont(fontIndex);
        this.painter.drawString(text, font, x, y, align, fontIndex2, 0, alpha);
    }

    /**
     * Breaks the text into lines by asking measureTextWidth how many characters from pos fit,
     * drawing each piece one line height lower. Leading spaces and tabs, then one newline, are
     * skipped between pieces; the loop stops when the count comes back as 0, which is also the
     * first result when no font is cached.
     */
    public final void drawWrappedText(String text, int fontIndex, int x, int y, int maxWidth, int align, int alpha, int justify) {
        if (justify == 255) {
            justify = 256;
        }

        TextFont font = this.cache.getFont(fontIndex);
        if (text != null && text.length() > 0) {
            int currentY = y;
            int pos = 0;
            int end = text.length();

            int chunkLen;
            while ((chunkLen = this.measureTextWidth(text, pos, maxWidth, fontIndex)) > 0) {
                String chunk = text.substring(pos, pos + chunkLen);
                this.painter.drawString(chunk, font, x, currentY, align, 1, 0, justify);
                currentY += font.getLineHeight();
                pos += chunkLen;

                // Skip whitespace for multi-line
                while (pos < end && (text.charAt(pos) == ' ' || text.charAt(pos) == '\t')) {
                    pos++;
                }
                if (pos < end && text.charAt(pos) == '\n') {
                    pos++;
                }
            }
        }
    }

    public final int getFontAscent(int fontId) {
        TextFont font = this.cache.getFont(fontId);
        return font != null ? font.getAscent() : 0;
    }

    public final int getFontLineHeight(int fontId) {
        TextFont font = this.cache.getFont(fontId);
        return font != null ? font.getLineHeight() : 0;
    }

    public final int measureText(int fontId, String text) {
        TextFont font = this.cache.getFont(fontId);
        return font != null ? font.getTextWidth(text) : 0;
    }

    public final int measureTextWidth(String text, int startIndex, int length, int fontId) {
        TextFont font = this.cache.getFont(fontId);
        // Returns a character count, not a width: how many characters from startIndex fit under
        // the limit given as length; drawWrappedText passes its maxWidth there.
        return font != null ? font.countFittingChars(text, startIndex, length, false) : 0;
    }

    public final int measureWrappedText(String text, int startIndex, int maxWidth, Rect outRect) {
        // The parameter named startIndex is the font id passed to getFont.
        TextFont font = this.cache.getFont(startIndex);
        return font != null ? font.measureWrappedText(text, maxWidth, outRect) : 0;
    }

    public final int measureWrappedHeight(String text, int startIndex, int maxWidth, Rect outRect) {
        TextFont font = this.cache.getFont(startIndex);
        return font != null ? font.measureWrappedHeight(text, maxWidth, outRect) : 0;
    }

    /**
     * A color of 255 is sent as 256, and all other values pass unchanged. The painter's fillRect
     * receives alpha first and color last.
     */
    public final void drawRect(Rect rect, int pattern, int color, int alpha) {
        if (color == 255) {
            color = 256;
        }

        this.painter.fillRect(alpha, rect.origin.x, rect.origin.y, rect.size.x, rect.size.y, color);
    }

    public final void drawBlock(int x, int y, int width, int height, int pattern, int alpha, int color) {
        if (alpha == 255) {
            alpha = 256;
        }

        // Here the painter receives color first and the adjusted alpha last, the opposite of
        // drawRect's mapping.
        this.painter.fillRect(color, x, y, width, height, alpha);
    }

    /**
     * Draws four strips of the given thickness, so the corners are painted twice; x 10, width 100
     * and thickness 2 put the right strip at x 108.
     */
    public final void drawFrame(int x, int y, int width, int height, int thickness, int pattern, int alpha) {
        if (pattern == 255) {
            pattern = 256;
        }

        // Left edge
        this.painter.fillRect(alpha, x, y, thickness, height, pattern);
        // Right edge
        this.painter.fillRect(alpha, x + width - thickness, y, thickness, height, pattern);
        // Top edge
        this.painter.fillRect(alpha, x, y, width, thickness, pattern);
        // Bottom edge
        this.painter.fillRect(alpha, x, y + height - thickness, width, thickness, pattern);
    }

    public final Surface getCurrentState() {
        GameApp manager = (GameApp)this.getForm(1);
        // Null when form 1 is missing.
        return manager == null ? null : manager.display.getDefaultImage();
    }

    public final void applyState() {
        GameApp manager = (GameApp)this.getForm(1);
        if (manager != null) {
            // Points the painter at the display's default image; nothing changes when form 1 is
            // missing.
            this.painter.setTarget(manager.display.getDefaultImage());
        }
    }

    public final void flushRect(Rect rect) {
        this.painter.flush(rect);
    }

    /**
     * Used by resolveTarget, setClip and refreshClip to make the painter's clip match the stored
     * clipRect.
     */
    private void applyClip() {
        if (this.clipRect != null) {
            this.painter.setClip(this.clipRect);
        } else {
            this.painter.clearClip();
        }
    }

    /**
     * Narrows the painter's clip to the intersection with the stored clip but leaves clipRect
     * unchanged, so refreshClip returns to the stored clip.
     */
    public final void setClipRect(int x, int y, int width, int height) {
        Rect newClip = new Rect(x, y, width, height);

        if (this.clipRect != null) {
            Rect intersected = newClip.intersect(this.clipRect);
            this.painter.setClip(intersected);
        } else {
            this.painter.setClip(newClip);
        }
    }

    public final void refreshClip() {
        this.applyClip();
    }

    /**
     * With a stored clip, the intersection goes to the painter's addClip rather than setClip;
     * without one, this behaves like setClipRect.
     */
    public final void intersectClip(int x, int y, int width, int height) {
        Rect newClip = new Rect(x, y, width, height);

        if (this.clipRect != null) {
            Rect intersected = newClip.intersect(this.clipRect);
            this.painter.addClip(intersected);
        } else {
            this.painter.setClip(newClip);
        }
    }

    public final void endFrame() {
        this.painter.endFrame();
    }

    /**
     * Keeps the top 5, 6 and 5 bits of 8-bit channels: r 255, g 128, b 64 give 31 << 11 | 32 << 5
     * | 8 = 0xFC08.
     */
    public static int packRgb565(int r, int g, int b) {
        return (r >> 3 << 11) | (g >> 2 << 5) | (b >> 3);
    }

    public final int getCanvasWidth() {
        GameApp manager = (GameApp)this.getForm(1);
        // 0 when form 1 is missing; resolveTarget sizes the grid from these.
        return manager == null ? 0 : manager.display.getDefaultImage().getWidth();
    }

    public final int getCanvasHeight() {
        GameApp manager = (GameApp)this.getForm(1);
        return manager == null ? 0 : manager.display.getDefaultImage().getHeight();
    }

    public final int getClipMask() {
        // Returns the target index chosen by resolveTarget, or 65535 before it has run.
        return this.selectedIndex;
    }

    /**
     * Copies the rectangle. A clip set while paused keeps the current grid; otherwise the active
     * grid becomes a new RegionGrid built from the base grid and the rectangle. Null clears the
     * clip and restores the base grid.
     */
    public final void setClip(Rect rect) {
        if (rect != null) {
            this.clipRect = new Rect(rect);
            if (!this.regions.paused) {
                this.regions = new RegionGrid(this.baseRegions, rect, this);
            }
        } else {
            this.clipRect = null;
            this.regions = this.baseRegions;
        }

        this.applyClip();
    }

    // Static accessors for inner class
    static int columnOfStatic(BoardView board, int x) {
        return board.columnOf(x);
    }

    static int rowOfStatic(BoardView board, int y) {
        return board.rowOf(y);
    }

    /**
     * Hands out the shared array itself, so callers must not write to it.
     */
    static int[] getMasks() {
        return MASKS;
    }
}
