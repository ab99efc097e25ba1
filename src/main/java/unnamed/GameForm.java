/*
 * Runs a two-player Morris game on top of TurnManager. loadForm builds one AiPlayer per colour
 * from the settings in slot 4 of GameProgress and makes colour 0 current. handleState must receive
 * the NONE event before any other, because that branch creates the MorrisBoard that later
 * branches, selectPlayer and the move methods cast and use. Move bytes go to that board through
 * applyMove and applyMoveData, and applyPending drains queued moves. finishGame records the winner
 * and marks the game over, and onGameOver then shows the win screen and unlocks trophies.
 */
package unnamed;

public class GameForm extends TurnManager {
    /**
     * Set to 20 by finishGame and restored by loadVisible.
     */
    private int gameState = 0;

    /**
     * Index into players, so getPlayerCountAt(winnerColour) reads the winning side's player type;
     * it must be 0 or 1.
     */
    private int winnerColour = 0;

    private boolean showPlacementOver = true;

    private boolean showFlyingAlert = true;

    public GameForm() {
        setTypeName("frmnmm");
        showPlacementOver = true;
        showFlyingAlert = true;
    }

    private ResultCode startTimer() {
        ResultCode ret = ResultCode.IGNORED;

        int time = 60;
        display.acquireStatus(time);

        return ret;
    }

    public final ResultCode loadForm(int id, Object data) {
        ResultCode ret = ResultCode.OK;
        super.loadForm(id, data);
        FormManager manager = (FormManager) getForm(14);
        GameProgress prog = (GameProgress) manager.findForm(1190);
        // Centres the board horizontally. For example, a 240-wide canvas and an entry width of 176
        // give originX (240 - 176) / 2 = 32.
        originX = (display.getCanvasWidth() - BoardView.getEntryWidth(629)) / 2;
        originY = 30;
        Metadata players[];

        players = new Metadata[2];
        // The loop index is the colour, so entry 0 takes playerTypes[0] and playerNames[0] from
        // settings slot 4.
        for (int count = 0; count < 2; count++) {
            players[count] = new Metadata(new Token());
            players[count].id = prog.playerSettings[4].playerTypes[count];
            players[count].name = prog.playerSettings[4].playerNames[count];
        }

        // rebuild the player list from the stored settings
        this.players.removeAllElements();
        // Players are added in colour order, so elementAt(c) holds colour c; getPlayerCountAt and
        // getPlayerNameAt depend on that order.
        for (byte colour = 0; colour < 2; colour++) {
            AiPlayer player = new AiPlayer(this);
            player.setPlayerType(players[colour].id);
            player.setPlayerColour(colour);
            player.setName(players[colour].name);
            player.attach(this);
            player.setTypeId(2004);
            this.players.addElement(player);
        }
        currentPlayer = (AiPlayer) this.players.firstElement();
        currentPlayer.setActive(true);

        return ret;
    }

    public final ResultCode handleEvent(Command2 e) {
        return super.handleEvent(e);
    }

    protected final ResultCode handleState(ControlEvent e) {
        FormManager fm = (FormManager) getForm(14);
        GameProgress lp = (GameProgress) fm.findForm(1190);
        ResultCode status = ResultCode.IGNORED;
        int level = lp.settings.morris.movesFirst;

        if (e.type == ControlType.NONE) {
            // Only this branch assigns aiController, so HOLD before NONE would cast a board that
            // was never created.
            aiController = new MorrisBoard(this);
            searcher = new MorrisSearch(this);
            searcher.search(7, 7, true);
            startTimer();
            MorrisBoard m = (MorrisBoard) aiController;

            // initial 7x7 grid layout
            byte[] layout = {3, 4, 4, 3, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 4, 4, 3, 3, 3, 4, 4, 3, 3, 3, 4, 3, 3, 3, 4, 4, 3, 3,
                    3, 4, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 4, 3, 4, 4, 3};
            // cell runs row-major, so it equals row * 7 + col and the 49 layout bytes fill the 7x7
            // board exactly once.
            int cell = 0;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 7; col++) {
                    m.board[row][col] = layout[cell];
                    cell++;
                }
            }
            // Selection fields and both undo indices start at -1, and the undo flag starts
            // cleared.
            m.selected = new ScoreTally(m);
            m.selected.col = -1;
            m.selected.row = -1;
            m.selected.pieceId = -1;
            m.undoFrom = -1;
            m.undoTo = -1;
            m.undoFlag = false;

            // nine pieces per side, stacked beside the board
            int secondY = 92;
            // Side 0 stacks downward from y 183 and side 1 from y 92, each slot 8 pixels lower,
            // all at x 215. Slot 8 therefore lands at 247 for side 0 and 156 for side 1.
            int firstY = 183;
            for (int slot = 0; slot < 9; slot++) {
                for (int side = 0; side < 2; side++) {
                    int y;
                    if (side == 0) {
                        y = firstY;
                    } else {
                        y = secondY;
                    }
                    m.pieces[side][slot] = new MorrisPiece(m);
                    m.pieces[side][slot].attach(m);
                    m.pieces[side][slot].setTypeId(2005);
                    m.pieces[side][slot].init(side, 215, y);
                }
                firstY += 8;
                secondY += 8;
            }
            // applyPending checks these counts and only drains moves once a side has fewer than
            // nine left.
            m.menToPlace[0] = 9;
            m.menToPlace[1] = 9;
            m.setActive(false);
            m.attach(this);
            // Level 5 is replaced by the stored lastLoser value before the comparison with 2.
            if (level == 5) {
                level = lp.settings.morris.lastLoser;
            }
            if (level == 2) {
                Platform.randomInt(10);
            }
            status = ResultCode.HANDLED;
        } else {
            // HOLD restarts the timer and drops the board selection. Event types other than HOLD,
            // CANCEL and PRESS return IGNORED without changes. CANCEL is only marked handled.
            if (e.type == ControlType.HOLD) {
                startTimer();
                MorrisBoard m = (MorrisBoard) aiController;
                m.deselect();
            }
            else
            if (e.type != ControlType.CANCEL) {
                if (e.type != ControlType.PRESS) {
                    return status;
                }
                display.releaseStatus(60);
                long second = elapsedTicks;
                // Ticks are added to timePlayed and reset only when the progress form was found;
                // otherwise they keep accumulating.
                if (lp != null) {
                    lp.stats[4].timePlayed += second;
                    elapsedTicks = 0L;
                }
            }
            status = ResultCode.HANDLED;
        }

        return status;
    }

    final boolean refreshLayout() {
        AiPlayer ai = (AiPlayer) currentPlayer;
        // True only when the current player's type, read through getOffset, is 1.
        if (ai.getOffset() == 1) {
            return true;
        }
        return false;
    }

    /**
     * squadIndex must be 0 or 1 because players holds exactly two entries.
     */
    final int getPlayerCountAt(int squadIndex) {
        AiPlayer ai = (AiPlayer) players.elementAt(squadIndex);
        return ai.getOffset();
    }

    final String getPlayerNameAt(int squadIndex) {
        AiPlayer ai = (AiPlayer) players.elementAt(squadIndex);
        return ai.getName();
    }

    final void selectPlayer(byte colour) {
        Object cur = players.firstElement();
        MorrisBoard mn = (MorrisBoard) aiController;
        // Every player is deactivated and the one whose colour matches is activated. If none
        // matches, currentPlayer stays the last element, inactive, and its colour is still passed
        // to the board.
        currentPlayer = (AiPlayer) players.lastElement();
        int count = 0;
        for (; count < players.size(); count++) {
            cur = players.elementAt(count);
            ((BoardObject) cur).setActive(false);
            if (((AiPlayer) cur).getPlayerColour() == colour) {
                AiPlayer fg = (AiPlayer) cur;
                currentPlayer = fg;
                fg.setActive(true);
            }
        }
        mn.setPlayer(((AiPlayer) currentPlayer).getPlayerColour());
    }

    final void finishGame(int winner) {
        GameApp mi = (GameApp) getForm(1);
        FormManager fm = (FormManager) getForm(14);
        GameProgress prog = (GameProgress) fm.findForm(1190);
        winnerColour = winner;
        mi.dialog.begin();
        if (winnerColour == 0) {
            mi.dialog.end();
        }
        // A type 1 winner increments gamesHumanWon and plays command 4028, a type 2 winner plays
        // 4030, and any other type plays nothing.
        if (getPlayerCountAt(winnerColour) == 1) {
            prog.stats[4].gamesHumanWon++;
            GameApp air = (GameApp) getForm(1);
            air.menu.play(4028, 0);
        } else if (getPlayerCountAt(winnerColour) == 2) {
            GameApp air = (GameApp) getForm(1);
            air.menu.play(4030, 0);
        }
        // gameOver is set after the stats update, so queued moves stop draining in applyPending
        // from here on.
        gameState = 20;
        gameOver = true;
        display.pauseDrawing();
    }

    protected final ResultCode applyMove(byte[] mo) {
        MorrisBoard mn = (MorrisBoard) aiController;
        ResultCode ret = mn.saveState(mo);
        return ret;
    }

    protected final ResultCode applyMoveData(byte[] h) {
        MorrisBoard mn = (MorrisBoard) aiController;
        ResultCode ret = mn.restoreState(h);
        return ret;
    }

    protected final int getMoveSize() {
        // Each move record is five bytes.
        return 5;
    }

    public final ResultCode applyPending() {
        ResultCode status = ResultCode.IGNORED;
        AiPlayer cur = (AiPlayer) currentPlayer;
        MorrisBoard mn = (MorrisBoard) aiController;
        byte colour = cur.getPlayerColour();
        boolean done = false;
        // Only colours 0 and 1 drain moves, and only after that colour has placed at least one of
        // its nine men.
        if (colour == 0 || colour == 1) {
            if (mn.menToPlace[colour] < 9) {
                // Pops newest first and discards each record that does not return OK, stopping at
                // the first OK, an empty queue or game over. The result is the last attempt's
                // status, or IGNORED if no record was tried.
                while (hasPending() && !gameOver && !done) {
                    byte moveData[] = (byte[]) pendingMoves.lastElement();
                    pendingMoves.removeLast();
                    status = applyMoveData(moveData);
                    if (status == ResultCode.OK) {
                        done = true;
                    }
                }
            }
        }

        return status;
    }

    protected final void onGameOver() {
        FormManager fm = (FormManager) getForm(14);
        fm.dispatchEvent(6000, new WinScreen2(), new Integer(winnerColour));
        GameProgress lp = (GameProgress) fm.findForm(1190);
        if (getPlayerCountAt(winnerColour) == 1) {
            // gamesHumanWon is already incremented by finishGame, so trophy 14 unlocks from the
            // third human win onward.
            if (lp.stats[4].gamesHumanWon >= 3) {
                lp.unlockTrophy(14);
            }
        } else if (getPlayerCountAt(winnerColour) == 2) {
            lp.unlockTrophy(5);
        }
        GameProgress prog = (GameProgress) Game.getForms().findForm(1190);
        prog.checkTrophies();
    }

    final void sendRestart() {
        GameApp air = (GameApp) getForm(1);
        air.menu.play(4027, 0);
    }

    final void sendQuit() {
        GameApp air = (GameApp) getForm(1);
        air.menu.play(4021, 0);
    }

    final void sendRandomAction() {
        GameApp air = (GameApp) getForm(1);
        int command = 4010;
        // Results 0 to 2 choose command 4009; any other result keeps 4010.
        switch (Platform.randomInt(4)) {
        case 0:
        case 1:
        case 2:
            command = 4009;
            break;
        default:
            break;
        }
        air.menu.play(command, 0);
    }

    final void sendHelp() {
        GameApp air = (GameApp) getForm(1);
        air.menu.play(4000, 0);
    }

    public final boolean isShowFlyingAlert() {
        return showFlyingAlert;
    }

    public final void setShowFlyingAlert(boolean showFlyingAlert) {
        this.showFlyingAlert = false;
    }

    public final void setGameState(int gameState) {
        this.gameState = gameState;
    }

    public final int getGameState() {
        return gameState;
    }

    public final int getWinnerColour() {
        return winnerColour;
    }

    public final boolean isShowPlacementOver() {
        return showPlacementOver;
    }

    public final void setShowPlacementOver(boolean showPlacementOver) {
        this.showPlacementOver = false;
    }

    public final int getPlayerCount() {
        return 4;
    }

    // persistence
    protected final ResultCode loadVisible(Preferences prefs) {
        // Each value falls back to the current field, with the same defaults the constructor uses,
        // before the superclass loads its own state.
        gameState = prefs.getInt("m_gameState", gameState, 0);
        winnerColour = prefs.getInt("m_winnerColour", winnerColour, 0);
        showPlacementOver = prefs.getBoolean("m_showPlacementOver",
                showPlacementOver, true);
        showFlyingAlert = prefs.getBoolean("m_showFlyingAlert",
                showFlyingAlert, true);
        return super.loadVisible(prefs);
    }
}
