package unnamed;

public class GameForm extends TurnManager {
    private int gameState = 0;

    private int winnerColour = 0;

    private boolean showPlacementOver = true;

    private boolean showFlyingAlert = true;

    public GameForm() {
        setLabel("frmnmm");
        showPlacementOver = true;
        showFlyingAlert = true;
    }

    private ResultCode startTimer() {
        ResultCode ret = ResultCode.IGNORED;

        int time = 60;
        display.startTimer(time);

        return ret;
    }

    public final ResultCode loadForm(int id, Object data) {
        ResultCode ret = ResultCode.OK;
        super.loadForm(id, data);
        FormManager manager = (FormManager) lookupComponent(14);
        GameProgress prog = (GameProgress) manager.getForm(1190);
        originX = (display.getWidth() - BoardView.scaled(629)) / 2;
        originY = 30;
        Metadata players[];

        players = new Metadata[2];
        for (int count = 0; count < 2; count++) {
            players[count] = new Metadata(new MetadataSet());
            players[count].id = prog.playerSettings[4].ids[count];
            players[count].name = prog.playerSettings[4].names[count];
        }

        // rebuild the player list from the stored settings
        this.players.removeAllElements();
        for (byte colour = 0; colour < 2; colour++) {
            AiPlayer player = new AiPlayer(this);
            player.setId(players[colour].id);
            player.setPlayerColour(colour);
            player.setName(players[colour].name);
            player.setParent(this);
            player.setTypeId(2004);
            this.players.addElement(player);
        }
        currentPlayer = (AiPlayer) this.players.firstElement();
        currentPlayer.setActive(true);

        return ret;
    }

    public final ResultCode onInput(InputEvent e) {
        return super.onInput(e);
    }

    protected final ResultCode handleState(StateEvent e) {
        FormManager fm = (FormManager) lookupComponent(14);
        GameProgress lp = (GameProgress) fm.getForm(1190);
        ResultCode status = ResultCode.IGNORED;
        int level = lp.settings.aiLevel.value;

        if (e.type == ControlType.NONE) {
            aiController = new MorrisBoard(this);
            searcher = new MoveEvaluator2(this);
            searcher.configure(7, 7, true);
            startTimer();
            MorrisBoard m = (MorrisBoard) aiController;

            // initial 7x7 grid layout
            byte[] layout = {3, 4, 4, 3, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 4, 4, 3, 3, 3, 4, 4, 3, 3, 3, 4, 3, 3, 3, 4, 4, 3, 3,
                    3, 4, 4, 4, 3, 4, 3, 4, 3, 4, 3, 4, 4, 3, 4, 4, 3};
            int cell = 0;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 7; col++) {
                    m.grid[row][col] = layout[cell];
                    cell++;
                }
            }
            m.selection = new MorrisSelection(m);
            m.selection.x = -1;
            m.selection.y = -1;
            m.selection.piece = -1;
            m.fromPoint = -1;
            m.toPoint = -1;
            m.removing = false;

            // nine pieces per side, stacked beside the board
            int secondY = 92;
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
                    m.pieces[side][slot].setParent(m);
                    m.pieces[side][slot].setTypeId(2005);
                    m.pieces[side][slot].place(side, 215, y);
                }
                firstY += 8;
                secondY += 8;
            }
            m.piecesInHand[0] = 9;
            m.piecesInHand[1] = 9;
            m.setActive(false);
            m.setParent(this);
            if (level == 5) {
                level = lp.settings.aiLevel.alternate;
            }
            if (level == 2) {
                Clock.nextInt(10);
            }
            status = ResultCode.HANDLED;
        } else {
            if (e.type == ControlType.HOLD) {
                startTimer();
                MorrisBoard m = (MorrisBoard) aiController;
                m.deselect();
            }
            else
            if (e.type != ControlType.CANCEL) {
                if (e.type != ControlType.RELEASE) {
                    return status;
                }
                display.stopTimer(60);
                long second = elapsedTicks;
                if (lp != null) {
                    lp.stats[4].playTime += second;
                    elapsedTicks = 0L;
                }
            }
            status = ResultCode.HANDLED;
        }

        return status;
    }

    final boolean isShowFlyingAlertSet() {
        AiPlayer ai = (AiPlayer) currentPlayer;
        if (ai.getPlayerType() == 1) {
            return true;
        }
        return false;
    }

    final int getPlayerCountAt(int squadIndex) {
        AiPlayer ai = (AiPlayer) players.elementAt(squadIndex);
        return ai.getPlayerType();
    }

    final String getPlayerNameAt(int squadIndex) {
        AiPlayer ai = (AiPlayer) players.elementAt(squadIndex);
        return ai.getName();
    }

    final void selectPlayer(byte colour) {
        Object cur = players.firstElement();
        MorrisBoard mn = (MorrisBoard) aiController;
        currentPlayer = (AiPlayer) players.lastElement();
        int count = 0;
        for (; cur != players.lastElement(); cur = players
                .elementAt(count++)) {
            ((BoardObject) cur).setActive(false);
            if (((AiPlayer) cur).getPlayerColour() == colour) {
                AiPlayer fg = (AiPlayer) cur;
                currentPlayer = fg;
                fg.setActive(true);
            }
        }
        mn.setTurn(((AiPlayer) currentPlayer).getPlayerColour());
    }

    final void finishGame(int winner) {
        GameApp mi = (GameApp) lookupComponent(1);
        FormManager fm = (FormManager) lookupComponent(14);
        GameProgress prog = (GameProgress) fm.getForm(1190);
        winnerColour = winner;
        mi.controller.clear();
        if (winnerColour == 0) {
            mi.controller.refresh();
        }
        if (getPlayerCountAt(winnerColour) == 1) {
            prog.stats[4].wins++;
            GameApp air = (GameApp) lookupComponent(1);
            air.dispatcher.send(4028, 0);
        } else if (getPlayerCountAt(winnerColour) == 2) {
            GameApp air = (GameApp) lookupComponent(1);
            air.dispatcher.send(4030, 0);
        }
        gameState = 20;
        gameOver = true;
        display.repaint();
    }

    protected final ResultCode applyMove(byte[] mo) {
        MorrisBoard mn = (MorrisBoard) aiController;
        ResultCode ret = mn.applyMove(mo);
        return ret;
    }

    protected final ResultCode applyMoveData(byte[] h) {
        MorrisBoard mn = (MorrisBoard) aiController;
        ResultCode ret = mn.applyMoveData(h);
        return ret;
    }

    protected final int getMoveSize() {
        return 5;
    }

    public final ResultCode drainMoves() {
        ResultCode status = ResultCode.IGNORED;
        AiPlayer cur = (AiPlayer) currentPlayer;
        MorrisBoard mn = (MorrisBoard) aiController;
        byte colour = cur.getPlayerColour();
        boolean done = false;
        if (colour == 0 || colour == 1) {
            if (mn.piecesInHand[colour] < 9) {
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
        FormManager fm = (FormManager) lookupComponent(14);
        fm.open(6000, new GameOverScreen(), new Integer(winnerColour));
        GameProgress lp = (GameProgress) fm.getForm(1190);
        if (getPlayerCountAt(winnerColour) == 1) {
            if (lp.stats[4].wins >= 3) {
                lp.unlock(14);
            }
        } else if (getPlayerCountAt(winnerColour) == 2) {
            lp.unlock(5);
        }
        GameProgress prog = (GameProgress) Game.getFormManager().getForm(1190);
        prog.commit();
    }

    final void sendRestart() {
        GameApp air = (GameApp) lookupComponent(1);
        air.dispatcher.send(4027, 0);
    }

    final void sendQuit() {
        GameApp air = (GameApp) lookupComponent(1);
        air.dispatcher.send(4021, 0);
    }

    final void sendRandomAction() {
        GameApp air = (GameApp) lookupComponent(1);
        int command = 4010;
        switch (Clock.nextInt(4)) {
        case 0:
        case 1:
        case 2:
            command = 4009;
            break;
        default:
            break;
        }
        air.dispatcher.send(command, 0);
    }

    final void sendHelp() {
        GameApp air = (GameApp) lookupComponent(1);
        air.dispatcher.send(4000, 0);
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
    protected final ResultCode loadState(Preferences prefs) {
        gameState = prefs.getInt("m_gameState", gameState, 0);
        winnerColour = prefs.getInt("m_winnerColour", winnerColour, 0);
        showPlacementOver = prefs.getBoolean("m_showPlacementOver",
                showPlacementOver, true);
        showFlyingAlert = prefs.getBoolean("m_showFlyingAlert",
                showFlyingAlert, true);
        return super.loadState(prefs);
    }
}
