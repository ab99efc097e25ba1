/*
 * Tracks one backgammon checker's position, colour and visual state, and keeps the view's dirty
 * regions in step with it. Callers either place a checker at once or start a timed slide through
 * moveTo. update then advances the slide each tick, and when it ends, reset snaps the piece to its
 * target and plays a landing sound. Each state setter marks the old screen area dirty, changes
 * fields, then marks the new area dirty, and drawSprite paints only where the area is dirty, so
 * both places are redrawn. Positions are kept unscaled, while slide endpoints are kept in the
 * board's scaled coordinates.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

final class Checker extends Game
{
    private GameCore board = (GameCore)Game.app;
    private Pointer timer = Game.app.timer;
    private int pieceId;
    public boolean white = true;
    /**
     * Unscaled board position. startX/startY and targetX/targetY below hold scaled values and are
     * converted back through the board each time they are used.
     */
    private int posX;
    private int posY;
    private boolean dragging;
    private boolean highlighted;
    private boolean moving;
    /**
     * Stays true until moveTo places the piece more than 8 units from the point where it was
     * picked up. reset sets it back to true, and wasTapped reports it.
     */
    private boolean atOrigin = true;
    private boolean selected;
    /**
     * While selected, this accumulates timer readings that drive the hint blink. While pulsing, it
     * is the sprite's alpha, swinging between 185 and 255.
     */
    private int pulseCounter;
    private boolean pulsing;
    private boolean pulseUp;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    /**
     * Clock time at which the slide begins; update keeps the piece still until Clock.now() passes
     * it.
     */
    private int startTime;
    
    public Checker() {
        setTypeName("bgchckr");
        setTypeId(2005);
    }
    
    public Checker(final Game n2) {
        super(n2);
        setTypeName("bgchckr");
        setTypeId(2005);
    }
    
    final void init(final boolean white, final int pieceId) {
        this.pieceId = pieceId;
        this.white = white;
    }
    
    /**
     * With the flag false the piece is placed at once; with it true a slide starts from the
     * current position to the given one.
     */
    final void moveTo(final int posX, final int posY, final boolean b) {
        drawPiece();
        int distX = 0;
        int distY = 0;
        if (!b) {
            if (this.atOrigin) {
                // Distance per axis from the pickup point recorded by setHeld. For example, picked
                // up at unscaled (100, 50) and placed at (106, 60) gives 6 and 10, and the 10
                // clears atOrigin.
                distX = ((posX > this.board.unscaleX(this.startX)) ? (posX - this.board.unscaleX(this.startX)) : (this.board.unscaleX(this.startX) - posX));
                distY = ((posY > this.board.unscaleY(this.startY)) ? (posY - this.board.unscaleY(this.startY)) : (this.board.unscaleY(this.startY) - posY));
                if (distX > 8 || distY > 8) {
                    this.atOrigin = false;
                }
            }
            this.posX = posX;
            this.posY = posY;
            this.moving = false;
        }
        else {
            final BackgammonBoard backgammonBoard = (BackgammonBoard)getForm(2003);
            // The slide starts wherever the piece is now, so a call made during a slide re-aims it
            // from its current spot.
            this.startX = this.board.scaleX(this.posX);
            this.startY = this.board.scaleY(this.posY);
            this.targetX = this.board.scaleX(posX);
            this.targetY = this.board.scaleY(posY);
            // Only the first call of a slide takes a start time from the board's sequence, clamped
            // so it is not in the past. Later calls keep the running clock.
            if (!this.moving) {
                this.startTime = backgammonBoard.nextSeed();
                if (this.startTime < Clock.now()) {
                    this.startTime = Clock.now();
                }
            }
            this.moving = true;
        }
        drawPiece();
    }
    
    /**
     * Ends a slide by snapping to the target. With the flag false it also plays sound 4006, and
     * 4021 as well when the landing point lies inside the home of this checker's colour.
     */
    final void reset(final boolean b) {
        drawPiece();
        this.posX = this.board.unscaleX(this.targetX);
        this.posY = this.board.unscaleY(this.targetY);
        this.moving = false;
        this.atOrigin = true;
        if (!b) {
            this.board.menu.play(4006, 0);
            final BackgammonBoard backgammonBoard = (BackgammonBoard)getForm(2003);
            final CheckerHome home = backgammonBoard.getHome(this.white);
            if (home.contains(this.posX, this.posY)) {
                this.board.menu.play(4021, 0);
            }
        }
        drawPiece();
    }
    
    public final void update() {
        if (this.moving) {
            drawPiece();
            final int dateMsecs = Clock.now();
            if (dateMsecs > this.startTime) {
                // Slide from start to target over 50 time units, then settle
                final int timeStep = dateMsecs - this.startTime;
                // For example, startX 100, targetX 200 and a step of 25 give 100 + 100 * 25 / 50 =
                // 150 scaled, before unscaling. Splitting by direction keeps the product
                // non-negative, so integer division always rounds toward the start.
                if (timeStep < 50) {
                    if (this.startX > this.targetX) {
                        this.posX = this.board.unscaleX(this.startX - (this.startX - this.targetX) * timeStep / 50);
                    }
                    else {
                        this.posX = this.board.unscaleX(this.startX + (this.targetX - this.startX) * timeStep / 50);
                    }
                    if (this.startY > this.targetY) {
                        this.posY = this.board.unscaleY(this.startY - (this.startY - this.targetY) * timeStep / 50);
                    }
                    else {
                        this.posY = this.board.unscaleY(this.startY + (this.targetY - this.startY) * timeStep / 50);
                    }
                }
                else {
                    // Once 50 units have passed, reset places the piece exactly on the target,
                    // clears moving and plays the landing sounds.
                    this.reset(false);
                }
            }
            drawPiece();
        }
        else if (this.selected) {
            drawPiece();
            // drawSprite shows the hint overlay while pulseCounter % 50 is below 25, so these
            // readings set the blink rate.
            this.pulseCounter += this.timer.getPosX();
        }
        else if (this.pulsing) {
            drawPiece();
            // Starting from 255 after settle, the counter falls by 10 down to 185, then climbs
            // back to 255 and repeats.
            if (this.pulseUp) {
                this.pulseCounter += 10;
                if (this.pulseCounter >= 250) {
                    this.pulseUp = false;
                }
            }
            else {
                this.pulseCounter -= 10;
                if (this.pulseCounter <= 190) {
                    this.pulseUp = true;
                }
            }
        }
    }
    
    private void drawPiece() {
        // A dragged piece is drawn 8 units up and to the left of its position.
        final int posX = this.posX - (this.dragging ? 8 : 0);
        final int posY = this.posY - (this.dragging ? 8 : 0);
        if (this.dragging) {
            // The dirty box reaches 8 units before the drawn corner, and a dragged piece gets 3
            // extra rows.
            view.markDirty(posX - 8, posY - 8, 34, 37);
        }
        else if (this.highlighted || this.selected) {
            view.markDirty(posX - 8, posY - 8, 34, 34);
        }
        else {
            view.markDirty(posX - 8, posY - 8, 34, 34);
        }
    }
    
    public final void drawSprite() {
        final int posX = this.posX - (this.dragging ? 8 : 0);
        final int posY = this.posY - (this.dragging ? 8 : 0);
        if (this.dragging ? view.isDirty(posX, posY, 18, 21) : ((this.highlighted || this.selected) ? view.isDirty(posX, posY, 18, 18) : view.isDirty(posX, posY, 18, 18))) {
            final int posX2 = this.posX - (this.dragging ? 8 : 0);
            final int posY2 = this.posY;
            if (this.white) {
                // Image 3601 is used for white and 3600 otherwise; alpha comes from pulseCounter
                // only while pulsing.
                view.drawEntryAt(3601, posX2, posY2, 0, this.pulsing ? this.pulseCounter : 255);
            }
            else {
                view.drawEntryAt(3600, posX2, posY2, 0, this.pulsing ? this.pulseCounter : 255);
            }
            if (this.selected) {
                if (this.pulseCounter % 50 < 25) {
                    view.drawEntryAt(3602, posX2, posY2, 0, 255);
                }
            }
            else if (this.highlighted) {
                view.drawEntryAt(3602, posX2, posY2, 0, 255);
            }
        }
    }
    
    final boolean contains(final int n, final int n2) {
        // Bounds are exclusive, so with posX 10 only x values 11 to 16 count as a hit.
        if (n > this.posX && n2 > this.posY && n < this.posX + 17 && n2 < this.posY + 17) {
            return true;
        }
        return false;
    }
    
    final void setHighlighted(final boolean highlighted) {
        drawPiece();
        this.highlighted = highlighted;
        drawPiece();
    }
    
    /**
     * Releases any held state without moving the piece.
     */
    final void setMoving(final boolean b) {
        this.setHeld(false, 0, 0);
    }
    
    /**
     * On pickup, n and n2 become the new position, and the old one is saved in scaled form as the
     * pickup point for moveTo's 8-unit test.
     */
    final void setHeld(final boolean dragging, final int n, final int n2) {
        drawPiece();
        this.dragging = dragging;
        if (dragging) {
            this.highlighted = false;
            this.startX = this.board.scaleX(this.posX);
            this.startY = this.board.scaleY(this.posY);
            this.posX += n - this.posX;
            this.posY += n2 - this.posY;
        }
        drawPiece();
    }
    
    /**
     * Resetting the counter to 0 restarts the blink with the overlay visible, since 0 % 50 is
     * below 25.
     */
    final void setHint(final boolean selected) {
        drawPiece();
        this.selected = selected;
        this.pulseCounter = 0;
        drawPiece();
    }
    
    public final boolean isMoving() {
        return this.moving;
    }
    
    public final int getX() {
        return this.posX;
    }
    
    public final int getY() {
        return this.posY;
    }
    
    public final int getId() {
        return this.pieceId;
    }
    
    /**
     * True while the piece has not moved more than 8 units from its pickup point since the last
     * reset.
     */
    public final boolean wasTapped() {
        return this.atOrigin;
    }
    
    /**
     * Starts the alpha pulse from full opacity. update drives it only while the piece is neither
     * sliding nor selected.
     */
    public final void settle() {
        this.pulsing = true;
        this.pulseCounter = 255;
    }
    
    /**
     * Reads the id and colour, passing the current values as defaults.
     */
    protected final ResultCode loadState(final Preferences preferences) {
        this.pieceId = preferences.getInt("m_ID", this.pieceId, 0);
        this.white = preferences.getBoolean("m_white", this.white, true);
        return ResultCode.OK;
    }
}
