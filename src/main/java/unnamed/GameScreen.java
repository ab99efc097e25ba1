/*
 * Sets up and runs a two-player backgammon screen on top of TurnManager. loadForm builds the board
 * and the move searcher, then creates two Player2 objects from the saved player settings; the
 * first is always white and becomes current. During play it switches the active player and reports
 * the opponent's points. At game end it chooses between a game-won and a match-won screen, plays a
 * sound and unlocks trophies. Move data is saved and restored through the board's compact format,
 * with a move size of 5.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class GameScreen extends TurnManager
{
    private GameCore engine = (GameCore)Game.app;
    private BackgammonBoard boardView;
    private GameSettings rules;

    public GameScreen() {
        this.boardView = (BackgammonBoard)this.aiController;
        this.setTypeName("frmbg");
    }

    public final ResultCode loadForm(final int n, final Object o) {
        super.loadForm(n, o);
        // Form 1190 holds the settings, player setup and statistics, and it is looked up again
        // wherever those are needed.
        final GameProgress gameProgress = (GameProgress)this.engine.renderer.forms.findForm(1190);
        this.rules = gameProgress.settings;
        this.searcher = new MoveGenerator(this);
        this.searcher.search(28, 2, true);
        // The board is stored both as aiController and as the typed boardView that the rest of
        // this class uses.
        this.aiController = new BackgammonBoard(this);
        this.boardView = (BackgammonBoard)this.aiController;
        this.boardView.allocate();
        final Metadata[] array = new Metadata[2];
        for (int i = 0; i < 2; ++i) {
            array[i] = new Metadata(new Token());
            array[i].id = gameProgress.playerSettings[0].playerTypes[i];
            array[i].name = gameProgress.playerSettings[0].playerNames[i];
        }
        // Index 0 gets length 1, so in the loop below it becomes the white player and index 1
        // becomes the other colour.
        array[1].length = 2;
        array[0].length = 1;
        final Metadata[] array2 = array;
        final int length = array2.length;
        final TurnManager turnManager = this;
        // Players from any earlier load are dropped before the pair is rebuilt.
        turnManager.players.removeAllElements();
        for (int i = 0; i < length; ++i) {
            final Player2 array3 = new Player2(turnManager);
            final Player2 player2 = array3;
            player2.white = (array2[i].length == 1);
            player2.setName(array2[i].name);
            player2.setPlayerType(array2[i].id);
            array3.setTypeId(2004);
            array3.attach(turnManager);
            turnManager.players.addElement(array3);
        }
        // The white player moves first. From here on, firstElement stands for white and
        // lastElement for the other colour.
        turnManager.currentPlayer = (Player2)turnManager.players.firstElement();
        return ResultCode.OK;
    }

    public final ResultCode handleEvent(final Command2 command2) {
        this.getForm(14);
        if (this.boardView != null) {
            // Any hint on display is cleared before the event is passed on.
            this.boardView.clearHint();
        }
        return super.handleEvent(command2);
    }

    protected final ResultCode handleState(final ControlEvent controlEvent) {
        ResultCode result = ResultCode.IGNORED;
        if (controlEvent.type == ControlType.NONE) {
            this.display.acquireStatus(100);
            this.display.acquireStatus(101);
            this.display.acquireStatus(25);
            // Centres image 629 horizontally; for example, a 240-wide canvas and a 200-wide image
            // give originX 20.
            this.originX = (this.display.getCanvasWidth() - BoardView.getEntryWidth(629)) / 2;
            this.originY = 6;
            result = ResultCode.HANDLED;
        }
        else if (controlEvent.type == ControlType.TIMER) {
            this.display.acquireStatus(100);
            this.display.acquireStatus(101);
            this.display.acquireStatus(25);
            result = ResultCode.HANDLED;
        }
        if (controlEvent.type == ControlType.PRESS) {
            this.display.releaseStatus(100);
            this.display.releaseStatus(101);
            this.display.releaseStatus(25);
            final GameProgress gameProgress = (GameProgress)this.engine.renderer.forms.findForm(1190);
            // Ticks are added to the stats and cleared only when form 1190 is found; otherwise
            // they keep accumulating.
            final long n = this.elapsedTicks;
            if (gameProgress != null) {
                gameProgress.stats[0].timePlayed += n;
                this.elapsedTicks = 0L;
            }
            result = ResultCode.HANDLED;
        }
        if (controlEvent.type == ControlType.TIMER || controlEvent.type == ControlType.RELEASE) {
            this.engine.renderer.forms.findForm(1190);
        }
        return result;
    }

    final String getPlayerName(final boolean b) {
        if (b) {
            return ((Player2)this.players.firstElement()).getName();
        }
        return ((Player2)this.players.lastElement()).getName();
    }

    final void selectPlayer(final boolean b) {
        // Passing true makes white current. Passing false makes the other player current and also
        // tells the board the turn is not white's. setActive then starts the turn.
        this.currentPlayer.setActive(false);
        this.currentPlayer = (Player2)this.players.firstElement();
        if (!b) {
            this.currentPlayer = (Player2)this.players.lastElement();
            this.boardView.setTurn(false);
        }
        this.currentPlayer.setActive(true);
    }

    final void refreshLayout() {
        this.gameOver = false;
        this.gameOverTimer = 0;
    }

    final void resetPlayers() {
        ((Player2)this.players.firstElement()).resetState();
        ((Player2)this.players.lastElement()).resetState();
    }

    /**
     * Returns the points of the player not on turn: white's opponent is the last player, and the
     * reverse.
     */
    final int getPendingPoints() {
        final Player2 currentPlayer = (Player2)this.currentPlayer;
        final boolean white = currentPlayer.white;
        final BoardObject boardObject = white ? ((BoardObject)this.players.lastElement()) : ((BoardObject)this.players.firstElement());
        return ((Player2)boardObject).getPoints();
    }

    final Player2 getOtherPlayer() {
        final Player2 currentPlayer = (Player2)this.currentPlayer;
        final boolean white = currentPlayer.white;
        final BoardObject boardObject = white ? ((BoardObject)this.players.lastElement()) : ((BoardObject)this.players.firstElement());
        return (Player2)boardObject;
    }

    protected final void onGameOver() {
        final GameProgress gameProgress = (GameProgress)Game.getForms().findForm(1190);
        final int blockedState = this.boardView.getBlockedState();
        final int cubeValue = this.boardView.getCubeValue();
        // A player whose total reaches pointsToWin has won the match; otherwise only this game is
        // won.
        if (((Player2)this.currentPlayer).getPoints() >= this.rules.backgammon.pointsToWin) {
            final MultiWonScreen multiWonScreen = new MultiWonScreen();
            this.engine.renderer.forms.dispatchEvent(2008, multiWonScreen, null);
            multiWonScreen.showMultiWonMessage(((Player2)this.currentPlayer).getName(), ((Player2)this.currentPlayer).getOffset(), blockedState, cubeValue, ((Player2)this.currentPlayer).getPoints(), this.getPendingPoints());
        }
        else {
            final GameWonScreen gameWonScreen = new GameWonScreen();
            this.engine.renderer.forms.dispatchEvent(2000, gameWonScreen, null);
            gameWonScreen.showWonMessage(((Player2)this.currentPlayer).getName(), ((Player2)this.currentPlayer).getOffset(), blockedState, cubeValue, ((Player2)this.currentPlayer).getPoints(), this.getOtherPlayer().getName(), this.getOtherPlayer().getOffset(), this.getPendingPoints());
        }
        // Player type 1 gets sound 4028 and trophy 12, plus trophy 13 when blockedState is 2 or
        // more. Any other type gets sound 4030 and trophy 5.
        if (((Player2)this.currentPlayer).getOffset() == 1) {
            this.engine.menu.play(4028, 0);
            if (blockedState >= 2) {
                gameProgress.unlockTrophy(13);
            }
            gameProgress.unlockTrophy(12);
        }
        else {
            this.engine.menu.play(4030, 0);
            gameProgress.unlockTrophy(5);
        }
        ((GameProgress)Game.getForms().findForm(1190)).checkTrophies();
    }

    // Draws the match score (white's points - red's points) between the dice when that strip is redrawn
    final void updatePlayerInfo() {
        if (this.display.isDirty(47, 238, 146, 18)) {
            this.display.drawText(((Player2)this.players.firstElement()).getPoints() + " - " + ((Player2)this.players.lastElement()).getPoints(), 0, 120, 241, 1, 0, 255);
        }
    }

    final BackgammonBoard getBoardView() {
        return this.boardView;
    }

    public final int getPlayerCount() {
        return 0;
    }

    protected final int getMoveSize() {
        return 5;
    }

    /**
     * Both move hooks pass the byte array straight to the board's compact save or restore.
     */
    protected final ResultCode applyMove(final byte[] array) {
        return this.boardView.saveCompact(array);
    }

    protected final ResultCode applyMoveData(final byte[] array) {
        return this.boardView.restoreCompact(array);
    }

    protected final ResultCode loadVisible(final Preferences preferences) {
        return super.loadVisible(preferences);
    }
}
