/*
 * Runs a Reversi match screen. loadForm sets up the board, the AI searcher, the game controller
 * and the two players, then picks who starts. Board contents live in ReversiGame cells indexed
 * [y][x], with startCol holding the piece owner or -1 for empty. handleState reacts to control
 * events (layout, turn switching on timer ticks, time accounting on press), and refreshLayout
 * alternates the active player. onGameOver and showScore fill result dialogs, with onGameOver also
 * updating stored statistics. applyMove packs the board into a 35-byte record; applyMoveData
 * passes one to loadState and, on success, activates the player it names.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class ReversiScreen extends TurnManager {
    private GameCore gameCore = (GameCore) Game.app;

    public ReversiScreen() {
        setTypeName("frmrev");
    }

    /**
     * Order matters: searcher and aiController are created before getState casts aiController, and
     * the players list is filled before selectPlayerType picks the starter from it.
     */
    public final ResultCode loadForm(int formId, Object form) {
        super.loadForm(formId, form);

        FormManager formManager = gameCore.renderer.forms;
        GameProgress progress =
        (GameProgress) formManager.findForm(1190);

        searcher = new ReversiAi(this);

        aiController = new ReversiGame(this);

        ReversiGame board = getState();

        int i = 0;

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++, i++) {
                // startCol -1 marks an empty cell; applyMove packs such a cell as 3.
                board.cells[y][x].startCol = -1;
                board.cells[y][x].startRow = -1;
                board.cells[y][x].score = 3200;
                board.cells[y][x].depth = 0;
                board.cells[y][x].nodeCount = 0;
            }
        }

        board.doneMove = false;
        board.activePlayer = 0;

        board.flashFrames = 0;

        board.winPlayer = -1;

        board.boardKeyHighlight = true;
        board.highlightCoord.col = 4;
        board.highlightCoord.row = 4;
        board.cursorTimer = -1;
        board.cursorCoord.col = 0;
        board.cursorCoord.row = 0;
        board.gameOverFlash = 0;

        board.counterTrays[0].active = false;
        board.counterTrays[0].left = 30;
        board.counterTrays[0].top = 205;
        board.counterTrays[0].right = 56;
        board.counterTrays[0].bottom = 3;
        board.counterTrays[1].active = false;
        board.counterTrays[1].left = 30;
        board.counterTrays[1].top = 205;
        board.counterTrays[1].right = 249;
        board.counterTrays[1].bottom = -3;

        board.floating.active = false;
        board.floating.x = 0;
        board.floating.y = 0;
        board.floating.startX = 0;
        board.floating.startY = 0;
        board.floating.endX = 0;
        board.floating.endY = 0;
        board.floating.startTime = 0;
        board.floating.placePiece = 0;

        // Opening position: player 0 on cells [3][3] and [4][4], player 1 on [3][4] and [4][3].
        board.cells[3][3].startCol = 0;
        board.cells[3][3].startRow = 0;
        board.cells[3][3].depth = 0;
        board.cells[4][4].startCol = 0;
        board.cells[4][4].startRow = 0;
        board.cells[4][4].depth = 0;

        board.cells[3][4].startCol = 1;
        board.cells[3][4].startRow = 1;
        board.cells[3][4].depth = 1;
        board.cells[4][3].startCol = 1;
        board.cells[4][3].startRow = 1;
        board.cells[4][3].depth = 1;

        // ReversiAi.search also fills the AI's scratch grid, which its evaluate and generateMoves
        // dereference.
        searcher.search(8, 8, false);

        HumanTurnState player;
        Metadata[] meta = new Metadata[2];

        for (int j = 0; j < meta.length; j++) {
            meta[j] = new Metadata(new Token());
            meta[j].id = progress.playerSettings[5].playerTypes[j];
            meta[j].name = progress.playerSettings[5].playerNames[j];
        }

        TurnManager manager = this;
        Metadata[] players = meta;

        for (int j = 0; j < players.length; j++) {
            // Type id 2 makes a computer player; 1 and any other id make a human player.
            switch (players[j].id) {
                default:
                case 1:
                    player = new HumanTurnState(manager);
                    break;

                case 2:
                    player = new ComputerTurnState(manager);
                    break;
            }

            // Player numbers follow list order, so players.elementAt(n) is player n;
            // refreshLayout, toScreenX and toScreenY rely on that when indexing.
            player.setPlayerNumber((byte) j);
            player.setName(players[j].name);
            manager.players.addElement(player);
        }

        ResultCode result = ResultCode.OK;
        int progressLevel = 0xff;

        if (progress != null) {
            // startPlayer 0 or 1 names the starter, and 2 gives the first move to player 0 unless
            // player 0 won the last game; e.g. lastWinner 1 makes player 0 start, lastWinner 0
            // makes player 1 start.
            progressLevel = progress.settings.reversi.startPlayer;

            if (progressLevel == 2) {
                progressLevel = (progress.stats[5].lastWinner != 0)
                ? (byte) 0 : (byte) 1;
            }
        }

        if (progressLevel == 0xff) {
            progressLevel = Platform.randomInt(2);
        }

        selectPlayerType(progressLevel);

        return ResultCode.OK;
    }

    public final ResultCode handleEvent(Command2 action) {
        ResultCode result;

        getForm(14);

        result = super.handleEvent(action);

        return result;
    }

    private ReversiGame getState() {
        return (ReversiGame) aiController;
    }

    /**
     * NONE lays out the board, TIMER advances the turn and PRESS banks play time; RELEASE only
     * looks up the progress form and leaves the result IGNORED.
     */
    protected final ResultCode handleState(ControlEvent event) {
        ResultCode result = ResultCode.IGNORED;
        long time;
        BoardView boardView = display;

        if (event.type == ControlType.NONE) {
            boardView.acquireStatus(30);
            boardView.acquireStatus(90);

            // Centres entry 629 horizontally; e.g. canvas width 240 and entry width 200 give
            // originX 20.
            originX =
            (boardView.getCanvasWidth() -
            BoardView.getEntryWidth(629)) / 2;
            originY = 20;
            result = ResultCode.HANDLED;
        } else if (event.type == ControlType.TIMER) {
            boardView.acquireStatus(30);
            boardView.acquireStatus(90);

            FormManager formManager = gameCore.renderer.forms;
            GameProgress progress =
            (GameProgress) formManager.findForm(1190);

            // isFinished is read before switchPlayer, so doneMove records the state from before
            // the switch.
            boolean doneMove = getState().isFinished();

            getState().switchPlayer(getState().activePlayer);
            getState().doneMove = doneMove;
            result = ResultCode.HANDLED;
        } else if (event.type == ControlType.PRESS) {
            boardView.releaseStatus(30);
            boardView.releaseStatus(90);

            time = elapsedTicks;

            GameProgress progress;

            if ((progress =
            (GameProgress) app.renderer.forms.findForm(
            1190)) != null) {
                progress.stats[5
                ].timePlayed +=
                time;
                // Resetting after adding keeps the same interval from being counted again on the
                // next press; if form 1190 is not found, the ticks keep accumulating.
                elapsedTicks = 0L;
            }

            result = ResultCode.HANDLED;
        } else if (event.type == ControlType.RELEASE) {
            FormManager formManager = gameCore.renderer.forms;
            GameProgress progress =
            (GameProgress) formManager.findForm(1190);
        }

        return result;
    }

    /**
     * Hands the turn to the other of the two players: deactivates the current one, then activates
     * index 1 for player 0 and index 0 otherwise.
     */
    public final void refreshLayout() {
        HumanTurnState turn = (HumanTurnState) currentPlayer;
        byte player = turn.getPlayerNumber();
        int newIndex;

        turn.setActive(false);

        if (player == 0) {
            newIndex = 1;
        } else {
            newIndex = 0;
        }

        currentPlayer = (HumanTurnState) players.elementAt(newIndex);

        if (currentPlayer != null) {
            currentPlayer.setActive(true);
        }

    }

    /**
     * Opens a GameMenu through event 9010 and fills its item 20. Without a winner only text 2700
     * is set and no statistics change. Otherwise #a to #d receive the winner's name, the resource
     * string at 2275 plus the winner's offset, and both winCount values. lastWinner feeds the
     * start-player rule in loadForm.
     */
    protected final void onGameOver() {
        FormManager formManager = (FormManager) getForm(14);
        FormScreen dialog = new GameMenu();
        GameProgress progress =
        (GameProgress) formManager.findForm(1190);

        int winPlayer = getState().winPlayer;

        formManager.dispatchEvent(9010, dialog, null);

        if (winPlayer == -1) {
            dialog.setItemInt(20, 2700);

            if (toScreenY(0) != 1 && toScreenY(1) == 1) {
            }
        } else {
            String playerName = toScreenX(winPlayer);
            int result = toScreenY(winPlayer);
            String resultText = app.resources.getString(result + 2275);

            dialog.setItemText(20, "#a",
            playerName);
            dialog.setItemText(20, "#b",
            resultText);
            dialog.setItemText(20, "#c",
            "" + getState().winCount[0]);
            dialog.setItemText(20, "#d",
            "" + getState().winCount[1]);

            progress.stats[5
            ].lastWinner =
            winPlayer;

            // Offset 1 increments gamesHumanWon and calls unlockTrophy(3) from the third such win
            // on; offset 2 calls unlockTrophy(5).
            if (result == 1) {
                progress.stats[5
                ].gamesHumanWon++;

                if (progress.stats[5
                    ].gamesHumanWon >=
                        3) {
                    progress.unlockTrophy(3);
                }
            } else if (result == 2) {
                progress.unlockTrophy(5);
            }
        }

        ((GameProgress) Game.getForms().findForm(1190)).checkTrophies();
    }

    /**
     * Name of the player at a list index, which equals the player number.
     */
    final String toScreenX(int index) {
        HumanTurnState player =
        (HumanTurnState) players.elementAt(index);

        return player.getName();
    }

    /**
     * Activates the player whose number matches; if none matches, currentPlayer stays as it was.
     * The result of reset becomes showingIntro, and flashFrames is cleared in every case.
     */
    private void selectPlayerType(int playerType) {
        for (int i = 0; i < players.size(); i++) {
            HumanTurnState player =
            (HumanTurnState) players.elementAt(i);

            if (player != null && player.getPlayerNumber() == playerType) {
                if (currentPlayer != null) {
                    currentPlayer.setActive(false);
                }

                currentPlayer = player;
                currentPlayer.setActive(true);
                showingIntro = currentPlayer.reset();
            }
        }

        getState().flashFrames = 0;
    }

    /**
     * Offset of the player at a list index; onGameOver and showScore add it to 2275 to choose the
     * result string.
     */
    final int toScreenY(int index) {
        BoardObject currentPlayer = (BoardObject) players.elementAt(index);

        HumanTurnState turn = (HumanTurnState) currentPlayer;

        return turn.getOffset();
    }

    /**
     * Shows the current piece counts in an AlertScreen opened via event 9030. A tie sets text 4512
     * but still names player 1, because the winner test is a strict greater-than. Otherwise the
     * counts are swapped so #c always holds the larger one. Ends by refreshing legal-move marks
     * for the active player.
     */
    final void showScore() {
        FormManager formManager = (FormManager) getForm(14);
        FormScreen dialog = new AlertScreen();

        int playerCount1;
        int playerCount2 =
        playerCount1 = getState().countPieces(0);

        playerCount2 =
        getState().countPieces(1);

        int winningPlayer = playerCount1 > playerCount2 ? 0 : 1;
        String playerName = toScreenX(winningPlayer);
        int result = toScreenY(winningPlayer);

        formManager.dispatchEvent(9030, dialog, null);

        if (playerCount1 == playerCount2) {
            dialog.setItemInt(
            20,
            4512);
        } else {
            if (playerCount1 < playerCount2) {
                int swap = playerCount1;

                playerCount1 = playerCount2;
                playerCount2 = swap;
            }
        }

        String resultText = app.resources.getString(result + 2275);

        dialog.setItemText(20, "#a", playerName);
        dialog.setItemText(20, "#b", resultText);
        dialog.setItemText(20, "#c",
        "" + playerCount1);
        dialog.setItemText(20, "#d",
        "" + playerCount2);
        getState().markLegalMoves(getState().activePlayer, false);
    }

    public final int getPlayerCount() {
        return 5;
    }

    /**
     * Matches applyMove's layout: eight 16-bit chunks of cell states at 4 bytes each make 32
     * bytes, plus the active player and two tray counts, 35 in total.
     */
    protected final int getMoveSize() {
        return 35;
    }

    protected final ResultCode applyMove(byte[] moveData) {
        ReversiGame board = getState();
        ResultCode result = ResultCode.OK;
        byte[] activeForm = moveData;
        int i = 0;
        int offset = 0;
        int shiftCount = 0;

        // Two bits per cell (3 marks an empty cell), written out every 16 bits
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                byte state = 3;

                if (board.cells[y][x].startCol != -1) {
                    state = board.cells[y][x].
                    startCol;
                }

                i |= state << shiftCount;
                shiftCount += 2;

                // Eight cells of two bits fill 16 bits, so each chunk written holds exactly one
                // row y; e.g. cell x=7 lands in bits 14-15.
                if (shiftCount >= 16) {
                    Cell.writeInt(activeForm, offset, i);
                    i = 0;
                    shiftCount = 0;
                    offset += 4;
                }
            }
        }

        activeForm[offset++] = board.activePlayer;

        int count = board.counterTrays[0].left;

        // While the floating piece is active, the active player's tray count is written one
        // higher, so it includes that piece.
        if (board.floating.active) {
            if (board.activePlayer == 0) {
                count++;
            }
        }

        activeForm[offset++] = (byte) count;

        count = board.counterTrays[1].left;

        if (board.floating.active) {
            if (board.activePlayer == 1) {
                count++;
            }
        }

        activeForm[offset++] = (byte) count;

        return result;
    }

    /**
     * On a successful load the player named in the loaded state becomes current, so turn order
     * follows the restored board; on failure nothing else changes.
     */
    protected final ResultCode applyMoveData(byte[] moveData) {
        ResultCode result;

        if ((result = getState().loadState(moveData)) ==
        ResultCode.OK) {
            selectPlayerType(getState().activePlayer);
        }

        return result;
    }

    protected final ResultCode loadVisible(Preferences prefs) {
        return super.loadVisible(prefs);
    }
}
