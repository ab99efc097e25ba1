/*
 * Drives one side of a backgammon game through a small turn state machine, either by an automatic
 * search or by touch and key input. State 0 waits for a roll or a double, 1 follows a double
 * offer, 2 is moving checkers, 3 marks the turn finished and 4 means points were awarded. Type 2
 * players advance in onFinish, which offers doubles from pip counts, rolls the dice and applies a
 * timed search result. Type 1 players advance through onButton and onKey. isFinished closes a turn
 * in state 3, and setActive starts the next one from state 0.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;
import java.util.Hashtable;

public class Player2 extends BoardObject
{
    private GameCore engine;
    private BackgammonBoard boardView;
    private GameSettings rules;
    /**
     * Set on press, so drag and release are handled only for a press this player received.
     */
    private boolean pressed;
    private String name;
    public boolean white;
    /**
     * Counts successful drops in the current turn; setActive resets it.
     */
    private int movesMade;
    /**
     * Makes hasAvailableMove run only once per turn for an input-driven player.
     */
    private boolean hintShown;
    private int playerType;
    private int state;
    /**
     * Accumulates across games; awardPoints adds to it.
     */
    private int points;

    public Player2() {
        this.engine = (GameCore)Game.app;
        // board comes from the BoardObject base. It is cached here and fetched again in loadState
        // at depth 0.
        this.boardView = (BackgammonBoard)this.board;
        this.rules = ((GameProgress)this.engine.renderer.forms.findForm(1190)).settings;
        this.playerType = 0;
        this.state = 0;
        this.setTypeId(2004);
        this.setTypeName("plybg");
        this.active = false;
        this.movesMade = 0;
        this.state = 0;
        this.points = 0;
        this.playerType = 0;
        this.hintShown = false;
    }

    public Player2(final Game n) {
        super(n);
        this.engine = (GameCore)Game.app;
        this.boardView = (BackgammonBoard)this.board;
        this.rules = ((GameProgress)this.engine.renderer.forms.findForm(1190)).settings;
        this.playerType = 0;
        this.state = 0;
        this.setTypeId(2004);
        this.setTypeName("plybg");
        this.active = false;
        this.movesMade = 0;
        this.state = 0;
        this.points = 0;
        this.playerType = 0;
        this.hintShown = false;
    }

    /**
     * Called each tick, and does nothing unless this player is active and the game screen is idle.
     */
    public final ResultCode onFinish() {
        final GameScreen gameScreen = (GameScreen)this.engine.renderer.forms.findForm(1010);
        final ByteGrid byteGrid = new ByteGrid(28, 2);
        final ByteGrid byteGrid2 = new ByteGrid(28, 2);
        if (this.active && gameScreen.isIdle()) {
            // Computer player: consider offering a double, then roll and search for a move
            if (this.playerType == 2 && this.state != 3 && this.board.isFinished()) {
                this.boardView.getBoardData(byteGrid.cells);
                // With the Crawford rule on, a double is considered only while both this player
                // and the opponent are more than one point from pointsToWin. For example, with
                // pointsToWin 5, a score of 4 on either side blocks it.
                if (this.state == 0 && this.boardView.canDouble(this.white) && (!this.rules.backgammon.crawfordRule || (this.points + 1 < this.rules.backgammon.pointsToWin && gameScreen.getPendingPoints() + 1 < this.rules.backgammon.pointsToWin))) {
                    final int pipCount = MoveGenerator.pipCount(byteGrid, 1);
                    final int pipCount2 = MoveGenerator.pipCount(byteGrid, 2);
                    // White needs side 2's pip count to be at least 8% above side 1's, and the
                    // other colour needs the reverse; 100 against 108 just qualifies. After the
                    // offer, the opponent answers in submitMove and this player waits in state 1.
                    if ((this.white && pipCount2 >= pipCount * 108 / 100) || (!this.white && pipCount >= pipCount2 * 108 / 100)) {
                        this.engine.menu.play(4005, 0);
                        gameScreen.getOtherPlayer().submitMove();
                        this.state = 1;
                        return ResultCode.OK;
                    }
                }
                // A roll happens in state 0, or in state 1 once form 1010, the game screen, is
                // active again, unless awardPoints ends the game first.
                if (this.state != 0 && (this.state != 1 || this.engine.renderer.forms.getActiveId() != 1010)) {
                    if (this.state == 2) {
                        final int firstDie = this.boardView.getDie1();
                        final int secondDie = this.boardView.getDie2();
                        // The side and both dice are packed as bit 0, die1 from bit 1 and die2
                        // from bit 4; white with 3 and 5 gives 1 | 6 | 80 = 87. The result is
                        // applied only on OK, but the turn ends either way.
                        if (this.layer.searchTimed(0, byteGrid, byteGrid2, (this.white ? 1 : 0) | firstDie << 1 | secondDie << 4) == ResultCode.OK) {
                            this.boardView.applyBoardState(byteGrid2.cells);
                        }
                        this.state = 3;
                    }
                }
                else if (!this.awardPoints()) {
                    this.boardView.rollDice(true);
                    this.state = 2;
                }
            }
            else if (this.playerType == 1) {
                if (!this.hintShown && this.state == 2) {
                    this.hintShown = true;
                    this.boardView.hasAvailableMove();
                }
                else if (this.state == 1 && this.boardView.getDoubleOffer() > 0) {
                    this.state = 3;
                }
            }
        }
        return ResultCode.OK;
    }

    public final ResultCode onButton(final TouchEvent touchEvent) {
        final GameScreen gameScreen = (GameScreen)this.engine.renderer.forms.findForm(1010);
        // Input is taken only by the active type 1 player, and coordinates are converted to
        // board-local ones first.
        if (this.active && this.playerType == 1) {
            final int toLocalX = gameScreen.toLocalX(touchEvent.px);
            final int toLocalY = gameScreen.toLocalY(touchEvent.py);
            if (touchEvent.point == PointerAction.PRESSED) {
                this.boardView.clearHint();
                this.boardView.clearHover();
                this.pressed = true;
                switch (this.state) {
                    case 2: {
                        // A press picks up a checker only in state 2, and only when none is
                        // already held.
                        if (!this.boardView.hasHeldChecker()) {
                            this.boardView.pressAt(toLocalX, toLocalY);
                            break;
                        }
                        break;
                    }
                }
            }
            else if (this.pressed && touchEvent.point == PointerAction.DRAGGED) {
                if (this.state == 2 && this.boardView.hasHeldChecker()) {
                    this.boardView.dragTo(toLocalX, toLocalY);
                }
            }
            else if (this.pressed && touchEvent.point == PointerAction.RELEASED) {
                this.pressed = false;
                switch (this.state) {
                    case 0: {
                        // In state 0 a release rolls the dice, unless it lands on the cube while
                        // doubling is allowed and the Crawford condition does not block it. In
                        // that case a double is offered and the dialog opens.
                        if ((this.rules.backgammon.crawfordRule && (this.points + 1 >= this.rules.backgammon.pointsToWin || gameScreen.getPendingPoints() + 1 >= this.rules.backgammon.pointsToWin)) || !this.boardView.isOverCube(toLocalX, toLocalY) || !this.boardView.canDouble(this.white)) {
                            this.boardView.rollDice(this.rules.autoRoll);
                            this.state = 2;
                            break;
                        }
                        this.engine.menu.play(4005, 0);
                        this.state = 1;
                        this.engine.renderer.forms.dispatchEvent(2004, new DoubleBoardScreen(), null);
                        break;
                    }
                    case 1: {
                        this.boardView.rollDice(this.rules.autoRoll);
                        this.state = 2;
                        break;
                    }
                    case 2: {
                        if (this.boardView.hasHeldChecker()) {
                            // A successful drop counts as a move, and the turn ends when
                            // getDoubleOffer reports a value above 0.
                            if (this.boardView.dropAt(toLocalX, toLocalY)) {
                                ++this.movesMade;
                            }
                            if (this.boardView.getDoubleOffer() > 0) {
                                this.state = 3;
                                break;
                            }
                            break;
                        }
                        else {
                            // A release with no checker held ends the turn only when no dice
                            // remain or no move is possible.
                            if (!this.boardView.hasDiceLeft() || !this.boardView.hasAnyMove()) {
                                this.state = 3;
                                break;
                            }
                            break;
                        }
                    }
                }
            }
            return ResultCode.HANDLED;
        }
        return ResultCode.IGNORED;
    }

    public final ResultCode onKey(final CharEvent charEvent) {
        final GameScreen gameScreen = (GameScreen)this.engine.renderer.forms.findForm(1010);
        // Handles keys the same way onButton handles touches, for the active type 1 player, and
        // always returns OK.
        if (this.active && this.playerType == 1) {
            switch (this.state) {
                case 0: {
                    switch (charEvent.ch) {
                        case '\r': {
                            // Enter rolls when the dice are hovered. When the cube is hovered
                            // instead and the Crawford condition allows it, Enter offers a double.
                            if (this.boardView.isDiceHovered()) {
                                this.boardView.rollDice(this.rules.autoRoll);
                                this.state = 2;
                                this.boardView.hoverPoint(true);
                                break;
                            }
                            else if (this.boardView.isCubeHovered() && (!this.rules.backgammon.crawfordRule || (this.points + 1 < this.rules.backgammon.pointsToWin && gameScreen.getPendingPoints() + 1 < this.rules.backgammon.pointsToWin))) {
                                this.engine.menu.play(4005, 0);
                                this.state = 1;
                                this.engine.renderer.forms.dispatchEvent(2004, new DoubleBoardScreen(), null);
                                this.boardView.hoverDice(true);
                                break;
                            }
                            break;
                        }
                        case 57345:
                        case 57346:
                        case 57347:
                        case 57348: {
                            // In state 0 the four codes 57345 to 57348 only refresh the hover, and
                            // only when doubling is possible.
                            if (this.boardView.canDouble(this.white)) {
                                this.boardView.refreshHover();
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 1: {
                    if (charEvent.ch == '\r') {
                        this.boardView.rollDice(this.rules.autoRoll);
                        this.state = 2;
                        this.boardView.hoverPoint(true);
                        break;
                    }
                    break;
                }
                case 2: {
                    if (charEvent.ch != 'u' && charEvent.ch != 'U') {
                        // With nothing held and nothing left to play, any letter, digit or Enter
                        // ends the turn; other keys are ignored.
                        if (!this.boardView.hasHeldChecker() && (!this.boardView.hasDiceLeft() || !this.boardView.hasAnyMove())) {
                            final char ch = charEvent.ch;
                            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '\r') {
                                this.state = 3;
                            }
                            return ResultCode.OK;
                        }
                        switch (charEvent.ch) {
                            case '\r': {
                                // Enter picks up if nothing is held, then tries to drop; both
                                // calls pass 0, 0 rather than a touch point.
                                if (!this.boardView.hasHeldChecker()) {
                                    this.boardView.pressAt(0, 0);
                                }
                                if (this.boardView.hasHeldChecker() && this.boardView.dropAt(0, 0)) {
                                    ++this.movesMade;
                                    break;
                                }
                                break;
                            }
                            case 57345:
                            case 57346:
                            case 57347:
                            case 57348: {
                                if (this.rules.validMoveHighlight) {
                                    this.boardView.moveCursorToPlayable(charEvent.ch);
                                    break;
                                }
                                this.boardView.moveCursor(charEvent.ch);
                                break;
                            }
                            case 104: {
                                this.boardView.draw();
                                break;
                            }
                        }
                        break;
                    }
                    // U or u returns any held checker and clears the hint, then passes control to
                    // the game screen's applyPending.
                    this.boardView.returnHeldChecker();
                    this.boardView.clearHint();
                    gameScreen.applyPending();
                    return ResultCode.OK;
                }
            }
        }
        return ResultCode.OK;
    }

    public final ResultCode step() {
        return ResultCode.OK;
    }

    public final boolean isFinished() {
        // A finished turn awards points if they are due and resets to state 0 before reporting
        // true, so each finished turn reports true only once.
        if (this.active && this.state == 3) {
            this.awardPoints();
            this.state = 0;
            return true;
        }
        return false;
    }

    public final void setActive(final boolean active) {
        this.active = active;
        // Activation starts a fresh turn and points the board at this player's colour;
        // deactivation only clears the flag.
        if (this.active) {
            this.hintShown = false;
            this.movesMade = 0;
            this.state = 0;
            this.boardView.setTurn(this.white);
            this.boardView.hoverDice(true);
        }
    }

    /**
     * Answers a double offered by the other player. A type 2 player decides by pip counts with a
     * 12% margin: it calls doubleCube(false) when within the margin and setForcedSide otherwise,
     * so 100 against 112 is still within. Any other type gets dialog 2005.
     */
    final void submitMove() {
        final FormManager forms = (FormManager)this.getForm(14);
        final ByteGrid byteGrid = new ByteGrid(28, 2);
        if (this.playerType == 2) {
            this.boardView.getBoardData(byteGrid.cells);
            final int pipCount = MoveGenerator.pipCount(byteGrid, 1);
            final int pipCount2 = MoveGenerator.pipCount(byteGrid, 2);
            if ((!this.white && pipCount2 <= pipCount * 112 / 100) || (this.white && pipCount <= pipCount2 * 112 / 100)) {
                this.boardView.doubleCube(false);
            }
            else {
                this.boardView.setForcedSide(this.white);
            }
        }
        else {
            forms.dispatchEvent(2005, new DoubleBoardScreen(), null);
        }
    }

    private boolean awardPoints() {
        boolean b = false;
        this.engine.renderer.forms.findForm(1010);
        // Points are awarded at most once; state 4 blocks a repeat. Returns whether points were
        // given.
        if (this.active && this.state != 4 && this.boardView.getDoubleOffer() > 0) {
            b = true;
            final int blockedState = this.boardView.getBlockedState();
            final int cubeValue = this.boardView.getCubeValue();
            // For example, a cube of 2 and a blockedState of 3 add 6 points.
            this.points += cubeValue * blockedState;
            this.state = 4;
            this.boardView.refreshCheckers();
            final GameProgress gameProgress = (GameProgress)this.engine.renderer.forms.findForm(1190);
            if (this.playerType == 1) {
                // Wins by an input-driven player are counted in the first stats entry.
                final ClockState levelStats = gameProgress.stats[0];
                ++levelStats.gamesHumanWon;
            }
            else if (this.playerType == 2) {
                new Hashtable().put("difficulty", String.valueOf(gameProgress.settings.aiLevel));
            }
        }
        return b;
    }

    public final int getBackgroundColor() {
        // Colours are packed as RGB565: white for the white player, red otherwise.
        if (this.white) {
            return BoardView.packRgb565(255, 255, 255);
        }
        return BoardView.packRgb565(255, 0, 0);
    }

    public final boolean appendText(final StringBuffer sb) {
        sb.append(this.name);
        return true;
    }

    public final int getTargetIndex() {
        // These are the image ids Checker.drawSprite uses for pieces: 3601 for white, 3600
        // otherwise.
        int n = 3600;
        if (this.white) {
            n = 3601;
        }
        return n;
    }

    public final int getPoints() {
        return this.points;
    }

    public final int getOffset() {
        // Returns the player type: 1 for input-driven play and 2 for automatic play.
        return this.playerType;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setPlayerType(final int playerType) {
        this.playerType = playerType;
    }

    public final void resetState() {
        this.state = 0;
    }

    protected final ResultCode loadState(final Preferences preferences) {
        super.loadState(preferences);
        this.white = preferences.getBoolean("m_isWhite", this.white, true);
        this.movesMade = preferences.getInt("m_numberOfMovesMade", this.movesMade, 0);
        this.state = preferences.getInt("m_playerState", this.state, 0);
        this.name = preferences.getString("m_name", this.name, "");
        this.points = preferences.getInt("m_numberOfPoints", this.points, 0);
        this.playerType = preferences.getInt("m_playerType", this.playerType, 0);
        // At depth 0 the cached board and rules are fetched again, because they were first bound
        // when the object was constructed.
        if (preferences.getDepth() == 0) {
            this.boardView = (BackgammonBoard)this.board;
            this.rules = ((GameProgress)this.engine.renderer.forms.findForm(1190)).settings;
        }
        return ResultCode.OK;
    }
}
