/*
 * Runs a form screen: loadForm reads a binary aFRM resource into layout settings, a ScrollPanel of
 * child gadgets and, on the first load, a Timeline menu overlay, then sizes and centres the form.
 * Key and pointer input go to the menu tracks first, then to the overridable handle hooks, then to
 * the content panel, and each later stage runs only while the result is still IGNORED. paint
 * redraws only the display's dirty regions, while refreshBounds, scrolling and the setItem methods
 * mark areas dirty and recompute layout. lockDepth counts nested update locks and starts at 1, so
 * isIdle stays false until unlockUpdates brings it to 0. content and renderer stay null until
 * loadForm runs, so most other methods need a loaded form first.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for form-based UI screens.
 * Supports loaded or programmatic layouts, scrollable content, and menu timeline overlays.
 */
public class FormScreen extends FormWidget{
    private int screenId;
    /**
     * Set by close; once true, paint, keyPressed and handleInput return at once.
     */
    private boolean closed;
    /**
     * Items added by addItem, keyed by the ID assigned there; the content panel's gadgets are kept
     * apart from this table.
     */
    private IdTable children;
    /**
     * Next ID handed out by addItem; starts at 1000 and grows by one per item.
     */
    private int nextIndex;
    private boolean modal;
    /**
     * Nesting count of update locks, kept within 0..255; only the steps between 0 and 1 send state
     * events and invalidate the form.
     */
    private int lockDepth;
    private Object userData;
    String title;
    private boolean enabled2;
    private boolean needsLayout;
    /**
     * Timeline ID requested for the menu; update rebuilds the menu when it differs from the loaded
     * timeline's lastTime, and 65535 with no menu loaded means nothing is built.
     */
    private int activeMenuId;
    /**
     * Overlay of ControlPanel tracks that gets input before the form and is painted over it.
     */
    private Timeline menu;
    protected LayoutState layout;
    /**
     * Set when the resource's height index is 65535; the form height then follows the content
     * bounds after each change instead of a fixed cell size.
     */
    protected boolean needsRefresh;
    /**
     * Alpha handed to content.paintSelf on every repaint; 255 unless a subclass changes it.
     */
    protected int fillAlpha;
    /**
     * Flag word from the resource; bit 0 says a length-prefixed block follows that loadForm skips.
     */
    private int flags;
    protected ScrollPanel content;
    private FormRenderer renderer;
    /**
     * outer is the area invalidated and clamped when scrolling; clip is the content area whose
     * origin maps local coordinates to screen ones.
     */
    public Regions regions;

    /**
     * Construct an empty form.
     */
    private FormScreen(Game parent) {
        super(null);
        this.closed = false;
        this.children = new IdTable();
        this.nextIndex = 1000;
        this.modal = false;
        this.lockDepth = 1;
        this.enabled2 = true;
        this.needsLayout = false;
        this.activeMenuId = 65535;
        this.menu = null;
        this.layout = new LayoutState();
        this.needsRefresh = false;
        this.fillAlpha = 255;
        this.regions = new Regions();
        // keyPressed and handleInput look up form type 1002 through the menu and cast the result
        // to FormScreen, so this type ID must stay as set here.
        this.setTypeId(1002);
    }

    /**
     * Append a child item and assign it the next free ID.
     */
    public final void addItem(Game game){
        // The item's own type ID is overwritten with its table key, e.g. the first item gets 1000
        // and the second 1001.
        int id = this.nextIndex;
        game.setTypeId(id);
        this.children.put(id, game);
        ++this.nextIndex;
    }

    /**
     * Get child item by ID.
     */
    public final Game getItem(int id) {
        // Looks only in the addItem table; content gadgets are found with findControl.
        return (Game)this.children.get(id);
    }

    /**
     * Construct form with default state.
     */
    public FormScreen() {
        this(null);
    }

    /**
     * Attach to a parent and attach the content and menu to this form.
     */
    public final void attach(Game parent) {
        // content and menu are attached after the super call so they bind to this form once it is
        // attached itself; both may still be null before loadForm.
        super.attach(parent);
        if (this.content != null) {
            this.content.attach(this);
        }
        if (this.menu != null) {
            this.menu.attach(this);
        }
    }

    /**
     * Remove child item by ID.
     */
    public final void deleteItem(final int id) {
        // Constraints are recalculated after removal; in auto-height mode the form height then
        // shrinks to the new content bounds.
        this.content.removeChild(id);
        this.content.recalcConstraints();
        if (this.needsRefresh) {
            this.refreshLayout();
        }
    }

    /**
     * Load form layout from FRM resource.
     */
    public ResultCode loadForm(final int id, final Object userData) {
        final GameApp gameApp;
        // getForm(1) must yield a GameApp, whose cellSizes table turns the resource's width,
        // height and anchor indices into pixel sizes; without it the method returns before
        // changing anything.
        if ((gameApp = (GameApp)this.getForm(1)) == null) {
            return ResultCode.BAD_REFERENCE;
        }
        // The first load creates the content panel; later loads reuse it, clearing its children
        // and selection so gadgets from the previous form do not remain.
        if (this.content == null) {
            this.content = new ScrollPanel(this);
        }
        else {
            final MoveList children = this.content.children;
            children.removeAllElements();
            this.content.selectedChild = null;
        }
        // On a missing resource the old gadgets are already cleared, but screenId, layout and
        // title keep their previous values.
        final byte[] loadBytes = ResourceStore.loadBytes("aFRM", id);
        if (loadBytes == null) {
            return ResultCode.ERROR;
        }
        // The reads below must follow the resource's field order exactly; adding or dropping one
        // call shifts every later field, including the gadget records read after the header.
        final ShortInputStream shortInputStream = new ShortInputStream(loadBytes);
        this.screenId = id;
        this.userData = userData;
        this.layout.slotIds[0] = shortInputStream.readShort();
        this.layout.slotIds[1] = shortInputStream.readShort();
        this.layout.slotIds[2] = shortInputStream.readShort();
        this.layout.slotIds[3] = shortInputStream.readShort();
        this.layout.slotIds[4] = shortInputStream.readShort();
        this.layout.slotIds[5] = shortInputStream.readShort();
        this.layout.slotIds[6] = shortInputStream.readShort();
        this.layout.slotIds[7] = shortInputStream.readShort();
        this.layout.slotAlpha = shortInputStream.read();
        this.layout.levelIds[0] = shortInputStream.readShort();
        this.layout.levelIds[1] = shortInputStream.readShort();
        this.layout.levelIds[2] = shortInputStream.readShort();
        this.layout.levelAlpha = shortInputStream.read();
        this.layout.levelLimit = shortInputStream.readShort();
        this.layout.fontAlpha = shortInputStream.read();
        final int titleId = shortInputStream.readShort();
        this.layout.alpha = shortInputStream.read();
        final int read = shortInputStream.read();
        final int read2 = shortInputStream.read();
        final int read3 = shortInputStream.read();
        // Three component reads are packed by BoardView.packRgb565 into one colour stored in
        // anchorX; offsetX gets a second colour the same way.
        this.layout.anchorX = BoardView.packRgb565(read, read2, read3);
        this.layout.bgAlpha = shortInputStream.read();
        final int read4 = shortInputStream.read();
        final int read5 = shortInputStream.read();
        final int read6 = shortInputStream.read();
        this.layout.offsetX = BoardView.packRgb565(read4, read5, read6);
        final int widthIndex = shortInputStream.readShort();
        final int heightIndex = shortInputStream.readShort();
        // A height index of 65535 switches to auto height, where the form height is taken from the
        // content bounds rather than from cellSizes.
        if (heightIndex == 65535) {
            this.needsRefresh = true;
        }
        final int menuId = shortInputStream.readShort();
        this.flags = shortInputStream.readShort();
        // The renderer is replaced on every load, before layoutAt, endFrame and clearFrame use it
        // below.
        this.renderer = new FormLayout(this);
        if ((this.flags & 0x1) == 0x1) {
            // optional block that is read and discarded
            final int skipLength = shortInputStream.readShort();
            shortInputStream.read(new byte[skipLength], 0, skipLength);
        }
        final int anchorIndex = shortInputStream.readShort();
        // With an index of 65535, anchorY keeps whatever value it had, 0 for a new LayoutState.
        if (anchorIndex != 65535) {
            this.layout.anchorY = gameApp.cellSizes[anchorIndex];
        }
        final int selectedId = shortInputStream.readShort();
        final int gadgetCount = shortInputStream.readShort();
        // A title ID of 65535 leaves the form without a title.
        if (titleId != 65535) {
            this.title = ResourceStore.getString(titleId);
        }
        else {
            this.title = null;
        }
        // Width always comes from cellSizes; in auto-height mode the height starts at 0 and is
        // filled in once the gadgets are laid out.
        this.regions.clip.size.x = gameApp.cellSizes[widthIndex];
        if (this.needsRefresh) {
            this.regions.clip.size.y = 0;
        }
        else {
            this.regions.clip.size.y = gameApp.cellSizes[heightIndex];
        }
        this.renderer.layoutAt(widthIndex, heightIndex);
        // In auto-height mode the panel is given 65535 as its height instead of a cell height.
        this.content.setSize(this.regions.clip.size.x, this.needsRefresh ? 65535 : this.regions.clip.size.y);
        // The gadget records follow the header in the same stream, so this read must come after
        // all header fields.
        this.content.readGadgets(gadgetCount, shortInputStream, this.layout.anchorY, this.layout.offsetX, this.layout.bgAlpha);
        this.content.select(selectedId);
        // When the stored selection leaves no selected gadget, select is called again with 65535.
        if (this.content.getSelectedId() == 65535) {
            this.content.select(65535);
        }
        this.content.recalcConstraints();
        // Height is the bottom edge of the content bounds, e.g. content at y 10 with height 90
        // gives a form height of 100.
        if (this.needsRefresh) {
            final Rect rect = new Rect();
            this.content.computeContentBounds(rect);
            this.regions.clip.size.y = rect.origin.y + rect.size.y;
        }
        // The outer origin is reset so centerView computes its delta from 0,0.
        this.regions.outer.origin.x = 0;
        this.regions.outer.origin.y = 0;
        this.renderer.endFrame();
        this.renderer.clearFrame();
        // A NONE state event lets a subclass react in handleState before the form is centred and
        // invalidated.
        final ControlEvent controlEvent = new ControlEvent();
        controlEvent.type = ControlType.NONE;
        this.handleState(controlEvent);
        this.centerView();
        this.refreshBounds();
        // A timeline is built here only when no menu exists yet; otherwise only activeMenuId
        // changes and the next update swaps in the new timeline.
        if (menuId != 65535) {
            this.setActiveMenu(menuId);
            if (this.menu == null) {
                (this.menu = new Timeline(this)).loadFrames(this.activeMenuId);
            }
        }
        return ResultCode.OK;
    }

    /**
     * Mark the screen as closed.
     */
    public final void close() {
        // Bounds are invalidated before closing so the area the form covered is repainted.
        this.refreshBounds();
        this.closed = true;
    }

    /**
     * Reload menu timeline and update form.
     */
    public final void update() {
        // The menu is rebuilt when one is requested but none is loaded, or when the loaded
        // timeline's lastTime differs from activeMenuId.
        if ((this.menu == null && this.activeMenuId != 65535) || (this.menu != null && this.activeMenuId != this.menu.lastTime())) {
            boolean hasMultipleActive = false;
            boolean active = false;
            // The old menu's multi-active and active state are saved so the rebuilt menu can carry
            // them over.
            if (this.menu != null) {
                hasMultipleActive = this.menu.hasMultipleActive();
                active = this.menu.active;
                this.menu = null;
            }
            (this.menu = new Timeline(this)).loadFrames(this.activeMenuId);
            // processTracks runs only when the previous menu was multi-active, and its active flag
            // is restored afterwards.
            if (this.menu != null && hasMultipleActive) {
                this.menu.processTracks();
                this.menu.active = active;
                final Enumeration elements = this.menu.tracks.elements();
                while (elements.hasMoreElements()) {
                    elements.nextElement();
                }
            }
        }
        // Content updates on every call, even when the menu is unchanged; onEnter runs last as the
        // subclass hook.
        this.content.update();
        if (this.menu != null) {
            this.menu.removeClosed();
        }
        this.onEnter();
    }

    /**
     * Notify the form of a release or repeat state.
     */
    public final void setPressed(boolean released) {
        final ControlEvent controlEvent = new ControlEvent();
        // true sends RELEASE and false sends REPEAT, the same event types that unlockUpdates and
        // lockUpdates send.
        controlEvent.type = (released ? ControlType.RELEASE : ControlType.REPEAT);
        this.handleState(controlEvent);
    }

    /**
     * Paint the dirty regions of the form and its menu.
     */
    public void paint() {
        if (this.closed) {
            return;
        }
        Vector elements;
        // While the display is paused the whole canvas is repainted as one rectangle; otherwise
        // only the display's pending dirty regions are drawn.
        if (this.display.isPaused()) {
            final MoveList list = new MoveList();
            elements = list;
            final Rect rect = new Rect(0, 0, this.display.getCanvasWidth(), this.display.getCanvasHeight());
            list.addElement(rect);
        }
        else {
            elements = this.display.getRegions();
        }
        final int size = elements.size();
        for (int i = 0; i < size; ++i) {
            final Rect rect = (Rect)elements.elementAt(i);
            // Each region in turn becomes the display clip, so all drawing in this pass is limited
            // to it.
            this.display.setClip(rect);
            // The renderer frame is drawn when the outer area is dirty; content and the
            // onFocusChange hook only when the clip area is dirty too.
            if (this.display.isDirty(this.regions.outer)) {
                this.renderer.beginFrame();
                if (this.display.isDirty(this.regions.clip)) {
                    this.content.paintSelf(this.fillAlpha);
                    this.onFocusChange();
                }
            }
            // The menu is painted only while the form is unlocked or while the menu has several
            // active tracks.
            if (this.menu != null && (this.lockDepth == 0 || this.menu.hasMultipleActive())) {
                final Timeline menu = this.menu;
                // Tracks are drawn from last to first.
                for (int j = menu.tracks.size() - 1; j >= 0; --j) {
                    final ControlPanel panel = (ControlPanel)menu.tracks.elementAt(j);
                    // Each panel holds up to two buttons, at indices 0 and 1.
                    for (int k = 0; k <= 1; ++k) {
                        if (panel.buttons[k] != null) {
                            final ArrowButton button = panel.buttons[k];
                            final int font = panel.fontId;
                            if (button.pressed && button.owner.canvas.isDirty(button.iconIndex, button.iconAlt, button.iconX, button.iconY)) {
                                // The image comes from buttonHeight, or from buttonWidth while the
                                // button is held (holdTicks above 0) and that value is not 65535;
                                // an image of 65535 draws nothing.
                                int image = button.buttonHeight;
                                if (button.holdTicks > 0 && button.buttonWidth != 65535) {
                                    image = button.buttonWidth;
                                }
                                if (image != 65535) {
                                    button.owner.canvas.drawEntryAt(image, button.iconIndex, button.iconAlt, 0, 255);
                                }
                                // buttonX holds the label's string ID; 65535 draws no label.
                                if (button.buttonX != 65535) {
                                    // center the label vertically, rounding odd gaps down
                                    int textY = button.iconAlt + (button.iconY - button.owner.canvas.getFontLineHeight(font)) / 2;
                                    // Example: iconY 20 and a line height of 13 give a gap of 7, 7
                                    // / 2 is 3 and the odd remainder adds 1, so the text starts 4
                                    // below iconAlt; a negative odd gap yields -1 here and gets no
                                    // extra step.
                                    if ((button.iconY - button.owner.canvas.getFontLineHeight(font)) % 2 == 1) {
                                        ++textY;
                                    }
                                    final String text = Game.getStrings().getString(button.buttonX);
                                    if (text != null) {
                                        button.owner.canvas.drawStyledText(text, font, button.iconIndex, textY, button.iconX, 1, 0, 255);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The clip is cleared only if at least one region was drawn.
        if (size > 0) {
            this.display.setClip(null);
        }
    }

    /**
     * Release a lock on form updates.
     */
    final void unlockUpdates() {
        // Depth never goes below 0; only the step from 1 to 0 sends RELEASE and invalidates the
        // form, e.g. depth 2 becomes 1 without any event.
        final int lockDepth = this.lockDepth;
        if (this.lockDepth > 0) {
            --this.lockDepth;
            if (lockDepth > 0 && this.lockDepth == 0) {
                final ControlEvent controlEvent = new ControlEvent();
                controlEvent.type = ControlType.RELEASE;
                this.handleState(controlEvent);
                this.refreshBounds();
            }
        }
    }

    /**
     * Increment lock depth.
     */
    final void lockUpdates() {
        // Depth is capped at 255; only the step from 0 to 1 sends REPEAT and invalidates, so
        // nested locks stay silent.
        final int lockDepth = this.lockDepth;
        if (this.lockDepth < 255) {
            ++this.lockDepth;
            if (lockDepth == 0) {
                final ControlEvent controlEvent = new ControlEvent();
                controlEvent.type = ControlType.REPEAT;
                this.handleState(controlEvent);
                this.refreshBounds();
            }
        }
    }

    /**
     * Check whether the form is idle.
     */
    public final boolean isIdle() {
        // menuActive is only true when unlocked, so a locked form is never idle and an unlocked
        // one is idle unless its menu has several active tracks.
        final boolean menuActive = this.lockDepth == 0 && this.menu != null && this.menu.hasMultipleActive();
        return this.lockDepth == 0 && !menuActive;
    }

    /**
     * Return true if the form is closed.
     */
    public final boolean isClosed() {
        return this.closed;
    }

    /**
     * Routes a key to the menu tracks, then handleKey, then the content panel's handleVisibility;
     * each later stage runs only while the result is still IGNORED.
     */
    protected final ResultCode keyPressed(final char c, final int keyCode, final boolean pressed) {
        ResultCode resultCode = ResultCode.IGNORED;
        if (this.closed) {
            return ResultCode.IGNORED;
        }
        if (this.menu != null) {
            final Timeline menu = this.menu;
            // The owning screen is reached through the menu so lock changes apply to it.
            final FormScreen formScreen = (FormScreen)menu.getForm(1002);
            final boolean hasMultipleActive = menu.hasMultipleActive();
            ResultCode menuResult = ResultCode.IGNORED;
            boolean consumed = false;
            final Enumeration elements = menu.tracks.elements();
            while (elements.hasMoreElements()) {
                // The first track that returns HANDLED stops the scan.
                final ResultCode trackResult = ((ControlPanel)elements.nextElement()).handleInput(c, pressed);
                if (trackResult == ResultCode.HANDLED) {
                    // If the key changed whether the menu has several active tracks, the form's
                    // lock is released or taken to match.
                    if (hasMultipleActive && !menu.hasMultipleActive()) {
                        formScreen.unlockUpdates();
                    }
                    else if (!hasMultipleActive && menu.hasMultipleActive()) {
                        formScreen.lockUpdates();
                    }
                    menuResult = trackResult;
                    consumed = true;
                    break;
                }
            }
            if (!consumed) {
                if (c == '\ue005') {
                    menu.processTracks();
                    menuResult = ResultCode.HANDLED;
                }
                else if ((pressed && c == '\ue006') || (pressed && c == '\ue007')) {
                    menuResult = ResultCode.HANDLED;
                }
                else {
                    menuResult = ResultCode.IGNORED;
                }
            }
            resultCode = menuResult;
            // While the menu keeps several active tracks it holds every key back from handleKey
            // and the content.
            if (this.menu.hasMultipleActive()) {
                return resultCode;
            }
        }
        if (resultCode == ResultCode.IGNORED) {
            final CharEvent charEvent = new CharEvent();
            charEvent.ch = c;
            resultCode = this.handleKey(charEvent);
        }
        if (c == '\ue005') {
            return ResultCode.HANDLED;
        }
        if (resultCode == ResultCode.IGNORED) {
            resultCode = this.content.handleVisibility(c, pressed);
        }
        return resultCode;
    }

    /**
     * Routes a pointer action to the menu buttons, then the renderer's hitTest, then handlePointer
     * when the point lies in the clip, then the content panel.
     */
    public final ResultCode handleInput(final PointerAction pointerAction, final int x, final int y) {
        ResultCode result = ResultCode.IGNORED;
        if (this.closed) {
            return ResultCode.IGNORED;
        }
        if (this.menu != null) {
            final Timeline menu = this.menu;
            ResultCode resultCode = ResultCode.IGNORED;
            final boolean hasMultipleActive = menu.hasMultipleActive();
            final FormScreen formScreen = (FormScreen)menu.getForm(1002);
            // The last track acts as a gate: while it is disabled the button scan stops before any
            // panel is checked.
            final ControlPanel controlPanel = (ControlPanel)menu.tracks.lastElement();
            ResultCode menuResult;
            done: {
                // CANCELLED skips the buttons, leaving the menu result IGNORED.
                if (pointerAction != PointerAction.CANCELLED) {
                    final Enumeration elements = menu.tracks.elements();
                    while (elements.hasMoreElements()) {
                        if (!controlPanel.enabled) {
                            break;
                        }
                        final ControlPanel controlPanel2 = (ControlPanel)elements.nextElement();
                        int hit = 0;
                        for (int i = 0; i <= 1 && hit != 1; ++i) {
                            if (controlPanel2.buttons[i] != null) {
                                ResultCode buttonResult = ResultCode.IGNORED;
                                final ArrowButton arrowButton = controlPanel2.buttons[i];
                                // Only buttons whose pressed flag is set respond to the pointer.
                                if (arrowButton.pressed) {
                                    // A press inside the button rectangle (origin iconIndex,
                                    // iconAlt, size iconX by iconY, edges included) starts a hold
                                    // with holdTicks 1 and fires the button.
                                    if (pointerAction == PointerAction.PRESSED && x >= arrowButton.iconIndex && x <= arrowButton.iconIndex + arrowButton.iconX && y >= arrowButton.iconAlt && y <= arrowButton.iconAlt + arrowButton.iconY) {
                                        buttonResult = ResultCode.HANDLED;
                                        arrowButton.holdTicks = 1;
                                        arrowButton.fire();
                                    }
                                    else if (pointerAction == PointerAction.DRAGGED && arrowButton.holdTicks != 0) {
                                        buttonResult = ResultCode.HANDLED;
                                        arrowButton.holdTicks = 1;
                                        arrowButton.fire();
                                    }
                                    else if (pointerAction == PointerAction.RELEASED && arrowButton.holdTicks > 0) {
                                        buttonResult = ResultCode.HANDLED;
                                        arrowButton.holdTicks = 0;
                                        arrowButton.fire();
                                        if (x >= arrowButton.iconIndex && x <= arrowButton.iconIndex + arrowButton.iconX && y >= arrowButton.iconAlt && y <= arrowButton.iconAlt + arrowButton.iconY) {
                                            buttonResult = ResultCode.OK;
                                        }
                                    }
                                }
                                if (buttonResult == ResultCode.OK) {
                                    controlPanel2.pressButton(i);
                                    hit = 1;
                                }
                                else if (buttonResult == ResultCode.HANDLED) {
                                    hit = 1;
                                }
                            }
                        }
                        if (hit != 2) {
                            if (hasMultipleActive && !menu.hasMultipleActive()) {
                                formScreen.unlockUpdates();
                            }
                            else if (!hasMultipleActive && menu.hasMultipleActive()) {
                                formScreen.lockUpdates();
                            }
                            // hit 0 keeps the current menu result, while a button that returned
                            // HANDLED or OK makes it HANDLED.
                            menuResult = (hit == 0) ? resultCode : ResultCode.HANDLED;
                            break done;
                        }
                        resultCode = ResultCode.HANDLED;
                        final Enumeration elements2 = menu.tracks.elements();
                        while (elements2.hasMoreElements()) {
                            final ControlPanel controlPanel3 = (ControlPanel)elements2.nextElement();
                            if (!controlPanel3.visible) {
                                if (controlPanel3 != menu.tracks.lastElement()) {
                                    controlPanel3.visible = true;
                                }
                                break;
                            }
                        }
                    }
                }
                if (resultCode == ResultCode.HANDLED) {
                    formScreen.unlockUpdates();
                }
                menuResult = resultCode;
            }
            result = menuResult;
            // While the menu keeps several active tracks it holds the pointer back from the rest
            // of the form.
            if (this.menu.hasMultipleActive()) {
                return result;
            }
        }
        if (result == ResultCode.IGNORED) {
            // The renderer's hitTest gets the event before the form's own pointer hook.
            result = this.renderer.hitTest();
        }
        // Example: clip at (20, 40) and a tap at (25, 45) give local (5, 5); edges count as
        // inside, but the touch event still carries the screen coordinates.
        final int localX = x - this.regions.clip.origin.x;
        final int localY = y - this.regions.clip.origin.y;
        if (result == ResultCode.IGNORED && localX >= 0 && localX <= this.regions.clip.size.x && localY >= 0 && localY <= this.regions.clip.size.y) {
            final TouchEvent touchEvent = new TouchEvent();
            touchEvent.point = pointerAction;
            touchEvent.px = x;
            touchEvent.py = y;
            result = this.handlePointer(touchEvent);
        }
        if (result == ResultCode.IGNORED) {
            // The content panel receives any action no earlier stage claimed, even outside the
            // clip.
            result = this.content.handleInput(pointerAction, x, y);
        }
        return result;
    }

    /**
     * Return the current screen ID.
     */
    public final int getScreenId() {
        return this.screenId;
    }

    /**
     * Return stored user data.
     */
    public final Object getUserData() {
        return this.userData;
    }

    /**
     * Invalidate the form's outer bounds on screen.
     */
    public final void refreshBounds() {
        // Menu panels are updated as well, so every caller that invalidates the form also
        // refreshes the overlay.
        this.display.markDirty(this.regions.outer);
        if (this.menu != null) {
            this.menu.updateAll();
        }
    }

    /**
     * Return true if the form or its menu needs repainting.
     */
    public final boolean isInside() {
        // True when the outer area is dirty or any menu panel's strip, full width from top and
        // maxHeight tall, is dirty on its canvas.
        boolean dirty = false;
        if (this.menu != null) {
            final Enumeration elements = this.menu.tracks.elements();
            while (elements.hasMoreElements()) {
                final ControlPanel controlPanel = (ControlPanel)elements.nextElement();
                if (controlPanel.canvas.isDirty(0, controlPanel.top, controlPanel.width, controlPanel.maxHeight)) {
                    dirty = true;
                    break;
                }
            }
        }
        if (!this.display.isDirty(this.regions.outer) && !dirty) {
            return false;
        }
        return true;
    }

    /**
     * Set the title from a string resource.
     */
    public final void loadResource(final int id) {
        // An empty string resource clears the title through setTitle(null).
        if (ResourceStore.length(id) > 0) {
            final String string = ResourceStore.getString(id);
            if (string != null) {
                this.setTitle(string);
                return;
            }
        }
        else {
            this.setTitle((String) null);
        }
    }

    /**
     * Set the form title string.
     */
    public final void setTitle(final String title) {
        this.title = title;
        // The renderer is told through clearFrame and the whole form invalidated so the new title
        // is painted; the renderer only exists after loadForm.
        this.renderer.clearFrame();
        this.refreshBounds();
    }

    /**
     * Return the selected child ID.
     */
    protected final int getItemCount() {
        return this.content.getSelectedId();
    }

    /**
     * Find a child by ID.
     */
    public final FormWidget findControl(int id) {
        // Searches the content panel's gadgets, not the items added with addItem.
        return this.content.findChild(id, true);
    }

    /**
     * Update int value on child.
     */
    public final void setItemInt(int id, int value) {
        // Each item setter follows the same order: change the gadget, recalculate constraints, and
        // in auto-height mode resize the form.
        this.content.setItemValue(id, value);
        this.content.recalcConstraints();
        if (this.needsRefresh) {
            this.refreshLayout();
        }
    }

    /**
     * Update text value on child.
     */
    public final void setItemString(final int id, String string) {
        this.content.setItemText(id, string);
        this.content.recalcConstraints();
        if (this.needsRefresh) {
            this.refreshLayout();
        }
    }

    /**
     * Return style flags for a child.
     */
    public final int getItemValue(int styleFlags) {
        // The parameter enters as the gadget ID and leaves as that gadget's style flags, or 0 when
        // no gadget matches.
        final FormWidget child = this.content.findChild(styleFlags, true);
        if (child != null) {
            styleFlags = child.getStyleFlags();
        }
        else {
            styleFlags = 0;
        }
        return styleFlags;
    }

    /**
     * Set text pair on a child widget.
     */
    public final void setItemText(final int id, final String first, final String second) {
        this.content.setItemPair(id, first, second);
        this.content.recalcConstraints();
        if (this.needsRefresh) {
            this.refreshLayout();
        }
    }

    /**
     * Set visibility flag on a child.
     */
    public final void setItemFlag(final int id, final boolean visible) {
        final FormWidget child = this.content.findChild(id, true);
        if (child != null) {
            child.setVisible(visible);
        }
        // Constraints are recalculated on the panel's parentWidget even when no gadget matched.
        this.content.parentWidget.recalcConstraints();
        if (this.needsRefresh) {
            this.refreshLayout();
        }
    }

    /**
     * Return true if a child is visible.
     */
    public final boolean isFocused(int isVisible) {
        // A missing gadget reads as not visible.
        final FormWidget child = this.content.findChild(isVisible, true);
        if (child != null) {
            isVisible = (child.isVisible() ? 1 : 0);
        }
        else {
            isVisible = 0;
        }
        return isVisible != 0;
    }

    /**
     * Select a child by ID.
     */
    public final void removeItem(int id) {
        // Only changes the content selection; the gadget stays in place.
        this.content.select(id);
    }

    /**
     * Handle a generic event.
     */
    protected ResultCode handleEvent(final Command2 command2) {
        return ResultCode.IGNORED;
    }

    /**
     * Handle a key event directly.
     */
    protected ResultCode handleKey(CharEvent charEvent) {
        // Returning anything but IGNORED keeps the key from the content panel.
        return ResultCode.IGNORED;
    }

    /**
     * Handle a pointer event directly.
     */
    protected ResultCode handlePointer(TouchEvent touchEvent) {
        // Called only for points inside the clip that the menu and hitTest ignored; returning
        // anything but IGNORED keeps the action from the content panel.
        return ResultCode.IGNORED;
    }

    /**
     * Handle focus or state notifications.
     */
    protected ResultCode handleState(ControlEvent controlEvent) {
        // Receives NONE at the end of loadForm, REPEAT when the lock is taken from 0 and RELEASE
        // when it returns to 0 or setPressed(true) is called.
        return ResultCode.IGNORED;
    }

    /**
     * Handle a command notification.
     */
    protected ResultCode handleCommand(Notification eventNotification) {
        return ResultCode.IGNORED;
    }

    /**
     * Invoked after the form has been updated.
     */
    protected ResultCode onEnter() {
        // Runs at the end of every update call.
        return ResultCode.IGNORED;
    }

    /**
     * Hook for subclasses; ignored by default.
     */
    protected ResultCode onLeave() {
        return ResultCode.IGNORED;
    }

    /**
     * Invoked after the content has been painted.
     */
    protected ResultCode onFocusChange() {
        // Runs once per dirty region whose clip area is dirty, so it can run several times in one
        // paint pass.
        return ResultCode.IGNORED;
    }

    public final void invalidate(final int x, final int y, final int width, final int height) {
        // Only the origin is shifted by the clip origin, e.g. (5, 5) with clip at (20, 40) marks
        // (25, 45); width and height pass through unchanged.
        this.display.markDirty(this.toScreenX(x), this.toScreenY(y), width, height);
    }

    public final void drawText(final String text, final int x, final int y, final int width, final int height, final int font, final int reserved) {
        // Like the other draw helpers, x and y are local to the clip origin and are shifted to
        // screen coordinates before drawing.
        this.display.drawStyledText(text, font, this.toScreenX(x), this.toScreenY(y), width, height, 0, 255);
    }

    public final void drawTextLine(final String text, final int x, final int y, final int width, final int height, final int font) {
        this.display.drawText(text, 0, this.toScreenX(x), this.toScreenY(y), 1, 0, 255);
    }

    public final void drawSprite(final int image, final int x, final int y, final int anchor, final int alpha) {
        this.display.drawEntryAt(image, this.toScreenX(x), this.toScreenY(y), 0, alpha);
    }

    public final void drawImage(final Image picture, final int x, final int y, final int anchor, final int alpha) {
        this.display.drawEntry(picture, this.toScreenX(x), this.toScreenY(y), 0, alpha);
    }

    public final void drawBox(final int x, final int y, final int width, final int height, final int arg4, final int arg5, final int arg6) {
        // drawBox and drawBar make the same drawBlock call.
        this.display.drawBlock(this.toScreenX(x), this.toScreenY(y), width, height, arg4, arg5, arg6);
    }

    public final void drawBar(final int x, final int y, final int width, final int height, final int arg4, final int arg5, final int arg6) {
        this.display.drawBlock(this.toScreenX(x), this.toScreenY(y), width, height, arg4, arg5, arg6);
    }

    public final void drawRect(final int x, final int y, final int width, final int height) {
        // Sets the display clip to the given local rectangle, shifted to screen coordinates.
        this.display.setClipRect(this.toScreenX(x), this.toScreenY(y), width, height);
    }

    public final boolean isDirty(final int x, final int y, final int width, final int height) {
        return this.display.isDirty(this.toScreenX(x), this.toScreenY(y), width, height);
    }

    /**
     * Empty paint hook.
     */
    public final void paintContent(final Rect rect, final int value) {
    }

    /**
     * Store the form state, including the active menu id.
     */
    public final ResultCode dispatchMenuOpen(final Preferences preferences) {
        // The active menu ID is the loaded timeline's lastTime, or 65535 without a menu.
        final int menuId = (this.menu != null) ? this.menu.lastTime() : 65535;
        if (this.content != null) {
            final ResultCode contentResult;
            // Content state goes through the preferences first; an error there returns before the
            // form's own state is handled.
            if ((contentResult = this.content.loadVisible(preferences)).isError()) {
                return contentResult;
            }
        }
        preferences.getInt("menuId", menuId, 65535);
        final ResultCode ownResult;
        if ((ownResult = this.loadVisible(preferences)).isError()) {
            return ownResult;
        }
        return ResultCode.OK;
    }

    /**
     * Restore the form state, including the active menu id.
     */
    public final ResultCode dispatchMenuSelect(final Preferences preferences) {
        final int menuId = (this.menu != null) ? this.menu.lastTime() : 65535;
        if (this.content != null) {
            // Errors from the content panel are not checked here, unlike in dispatchMenuOpen.
            this.content.loadVisible(preferences);
        }
        final int storedMenuId = preferences.getInt("menuId", menuId, 65535);
        // The stored ID replaces activeMenuId, so the next update rebuilds the menu when it
        // differs from the loaded one.
        this.activeMenuId = storedMenuId;
        final ResultCode ownResult;
        if ((ownResult = this.loadVisible(preferences)).isError()) {
            return ownResult;
        }
        if (storedMenuId != 65535) {
            this.setActiveMenu(storedMenuId);
        }
        // In auto-height mode the form is resized to the restored content.
        if (this.needsRefresh) {
            this.refreshLayout();
        }
        return ResultCode.OK;
    }

    /**
     * Set the active menu timeline id.
     */
    public final ResultCode setActiveMenu(final int activeMenuId) {
        // Only records the ID; the timeline is rebuilt by the next update, or by loadForm when no
        // menu exists yet.
        this.activeMenuId = activeMenuId;
        return ResultCode.OK;
    }

    /**
     * Scroll the form by a delta with clamping.
     */
    protected final void scrollBy(final int dx, final int dy) {
        this.scrollByClamped(dx, dy, true);
    }

    /**
     * Scroll the form by a delta with optional clamping.
     */
    protected final void scrollByClamped(int dx, int dy, final boolean clamp) {
        // The old position is invalidated first and the new one at the end, so both areas are
        // repainted.
        this.refreshBounds();
        final Regions regions = this.regions;
        regions.outer.origin.x += dx;
        final Regions regions2 = this.regions;
        regions2.outer.origin.y += dy;
        if (clamp) {
            // A left edge below 0 is pinned to 0 and the overshoot is taken back from dx, so
            // inner, padding and clip move by the same corrected amount.
            if (this.regions.outer.origin.x < 0) {
                dx -= this.regions.outer.origin.x;
                this.regions.outer.origin.x = 0;
            }
            else if (this.regions.outer.origin.x + this.regions.outer.size.x > this.display.getCanvasWidth()) {
                int k;
                if ((k = this.regions.outer.origin.x + this.regions.outer.size.x - this.display.getCanvasWidth()) > this.regions.outer.origin.x) {
                    k = this.regions.outer.origin.x;
                }
                dx -= k;
                final Regions regions3 = this.regions;
                regions3.outer.origin.x -= k;
            }
            // The vertical clamp follows the same rules with the canvas height.
            if (this.regions.outer.origin.y < 0) {
                dy -= this.regions.outer.origin.y;
                this.regions.outer.origin.y = 0;
            }
            else if (this.regions.outer.origin.y + this.regions.outer.size.y > this.display.getCanvasHeight()) {
                int l;
                if ((l = this.regions.outer.origin.y + this.regions.outer.size.y - this.display.getCanvasHeight()) > this.regions.outer.origin.y) {
                    l = this.regions.outer.origin.y;
                }
                dy -= l;
                final Regions regions4 = this.regions;
                regions4.outer.origin.y -= l;
            }
        }
        // The other rectangles move by the clamped delta so they stay aligned with outer.
        final Regions regions5 = this.regions;
        regions5.inner.origin.x += dx;
        final Regions regions6 = this.regions;
        regions6.inner.origin.y += dy;
        final Regions regions7 = this.regions;
        regions7.padding.origin.x += dx;
        final Regions regions8 = this.regions;
        regions8.padding.origin.y += dy;
        final Regions regions9 = this.regions;
        regions9.clip.origin.x += dx;
        final Regions regions10 = this.regions;
        regions10.clip.origin.y += dy;
        this.refreshBounds();
        // The content's constraints receive the new clip origin as Pool values with active false,
        // then are recomputed.
        final Pool x = new Pool();
        final Pool y = new Pool();
        x.active = false;
        x.value = this.regions.clip.origin.x;
        y.active = false;
        y.value = this.regions.clip.origin.y;
        this.content.setConstraints(x, y);
        this.content.recalcConstraints();
    }

    /**
     * Center the form in the current viewport.
     */
    protected final void centerView() {
        // Example: canvas width 240 and outer width 200 give left 20; the delta goes through
        // clamping, so a form wider than the canvas ends at x 0.
        final int left = (this.display.getCanvasWidth() - this.regions.outer.size.x) / 2;
        final int top = (this.display.getCanvasHeight() - this.regions.outer.size.y) / 2;
        this.scrollByClamped(left - this.regions.outer.origin.x, top - this.regions.outer.origin.y, true);
    }

    private int toScreenX(final int x) {
        // Local to screen mapping by the clip origin; toLocalX and toLocalY undo it.
        return this.regions.clip.origin.x + x;
    }

    private int toScreenY(final int y) {
        return this.regions.clip.origin.y + y;
    }

    /**
     * Convert screen X to local coordinates.
     */
    public final int toLocalX(final int x) {
        return x - this.regions.clip.origin.x;
    }

    /**
     * Convert screen Y to local coordinates.
     */
    public final int toLocalY(final int y) {
        return y - this.regions.clip.origin.y;
    }

    /**
     * Recalculate constraints and refresh layout when needed.
     */
    public final void recalcConstraints() {
        // Public entry for callers that changed gadgets directly; in auto-height mode the form is
        // also resized.
        this.content.recalcConstraints();
        if (this.needsRefresh) {
            this.refreshLayout();
        }
    }

    private void refreshLayout() {
        // Used in auto-height mode: the form height becomes the content's bottom edge, the
        // renderer rebuilds its frame, and the form is invalidated before and after so both the
        // old and new sizes repaint.
        final Rect rect = new Rect();
        this.refreshBounds();
        this.content.computeContentBounds(rect);
        this.regions.clip.size.y = rect.origin.y + rect.size.y;
        this.renderer.endFrame();
        this.renderer.clearFrame();
        this.refreshBounds();
    }

}
