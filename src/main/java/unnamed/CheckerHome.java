/*
 * Holds the ids of the checkers stacked in one colour's home and lays them out in a column. Ids
 * are appended as checkers arrive, and each checker is placed 4 units lower than the one before,
 * so list order is stacking order and the last id is the top. Checker objects are looked up from
 * the board by id each time they are laid out or drawn. render paints the stacked checkers first
 * and then the highlight and hover overlays.
 */
package unnamed;

final class CheckerHome extends Game
{
    /**
     * Looked up once at construction and used to turn stored ids back into checkers.
     */
    private BackgammonBoard board;
    private int x;
    private int y;
    private boolean whiteHome;
    private MoveList checkers;
    private boolean highlighted;
    private boolean selected;
    
    public CheckerHome() {
        this.whiteHome = true;
        this.board = (BackgammonBoard)this.getForm(2003);
        this.x = 0;
        this.y = 0;
        this.whiteHome = true;
        this.highlighted = false;
        this.selected = false;
        this.checkers = new MoveList();
    }
    
    public CheckerHome(final Game n) {
        super(n);
        this.whiteHome = true;
        this.board = (BackgammonBoard)this.getForm(2003);
        this.x = 0;
        this.y = 0;
        this.whiteHome = true;
        this.highlighted = false;
        this.selected = false;
        this.checkers = new MoveList();
    }
    
    /**
     * Both homes share x 215; the white one sits at y 154 and the other at y 42.
     */
    final void init(final boolean whiteHome) {
        this.whiteHome = whiteHome;
        if (this.whiteHome) {
            this.y = 154;
            this.x = 215;
            this.setTypeName("bghomeWhite");
        }
        else {
            this.y = 42;
            this.x = 215;
            this.setTypeName("bghomeRed");
        }
    }
    
    final boolean contains(final int n, final int n2) {
        // Hit area is 18 by 76 with exclusive edges.
        if (n > this.x && n2 > this.y && n < this.x + 18 && n2 < this.y + 76) {
            return true;
        }
        return false;
    }
    
    /**
     * The size is read after appending, so the first checker lands at y + 4 and the fifth at y +
     * 20, the same spacing layoutCheckers uses.
     */
    final void add(final Checker checker, final boolean b) {
        this.checkers.addElement(new Integer(checker.getId()));
        checker.moveTo(this.x, this.y + (this.checkers.size() << 2), b);
    }
    
    // Stacks the stored checkers 4 pixels apart below the home's top edge
    private void layoutCheckers() {
        if (this.checkers.size() > 0) {
            int n = this.y;
            for (int i = 0, size = this.checkers.size(); i < size; ++i) {
                this.board.getChecker(((Integer)this.checkers.elementAt(i)).intValue()).moveTo(this.x, n += 4, false);
            }
        }
    }
    
    /**
     * Returns the last id added, or 0 when the list is empty; in that case lastElement throws and
     * the exception is swallowed.
     */
    final int getTopId() {
        Integer topId = null;
        int intValue = 0;
        try {
            topId = (Integer)this.checkers.lastElement();
        }
        catch (Exception ex) {}
        if (topId != null) {
            intValue = (Integer)this.checkers.lastElement();
        }
        return intValue;
    }
    
    /**
     * Only drops the id; the checker itself is not moved or redrawn here.
     */
    final void removeTop() {
        if (!this.checkers.isEmpty()) {
            this.checkers.removeLast();
        }
    }
    
    final void setHighlighted(final boolean highlighted) {
        this.highlighted = highlighted;
        view.markDirty(this.x, this.y, 16, 81);
    }
    
    final void setHovered(final boolean selected) {
        this.selected = selected;
        view.markDirty(this.x, this.y, 16, 81);
    }
    
    public final void render() {
        // Every stacked checker is asked to draw, and each paints only if its own area is dirty.
        if (this.checkers.size() > 0) {
            for (int i = 0; i < this.checkers.size(); ++i) {
                this.board.getChecker(((Integer)this.checkers.elementAt(i)).intValue()).drawSprite();
            }
        }
        if (view.isDirty(this.x, this.y, 16, 81)) {
            if (this.selected) {
                view.drawEntryAt(3602, this.x - 1, this.y - 1, 0, 255);
            }
            if (this.highlighted) {
                view.drawEntryAt(3605, this.x + 1, this.y, 0, 180);
            }
        }
    }
    
    public final void clear() {
        this.checkers.removeAllElements();
    }
    
    public final boolean isComputer() {
        // True exactly when 15 ids are stored here.
        if (this.checkers.size() == 15) {
            return true;
        }
        return false;
    }
    
    public final boolean isHuman() {
        if (this.checkers.size() == 0) {
            return true;
        }
        return false;
    }
    
    public final int getX() {
        return this.x;
    }
    
    public final int getY() {
        return this.y;
    }
    
    public final byte getCount() {
        return (byte)this.checkers.size();
    }
    
    protected final ResultCode loadState(final Preferences preferences) {
        this.whiteHome = preferences.getBoolean("m_whiteHome", this.whiteHome, true);
        final int int1 = preferences.getInt("numberOfCheckers", this.checkers.size(), 0);
        int intValue = 0;
        // At depth 0 the list is rebuilt from the keys chk0 onward and the checkers are laid out
        // again. A missing key repeats the previous id, starting from 0.
        if (preferences.getDepth() == 0) {
            this.checkers.removeAllElements();
            for (int i = 0; i < int1; ++i) {
                intValue = preferences.getInt("chk" + i, intValue, 0);
                this.checkers.addElement(new Integer(intValue));
            }
            this.layoutCheckers();
        }
        else {
            for (int j = 0; j < int1; ++j) {
                intValue = (Integer)this.checkers.elementAt(j);
                preferences.getInt("chk" + j, intValue, 0);
            }
        }
        return ResultCode.OK;
    }
}
