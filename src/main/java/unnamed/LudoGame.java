/*
 * Runs a four-seat Ludo game on top of TurnManager. loadForm rebuilds the four players from the
 * game-progress settings in colour order 0 to 3, so a player's index in players equals its colour,
 * and can place each seated colour's first piece. handleState builds the board, pieces and square
 * grid on a NONE event and frees or reloads images on later events. The other screens drive it
 * through setState, selectPlayerColour and the highest-roll and winner fields, and read results
 * through toScreenX, toScreenY and getWinnerColour.
 */
package unnamed;

public class LudoGame extends TurnManager {
    /**
     * Game state number; 19 at construction and on load, and once it is 22 setState no longer
     * changes it.
     */
    private int state;
    private int highestRoll;
    /**
     * 9 means no colour; FirstRollWinScreen fills it in after the first roll.
     */
    private byte highestRollPlayer;
    private int bonusNumber;
    private boolean moveAllowed;
    private int loopIndex;
    /**
     * Colour for each finishing place, index 0 being first; 9 marks an empty place, which
     * WinScreen deletes.
     */
    private int[] winnerColours;

    public LudoGame() {
        this.state = 19;
        this.highestRollPlayer = 9;
        this.loopIndex = 0;
        this.winnerColours = new int[4];
        this.setTypeName("frmludo");
        this.highestRoll = 0;
        this.highestRollPlayer = 9;
        // loopIndex serves as the loop counter here and is left at 4.
        for (this.loopIndex = 0; this.loopIndex < 4; ++this.loopIndex) {
            this.winnerColours[this.loopIndex] = 9;
        }
        this.moveAllowed = true;
    }

    /**
     * Acquires display entries 25, 52, 50 and 51; handleState releases the same four on a PRESS
     * event. Always returns IGNORED.
     */
    private ResultCode preloadImages() {
        final ResultCode ignored = ResultCode.IGNORED;
        this.display.acquireStatus(25);
        this.display.acquireStatus(52);
        this.display.acquireStatus(50);
        this.display.acquireStatus(51);
        return ignored;
    }

    public final ResultCode loadForm(final int n, final Object o) {
        final ResultCode form;
        if ((form = super.loadForm(n, o)).isError()) {
            return form;
        }
        final GameProgress gameProgress = (GameProgress) ((FormManager) this.getForm(14)).findForm(1190);
        // Each Metadata carries one seat's player type in id, its name, and its colour in length.
        final Metadata[] array = new Metadata[4];
        for (int i = 0; i < 4; ++i) {
            array[i] = new Metadata(new Token());
            array[i].id = gameProgress.playerSettings[3].playerTypes[i];
            array[i].name = gameProgress.playerSettings[3].playerNames[i];
        }
        array[0].length = 0;
        array[1].length = 1;
        array[2].length = 2;
        array[3].length = 3;
        final Metadata[] array2 = array;
        // Cleared first so that loading again does not add a second set of players.
        this.players.removeAllElements();
        // Players are added in colour order, so index j holds colour j, which selectPlayerColour,
        // toScreenX and toScreenY rely on.
        for (int n2 = 4, j = 0; j < n2; ++j) {
            final Player3 currentPlayer;
            (currentPlayer = new Player3(this)).setPlayerColour((byte) array2[j].length);
            currentPlayer.setPlayerType((byte) array2[j].id);
            currentPlayer.setName(array2[j].name);
            this.players.addElement(currentPlayer);
        }
        // Colour 0 starts as the active player until selectPlayerColour changes it.
        this.currentPlayer = (Player3) this.players.firstElement();
        this.currentPlayer.setActive(true);
        // Reset to 6 on every load; loadVisible may replace it.
        this.bonusNumber = 6;
        final LudoBoard ludoBoard = (LudoBoard) this.aiController;
        // Each seated colour's first piece starts two squares past the point where its home column
        // branches off in handleState: 36 to 38 for colour 0, 49 to 51 for 1, 10 to 12 for 2 and
        // 23 to 25 for 3.
        if (gameProgress.settings.ludo.firstPieceStart) {
            // Seats with player type 0 get no piece, just as they get no roll in
            // FirstRollWinScreen.
            if (gameProgress.playerSettings[3].playerTypes[0] != 0) {
                ludoBoard.placePiece((byte) 0, (byte) 0, 38, true);
            }
            if (gameProgress.playerSettings[3].playerTypes[1] != 0) {
                ludoBoard.placePiece((byte) 1, (byte) 0, 51, true);
            }
            if (gameProgress.playerSettings[3].playerTypes[2] != 0) {
                ludoBoard.placePiece((byte) 2, (byte) 0, 12, true);
            }
            if (gameProgress.playerSettings[3].playerTypes[3] != 0) {
                ludoBoard.placePiece((byte) 3, (byte) 0, 25, true);
            }
        }
        this.state = 19;
        return form;
    }

    public final ResultCode handleEvent(final Command2 command2) {
        final ResultCode statusCode = super.handleEvent(command2);
        return statusCode;
    }

    protected final ResultCode handleState(final ControlEvent controlEvent) {
        final GameProgress gameProgress = (GameProgress) ((FormManager)this.getForm(14)).findForm(1190);
        ResultCode statusCode = ResultCode.IGNORED;
        // NONE creates the controller and searcher, acquires images, and builds the 16 pieces and
        // the grid position of every square.
        if (controlEvent.type == ControlType.NONE) {
            this.aiController = new LudoBoard(this);
            this.searcher = new LudoSearch(this);
            this.searcher.search(61, 1, false);
            this.preloadImages();
            // The board is attached to this game before its pieces are attached to the board.
            this.aiController.attach(this);
            final LudoBoard ludoBoard = (LudoBoard) this.aiController;
            for (byte b = 0; b < 4; ++b) {
                final byte b2 = b;
                for (byte b3 = 0; b3 < 4; ++b3) {
                    // Colour b2 gets four pieces, each of type 2005 and placed at a start position
                    // taken from its colour and piece index.
                    ludoBoard.pieces[b2][b3] = new LudoPiece();
                    ludoBoard.pieces[b2][b3].attach(ludoBoard);
                    ludoBoard.pieces[b2][b3].setTypeId(2005);
                    ludoBoard.pieces[b2][b3].initPosition(b2, b3);
                }
                ResultCode ignored = ResultCode.IGNORED;
                final LudoBoard ludoBoard2 = ludoBoard;
                ResultCode ignored2 = ResultCode.IGNORED;
                int b4 = 8;
                int b5 = 2;
                // Every square slot gets a fresh GridPoint before any coordinates are set, so the
                // home-column loop below can write to any index.
                for (int i = 0; i < ludoBoard2.squares.length; ++i) {
                    ludoBoard2.squares[i] = new GridPoint(ludoBoard2);
                }
                // Lay out the 52 squares of the outer track
                for (int j = 0; j < 52; ++j) {
                    // Track square j takes the running position, which starts at grid (8, 2);
                    // forwardStep(9, j) and backwardStep(9, j) then move x and y on to square j+1.
                    ludoBoard2.squares[j].gridX = b4;
                    ludoBoard2.squares[j].gridY = b5;
                    b5 += LudoBoard.backwardStep(9, j);
                    b4 += LudoBoard.forwardStep(9, j);
                }
                // Home columns branch from track squares 49, 10, 23 and 36, which the loop below
                // pairs with colours 1, 2, 3 and 0; each walk starts at its branch square's
                // coordinates.
                int k = 49;
                int gridX = ludoBoard2.squares[49].gridX;
                int gridY = ludoBoard2.squares[49].gridY;
                int n = 10;
                int gridX2 = ludoBoard2.squares[10].gridX;
                int gridY2 = ludoBoard2.squares[10].gridY;
                int n2 = 23;
                int gridX3 = ludoBoard2.squares[23].gridX;
                int gridY3 = ludoBoard2.squares[23].gridY;
                int n3 = 36;
                int gridX4 = ludoBoard2.squares[36].gridX;
                int gridY4 = ludoBoard2.squares[36].gridY;
                // Lay out each colour's home column from its entry square
                for (int l = 0; l < 5; ++l) {
                    // On each of five steps a colour's position moves by the steps for its current
                    // square, nextSquare gives the next square, and that square takes the new
                    // position; colour 1's first home square is nextSquare(1, 49).
                    gridX += LudoBoard.forwardStep(1, k);
                    gridY += LudoBoard.backwardStep(1, k);
                    k = LudoBoard.nextSquare(1, k);
                    ludoBoard2.squares[k].gridX = gridX;
                    ludoBoard2.squares[k].gridY = gridY;
                    gridX3 += LudoBoard.forwardStep(3, n2);
                    gridY3 += LudoBoard.backwardStep(3, n2);
                    n2 = LudoBoard.nextSquare(3, n2);
                    ludoBoard2.squares[n2].gridX = gridX3;
                    ludoBoard2.squares[n2].gridY = gridY3;
                    gridX4 += LudoBoard.forwardStep(0, n3);
                    gridY4 += LudoBoard.backwardStep(0, n3);
                    n3 = LudoBoard.nextSquare(0, n3);
                    ludoBoard2.squares[n3].gridX = gridX4;
                    ludoBoard2.squares[n3].gridY = gridY4;
                    gridX2 += LudoBoard.forwardStep(2, n);
                    gridY2 += LudoBoard.backwardStep(2, n);
                    n = LudoBoard.nextSquare(2, n);
                    ludoBoard2.squares[n].gridX = gridX2;
                    ludoBoard2.squares[n].gridY = gridY2;
                }
            }
            ludoBoard.rebuildCells();
            new Pool();
            // Centres entry 629 across the canvas; for example a 240-wide canvas and a 200-wide
            // entry give originX 20.
            this.originX = (this.display.getCanvasWidth() - BoardView.getEntryWidth(629)) / 2;
            this.originY = 11;
            statusCode = ResultCode.HANDLED;
        }
        else if (controlEvent.type == ControlType.RELEASE) {
            ((LudoBoard) this.aiController).layoutPieces();
            statusCode = ResultCode.HANDLED;
        }
        else if (controlEvent.type == ControlType.PRESS) {
            this.display.releaseStatus(25);
            this.display.releaseStatus(52);
            this.display.releaseStatus(50);
            this.display.releaseStatus(51);
            // Play time gathered since the last PRESS goes into stats[3].timePlayed and is reset
            // so it is not added twice; with no progress form the ticks are kept.
            final long elapsedTicks = this.elapsedTicks;
            if (gameProgress != null) {
                gameProgress.stats[3].timePlayed += elapsedTicks;
                this.elapsedTicks = 0L;
            }
            statusCode = ResultCode.HANDLED;
        }
        else if (controlEvent.type == ControlType.TIMER) {
            // TIMER re-acquires the four images and rebuilds the cells and piece layout on the
            // existing board.
            this.preloadImages();
            ((LudoBoard) this.aiController).rebuildCells();
            ((LudoBoard) this.aiController).layoutPieces();
            statusCode = ResultCode.HANDLED;
        }
        return statusCode;
    }

    /**
     * True when the current player's getOffset() is 1; FirstRollScreen holds its countdown while
     * this is true.
     */
    final boolean refreshLayout() {
        if (((Player3) this.currentPlayer).getOffset() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Name of the player at index n, which is also colour n; empty if that slot is null.
     */
    final String toScreenX(final int n) {
        final Player3 player;
        if ((player = (Player3) this.players.elementAt(n)) != null) {
            return player.getName();
        }
        return "";
    }

    /**
     * Makes the player of colour b current: the previous one is deactivated, the new one activated
     * and the board told. If no player has that colour, nothing changes.
     */
    final void selectPlayerColour(final byte b) {
        final LudoBoard ludoBoard = (LudoBoard) this.aiController;
        for (int i = 0; i < this.players.size(); ++i) {
            final Player3 player3;
            if ((player3 = (Player3) this.players.elementAt(i)) != null && player3.getPlayerColour() == b) {
                this.currentPlayer.setActive(false);
                this.currentPlayer = player3;
                this.currentPlayer.setActive(true);
                ludoBoard.setCurrentPlayer(b);
            }
        }
    }

    final void showResultPrompt() {
        final GameApp gameApp = (GameApp) this.getForm(1);
        final GameProgress gameProgress = (GameProgress) ((FormManager) this.getForm(14)).findForm(1190);
        // A first-place colour whose getOffset() is 1 adds to gamesHumanWon; the same test picks
        // which of two menu sounds plays.
        if (this.toScreenY(this.winnerColours[0]) == 1) {
            ++gameProgress.stats[3].gamesHumanWon;
        }
        else {
            this.toScreenY(this.winnerColours[0]);
        }
        if (this.toScreenY(this.winnerColours[0]) == 1) {
            gameApp.dialog.begin();
            gameApp.dialog.end();
            ((GameApp) this.getForm(1)).menu.play(4028, 0);
        }
        else {
            gameApp.dialog.begin();
            gameApp.dialog.end();
            ((GameApp) this.getForm(1)).menu.play(4030, 0);
        }
        this.display.pauseDrawing();
    }

    /**
     * Opens WinScreen as form 5010, unlocks trophy 8 or 5 by the same getOffset() test on the
     * first-place colour, then has the progress form check trophies.
     */
    protected final void onGameOver() {
        final FormManager formManager = (FormManager) this.getForm(14);
        final GameProgress gameProgress = (GameProgress) formManager.findForm(1190);
        formManager.dispatchEvent(5010, new WinScreen(), null);
        if (this.toScreenY(this.winnerColours[0]) == 1) {
            gameProgress.unlockTrophy(8);
        }
        else {
            gameProgress.unlockTrophy(5);
        }
        ((GameProgress) Game.getForms().findForm(1190)).checkTrophies();
    }

    final void showRollPrompt() {
        final GameApp gameApp;
        (gameApp = (GameApp) this.getForm(1)).menu.play(4027, 0);
    }

    final void showMovePrompt() {
        final GameApp gameApp;
        (gameApp = (GameApp) this.getForm(1)).menu.play(4021, 0);
    }

    final void showPausePrompt() {
        final GameApp gameApp;
        (gameApp = (GameApp) this.getForm(1)).menu.play(4021, 0);
    }

    final void showEndPrompt() {
        final GameApp gameApp;
        (gameApp = (GameApp) this.getForm(1)).menu.play(4021, 0);
    }

    final void showQuitPrompt() {
        final GameApp gameApp;
        (gameApp = (GameApp) this.getForm(1)).menu.play(4004, 0);
    }

    /**
     * Counts players whose getOffset() is 1, giving 0 to 4.
     */
    final int countActivePlayers() {
        int n = 0;
        for (int i = 0; i < this.players.size(); ++i) {
            if (((Player3) this.players.elementAt(i)).getOffset() == 1) {
                ++n;
            }
        }
        return n;
    }

    /**
     * getOffset() of the player at index n, or 0 for a null slot; WinScreen adds this to a
     * resource id.
     */
    final int toScreenY(final int n) {
        final Player3 player;
        if ((player = (Player3) this.players.elementAt(n)) != null) {
            return player.getOffset();
        }
        return 0;
    }

    /**
     * Once state 22 is reached, later calls, including those from the roll and no-move screens,
     * are ignored.
     */
    public final void setState(final int n) {
        if (this.state != 22) {
            this.state = n;
        }
    }

    public final int getState() {
        return this.state;
    }

    public final void setHighestRollPlayer(final byte b) {
        this.highestRollPlayer = b;
    }

    public final byte getHighestRollPlayer() {
        return this.highestRollPlayer;
    }

    public final int getHighestRoll() {
        return this.highestRoll;
    }

    public final void setHighestRoll(final int highestRoll) {
        this.highestRoll = highestRoll;
    }

    public final int getWinnerColour(final int n) {
        return this.winnerColours[n];
    }

    public final int getBonusNumber() {
        return this.bonusNumber;
    }

    public final void setMoveAllowed(final boolean moveAllowed) {
        this.moveAllowed = moveAllowed;
    }

    public final boolean isMoveAllowed() {
        return this.moveAllowed;
    }

    /**
     * Value first, place second: setWinnerColour(2, 0) records colour 2 in first place.
     */
    public final void setWinnerColour(final int n, final int n2) {
        this.winnerColours[n2] = n;
    }

    /**
     * The die value held by the board; NoMovesScreen checks it for a 6.
     */
    public final int getCurrentRollValue() {
        return ((LudoBoard) this.aiController).diceValue;
    }

    public final int getPlayerCount() {
        return 3;
    }

    /**
     * The third arguments for state (19), highestRollPlayer (9) and the winner places (9) match
     * the constructor's starting values.
     */
    protected final ResultCode loadVisible(final Preferences preferences) {
        this.state = preferences.getInt("m_state", this.state, 19);
        this.highestRoll = preferences.getInt("m_highestRoll", this.highestRoll, 0);
        this.highestRollPlayer = preferences.getByte("m_highestRollPlayer", this.highestRollPlayer, (byte)9);
        this.bonusNumber = preferences.getInt("m_bonusNumber", this.bonusNumber, 0);
        for (int i = 0; i < 4; ++i) {
            this.winnerColours[i] = preferences.getInt("m_winnerColour." + i, this.winnerColours[i], 9);
        }
        return super.loadVisible(preferences);
    }
}
