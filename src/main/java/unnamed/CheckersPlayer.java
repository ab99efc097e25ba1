/*
 * Plays one side of a checkers game, either for a human using touch or keys or for a computer
 * player that searches for its move. The input handlers (onButton, onKey) or the search branch of
 * onFinish pick a move and pass it to movePiece, which removes any jumped piece, crowns if needed
 * and starts an animation. onFinish, whose animation logic expects repeated calls, then lands the
 * piece, decides whether a multi-jump must continue, waits for removals to stop fading and sets
 * moveOver, which isFinished reports once. Pieces are byte codes on the CheckersBoard: 1 and 5
 * (marked 3 and 4) belong to colour 1, and 6 and 10 (marked 8 and 9) to colour 6, with 5 and 10
 * the crowned forms. The marked codes flag pieces that had a capture available, so the huffing
 * option can remove them.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;
import com.drarolix.boardgames.MathUtil;

public class CheckersPlayer extends BoardObject
{
    /**
     * Side this player moves. The code compares it with the Board.colourOf results 1 and 6.
     */
    public int colour;
    /**
     * Code of the piece currently picked up, or 0 when none. In touch mode the piece is also
     * lifted off its square and drawn floating. In keyboard mode it stays on its square and
     * screenX normally stays -1, so step draws nothing extra.
     */
    private byte pieceInHand;
    /**
     * Code being animated toward endSquare. movePiece sets it and onFinish clears it once the
     * piece is placed.
     */
    private byte movingPiece;
    /**
     * Type 2 moves through the search in onFinish and is ignored by onButton and onKey. Type 1
     * earns trophies and gets huffing highlights.
     */
    private int playerType;
    /**
     * Screen position of the origin square plus one, so pieceAt can find that square again. A
     * value of -1 means no origin is kept. After a touch-mode jump it is set even though no piece
     * is held, marking where the chain continues.
     */
    private int fromX;
    private int fromY;
    private int pieceImage;
    private int pieceFrame;
    /**
     * Unscaled top-left of the floating piece. A value of -1 hides it from step and
     * eraseSelection.
     */
    private int screenX;
    private int screenY;
    /**
     * Column (index 0) and row (index 1) of the square the current move starts from. Board squares
     * are indexed [row][col].
     */
    private int[] oldSquare;
    /**
     * Destination of the current move, where onFinish places movingPiece when the animation ends.
     */
    private int[] endSquare;
    /**
     * Square a multi-jump must continue from while forcedMove is set. Both are passed to findMoves
     * to restrict the legal moves.
     */
    private int[] forcedSquare;
    private String name;
    private GameCore boardView;
    /**
     * Set when the turn is complete. isFinished consumes it.
     */
    private boolean moveOver;
    /**
     * Set by setActive, so the next onFinish checks once whether the game has ended.
     */
    private boolean endGameCheck;
    private boolean moving;
    private boolean animate;
    private boolean forcedMove;
    /**
     * Whether any own piece had a capture at the start of the turn. It is passed to findMoves.
     */
    private boolean canTakeSomething;
    /**
     * Set when movePiece crowns a piece. It stops onFinish from continuing a jump chain after the
     * crowning.
     */
    private boolean promotionThisMove;
    /**
     * Set after the last step of a move. onFinish ends the turn only once no square is fading.
     */
    private boolean waitingForRemovalFinish;
    /**
     * Computer multi-jump flag, held in a one-element array so it can be passed to findMove and
     * read back after the call.
     */
    private boolean[] aiChainMove;
    private boolean aiChainMoveOver;
    /**
     * Target position of the search, kept across the steps of a computer multi-jump and indexed
     * [row][col].
     */
    private byte[][] aiChainMoveBoard;
    /**
     * Set at the end of this player's turn when some opponent piece was given a capture mark. It
     * triggers the huffing highlights on this player's next active call.
     */
    private boolean canOpponentTakeAPiece;
    /**
     * Start and end of the move animation in unscaled coordinates. animStartTime holds the
     * Clock.now() value taken when the animation began.
     */
    private int animFromX;
    private int animFromY;
    private int animToX;
    private int animToY;
    private int animStartTime;
    /**
     * True while the keyboard cursor is in use; a touch press clears it. It decides how onFinish
     * continues a human multi-jump.
     */
    private boolean showSelection;
    /**
     * Cursor square restored on activation, or whenever the board has no selected square.
     */
    private int[] lastSelectedSquare;
    private Board game;

    /**
     * Builds an idle player with no Game. colour and playerType are not set here, so they stay 0.
     */
    public CheckersPlayer()
    {
        this.movingPiece = 0;
        this.fromX = 24;
        this.fromY = 67;
        this.pieceImage = -1;
        this.pieceFrame = -1;
        this.screenX = -1;
        this.screenY = -1;
        this.oldSquare = new int[2];
        this.endSquare = new int[2];
        this.forcedSquare = new int[2];
        this.boardView = (GameCore)Game.app;
        this.showSelection = true;
        this.lastSelectedSquare = new int[2];
        this.aiChainMove = new boolean[1];
        this.aiChainMoveBoard = new byte[8][8];
        this.game = (Board)getForm(1002);
        this.setTypeId(2004);
        this.setTypeName("plychk");
        this.pieceInHand = 0;
        this.pieceImage = -1;
        this.pieceFrame = -1;
        this.screenX = -1;
        this.screenY = -1;
        this.fromX = -1;
        this.fromY = -1;
        this.active = false;
        this.moveOver = false;
        this.endGameCheck = false;
        this.moving = false;
        this.animStartTime = 0;
        this.movingPiece = 0;
        this.forcedMove = false;
        this.canTakeSomething = false;
        this.aiChainMove[0] = false;
        this.aiChainMoveOver = false;
        this.canOpponentTakeAPiece = false;
        this.promotionThisMove = false;
        this.waitingForRemovalFinish = false;
        this.name = "";
        this.lastSelectedSquare[0] = 0;
        this.lastSelectedSquare[1] = 0;
        this.showSelection = true;
    }

    /**
     * Sets up a player for the given side and type, then places the keyboard cursor on the first
     * own piece that findAdjacentPiece finds toward lower rows. colour is assigned before that
     * call because the search compares pieces against it.
     */
    public CheckersPlayer(final Game game, final int colour, final int playerType) {
        super(game);
        this.movingPiece = 0;
        this.fromX = 24;
        this.fromY = 67;
        this.pieceImage = -1;
        this.pieceFrame = -1;
        this.screenX = -1;
        this.screenY = -1;
        this.oldSquare = new int[2];
        this.endSquare = new int[2];
        this.forcedSquare = new int[2];
        this.boardView = (GameCore)Game.app;
        this.showSelection = true;
        this.lastSelectedSquare = new int[2];
        this.aiChainMove = new boolean[1];
        this.aiChainMoveBoard = new byte[8][8];
        this.game = (Board)getForm(1002);
        this.setTypeId(2004);
        this.setTypeName("plychk");
        this.playerType = playerType;
        this.active = false;
        this.pieceInHand = 0;
        this.pieceImage = -1;
        this.screenX = -1;
        this.screenY = -1;
        this.colour = colour;
        this.fromX = -1;
        this.fromY = -1;
        this.moveOver = false;
        this.forcedMove = false;
        this.endGameCheck = false;
        this.canTakeSomething = false;
        this.moving = false;
        this.animStartTime = 0;
        this.movingPiece = 0;
        this.aiChainMove[0] = false;
        this.aiChainMoveOver = false;
        this.canOpponentTakeAPiece = false;
        this.promotionThisMove = false;
        this.waitingForRemovalFinish = false;
        this.name = "";
        this.lastSelectedSquare[0] = 0;
        this.lastSelectedSquare[1] = 0;
        final CheckersBoard checkersBoard = (CheckersBoard)((Board)getForm(1002)).aiController;
        // The search starts from the board's selected square, or from column or row 0 when unset.
        // A (-1,-1) result means no piece was found.
        this.lastSelectedSquare = this.findAdjacentPiece(57346, false);
        this.showSelection = true;
        checkersBoard.selectSquare(this.lastSelectedSquare);
        this.endSquare = new int[2];
    }
    
    /**
     * Forgets the held piece and hides the floating image without touching the board. Callers that
     * lifted a piece put it back first.
     */
    private void clearSelection() {
        this.pieceInHand = 0;
        this.pieceImage = -1;
        this.pieceFrame = -1;
        this.screenX = -1;
        this.screenY = -1;
        this.fromX = -1;
        this.fromY = -1;
    }
    
    /**
     * Advances this player's turn on each call. While a move animates, it interpolates the
     * floating piece and then lands it, either continuing a jump chain or waiting for removals.
     * Otherwise it runs the one-off end-of-game check after activation and lets a computer player
     * search and move. After that it applies huffing highlights for a human, and once fading has
     * finished it closes the turn and marks opponent pieces that can capture.
     */
    @Override
    public final ResultCode onFinish() {
        if (this.game == null) {
            this.game = (Board)getForm(1002);
        }
        final FormManager formManager = (FormManager)getForm(14);
        final CheckersBoard checkersBoard = (CheckersBoard)this.game.aiController;
        // Scratch copies of the board for findMoves and the search. moves holds up to 10
        // destinations as (col,row), with -1 marking an unused slot.
        final ByteGrid grid = new ByteGrid(8, 8);
        final ByteGrid targetGrid = new ByteGrid(8, 8);
        boolean turnOver = true;
        final int[][] moves = new int[10][2];
        final int[] square = new int[2];
        final int[] pieceSquare = new int[2];
        final int[] huffSquare = new int[2];
        if (this.moving) {
            this.eraseSelection();
            // With fastCPU set, no interpolation is done and the piece lands on the first pass
            // where the clock has advanced.
            if (this.game.options.fastCPU) {
                this.animate = false;
            }
            final int now;
            // Nothing happens until the clock has moved past the start time. Within 50 ticks the
            // position is interpolated linearly. For example, going from x 100 to 160 with elapsed
            // 25 gives 100 + 60*25/50 = 130.
            if ((now = Clock.now()) > this.animStartTime) {
                final int elapsed;
                if ((elapsed = now - this.animStartTime) < 50 && this.animate) {
                    if (this.animFromX > this.animToX) {
                        this.screenX = this.animFromX - (this.animFromX - this.animToX) * elapsed / 50;
                    }
                    else {
                        this.screenX = this.animFromX + (this.animToX - this.animFromX) * elapsed / 50;
                    }
                    if (this.animFromY > this.animToY) {
                        this.screenY = this.animFromY - (this.animFromY - this.animToY) * elapsed / 50;
                    }
                    else {
                        this.screenY = this.animFromY + (this.animToY - this.animFromY) * elapsed / 50;
                    }
                }
                else {
                    // Animation done: the piece goes on endSquare and a landing sound is chosen by
                    // code (5, 2, 4, 10, 7 and 9 use sound 4008, others 4010). The hold and forced
                    // state are then cleared.
                    this.screenX = -1;
                    this.screenY = -1;
                    this.moving = false;
                    checkersBoard.squares[this.endSquare[1]][this.endSquare[0]].setPiece(this.movingPiece, false);
                    if (this.movingPiece == 5 || this.movingPiece == 2 || this.movingPiece == 4 || this.movingPiece == 10 || this.movingPiece == 7 || this.movingPiece == 9) {
                        this.boardView.menu.play(4008, 0);
                    }
                    else {
                        this.boardView.menu.play(4010, 0);
                    }
                    this.movingPiece = 0;
                    this.pieceInHand = 0;
                    this.pieceImage = -1;
                    this.pieceFrame = -1;
                    this.fromX = -1;
                    this.fromY = -1;
                    this.forcedMove = false;
                    // after a jump, look for a further capture from the landing square
                    if (!this.aiChainMoveOver && !this.promotionThisMove && (this.oldSquare[1] - this.endSquare[1] == 2 || this.endSquare[1] - this.oldSquare[1] == 2)) {
                        for (int i = 0; i < 10; ++i) {
                            moves[i][0] = -1;
                            moves[i][1] = -1;
                        }
                        // The continuation test runs only if this move crowned nothing and
                        // aiChainMoveOver is clear. Any destination two rows from endSquare keeps
                        // the turn open.
                        checkersBoard.saveSquares(grid.cells);
                        if (this.game.findMoves(this.endSquare, grid, moves, this.forcedMove, this.forcedSquare, this.canTakeSomething, false)) {
                            for (int i = 0; i < 10; ++i) {
                                if (moves[i][0] != -1 && (this.endSquare[1] - moves[i][1] == 2 || moves[i][1] - this.endSquare[1] == 2)) {
                                    turnOver = false;
                                    break;
                                }
                            }
                        }
                    }
                    // A further capture exists, so the next move is forced to start from
                    // endSquare.
                    if (!turnOver) {
                        this.forcedMove = true;
                        this.promotionThisMove = false;
                        this.forcedSquare[0] = this.endSquare[0];
                        this.forcedSquare[1] = this.endSquare[1];
                        // In keyboard mode a synthetic Enter is sent to onKey to pick up at the
                        // cursor. moving was cleared above, so onKey's guard lets it through.
                        if (this.showSelection) {
                            final CharEvent charEvent;
                            (charEvent = new CharEvent()).ch = '\r';
                            this.onKey(charEvent);
                        }
                        else {
                            // In touch mode fromX and fromY point at the landed piece while
                            // pieceInHand stays 0. Only its jump targets, at least two columns and
                            // two rows away, are highlighted. onButton's press branch then moves
                            // the piece when one of those targets is tapped.
                            final ByteGrid chainGrid = new ByteGrid(8, 8);
                            final BoardPiece landedPiece = checkersBoard.squares[this.endSquare[1]][this.endSquare[0]];
                            this.fromX = landedPiece.getScreenX() + 1;
                            this.fromY = landedPiece.getScreenY() + 1;
                            checkersBoard.saveSquares(chainGrid.cells);
                            this.game.findMoves(this.endSquare, chainGrid, moves, this.forcedMove, this.forcedSquare, this.canTakeSomething, false);
                            for (int i = 0; i < 10; ++i) {
                                if (moves[i][1] != -1 && MathUtil.abs(moves[i][0] - this.endSquare[0]) > 1 && MathUtil.abs(moves[i][1] - this.endSquare[1]) > 1) {
                                    checkersBoard.squares[moves[i][1]][moves[i][0]].setShowHighlight(true);
                                }
                            }
                        }
                    }
                    else {
                        // No further capture: a later call ends the turn once the fading removals
                        // are done.
                        this.waitingForRemovalFinish = true;
                    }
                }
            }
            new CharEvent();
            this.eraseSelection();
        }
        else {
            if (this.endGameCheck) {
                // First pass: canTakeSomething is set if any own piece has a two-row move. After
                // the inner break, setting col to 50 and row to -1 ends both outer loops at once.
                this.canTakeSomething = false;
                checkersBoard.saveSquares(grid.cells);
                for (int row = 7; row >= 0; --row) {
                    for (int col = 0; col < 8; ++col) {
                        if (grid.cells[row][col] != 0 && Board.colourOf(grid.cells[row][col]) == this.colour) {
                            square[0] = col;
                            square[1] = row;
                            for (int i = 0; i < 10; ++i) {
                                moves[i][0] = -1;
                                moves[i][1] = -1;
                            }
                            this.game.findMoves(square, grid, moves, this.forcedMove, this.forcedSquare, this.canTakeSomething, false);
                            for (int i = 0; i < 10; ++i) {
                                if (moves[i][1] != -1 && (square[1] - moves[i][1] == 2 || moves[i][1] - square[1] == 2)) {
                                    this.canTakeSomething = true;
                                    col = 50;
                                    row = -1;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Second pass: canMove becomes true if any own piece has any move, and the pieces
                // of colour 1 and colour 6 are counted.
                final int ownColour = this.colour;
                final Board board = (Board)getForm(1002);
                final CheckersBoard playArea = (CheckersBoard)board.aiController;
                final ByteGrid scanGrid = new ByteGrid(8, 8);
                final int[] scanSquare = new int[2];
                final int[][] scanMoves = new int[10][2];
                boolean canMove = false;
                int firstSideCount = 0;
                int secondSideCount = 0;
                for (int i = 0; i < 10; ++i) {
                    scanMoves[i][0] = -1;
                    scanMoves[i][1] = -1;
                }
                playArea.saveSquares(scanGrid.cells);
                for (int row = 7; row >= 0; --row) {
                    for (int col = 0; col < 8; ++col) {
                        if (scanGrid.cells[row][col] != 0 && Board.colourOf(scanGrid.cells[row][col]) == ownColour) {
                            scanSquare[0] = col;
                            scanSquare[1] = row;
                            for (int i = 0; i < 10; ++i) {
                                scanMoves[i][0] = -1;
                                scanMoves[i][1] = -1;
                            }
                            if (board.findMoves(scanSquare, scanGrid, scanMoves, this.forcedMove, this.forcedSquare, this.canTakeSomething, false)) {
                                for (int i = 0; i < 10; ++i) {
                                    if (scanMoves[i][0] != -1) {
                                        canMove = true;
                                    }
                                }
                            }
                        }
                        if (Board.colourOf(scanGrid.cells[row][col]) == 1) {
                            ++firstSideCount;
                        }
                        else if (Board.colourOf(scanGrid.cells[row][col]) == 6) {
                            ++secondSideCount;
                        }
                    }
                }
                // 0: play goes on, 1: a side has no pieces left, 2: this side has no move
                switch ((firstSideCount != 0 && secondSideCount != 0) ? (canMove ? 0 : 2) : 1) {
                    case 1:
                    case 2: {
                        ((Board)checkersBoard.getForm(1002)).endGame();
                        checkersBoard.getForm(1002);
                        final int winningColour = checkersBoard.evaluate();
                        for (int row = 7; row >= 0; --row) {
                            for (int col = 0; col < 8; ++col) {
                                if (checkersBoard.squares[row][col].getVisiblePiece() != 0 && Board.colourOf(checkersBoard.squares[row][col].getVisiblePiece()) == winningColour) {
                                    checkersBoard.squares[row][col].setMoved(true);
                                }
                            }
                        }
                        this.game.setGameOver(true);
                        break;
                    }
                    default:
                        break;
                }
                // Cleared so that the scan runs once per activation.
                this.endGameCheck = false;
            }
            // Computer move. It runs only for playerType 2 while active, between turns, and never
            // during an animation, since this is the else branch of moving.
            if (this.playerType == 2 && this.getActive() && !this.moveOver && !this.waitingForRemovalFinish) {
                checkersBoard.saveSquares(grid.cells);
                huffSquare[0] = -1;
                huffSquare[1] = -1;
                // With huffing option 2 the computer may remove one opponent piece still carrying
                // a capture mark (codes 3, 4, 8, 9). The first marked piece in scan order is
                // taken, and each later one replaces it with a 40% chance. With two marked pieces,
                // for example, the later one is chosen 40% of the time.
                if (this.game.options.checkers.huffing == 2) {
                    for (int row = 7; row >= 0; --row) {
                        for (int col = 0; col < 8; ++col) {
                            if (grid.cells[row][col] != 0 && (grid.cells[row][col] == 3 || grid.cells[row][col] == 4 || grid.cells[row][col] == 8 || grid.cells[row][col] == 9) && Board.colourOf(grid.cells[row][col]) != this.colour && (huffSquare[0] == -1 || Platform.randomInt(100) < 40)) {
                                huffSquare[0] = col;
                                huffSquare[1] = row;
                            }
                        }
                    }
                    if (huffSquare[0] != -1) {
                        // The piece is removed only from the search copy here, so the move is
                        // chosen without it. The board square itself is cleared after the move,
                        // below. The remaining opponent marks on the board are reverted to plain
                        // codes.
                        grid.cells[huffSquare[1]][huffSquare[0]] = 0;
                        formManager.dispatchEvent(3003, new AlertScreen(), null);
                        for (int row = 7; row >= 0; --row) {
                            for (int col = 0; col < 8; ++col) {
                                if (checkersBoard.squares[row][col].getVisiblePiece() != 0 && Board.colourOf(checkersBoard.squares[row][col].getVisiblePiece()) != this.colour) {
                                    switch (checkersBoard.squares[row][col].getVisiblePiece()) {
                                        case 3: {
                                            checkersBoard.squares[row][col].setPiece((byte)1, false);
                                            break;
                                        }
                                        case 4: {
                                            checkersBoard.squares[row][col].setPiece((byte)5, false);
                                            break;
                                        }
                                        case 8: {
                                            checkersBoard.squares[row][col].setPiece((byte)6, false);
                                            break;
                                        }
                                        case 9: {
                                            checkersBoard.squares[row][col].setPiece((byte)10, false);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                boolean haveMove = false;
                int searchDepth = 0;
                // aiLevel 0, 1 and 2 map to search depths 0, 2 and 4. Any other value keeps depth
                // 0.
                switch (this.game.options.aiLevel) {
                    case 0: {
                        searchDepth = 0;
                        break;
                    }
                    case 1: {
                        searchDepth = 2;
                        break;
                    }
                    case 2: {
                        searchDepth = 4;
                        break;
                    }
                    default:
                        break;
                }
                // While continuing its own multi-jump, the computer replays the saved target
                // position instead of searching again.
                if (this.aiChainMove[0]) {
                    for (int row = 7; row >= 0; --row) {
                        for (int col = 0; col < 8; ++col) {
                            targetGrid.cells[row][col] = this.aiChainMoveBoard[row][col];
                        }
                    }
                    haveMove = true;
                }
                else if (((CheckersSearch)this.layer).searchTimed(searchDepth, grid, targetGrid, this.colour) == ResultCode.OK) {
                    haveMove = true;
                }
                // findMove gets grid and targetGrid and fills oldSquare, endSquare and
                // pieceSquare. aiChainMoveOver is set beforehand and cleared again, with the
                // target saved, only when aiChainMove reads true after the call.
                if (haveMove) {
                    if (this.aiChainMove[0]) {
                        this.aiChainMoveOver = true;
                    }
                    if (checkersBoard.findMove(grid, targetGrid, this.oldSquare, this.endSquare, pieceSquare, this.colour, this.aiChainMove)) {
                        if (this.aiChainMove[0]) {
                            this.aiChainMoveOver = false;
                            for (int row = 7; row >= 0; --row) {
                                for (int col = 0; col < 8; ++col) {
                                    this.aiChainMoveBoard[row][col] = targetGrid.cells[row][col];
                                }
                            }
                        }
                        // The piece code is read from the search copy at pieceSquare, and the move
                        // is animated as for a human.
                        this.movePiece(grid.cells[pieceSquare[1]][pieceSquare[0]], this.oldSquare, this.endSquare, true);
                        this.boardView.menu.play(4008, 0);
                        this.pieceInHand = 0;
                    }
                }
                // The huffed square is now cleared on the board with the removal flag, and the
                // removal sound plays.
                if (huffSquare[0] != -1) {
                    checkersBoard.squares[huffSquare[1]][huffSquare[0]].setPiece((byte)0, true);
                    this.boardView.menu.play(4024, 0);
                }
            }
        }
        // For a human starting a turn under huffing option 2, opponent pieces still carrying a
        // capture mark get the huffing highlight, so they can be tapped or selected for removal.
        // The marks survive only if the opponent's last move was not a jump, because movePiece
        // unmarks the mover's side on every jump. The flag is cleared so this runs once.
        if (this.canOpponentTakeAPiece && this.getActive() && this.playerType == 1 && this.game.options.checkers.huffing == 2) {
            for (int row = 7; row >= 0; --row) {
                for (int col = 0; col < 8; ++col) {
                    if (checkersBoard.squares[row][col].getVisiblePiece() != 0 && Board.colourOf(checkersBoard.squares[row][col].getVisiblePiece()) != this.colour) {
                        switch (checkersBoard.squares[row][col].getVisiblePiece()) {
                            case 3:
                            case 4:
                            case 8:
                            case 9: {
                                checkersBoard.squares[row][col].setShowHuffingHighlight(true);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
            this.canOpponentTakeAPiece = false;
        }
        if (this.waitingForRemovalFinish) {
            boolean removalFinished = true;
            // The outer loop also tests removalFinished, because the inner break only leaves the
            // row loop.
            for (int col = 0; col < 8 && removalFinished; ++col) {
                for (int row = 0; row < 8; ++row) {
                    if (checkersBoard.squares[row][col].isFading()) {
                        removalFinished = false;
                        break;
                    }
                }
            }
            if (removalFinished) {
                // Turn complete: moveOver is set for isFinished and the per-turn flags are reset.
                this.waitingForRemovalFinish = false;
                this.moveOver = true;
                this.forcedMove = false;
                this.aiChainMoveOver = false;
                this.canOpponentTakeAPiece = false;
                this.promotionThisMove = false;
                checkersBoard.saveSquares(grid.cells);
                checkersBoard.clearMarks();
                checkersBoard.clearSelectable();
                // mark the opponent's pieces that now have a capture available
                for (int row = 7; row >= 0; --row) {
                    for (int col = 0; col < 8; ++col) {
                        if (grid.cells[row][col] != 0 && Board.colourOf(grid.cells[row][col]) != this.colour) {
                            square[0] = col;
                            square[1] = row;
                            for (int i = 0; i < 10; ++i) {
                                moves[i][0] = -1;
                                moves[i][1] = -1;
                            }
                            // findMoves is called without forcing, so each opponent piece is
                            // judged on its own. A two-row destination switches the piece to its
                            // marked code (1 to 3, 5 to 4, 6 to 8, 10 to 9) and sets
                            // canOpponentTakeAPiece.
                            this.game.findMoves(square, grid, moves, false, this.forcedSquare, false, false);
                            for (int i = 0; i < 10; ++i) {
                                if (moves[i][1] != -1 && (square[1] - moves[i][1] == 2 || moves[i][1] - square[1] == 2)) {
                                    switch (checkersBoard.squares[square[1]][square[0]].getVisiblePiece()) {
                                        case 1: {
                                            checkersBoard.squares[square[1]][square[0]].setPiece((byte)3, false);
                                            break;
                                        }
                                        case 5: {
                                            checkersBoard.squares[square[1]][square[0]].setPiece((byte)4, false);
                                            break;
                                        }
                                        case 6: {
                                            checkersBoard.squares[square[1]][square[0]].setPiece((byte)8, false);
                                            break;
                                        }
                                        case 10: {
                                            checkersBoard.squares[square[1]][square[0]].setPiece((byte)9, false);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    this.canOpponentTakeAPiece = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return ResultCode.OK;
    }
    
    /**
     * On activation, schedules the end-of-game check for the next onFinish and tells the board
     * whose turn it is. The cursor is shown at lastSelectedSquare only for a human in keyboard
     * mode; otherwise the board is deselected. Deactivation just clears the flag.
     */
    public final void setActive(final boolean active) {
        final CheckersBoard checkersBoard = (CheckersBoard)((Board)getForm(1002)).aiController;
        this.active = active;
        if (this.active) {
            this.endGameCheck = true;
            checkersBoard.setActivePlayer(this.colour);
            if (this.showSelection && this.playerType == 1) {
                checkersBoard.selectSquare(this.lastSelectedSquare);
            }
            else {
                checkersBoard.deselect();
            }
        }
    }
    
    /**
     * Handles touch for a non-computer player while it is active and no move, removal or animation
     * is running, and only when the board is idle. A press picks up a piece or completes a pending
     * tap move, and a drag moves the floating piece. A release moves the piece onto a highlighted
     * square, removes a huffing-highlighted piece dropped back on its origin, and otherwise
     * returns the piece.
     */
    @Override
    public final ResultCode onButton(final TouchEvent touchEvent) {
        if (this.playerType != 2 && this.getActive() && !this.moveOver && !this.waitingForRemovalFinish && !this.moving) {
            final Board board = (Board)getForm(1002);
            final int touchX = board.toLocalX(touchEvent.px);
            final int touchY = board.toLocalY(touchEvent.py);
            new BoardPiece(this);
            new BoardPiece(this);
            final int[] square = new int[2];
            final ByteGrid grid = new ByteGrid(8, 8);
            final int[][] moves = new int[10][2];
            if (board.isIdle()) {
                for (int i = 0; i < 10; ++i) {
                    moves[i][0] = -1;
                    moves[i][1] = -1;
                }
                final CheckersBoard checkersBoard = (CheckersBoard)this.board;
                if (touchEvent.point == PointerAction.PRESSED) {
                    // A press first returns any piece still held to the square found at fromX and
                    // fromY.
                    if (this.pieceInHand != 0) {
                        this.eraseSelection();
                        final BoardPiece heldPiece;
                        if ((heldPiece = board.pieceAt(this.fromX, this.fromY, null)) != null) {
                            heldPiece.setPiece(this.pieceInHand, false);
                        }
                        this.clearSelection();
                        this.eraseSelection();
                    }
                    final BoardPiece touched = board.pieceAt(touchX, touchY, square);
                    // Touch switches the player out of keyboard mode.
                    this.showSelection = false;
                    checkersBoard.deselect();
                    // Tap-to-move: nothing is held but an origin is kept in fromX, either after a
                    // release on the same square or after a touch-mode chain jump. Tapping a
                    // highlighted square then moves the origin's piece there with animation.
                    if (touched != null && this.pieceInHand == 0 && this.fromX != -1 && checkersBoard.squares[square[1]][square[0]].isShowHighlight()) {
                        this.eraseSelection();
                        board.pieceAt(this.fromX, this.fromY, this.oldSquare);
                        this.movePiece(checkersBoard.squares[this.oldSquare[1]][this.oldSquare[0]].getVisiblePiece(), this.oldSquare, square, true);
                        this.pieceInHand = 0;
                        checkersBoard.clearMarks();
                        this.eraseSelection();
                    }
                    if (touched != null && touched.getVisiblePiece() != 0) {
                        checkersBoard.deselect();
                        checkersBoard.clearMarks();
                        this.eraseSelection();
                        this.pieceInHand = touched.getVisiblePiece();
                        // Only own pieces, or opponent pieces with the huffing highlight, stay in
                        // hand, and own pieces get their destinations highlighted. The image
                        // floats horizontally centred on the finger, one piece height above it,
                        // and reset empties the square. A huffing piece keeps its highlight so the
                        // release can recognise it.
                        if ((this.colour == 1 && Board.colourOf(this.pieceInHand) == 1) || (this.colour == 6 && Board.colourOf(this.pieceInHand) == 6) || touched.isShowHuffingHighlight()) {
                            if (!touched.isShowHuffingHighlight()) {
                                checkersBoard.saveSquares(grid.cells);
                                board.findMoves(square, grid, moves, this.forcedMove, this.forcedSquare, this.canTakeSomething, false);
                                for (int i = 0; i < 10; ++i) {
                                    if (moves[i][1] != -1) {
                                        checkersBoard.squares[moves[i][1]][moves[i][0]].setShowHighlight(true);
                                    }
                                }
                            }
                            this.pieceImage = touched.getBlobID();
                            this.pieceFrame = touched.getReflectionBlobID();
                            this.screenX = this.boardView.unscaleX(touchX - this.game.pieceWidth / 2);
                            this.screenY = this.boardView.unscaleY(touchY - this.game.pieceHeight);
                            this.fromX = touched.getScreenX() + 1;
                            this.fromY = touched.getScreenY() + 1;
                            if (touched.isShowHuffingHighlight()) {
                                touched.reset();
                                touched.setShowHuffingHighlight(true);
                            }
                            else {
                                touched.reset();
                                this.boardView.menu.play(4008);
                            }
                        }
                        else {
                            this.pieceInHand = 0;
                        }
                        this.eraseSelection();
                    }
                }
                // eraseSelection is called both before and after the position change, so both the
                // old and the new area get repainted.
                if (touchEvent.point == PointerAction.DRAGGED && this.pieceInHand != 0 && this.screenX != -1) {
                    this.eraseSelection();
                    this.screenX = this.boardView.unscaleX(touchX - this.game.pieceWidth / 2);
                    this.screenY = this.boardView.unscaleY(touchY - this.game.pieceHeight);
                    this.eraseSelection();
                }
                if (touchEvent.point == PointerAction.RELEASED && this.pieceInHand != 0 && this.screenX != -1) {
                    final BoardPiece target = board.pieceAt(touchX, touchY, square);
                    board.pieceAt(this.fromX, this.fromY, this.oldSquare);
                    if (target != null) {
                        // Dropped on a highlighted square: the move is made without animation,
                        // since the piece is already there.
                        if (checkersBoard.squares[square[1]][square[0]].isShowHighlight()) {
                            this.eraseSelection();
                            this.movePiece(this.pieceInHand, this.oldSquare, square, false);
                            checkersBoard.clearMarks();
                            this.clearSelection();
                            this.eraseSelection();
                        }
                        else if (checkersBoard.squares[this.oldSquare[1]][this.oldSquare[0]].isShowHuffingHighlight() && this.oldSquare[0] == square[0] && this.oldSquare[1] == square[1]) {
                            this.eraseSelection();
                            checkersBoard.squares[this.oldSquare[1]][this.oldSquare[0]].setPiece(this.pieceInHand, false);
                            checkersBoard.squares[this.oldSquare[1]][this.oldSquare[0]].setPiece((byte)0, true);
                            checkersBoard.clearSelectable();
                            checkersBoard.clearMarks();
                            this.clearSelection();
                            this.eraseSelection();
                        }
                        else {
                            // Any other square: the piece goes back. If it was dropped elsewhere,
                            // the selection is cancelled with sound 4027. If it was dropped where
                            // it started, the marks and fromX stay, so a later tap on a
                            // highlighted square moves it.
                            this.eraseSelection();
                            final BoardPiece heldPiece = board.pieceAt(this.fromX, this.fromY, null);
                            heldPiece.setPiece(this.pieceInHand, false);
                            if (this.oldSquare[0] != square[0] || this.oldSquare[1] != square[1]) {
                                checkersBoard.clearMarks();
                                this.pieceImage = -1;
                                this.pieceFrame = -1;
                                this.screenX = -1;
                                this.screenY = -1;
                                this.fromX = -1;
                                this.fromY = -1;
                                this.boardView.menu.play(4027);
                            }
                            this.pieceInHand = 0;
                            this.eraseSelection();
                        }
                    }
                    else {
                        // Released off the board: the piece is returned and the selection is
                        // cancelled with sound 4027.
                        this.eraseSelection();
                        final BoardPiece heldPiece = board.pieceAt(this.fromX, this.fromY, null);
                        heldPiece.setPiece(this.pieceInHand, false);
                        this.clearSelection();
                        this.eraseSelection();
                        this.boardView.menu.play(4027);
                    }
                    this.showSelection = false;
                }
            }
        }
        return ResultCode.OK;
    }
    
    /**
     * Starts moving a piece from one square to another. It records the move for a human, removes
     * any jumped piece, unmarks the mover's side after a jump, crowns a man reaching the far row
     * and sets up the animation that onFinish completes. A piece code of 0 does nothing. animated
     * affects only the interpolation and the sound; the piece always lands in onFinish.
     */
    private void movePiece(byte piece, final int[] from, final int[] to, final boolean animated) {
        final Board board = (Board)getForm(1002);
        final GameProgress gameProgress = (GameProgress)Game.getForms().findForm(1190);
        final CheckersBoard checkersBoard = (CheckersBoard)this.board;
        if (piece != 0) {
            if (this.playerType == 1) {
                // The human's piece was lifted off its square, so it is put back for recordMove
                // and removed again afterwards.
                checkersBoard.squares[from[1]][from[0]].setPiece(piece, false);
                board.recordMove();
                checkersBoard.squares[from[1]][from[0]].setPiece((byte)0, false);
            }
            // A jump always covers two rows, and the captured square is the midpoint. For example,
            // from column 2, row 5 to column 4, row 3 the row difference is 2 and the column
            // difference is -2. The piece at row 4, column 3 is therefore removed with the fade
            // flag.
            if (from[1] - to[1] == 2 || to[1] - from[1] == 2) {
                this.boardView.menu.play(4024);
                // remove the jumped piece
                if (from[1] - to[1] == 2) {
                    if (from[0] - to[0] == 2) {
                        checkersBoard.squares[from[1] - 1][from[0] - 1].setPiece((byte)0, true);
                    }
                    else {
                        checkersBoard.squares[from[1] - 1][from[0] + 1].setPiece((byte)0, true);
                    }
                }
                else if (from[0] - to[0] == 2) {
                    checkersBoard.squares[from[1] + 1][from[0] - 1].setPiece((byte)0, true);
                }
                else {
                    checkersBoard.squares[from[1] + 1][from[0] + 1].setPiece((byte)0, true);
                }
                // After a jump the mover's side loses every capture mark, including on the moving
                // piece's own code.
                for (int row = 7; row >= 0; --row) {
                    for (int col = 0; col < 8; ++col) {
                        if (checkersBoard.squares[row][col].getVisiblePiece() != 0 && Board.colourOf(piece) == Board.colourOf(checkersBoard.squares[row][col].getVisiblePiece())) {
                            switch (checkersBoard.squares[row][col].getVisiblePiece()) {
                                case 3: {
                                    checkersBoard.squares[row][col].setPiece((byte)1, false);
                                    break;
                                }
                                case 4: {
                                    checkersBoard.squares[row][col].setPiece((byte)5, false);
                                    break;
                                }
                                case 8: {
                                    checkersBoard.squares[row][col].setPiece((byte)6, false);
                                    break;
                                }
                                case 9: {
                                    checkersBoard.squares[row][col].setPiece((byte)10, false);
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
                switch (piece) {
                    case 3: {
                        piece = 1;
                        break;
                    }
                    case 4: {
                        piece = 5;
                        break;
                    }
                    case 8: {
                        piece = 6;
                        break;
                    }
                    case 9: {
                        piece = 10;
                        break;
                    }
                    default:
                        break;
                }
            }
            // a man reaching the far row is crowned
            if ((piece == 1 || piece == 3) && to[1] == 7) {
                piece = 5;
                this.promotionThisMove = true;
                if (this.playerType == 1) {
                    gameProgress.unlockTrophy(2);
                }
                this.boardView.menu.play(4021, 0);
            }
            else if ((piece == 6 || piece == 8) && to[1] == 0) {
                piece = 10;
                this.promotionThisMove = true;
                if (this.playerType == 1) {
                    gameProgress.unlockTrophy(2);
                }
                this.boardView.menu.play(4021, 0);
            }
            // The image comes from the final, possibly crowned, code. The animation runs in
            // unscaled coordinates from the origin's screen position to endSquare's.
            this.pieceImage = board.blobFor(piece, this.pieceFrame);
            this.screenX = this.boardView.unscaleX(checkersBoard.squares[from[1]][from[0]].getScreenX());
            this.screenY = this.boardView.unscaleY(checkersBoard.squares[from[1]][from[0]].getScreenY());
            this.endSquare[0] = to[0];
            this.endSquare[1] = to[1];
            final int endX = checkersBoard.squares[this.endSquare[1]][this.endSquare[0]].getScreenX();
            final int endY = checkersBoard.squares[this.endSquare[1]][this.endSquare[0]].getScreenY();
            this.eraseSelection();
            this.animFromX = this.screenX;
            this.animFromY = this.screenY;
            this.animToX = this.boardView.unscaleX(endX);
            this.animToY = this.boardView.unscaleY(endY);
            this.animStartTime = Clock.now();
            this.moving = true;
            this.animate = animated;
            if (animated) {
                this.boardView.menu.play(4004, 0);
            }
            this.eraseSelection();
            this.movingPiece = piece;
            // The origin empties now, while step draws movingPiece until onFinish places it.
            checkersBoard.squares[from[1]][from[0]].setPiece((byte)0, false);
            this.eraseSelection();
        }
    }
    
    /**
     * Asks searchBest at depth 2 for this side's best move and turns it into start and end squares
     * with findMove. Any held piece is returned to its origin, and both squares get the hint
     * highlight. Nothing changes when the search or findMove fails.
     */
    public final void showHint() {
        final ByteGrid grid = new ByteGrid(8, 8);
        final ByteGrid targetGrid = new ByteGrid(8, 8);
        final Board board = (Board)getForm(1002);
        final CheckersBoard checkersBoard = (CheckersBoard)board.aiController;
        new Hint();
        checkersBoard.saveSquares(grid.cells);
        final int[] hintFrom = new int[2];
        final int[] hintTo = new int[2];
        final int[] pieceSquare = new int[2];
        final boolean[] chainMove;
        (chainMove = new boolean[1])[0] = false;
        if (board.searcher.searchBest(2, grid, targetGrid, this.colour) == ResultCode.OK && checkersBoard.findMove(grid, targetGrid, hintFrom, hintTo, pieceSquare, this.colour, chainMove)) {
            if (this.fromX != -1 || this.pieceInHand != 0) {
                this.eraseSelection();
                final BoardPiece heldPiece;
                if ((heldPiece = board.pieceAt(this.fromX, this.fromY, null)) != null) {
                    if (this.pieceInHand == 0) {
                        this.pieceInHand = heldPiece.getVisiblePiece();
                    }
                    heldPiece.setPiece(this.pieceInHand, false);
                }
                this.pieceInHand = 0;
                this.pieceImage = -1;
                this.pieceFrame = -1;
                this.screenX = -1;
                this.screenY = -1;
                this.fromX = -1;
                this.fromY = -1;
            }
            checkersBoard.clearMarks();
            checkersBoard.squares[hintFrom[1]][hintFrom[0]].setShowHintHighlight(true);
            checkersBoard.squares[hintTo[1]][hintTo[0]].setShowHintHighlight(true);
        }
    }
    
    /**
     * Keyboard control for a non-computer player outside moves, removals and animations. The
     * arrows move the cursor, Enter picks up, moves or huffs, 'h' shows a hint and 'u' calls
     * applyPending. Any piece still lifted by touch (fromX set) is first put back, and a missing
     * cursor falls back to lastSelectedSquare.
     */
    @Override
    public final ResultCode onKey(final CharEvent charEvent) {
        if (this.playerType != 2 && !this.waitingForRemovalFinish && !this.moveOver && !this.moving) {
            final Board board = (Board)getForm(1002);
            final FormManager formManager = (FormManager)getForm(14);
            final GameProgress gameProgress = (GameProgress)formManager.findForm(1190);
            final CheckersBoard checkersBoard = (CheckersBoard)this.board;
            int[] square = new int[2];
            final ByteGrid grid = new ByteGrid(8, 8);
            final int[][] moves = new int[10][2];
            new BoardPiece(this);
            square[0] = checkersBoard.getSelectedSquare()[0];
            square[1] = checkersBoard.getSelectedSquare()[1];
            if (this.fromX != -1) {
                this.eraseSelection();
                final BoardPiece heldPiece = board.pieceAt(this.fromX, this.fromY, null);
                if (this.pieceInHand == 0) {
                    this.pieceInHand = heldPiece.getVisiblePiece();
                }
                heldPiece.setPiece(this.pieceInHand, false);
                this.pieceInHand = 0;
                this.pieceImage = -1;
                this.pieceFrame = -1;
                this.screenX = -1;
                this.screenY = -1;
                this.fromX = -1;
                this.fromY = -1;
                checkersBoard.clearMarks();
            }
            if (square[0] == -1) {
                square[0] = this.lastSelectedSquare[0];
                square[1] = this.lastSelectedSquare[1];
                checkersBoard.selectSquare(square);
            }
            switch (charEvent.ch) {
                case '\r': {
                    if (this.pieceInHand == 0) {
                        checkersBoard.clearMarks();
                    }
                    square[0] = checkersBoard.getSelectedSquare()[0];
                    square[1] = checkersBoard.getSelectedSquare()[1];
                    checkersBoard.selectSquare(square);
                    this.showSelection = true;
                    if (square[0] != -1) {
                        // Enter on a huffing-highlighted opponent piece removes it with the fade
                        // flag and clears all marks and the hold.
                        if (checkersBoard.squares[square[1]][square[0]].isShowHuffingHighlight() && Board.colourOf(checkersBoard.squares[square[1]][square[0]].getVisiblePiece()) != this.colour) {
                            this.eraseSelection();
                            checkersBoard.clearSelectable();
                            checkersBoard.clearMarks();
                            checkersBoard.squares[square[1]][square[0]].setPiece((byte)0, true);
                            this.pieceImage = -1;
                            this.pieceFrame = -1;
                            this.screenX = -1;
                            this.screenY = -1;
                            this.fromX = -1;
                            this.fromY = -1;
                            this.pieceInHand = 0;
                            this.eraseSelection();
                            break;
                        }
                        // Enter on an own piece with nothing held picks it up in place, so the
                        // square keeps its piece, and highlights its destinations.
                        if (Board.colourOf(checkersBoard.squares[square[1]][square[0]].getVisiblePiece()) == this.colour && this.pieceInHand == 0) {
                            this.pieceInHand = checkersBoard.squares[square[1]][square[0]].getVisiblePiece();
                            this.oldSquare[0] = square[0];
                            this.oldSquare[1] = square[1];
                            checkersBoard.saveSquares(grid.cells);
                            for (int i = 0; i < 10; ++i) {
                                moves[i][0] = -1;
                                moves[i][1] = -1;
                            }
                            if (board.findMoves(square, grid, moves, this.forcedMove, this.forcedSquare, this.canTakeSomething, false)) {
                                for (int i = 0; i < 10; ++i) {
                                    if (moves[i][1] != -1) {
                                        checkersBoard.squares[moves[i][1]][moves[i][0]].setShowHighlight(true);
                                    }
                                }
                            }
                            break;
                        }
                        // With a piece held, Enter on a highlighted square plays an animated move.
                        // On any other square the hold is dropped and the marks cleared, and the
                        // cursor stays there.
                        if (this.pieceInHand != 0) {
                            if (checkersBoard.squares[square[1]][square[0]].isShowHighlight()) {
                                this.movePiece(this.pieceInHand, this.oldSquare, square, true);
                                checkersBoard.clearMarks();
                                checkersBoard.deselect();
                                this.pieceInHand = 0;
                                break;
                            }
                            final BoardPiece target;
                            if ((target = board.pieceAt(square[0], square[1], null)) != null) {
                                target.setPiece(this.pieceInHand, false);
                            }
                            this.pieceInHand = 0;
                            this.pieceImage = -1;
                            this.pieceFrame = -1;
                            this.screenX = -1;
                            this.screenY = -1;
                            this.fromX = -1;
                            this.fromY = -1;
                            checkersBoard.clearMarks();
                            checkersBoard.selectSquare(square);
                        }
                    }
                    break;
                }
                case 'h': {
                    this.showHint();
                    break;
                }
                case 'u': {
                    // 'u' calls applyPending on the board and clears the marks.
                    board.applyPending();
                    checkersBoard.clearMarks();
                    break;
                }
                case '\ue001': {
                    if (square[1] + 1 < 8) {
                        if (gameProgress.settings.oneTouchControls) {
                            square = this.findAdjacentPiece(57345, this.pieceInHand != 0);
                        }
                        else {
                            ++square[1];
                        }
                        if (square[0] != -1) {
                            if (this.pieceInHand == 0) {
                                checkersBoard.clearMarks();
                            }
                            this.lastSelectedSquare[0] = square[0];
                            this.lastSelectedSquare[1] = square[1];
                            this.showSelection = true;
                            checkersBoard.selectSquare(square);
                        }
                    }
                    break;
                }
                case '\ue002': {
                    if (square[1] - 1 >= 0) {
                        if (gameProgress.settings.oneTouchControls) {
                            square = this.findAdjacentPiece(57346, this.pieceInHand != 0);
                        }
                        else {
                            --square[1];
                        }
                        if (square[0] != -1) {
                            if (this.pieceInHand == 0) {
                                checkersBoard.clearMarks();
                            }
                            this.lastSelectedSquare[0] = square[0];
                            this.lastSelectedSquare[1] = square[1];
                            this.showSelection = true;
                            checkersBoard.selectSquare(square);
                        }
                    }
                    break;
                }
                case '\ue003': {
                    if (square[0] - 1 >= 0) {
                        if (gameProgress.settings.oneTouchControls) {
                            square = this.findAdjacentPiece(57347, this.pieceInHand != 0);
                        }
                        else {
                            --square[0];
                        }
                        if (square[0] != -1) {
                            if (this.pieceInHand == 0) {
                                checkersBoard.clearMarks();
                            }
                            this.lastSelectedSquare[0] = square[0];
                            this.lastSelectedSquare[1] = square[1];
                            this.showSelection = true;
                            checkersBoard.selectSquare(square);
                        }
                    }
                    break;
                }
                case '\ue004': {
                    if (square[0] + 1 < 8) {
                        if (gameProgress.settings.oneTouchControls) {
                            square = this.findAdjacentPiece(57348, this.pieceInHand != 0);
                        }
                        else {
                            ++square[0];
                        }
                        if (square[0] != -1) {
                            if (this.pieceInHand == 0) {
                                checkersBoard.clearMarks();
                            }
                            this.lastSelectedSquare[0] = square[0];
                            this.lastSelectedSquare[1] = square[1];
                            this.showSelection = true;
                            checkersBoard.selectSquare(square);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return ResultCode.OK;
    }
    
    // draws the held or moving piece when its area needs repainting
    @Override
    public final ResultCode step() {
        // needsDraw is true only when the floating piece's rectangle was reported dirty, or for
        // codes 5, 10, 4 and 9 the same rectangle 5 pixels higher. An untouched area is therefore
        // not redrawn.
        boolean needsDraw;
        if ((this.pieceInHand != 0 || this.movingPiece != 0) && this.screenX != -1 && this.pieceImage != -1) {
            final int drawX = this.boardView.scaleX(this.screenX);
            final int drawY = this.boardView.scaleY(this.screenY);
            if (this.movingPiece != 0) {
                if (this.game.isDirty(drawX + 2, drawY + 2, this.game.pieceWidth, this.game.pieceHeight)) {
                    needsDraw = true;
                }
                else if ((this.movingPiece == 5 || this.movingPiece == 10 || this.movingPiece == 4 || this.movingPiece == 9) && this.game.isDirty(drawX + 2, drawY + 2 - 5, this.game.pieceWidth, this.game.pieceHeight)) {
                    needsDraw = true;
                }
                else {
                    needsDraw = false;
                }
            }
            else if (this.game.isDirty(drawX, drawY + this.game.pieceWidth / 2, this.game.pieceWidth, this.game.pieceHeight)) {
                needsDraw = true;
            }
            else if ((this.pieceInHand == 5 || this.pieceInHand == 10 || this.pieceInHand == 4 || this.pieceInHand == 9) && this.game.isDirty(drawX, drawY - 5 + this.game.pieceWidth / 2, this.game.pieceWidth, this.game.pieceHeight)) {
                needsDraw = true;
            }
            else {
                needsDraw = false;
            }
        }
        else {
            needsDraw = false;
        }
        // A moving piece is drawn 2 pixels right and down of its position, and a held piece lower
        // by half a piece height. pieceImage 810 selects the white sprite and anything else the
        // black one. Codes 5 and 4 add a second white sprite 5 pixels up, and codes 10 and 9 a
        // black one.
        if (needsDraw && (this.pieceInHand != 0 || this.movingPiece != 0) && this.screenX != -1 && this.pieceImage != -1) {
            final int drawX = this.boardView.scaleX(this.screenX);
            final int drawY = this.boardView.scaleY(this.screenY);
            if (this.movingPiece != 0) {
                if (this.pieceImage == 810) {
                    this.game.drawSprite(this.game.whiteSpriteId, drawX + 2, drawY + 2, 0, 255);
                }
                else {
                    this.game.drawSprite(this.game.blackSpriteId, drawX + 2, drawY + 2, 0, 255);
                }
                if (this.movingPiece == 5 || this.movingPiece == 4) {
                    this.game.drawSprite(this.game.whiteSpriteId, drawX + 2, drawY + 2 - 5, 0, 255);
                }
                else if (this.movingPiece == 10 || this.movingPiece == 9) {
                    this.game.drawSprite(this.game.blackSpriteId, drawX + 2, drawY + 2 - 5, 0, 255);
                }
            }
            else {
                if (this.pieceImage == 810) {
                    this.game.drawSprite(this.game.whiteSpriteId, drawX, drawY + this.game.pieceHeight / 2, 0, 255);
                }
                else {
                    this.game.drawSprite(this.game.blackSpriteId, drawX, drawY + this.game.pieceHeight / 2, 0, 255);
                }
                if (this.pieceInHand == 5 || this.pieceInHand == 4) {
                    this.game.drawSprite(this.game.whiteSpriteId, drawX, drawY - 5 + this.game.pieceHeight / 2, 0, 255);
                }
                else if (this.pieceInHand == 10 || this.pieceInHand == 9) {
                    this.game.drawSprite(this.game.blackSpriteId, drawX, drawY - 5 + this.game.pieceHeight / 2, 0, 255);
                }
            }
        }
        return ResultCode.OK;
    }
    
    // marks the area under the held or moving piece for repainting
    private void eraseSelection() {
        // Invalidates the same rectangles that step tests with isDirty. Callers run it before
        // changing position or codes to repaint the old spot, and after to show the new one.
        if ((this.pieceInHand != 0 || this.movingPiece != 0) && this.screenX != -1 && this.pieceImage != -1) {
            final int drawX = this.boardView.scaleX(this.screenX);
            final int drawY = this.boardView.scaleY(this.screenY);
            if (this.movingPiece != 0) {
                this.game.invalidate(drawX + 2, drawY + 2, this.game.pieceWidth, this.game.pieceHeight);
                if (this.movingPiece == 5 || this.movingPiece == 10 || this.movingPiece == 4 || this.movingPiece == 9) {
                    this.game.invalidate(drawX + 2, drawY + 2 - 5, this.game.pieceWidth, this.game.pieceHeight);
                    return;
                }
            }
            else {
                this.game.invalidate(drawX, drawY + this.game.pieceWidth / 2, this.game.pieceWidth, this.game.pieceHeight);
                if (this.pieceInHand == 5 || this.pieceInHand == 10 || this.pieceInHand == 4 || this.pieceInHand == 9) {
                    this.game.invalidate(drawX, drawY - 5 + this.game.pieceWidth / 2, this.game.pieceWidth, this.game.pieceHeight);
                }
            }
        }
    }
    
    /**
     * Reports a finished turn once. While active it returns true and clears moveOver, so repeated
     * polling sees true a single time.
     */
    public final boolean isFinished() {
        if (this.moveOver && this.getActive()) {
            this.moveOver = false;
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean appendText(final StringBuffer sb) {
        sb.append(this.name);
        return true;
    }
    
    /**
     * Returns 811 when the board's active player is colour 6 and 810 otherwise. 810 is the value
     * step compares pieceImage with to pick the white sprite.
     */
    public final int getTargetIndex() {
        final CheckersBoard checkersBoard = (CheckersBoard)this.board;
        int n = 810;
        if (checkersBoard.getActivePlayer() == 6) {
            n = 811;
        }
        return n;
    }
    
    // searches in the given direction, widening a cone, for the next own piece or highlighted square
    private int[] findAdjacentPiece(final int direction, final boolean pieceHeld) {
        getForm(1002);
        final CheckersBoard checkersBoard = (CheckersBoard)this.board;
        final int[] current = new int[2];
        final int[] found = new int[2];
        current[0] = checkersBoard.getSelectedSquare()[0];
        current[1] = checkersBoard.getSelectedSquare()[1];
        found[0] = -1;
        found[1] = -1;
        // A missing selection starts the search from column or row 0.
        if (current[0] == -1) {
            current[0] = 0;
        }
        if (current[1] == -1) {
            current[1] = 0;
        }
        switch (direction) {
            // Increasing rows: in each row the scan runs leftwards from col over width+1 squares,
            // then col moves right by one and width grows by 2. From (3,2), row 3 checks columns 3
            // and 2, row 4 checks 4 down to 1, and row 5 checks 5 down to 0. The rightmost match
            // in the nearest row wins.
            case 57345: {
                boolean done = false;
                int col = current[0];
                int width = 1;
                for (int row = current[1] + 1; row < 8 && !done; ++row) {
                    int minCol;
                    if ((minCol = col - width) < 0) {
                        minCol = 0;
                    }
                    for (int x = col; x >= minCol && !done; --x) {
                        // While holding, targets are highlighted squares or the origin, so the
                        // cursor can return to it; otherwise targets are own pieces. The current
                        // square itself is never returned.
                        if (pieceHeld) {
                            if ((checkersBoard.squares[row][x].isShowHighlight() || (x == this.oldSquare[0] && row == this.oldSquare[1])) && (x != current[0] || row != current[1])) {
                                found[0] = x;
                                found[1] = row;
                                done = true;
                            }
                        }
                        else if (checkersBoard.squares[row][x].getVisiblePiece() != 0 && Board.colourOf(checkersBoard.squares[row][x].getVisiblePiece()) == this.colour && (x != current[0] || row != current[1])) {
                            found[0] = x;
                            found[1] = row;
                            done = true;
                        }
                    }
                    ++col;
                    width += 2;
                    // At the right edge col is held at 7 and width shrinks by the same overflow,
                    // so the left edge still moves one column further per row.
                    if (col >= 8) {
                        final int overflow = col - 7;
                        col -= overflow;
                        width -= overflow;
                    }
                }
                break;
            }
            // Decreasing rows, mirrored: the scan runs rightwards from col, which moves left each
            // row and is clamped at 0.
            case 57346: {
                boolean done = false;
                int col = current[0];
                int width = 1;
                for (int row = current[1] - 1; row >= 0 && !done; --row) {
                    int maxCol;
                    if ((maxCol = col + width) > 7) {
                        maxCol = 7;
                    }
                    for (int x = col; x <= maxCol && !done; ++x) {
                        if (pieceHeld) {
                            if ((checkersBoard.squares[row][x].isShowHighlight() || (x == this.oldSquare[0] && row == this.oldSquare[1])) && (x != current[0] || row != current[1])) {
                                found[0] = x;
                                found[1] = row;
                                done = true;
                            }
                        }
                        else if (checkersBoard.squares[row][x].getVisiblePiece() != 0 && Board.colourOf(checkersBoard.squares[row][x].getVisiblePiece()) == this.colour && (x != current[0] || row != current[1])) {
                            found[0] = x;
                            found[1] = row;
                            done = true;
                        }
                    }
                    --col;
                    width += 2;
                    if (col < 0) {
                        final int overflow = -col;
                        col += overflow;
                        width -= overflow;
                    }
                }
                break;
            }
            // Decreasing columns: the same cone turned sideways. Each column is scanned toward
            // lower rows, starting from a row that rises by one per column.
            case 57347: {
                boolean done = false;
                int row = current[1];
                int width = 1;
                for (int col = current[0] - 1; col >= 0 && !done; --col) {
                    int minRow;
                    if ((minRow = row - width) < 0) {
                        minRow = 0;
                    }
                    for (int y = row; y >= minRow && !done; --y) {
                        if (pieceHeld) {
                            if ((checkersBoard.squares[y][col].isShowHighlight() || (col == this.oldSquare[0] && y == this.oldSquare[1])) && (col != current[0] || y != current[1])) {
                                found[0] = col;
                                found[1] = y;
                                done = true;
                            }
                        }
                        else if (checkersBoard.squares[y][col].getVisiblePiece() != 0 && Board.colourOf(checkersBoard.squares[y][col].getVisiblePiece()) == this.colour && (col != current[0] || y != current[1])) {
                            found[0] = col;
                            found[1] = y;
                            done = true;
                        }
                    }
                    ++row;
                    width += 2;
                    if (row >= 8) {
                        final int overflow = row - 7;
                        row -= overflow;
                        width -= overflow;
                    }
                }
                break;
            }
            // Increasing columns: each column is scanned toward higher rows, starting from a row
            // that drops by one per column and is clamped at 0.
            case 57348: {
                boolean done = false;
                int row = current[1];
                int width = 1;
                for (int col = current[0] + 1; col < 8 && !done; ++col) {
                    int maxRow;
                    if ((maxRow = row + width) > 7) {
                        maxRow = 7;
                    }
                    for (int y = row; y <= maxRow && !done; ++y) {
                        if (pieceHeld) {
                            if ((checkersBoard.squares[y][col].isShowHighlight() || (col == this.oldSquare[0] && y == this.oldSquare[1])) && (col != current[0] || y != current[1])) {
                                found[0] = col;
                                found[1] = y;
                                done = true;
                            }
                        }
                        else if (checkersBoard.squares[y][col].getVisiblePiece() != 0 && Board.colourOf(checkersBoard.squares[y][col].getVisiblePiece()) == this.colour && (col != current[0] || y != current[1])) {
                            found[0] = col;
                            found[1] = y;
                            done = true;
                        }
                    }
                    --row;
                    width += 2;
                    if (row < 0) {
                        final int overflow = -row;
                        row += overflow;
                        width -= overflow;
                    }
                }
                break;
            }
            default:
                break;
        }
        // Returns (-1,-1) when nothing matched or the direction is unknown.
        return found;
    }
    
    /**
     * Writes the forced-jump state as 10 bytes at offset: forcedMove and promotionThisMove as 0 or
     * 1, then the forcedSquare column and row as 4-byte ints via Cell.writeInt. It returns the
     * offset just past them, and readState must read the same layout.
     */
    final int writeState(final byte[] data, int offset) {
        data[offset] = (byte)(this.forcedMove ? 1 : 0);
        ++offset;
        data[offset] = (byte)(this.promotionThisMove ? 1 : 0);
        ++offset;
        Cell.writeInt(data, offset, this.forcedSquare[0]);
        offset += 4;
        Cell.writeInt(data, offset, this.forcedSquare[1]);
        offset += 4;
        return offset;
    }
    
    /**
     * Reads the layout writeState produced; any byte other than 1 reads as false. It also drops
     * the held piece and the pending end-of-game check without touching the board.
     */
    final int readState(final byte[] data, int offset) {
        this.forcedMove = data[offset] == 1;
        ++offset;
        this.promotionThisMove = data[offset] == 1;
        ++offset;
        this.forcedSquare[0] = Cell.readInt(data, offset);
        offset += 4;
        this.forcedSquare[1] = Cell.readInt(data, offset);
        offset += 4;
        this.pieceInHand = 0;
        this.endGameCheck = false;
        return offset;
    }
    
    /**
     * Returns playerType.
     */
    public final int getOffset() {
        return this.playerType;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
    
    /**
     * Restores the player from Preferences key by key, passing each read the field's current value
     * and a default, then hands on to the base class.
     */
    @Override
    protected final ResultCode loadState(final Preferences prefs) {
        this.active = prefs.getBoolean("m_active", this.active, false);
        this.moveOver = prefs.getBoolean("m_moveOver", this.moveOver, false);
        this.endGameCheck = prefs.getBoolean("m_endGameCheck", this.endGameCheck, false);
        this.promotionThisMove = prefs.getBoolean("m_promotionThisMove", this.promotionThisMove, false);
        this.colour = prefs.getInt("m_colour", this.colour, 0);
        this.pieceInHand = prefs.getByte("m_pieceInHand", this.pieceInHand, (byte)0);
        this.fromX = prefs.getInt("m_fromX", this.fromX, -1);
        this.fromY = prefs.getInt("m_fromY", this.fromY, -1);
        this.oldSquare[0] = prefs.getInt("m_oldSquare.AppDefinesCheckers.X", this.oldSquare[0], 0);
        this.oldSquare[1] = prefs.getInt("m_oldSquare.AppDefinesCheckers.Y", this.oldSquare[1], 0);
        this.playerType = prefs.getInt("m_playerType", this.playerType, 0);
        this.forcedMove = prefs.getBoolean("m_forcedMove", this.forcedMove, false);
        this.canTakeSomething = prefs.getBoolean("m_canTakeSomething", this.canTakeSomething, false);
        this.aiChainMove[0] = prefs.getBoolean("m_isAIChainMove", this.aiChainMove[0], false);
        this.aiChainMoveOver = prefs.getBoolean("m_isAIChainMoveOver", this.aiChainMoveOver, false);
        this.canOpponentTakeAPiece = prefs.getBoolean("m_canOpponentTakeAPiece", this.canOpponentTakeAPiece, false);
        this.name = prefs.getString("m_name", this.name, "");
        this.waitingForRemovalFinish = prefs.getBoolean("m_waitingForRemovalFinish", this.waitingForRemovalFinish, false);
        this.showSelection = prefs.getBoolean("m_showSelection", this.showSelection, true);
        this.lastSelectedSquare[0] = prefs.getInt("m_lastSelectedSquare.AppDefinesCheckers.X", this.lastSelectedSquare[0], 0);
        this.lastSelectedSquare[1] = prefs.getInt("m_lastSelectedSquare.AppDefinesCheckers.Y", this.lastSelectedSquare[1], 0);
        // The chain board uses keys of the form m_aiChainMoveBoard<row>.<col>.
        for (int i = 7; i >= 0; --i) {
            for (int j = 0; j < 8; ++j) {
                this.aiChainMoveBoard[j][i] = prefs.getByte("m_aiChainMoveBoard" + j + "." + i, this.aiChainMoveBoard[j][i], (byte)0);
            }
        }
        this.forcedSquare[0] = prefs.getInt("m_forcedSquare.AppDefinesCheckers.X", this.forcedSquare[0], 0);
        this.forcedSquare[1] = prefs.getInt("m_forcedSquare.AppDefinesCheckers.Y", this.forcedSquare[1], 0);
        this.moving = prefs.getBoolean("m_moving", this.moving, false);
        this.movingPiece = prefs.getByte("m_movingPiece", this.movingPiece, (byte)0);
        this.animate = prefs.getBoolean("m_animate", this.animate, false);
        this.endSquare[0] = prefs.getInt("m_endSquare.X", this.endSquare[0], 0);
        this.endSquare[1] = prefs.getInt("m_endSquare.Y", this.endSquare[1], 0);
        // A piece held when the state was saved is put back on its origin square, at prefs depth 1
        // or when an origin is known, so the board shows it again.
        if ((prefs.getDepth() == 1 || this.fromX != -1) && this.pieceInHand != 0) {
            final BoardPiece heldPiece;
            if ((heldPiece = ((Board)getForm(1002)).pieceAt(this.fromX, this.fromY, null)) != null) {
                heldPiece.setPiece(this.pieceInHand, false);
            }
        }
        return super.loadState(prefs);
    }
}
