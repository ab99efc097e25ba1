/*
 * Holds the Ludo board model and draws it: a 4×4 table of pieces by colour and piece index, a
 * table mapping track squares to grid positions, and a 15×15 grid of cells whose slots record
 * which colour and piece stand there. Square indices follow one scheme throughout: 0–51 form the
 * shared ring, 52–71 the four colours' private runs, 80–98 hold the bases and 100–107 the finish
 * spots. A turn runs through countValidMoves or canMove, which fill pathHighlights with a target
 * for each piece; taps or cycleSelection then choose a piece, and movePiece hands the target to
 * the piece's own animation. onEnter commits a finished animation through placePiece, whose
 * addPieceToCell step keeps the cells in step and sends a captured piece to its base. takeTurn and
 * applyRemoteMove compare 61-entry path snapshots from computeMoves to pick a hint or replay a
 * searched move.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

final class LudoBoard extends PhaseState {

    /**
     * Application object cast to GameCore; its dialog is used to pause drawing and to bracket the
     * end prompts.
     */
    private GameCore game = (GameCore) Game.app;
    /**
     * Declared as TurnManager but assigned the LudoGame form 1002, so every LudoGame-specific call
     * casts it back.
     */
    private TurnManager canvas;

    /**
     * Target square for each piece of the colour last evaluated, indexed by piece; -1 means that
     * piece has no move. canPieceMove writes it, clearHighlights resets it.
     */
    int[] pathHighlights = new int[4];
    LudoPiece[][] pieces = new LudoPiece[4][4];
    /**
     * Maps a square 0–71 to its grid position; gridX is used as the first cells index and as the x
     * column when drawing.
     */
    GridPoint[] squares = new GridPoint[72];
    /**
     * Each cell has three slots; slot arrays coordinatesX hold a colour (9 when empty) and
     * coordinatesY a piece index (-1 when empty). Slots 0 and 1 hold the pieces standing on the
     * square, slot 2 is drawn first and is cleared by clearSecondaryOccupants.
     */
    BoardCell[][] cells = new BoardCell[15][15];
    /**
     * selection.startSquare holds the selected piece's colour (9 when none) and
     * selection.endSquare its piece index.
     */
    ColourPair selection = new ColourPair(this);
    /**
     * hint.moveKind is the suggested piece index (-1 hides it), hint.moveSquare its current alpha
     * and hint.moveScore the alpha step per frame.
     */
    private MoveCandidate hint = new MoveCandidate(this);
    private byte currentColour = 0;
    /**
     * Alpha for the winner overlay, stepped by winnerAlphaAdj each frame between 0 and 190.
     */
    private int winnerAlpha = 255;
    private int winnerAlphaAdj = -20;
    /**
     * Current dice value; 0 hides the dice, values above 6 make drawDice show lastDiceValue
     * instead.
     */
    int diceValue = 0;
    private int lastDiceValue = 1;
    /**
     * Count of movable pieces from the last countValidMoves call.
     */
    int validMoves = 0;


    /**
     * Starts with no current colour (9), no selection, no hint (moveKind -1) and no dice shown;
     * every path highlight is cleared to -1.
     */
    public LudoBoard() {
        setTypeName("boardludo");
        setTypeId(2003);
        canvas = (LudoGame) (FormScreen) getForm(1002);
        diceValue = 0;
        lastDiceValue = 1;
        currentColour = 9;
        selection.startSquare = 9;
        selection.endSquare = 0;
        hint.moveSquare = 0;
        hint.moveScore = 0;
        hint.moveKind = -1;
        winnerAlpha = 255;
        winnerAlphaAdj = -20;
        for (int index = 0; index < 4; index++)
            pathHighlights[index] = -1;
        validMoves = 0;
    }

    /**
     * Sets up the same initial state as the no-argument constructor after handing the owner to the
     * superclass.
     */
    public LudoBoard(Game owner) {
        super(owner);
        setTypeName("boardludo");
        setTypeId(2003);
        canvas = (LudoGame) (FormScreen) getForm(1002);
        diceValue = 0;
        lastDiceValue = 1;
        currentColour = 9;
        selection.startSquare = 9;
        selection.endSquare = 0;
        hint.moveSquare = 0;
        hint.moveScore = 0;
        hint.moveKind = -1;
        winnerAlpha = 255;
        winnerAlphaAdj = -20;
        for (int index = 0; index < 4; index++)
            pathHighlights[index] = -1;
        validMoves = 0;
    }

    /**
     * Returns a step of -1, 0 or 1 for a square: the square ranges are tested first, then a colour
     * from 0 to 3 may override the result for its own turn-off square and run. Example:
     * forwardStep(0, 36) gets 0 from the ranges, then colour 0 overrides it to 1; with colour 9
     * the override is skipped.
     */
    static int forwardStep(int colour, int square) {
        int step = 0;
        switch (square) {
            default:
                if ((square > 3 && square < 9) || (square >= 37 && square < 42) || (square >= 48 && square < 50) || (square >= 67 && square < 71))
                    step = 1;
                else if ((square >= 11 && square < 16) || (square >= 22 && square < 24) || (square > 29 && square < 35) || (square >= 57 && square < 61))
                    step = -1;
                break;

            case 3:
            case 42:
                step = 1;
                break;

            case 16:
            case 29:
                step = -1;
                break;
        }
        // Colour 9 keeps the range-based value; other colours outside 0–3 fall to the empty
        // default case.
        if (colour != 9) {
            switch (colour) {
                default:
                    break;

                case 0:
                    if (square == 36)
                        step = 1;
                    else if (square >= 67 && square < 71)
                        step = 1;
                    break;

                case 1:
                    if (square == 49)
                        step = 0;
                    else if (square >= 52 && square < 56)
                        step = 0;
                    break;

                case 2:
                    if (square == 10)
                        step = -1;
                    else if (square >= 57 && square < 61)
                        step = -1;
                    break;

                case 3:
                    if (square == 23)
                        step = 0;
                    else if (square >= 62 && square < 66)
                        step = 0;
                    break;
            }
        }
        return step;
    }

    /**
     * Mirror of forwardStep with its own ranges and overrides; the first range test wins, so
     * backwardStep(9, 1) returns 1 because 1 lies in 0–2.
     */
    static int backwardStep(int colour, int square) {
        int step = 0;
        switch (square) {
            default:
                if ((square >= 50 && square < 52) || (square >= 0 && square < 3) || (square >= 9 && square < 11) || (square > 16 && square < 22) || (square >= 52 && square < 56))
                    step = 1;
                else if ((square >= 24 && square < 29) || (square >= 0 && square < 3) || (square >= 35 && square < 37) || (square > 42 && square < 48) || (square >= 62 && square < 66))
                    step = -1;
                break;

            case 3:
            case 16:
                step = 1;
                break;

            case 29:
            case 42:
                step = -1;
                break;
        }
        if (colour != 9) {
            switch (colour) {
                default:
                    break;

                case 0:
                    if (square == 36)
                        step = 0;
                    else if (square >= 67 && square < 71)
                        step = 0;
                    break;

                case 1:
                    if (square == 49)
                        step = 1;
                    else if (square >= 52 && square < 56)
                        step = 1;
                    break;

                case 2:
                    if (square == 10)
                        step = 0;
                    else if (square >= 57 && square < 61)
                        step = 0;
                    break;

                case 3:
                    if (square == 23)
                        step = -1;
                    else if (square >= 62 && square < 66)
                        step = -1;
                    break;
            }
        }
        return step;
    }

    /**
     * Returns the square a piece of the given colour reaches after one step. Ring squares advance
     * by one and wrap from 51 to 0; each colour leaves the ring at its turn-off square (36, 49, 10
     * or 23) into its run, and the end of the run leads to its first finish spot. Squares 72–79
     * give -1.
     */
    static int nextSquare(int colour, int square) {
        int next = -1;
        if (square <= 71) {
            // Example: square 51 gives 52, which wraps to 0; for colour 0, square 36 is then
            // replaced by 67 and square 71 by 106.
            if ((next = square + 1) == 52)
                next = 0;
            switch (colour) {
                default:
                    break;

                case 0:
                    if (square == 36)
                        next = 67;
                    else if (square == 71)
                        next = 106;
                    break;

                case 1:
                    if (square == 49)
                        next = 52;
                    else if (square == 56)
                        next = 100;
                    break;

                case 2:
                    if (square == 10)
                        next = 57;
                    else if (square == 61)
                        next = 102;
                    break;

                case 3:
                    if (square == 23)
                        next = 62;
                    else if (square == 66)
                        next = 104;
                    break;
            }
        } else if (square >= 80) {
            switch (colour) {
                default:
                    break;

                case 0:
                    next = 38;
                    break;

                case 1:
                    next = 51;
                    break;

                case 2:
                    next = 12;
                    break;

                case 3:
                    next = 25;
                    break;
            }
        } else if (square >= 100)
            next = square;
        return next;
    }

    /**
     * Per-frame update that returns IGNORED. Outside state 22 it advances piece animations and
     * pulses the hint piece; in state 22 it pulses the winner overlay and calls drawPiece on each
     * of the winner's pieces.
     */
    public final ResultCode onEnter() {
        ResultCode result = ResultCode.IGNORED;
        canvas = (LudoGame) (FormScreen) getForm(1002);
        int first = 0;
        int second = 0;
        int winner = ((LudoGame) canvas).getWinnerColour(0);
        if (((LudoGame) canvas).getState() != 22) {
            // When the selected piece's updateMovement returns 0, the piece is committed to the
            // board through placePiece at its current square, which updates the cells and may
            // capture.
            if (selection.startSquare != 9 && selection.startSquare < 9 && selection.endSquare < 4 && pieces[selection.startSquare][selection.endSquare].updateMovement() == 0)
                placePiece(selection.startSquare, selection.endSquare, pieces[selection.startSquare][selection.endSquare].getCurrentSquare(), true);
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    if (pieces[row][col].isMoving())
                        pieces[row][col].updateMovement();
                }
            }

            LudoBoard sw = this;
            int sx = 0, sy = 0, sw1 = BoardView.getEntryWidth(1600), sh = BoardView.getEntryHeight(1600);
            // Only runs while a hint is shown; the area of the hinted piece is invalidated so the
            // alpha change is redrawn.
            if (sw.hint.moveKind != -1) {
                int x = sw.pieces[sw.currentColour][sw.hint.moveKind].getMetaX();
                int y = sw.pieces[sw.currentColour][sw.hint.moveKind].getMetaY();
                sw.canvas.invalidate(x, y, sw1, sh);
                sw.hint.moveSquare += sw.hint.moveScore;
                // Alpha goes 0, 50, 100, 150, 200 which clamps to 190 and turns the step to -50,
                // then 140, 90, 40 which falls below 50, resets to 0 and turns the step back to
                // +50.
                if (sw.hint.moveSquare >= 190) {
                    sw.hint.moveSquare = 190;
                    sw.hint.moveScore = -50;
                } else if (sw.hint.moveSquare < 50) {
                    sw.hint.moveSquare = 0;
                    sw.hint.moveScore = 50;
                }
            }
        } else {
            // Starting from 255, the first step gives 235, clamped to 190 with step -20; it then
            // falls to 10, resets to 0 with step +20, and climbs back up to the 190 clamp.
            winnerAlpha += winnerAlphaAdj;
            if (winnerAlpha >= 190) {
                winnerAlpha = 190;
                winnerAlphaAdj = -20;
            } else if (winnerAlpha < 20) {
                winnerAlpha = 0;
                winnerAlphaAdj = +20;
            }
            if (winner >= 0 && winner <= 3) {
                for (int piece = 0; piece < 4; piece++)
                    pieces[winner][piece].drawPiece();
            }
        }
        return result;
    }


    /**
     * Draws the dice frame at alpha 180, then the dice body and the face sprite 701 to 706 at full
     * alpha; nothing is drawn while diceValue is 0.
     */
    private void drawDice() {
        int unused = 0;
        if (diceValue != 0) {
            int spriteId;
            // Values above 6 show the last face stored by setDiceValue; diceValue 4 gives sprite
            // 704.
            if (diceValue > 6)
                spriteId = 701 + (lastDiceValue - 1);
            else
                spriteId = 701 + (diceValue - 1);
            canvas.drawSprite(734, 111, 150, 0, 180);
            canvas.drawSprite(700, 111, 150, 0, 255);
            canvas.drawSprite(spriteId, 111, 150, 0, 255);
        }
    }

    /**
     * Allocates a fresh cell grid, empties all three slots of every cell, then records each
     * non-null piece in the cell of its current square. squares must already be filled, because
     * rowOfIndex and colOfIndex read it for squares below 72.
     */
    final void rebuildCells() {
        for (int x = 0; x < cells.length; x++) {

            for (int y = 0; y < cells.length; y++)
                cells[y][x] = new BoardCell(this);
        }

        LudoBoard sw = this;
        int unusedA = 0;
        int unusedB = 0;

        for (int row = 0; row < 15; row++) {

            for (int col = 0; col < 15; col++) {
                for (int slot = 0; slot < 3; slot++) {
                    sw.cells[row][col].coordinatesY[slot] = -1;
                    sw.cells[row][col].coordinatesX[slot] = 9;
                    sw.cells[row][col].visited = false;
                }

            }

        }
        int squareA = 0;
        int squareB = 0;
        int row = 0;
        int col = 0;

        // Pieces are placed in colour order, then piece order, so on a shared cell the earlier
        // piece takes slot 0.
        for (byte colour = 0; colour < 4; colour++) {
            for (byte piece = 0; piece < 4; piece++) {
                if (pieces[colour][piece] == null)
                    continue;
                row = rowOfIndex(pieces[colour][piece].getCurrentSquare());
                col = colOfIndex(pieces[colour][piece].getCurrentSquare());
                // Slot 0 is used when empty, otherwise slot 1.
                int slot = cells[row][col].coordinatesY[0] != -1 ? 1 : 0;
                cells[row][col].coordinatesY[slot] = piece;
                cells[row][col].coordinatesX[slot] = colour;
            }

        }

    }

    /**
     * Returns false as soon as any piece reports isMoving, and true only when all sixteen are at
     * rest.
     */
    final boolean allPiecesHome() {
        int unused = 0;
        for (int colour = 0; colour < 4; colour++) {
            for (int piece = 0; piece < 4; piece++) {
                if (pieces[colour][piece].isMoving())
                    return false;
            }
        }
        return true;
    }

    /**
     * Walks the grid row by row and draws each cell's occupants, then draws the hint overlay on
     * top.
     */
    private void drawPieces() {
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                // Slot 2 is drawn first and slot 1 last, so the second piece on a square is
                // painted over the first.
                if (cells[row][col].coordinatesY[2] != -1) {
                    byte pieceIndex = cells[row][col].coordinatesY[2];
                    byte pieceRow = cells[row][col].coordinatesX[2];
                    pieces[pieceRow][pieceIndex].draw();
                }
                if (cells[row][col].coordinatesY[0] != -1) {
                    byte pieceIndex = cells[row][col].coordinatesY[0];
                    byte pieceRow = cells[row][col].coordinatesX[0];
                    pieces[pieceRow][pieceIndex].draw();
                }
                if (cells[row][col].coordinatesY[1] != -1) {
                    byte pieceIndex = cells[row][col].coordinatesY[1];
                    byte pieceRow = cells[row][col].coordinatesX[1];
                    pieces[pieceRow][pieceIndex].draw();
                }
            }
        }
        drawHint();
    }

    /**
     * Draws a colour-specific sprite (1600 plus the winner's colour) over each of the winner's
     * pieces at winnerAlpha; with no winner in 0–3 nothing is drawn.
     */
    private void drawPathHighlights() {
        FormManager forms;
        (forms = (FormManager) getForm(14)).findForm(1190);

        int unused = 0;
        int unusedA = 0;
        int unusedB = 0;
        int winner = ((LudoGame) canvas).getWinnerColour(0);
        int spriteId = 1600;
        switch (winner) {
            default:
                break;

            case 0:
                spriteId = 1600;
                break;

            case 1:
                spriteId = 1601;
                break;

            case 2:
                spriteId = 1602;
                break;

            case 3:
                spriteId = 1603;
                break;
        }
        // The winner overlay follows the pieces' current pixel positions from getMetaX and
        // getMetaY.
        if (winner >= 0 && winner <= 3) {
            for (int piece = 0; piece < 4; piece++) {
                int x = pieces[winner][piece].getMetaX();
                int y = pieces[winner][piece].getMetaY();
                canvas.drawSprite(spriteId, x, y, 0, winnerAlpha);
            }
        }
    }

    /**
     * Draws the fixed board sprites and then, when the valid-move highlight setting is on, a
     * marker at every target in pathHighlights; returns OK.
     */
    public final ResultCode onExit() {
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);

        ResultCode result = ResultCode.OK;
        canvas.drawSprite(1620, 15, 142, 0, 255);
        canvas.drawSprite(1621, 99, 58, 0, 255);
        canvas.drawSprite(1619, 85, 128, 0, 255);
        canvas.drawSprite(1622, 155, 142, 0, 255);
        canvas.drawSprite(1623, 99, 198, 0, 255);
        canvas.drawSprite(1624, 36, 75, 0, 255);
        canvas.drawSprite(1624, 161, 75, 0, 255);
        canvas.drawSprite(1624, 161, 201, 0, 255);
        canvas.drawSprite(1624, 36, 201, 0, 255);
        // The marker sprite is chosen by currentColour: 1607 to 1609 for colours 1 to 3, and 1606
        // for colour 0 or any other value.
        if (progress.settings.validMoveHighlight) {
            LudoBoard sw = this;
            int unused = 0;
            int unusedA = 0;
            int unusedB = 0;
            int unusedC = 0;
            int spriteId = 1606;
            switch (sw.currentColour) {
                default:
                    break;

                case 1:
                    spriteId = 1607;
                    break;

                case 2:
                    spriteId = 1608;
                    break;

                case 3:
                    spriteId = 1609;
                    break;
            }
            for (int index = 0; index < 4; index++) {
                if (sw.pathHighlights[index] >= 0) {
                    // Board targets are turned into pixels with columnToX on the first cell index
                    // and rowToY on the second, the same mapping clearHighlights and canPieceMove
                    // use when invalidating.
                    if (sw.pathHighlights[index] < 72) {
                        int row = sw.rowOfIndex(sw.pathHighlights[index]);
                        int col = sw.colOfIndex(sw.pathHighlights[index]);
                        int px = columnToX(row);
                        int py = rowToY(col);
                        sw.canvas.drawSprite(spriteId, px, py, 0, 255);
                    } else {
                        switch (sw.pathHighlights[index]) {
                            default:
                                break;

                            case 100:
                            case 101:
                                sw.canvas.drawSprite(1611, 102, 141, 0, 255);
                                break;

                            case 102:
                            case 103:
                                sw.canvas.drawSprite(1612, 121, 145, 0, 255);
                                break;

                            case 104:
                            case 105:
                                sw.canvas.drawSprite(1613, 102, 163, 0, 255);
                                break;

                            case 106:
                            case 107:
                                sw.canvas.drawSprite(1610, 98, 145, 0, 255);
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Draws the frame's dynamic layer and returns OK. Outside state 22 it shows the current
     * player's colour sprite, name label and an indicator, then the dice and the pieces; in state
     * 22 it shows the dice and the winner overlay.
     */
    public final ResultCode onUpdate() {

        ResultCode result = ResultCode.OK;
        if (((LudoGame) canvas).getState() != 22) {
            LudoBoard sw = this;

            int spriteId = 0;
            if (sw.currentColour != 9) {
                // The colour sprite comes from the player object's colour index, not from
                // currentColour, which only decides whether the header is drawn.
                switch (((Player3) sw.canvas.currentPlayer).getColourIndex()) {
                    default:
                        break;

                    case 0:
                        spriteId = 1600;
                        break;

                    case 1:
                        spriteId = 1601;
                        break;

                    case 2:
                        spriteId = 1602;
                        break;

                    case 3:
                        spriteId = 1603;
                        break;
                }
                sw.canvas.drawSprite(spriteId, 25, 19, 0, 255);
                String label = (new StringBuffer()).append(Game.getStrings().getString(2273)).append(" - ").append(((Player3) sw.canvas.currentPlayer).getName()).toString();
                sw.canvas.drawTextLine(label, 120, 14, 1, 0, 255);
                // Sprite 634 is drawn when getOffset returns 2, sprite 635 otherwise.
                sw.canvas.drawSprite(634 + (((LudoGame) sw.canvas).currentPlayer.getOffset() != 2
                        ? 1
                        : 0), 203, 18, 0, 255);
            }
            drawDice();
            drawPieces();
        } else {
            drawDice();
            drawPathHighlights();
        }
        return result;
    }

    /**
     * True only while the game form reports state 7.
     */
    public final boolean isFinished() {
        boolean finished = true;
        if (((LudoGame) canvas).getState() != 7)
            finished = false;
        return finished;
    }

    /**
     * Keeps lastDiceValue as the last value from 1 to 6: roll 4, then set 10, gives lastDiceValue
     * 4 and drawDice shows face 4; setting 3 afterwards leaves lastDiceValue at 4 because 10 is
     * above 6.
     */
    final void setDiceValue(int value) {
        if (diceValue <= 6)
            lastDiceValue = diceValue;
        diceValue = value;
        canvas.invalidate(111, 150, BoardView.getEntryWidth(734), BoardView.getEntryHeight(734));
    }

    /**
     * Cells are 14 pixels wide from x 16; column 7 gives 114. handleTap inverts this as (px - 16)
     * / 14.
     */
    private static int columnToX(int column) {
        int x;
        return x = 16 + column * 14;
    }

    /**
     * Cells are 14 pixels high from y 58; row 7 gives 156. handleTap inverts this as (py - 58) /
     * 14.
     */
    private static int rowToY(int row) {
        int y;
        return y = 58 + row * 14;
    }

    /**
     * Pixel x of a board square; squares 72 and above return 0.
     */
    final int getSquareX(int square) {
        int unused = 0;
        int x = 0;
        if (square < 72) {
            int col;
            x = columnToX(col = squares[square].gridX);
        }
        return x;
    }

    /**
     * Pixel x of a finish slot: colours 0 and 2 use one x per colour, colours 1 and 3 step x by
     * slot index 0–3; an index outside 0–3 for colours 1 and 3, or an unknown colour, gives 0.
     */
    static int finishX(int colour, int index) {
        int x = 0;
        switch (colour) {
            default:
                break;

            case 0:
                x = 100;
                break;

            case 1:
                switch (index) {
                    default:
                        break;

                    case 0:
                        x = 107;
                        break;

                    case 1:
                        x = 112;
                        break;

                    case 2:
                        x = 116;
                        break;

                    case 3:
                        x = 121;
                        break;
                }
                break;

            case 2:
                x = 132;
                break;

            case 3:
                switch (index) {
                    default:
                        break;

                    case 0:
                        x = 107;
                        break;

                    case 1:
                        x = 112;
                        break;

                    case 2:
                        x = 116;
                        break;

                    case 3:
                        x = 121;
                        break;
                }
                break;
        }
        return x;
    }

    /**
     * Pixel y of a finish slot: colours 0 and 2 step y by slot index from 142 in steps of 6,
     * colours 1 and 3 use one y per colour; unknown inputs give 0.
     */
    static int finishY(int colour, int index) {
        int y = 0;
        switch (colour) {
            default:
                break;

            case 0:
                switch (index) {
                    default:
                        break;

                    case 0:
                        y = 142;
                        break;

                    case 1:
                        y = 148;
                        break;

                    case 2:
                        y = 154;
                        break;

                    case 3:
                        y = 160;
                        break;
                }
                break;

            case 1:
                y = 136;
                break;

            case 2:
                switch (index) {
                    default:
                        break;

                    case 0:
                        y = 142;
                        break;

                    case 1:
                        y = 148;
                        break;

                    case 2:
                        y = 154;
                        break;

                    case 3:
                        y = 160;
                        break;
                }
                break;

            case 3:
                y = 167;
                break;
        }
        return y;
    }

    /**
     * First cell index for any square: board squares read squares[].gridX, bases 80–88 use 14,
     * bases 90–98 use 0, and finish spots sit in 6 to 8. Any square not listed, including 102,
     * 103, 105 and negative values, falls to 8.
     */
    final int getRow(int square) {
        int row;
        if (square >= 0 && square < 72)
            row = squares[square].gridX;
        else if (square >= 80 && square < 89)
            row = 14;
        else if (square >= 90 && square < 99)
            row = 0;
        else {
            switch (square) {
                default:
                    row = 8;
                    break;

                case 100:
                case 106:
                case 107:
                    row = 6;
                    break;

                case 101:
                case 104:
                    row = 7;
                    break;
            }
        }
        return row;
    }

    /**
     * Second cell index for any square. Base squares map to 0–3 or 9–12: 80–83 give 0–3, 85–88
     * give 9–12, 90–93 give 9–12 and 95–98 give 0–3. Negative input reaches the first base branch
     * and gives a negative column; handleTap relies on that, since it can never match a tapped
     * grid cell.
     */
    final int getColumn(int square) {
        int col;
        if (square >= 0 && square < 72)
            col = squares[square].gridY;
        else if (square < 84)
            col = 0 + (square - 80);
        else if (square < 89)
            col = 9 + (square - 85);
        else if (square < 94)
            col = 9 + (square - 90);
        else if (square < 99)
            col = 0 + (square - 95);
        else {
            switch (square) {
                default:
                    col = 8;
                    break;

                case 100:
                case 101:
                case 102:
                    col = 6;
                    break;

                case 103:
                case 106:
                    col = 7;
                    break;
            }
        }
        return col;
    }

    final int getSquareY(int square) {
        int unused = 0;
        int y = 0;
        if (square < 72) {
            int row;
            y = rowToY(row = squares[square].gridY);
        }
        return y;
    }

    /**
     * Same cell mapping as getRow for board, base and finish squares, but squares outside the
     * known ranges give 0 instead of 8.
     */
    private int rowOfIndex(int square) {
        int row = 0;
        if (square >= 0 && square < 72)
            row = squares[square].gridX;
        else if (square >= 80 && square < 100) {
            if ((square >= 95 && square < 100) || (square >= 90 && square < 95))
                row = 0;
            else if ((square >= 80 && square < 85) || (square >= 85 && square < 90))
                row = 14;
        } else {
            switch (square) {
                default:
                    break;

                case 100:
                case 106:
                case 107:
                    row = 6;
                    break;

                case 101:
                case 104:
                    row = 7;
                    break;

                case 102:
                case 103:
                case 105:
                    row = 8;
                    break;
            }
        }
        return row;
    }

    /**
     * Same base and finish mapping as getColumn, with 0 for squares outside the known ranges;
     * because -1 yields 0, callers skip -1 before using it as a cell index.
     */
    private int colOfIndex(int square) {
        int col = 0;
        if (square >= 0 && square < 72)
            col = squares[square].gridY;
        else if (square >= 80 && square < 100) {
            if (square >= 95 && square < 100)
                col = square - 95;
            else if (square >= 80 && square < 85)
                col = square - 80;
            else if (square >= 85 && square < 90)
                col = 9 + (square - 85);
            else if (square >= 90 && square < 95)
                col = 9 + (square - 90);
        } else {
            switch (square) {
                default:
                    break;

                case 100:
                case 101:
                case 102:
                    col = 6;
                    break;

                case 103:
                case 106:
                    col = 7;
                    break;

                case 104:
                case 105:
                case 107:
                    col = 8;
                    break;
            }
        }
        return col;
    }

    /**
     * Returns IGNORED when nothing is selected and HANDLED otherwise. A valid selection is
     * unselected and reset to colour 9 and piece -1; handleTap uses that -1 to decide whether to
     * retry the tap against every highlight.
     */
    final ResultCode clearSelection() {
        ResultCode result = ResultCode.IGNORED;
        if (selection.startSquare != 9) {
            if (selection.startSquare < 9 && selection.endSquare < 4) {
                pieces[selection.startSquare][selection.endSquare].setSelected(false);
                selection.startSquare = 9;
                selection.endSquare = -1;
            }
            result = ResultCode.HANDLED;
        }
        return result;
    }

    /**
     * Drops any current selection, then selects the given piece and returns HANDLED unless colour
     * is 9; the piece index goes straight into pieces when the colour is below 9.
     */
    private ResultCode selectPiece(byte colour, byte piece) {
        ResultCode result = ResultCode.IGNORED;
        clearSelection();
        if (colour != 9) {
            selection.startSquare = colour;
            selection.endSquare = piece;
            if (colour < 9 && piece < 4)
                pieces[colour][piece].setSelected(true);
            result = ResultCode.HANDLED;
        }
        return result;
    }

    /**
     * Handles a tap for the given colour and returns 4 when a piece was selected, 6 when a move
     * was started, 8 when the tap landed on the grid without effect, and 5 when it missed the grid
     * or hit a piece that cannot move.
     */
    final int handleTap(TouchEvent touch, byte colour) {
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);

        int result = 8;
        int px = touch.px;
        int gridCol = -1;
        int tx;
        // Taps within 16–225 pixels map to column 0–14 and taps outside give -1; px 114 gives (114
        // - 16) / 14 = 7.
        if ((tx = px - 16) >= 0 && px < 226)
            gridCol = tx / 14;
        int gridX = gridCol;
        int py = touch.py;
        int gridRow = -1;
        int ty;
        if ((ty = py - 58) >= 0 && py < 268)
            gridRow = ty / 14;
        int gridY = gridRow;
        int spareA = 0;
        int spareB = 0;
        int tapped = 0;
        // Tapping one of the player's pieces first unselects the old choice; canMove clears all
        // highlights and recomputes only this piece's target before it is selected.
        for (byte piece = 0; piece < 4; piece++) {
            if (pieces[colour][piece].containsPoint(touch.px, touch.py)) {
                tapped = 1;
                if (selection.startSquare != 9 && selection.startSquare < 9 && selection.endSquare < 4)
                    pieces[selection.startSquare][selection.endSquare].setSelected(false);
                // With one-touch controls the tapped piece moves at once to its target, otherwise
                // the tap only selects it and waits for a second tap on the target.
                if (canMove(colour, piece) > 0) {
                    pieces[colour][piece].setSelected(true);
                    selection.startSquare = colour;
                    selection.endSquare = piece;
                    if (!progress.settings.oneTouchControls)
                        return 4;
                    movePiece(pathHighlights[selection.endSquare]);
                    return 6;
                }
            }
        }

        // A tap on the grid that hit no piece is matched against the selected piece's target cell;
        // a miss clears the selection.
        if (tapped == 0 && gridX != -1 && gridY != -1) {
            // getRow is compared with gridX and getColumn with gridY, matching the way targets are
            // drawn with columnToX on the first index.
            if (selection.startSquare != 9 && pathHighlights[selection.endSquare] != -1) {
                int row = getRow(pathHighlights[selection.endSquare]);
                int col = getColumn(pathHighlights[selection.endSquare]);
                if ((row == gridX && col == gridY) || progress.settings.oneTouchControls) {
                    movePiece(pathHighlights[selection.endSquare]);
                    result = 6;
                } else
                    clearSelection();
            }
            // After a cleared selection the tap is tried against every piece's target, and the
            // first match selects and moves that piece; a -1 target gives column -81 in getColumn
            // and cannot match.
            if (selection.endSquare == -1) {
                for (byte piece = 0; piece < 4; piece++) {
                    if (result != 6) {
                        int row = getRow(pathHighlights[piece]);
                        int col = getColumn(pathHighlights[piece]);
                        if (row == gridX && col == gridY) {
                            pieces[colour][piece].setSelected(true);
                            selection.startSquare = colour;
                            selection.endSquare = piece;
                            movePiece(pathHighlights[selection.endSquare]);
                            result = 6;
                        }
                    }
                }
            }
        } else
            result = 5;
        return result;
    }

    /**
     * Only acts when the selection holds a colour 0–3 and a piece 0–3. The piece gets the target
     * as its destination and the highlights are cleared; the cells are updated later, when onEnter
     * sees the animation end and calls placePiece.
     */
    final void movePiece(int square) {
        if (selection.startSquare >= 0 && selection.startSquare <= 3) {
            if (selection.endSquare >= 0 && selection.endSquare < 4) {
                ((LudoGame) canvas).showQuitPrompt();
                pieces[selection.startSquare][selection.endSquare].setDestinationSquare(square);
                clearHighlights();
            }
        }
    }

    /**
     * Called after a move with the colour in its square argument. Codes from 100 upward check for
     * a finished player, record the placing and may end the game; the return is 0 for no extra
     * turn, 1 when diceValue equals the bonus number, and 2 when the bonus-after-goal setting
     * grants one.
     */
    final int handleDiceRoll(int square, int code) {
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);

        int result = 0;
        int spare = 0;
        int slot = 0;
        if (code >= 100) {
            ((LudoGame) canvas).showMovePrompt();
            // A player is finished only when all four pieces stand on finish spots 100 or higher.
            if (isPlayerFinished(square)) {
                if (((LudoGame) canvas).getWinnerColour(0) == 9)
                    ((LudoGame) canvas).setWinnerColour(square, 0);
                else {
                    // The loop runs from place 3 down to 1 and keeps the lowest free place: with
                    // places [2, 9, 9, 9] it ends with slot 1. If places 1 to 3 are all taken,
                    // slot stays 0.
                    for (int place = 3; place > 0; place--) {
                        if (((LudoGame) canvas).getWinnerColour(place) == 9)
                            slot = place;
                    }

                    ((LudoGame) canvas).setWinnerColour(square, slot);
                }
                // When the game ends early, every active player not yet in places 0–2 is written
                // to place slot + 1 before resetTurn moves to state 22.
                if (progress.settings.ludo.fastFinish || isLastPlayerRemaining()) {
                    for (int player = 0; player < 4; player++) {
                        if (((LudoGame) canvas).getWinnerColour(0) != player && ((LudoGame) canvas).getWinnerColour(1) != player && ((LudoGame) canvas).getWinnerColour(2) != player && ((LudoGame) canvas).toScreenY(player) != 0)
                            ((LudoGame) canvas).setWinnerColour(player, slot + 1);
                    }

                    resetTurn();
                }
                result = 0;
            } else if (progress.settings.ludo.bonusAfterGoal) {
                result = 2;
                LudoGame ludo = (LudoGame) canvas;
                game.dialog.begin();
                game.dialog.end();
                ludo.showEndPrompt();
            } else {
                if (diceValue == ((LudoGame) canvas).getBonusNumber()) {
                    result = 1;
                    LudoGame ludo = (LudoGame) canvas;
                    game.dialog.begin();
                    game.dialog.end();
                    ludo.showEndPrompt();
                }
            }
        } else {
            // Codes below 100 only check for the bonus dice number.
            if (diceValue == ((LudoGame) canvas).getBonusNumber()) {
                result = 1;
                LudoGame ludo = (LudoGame) canvas;
                game.dialog.begin();
                game.dialog.end();
                ludo.showEndPrompt();
            }
        }
        return result;
    }

    /**
     * Shows the result prompt, ends the game and sets state 22, which onEnter and onUpdate treat
     * as the winner display.
     */
    final void resetTurn() {
        ((LudoGame) canvas).showResultPrompt();
        ((LudoGame) canvas).endGame();
        ((LudoGame) canvas).setState(22);
    }

    /**
     * Counts players whose type entry in player settings 3 is non-zero. The result is true when at
     * most one of them is unfinished: 3 active with 2 finished gives true, and 0 or 1 active
     * players give true at once.
     */
    final boolean isLastPlayerRemaining() {
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);
        int finishedCount = 0;
        int activeCount = 0;
        for (int player = 0; player < 4; player++) {
            if (progress.playerSettings[3].playerTypes[player] != 0) {
                activeCount++;
                if (isPlayerFinished(player))
                    finishedCount++;
            }
        }

        if (finishedCount >= activeCount - 1)
            return true;
        else
            return false;
    }

    /**
     * Moves a piece's board record to a new square. It is removed from its old cell first, because
     * removePiece reads the current square, and that square is only updated at the end;
     * addPieceToCell may capture, and a sound is played when the piece lands in a base 80–99 from
     * a different square. Returns true.
     */
    final boolean placePiece(byte colour, byte piece, int square, boolean flag) {
        int previous = pieces[colour][piece].getCurrentSquare();
        removePiece(colour, piece);
        pieces[colour][piece].setDestination(square);
        addPieceToCell(colour, piece, square);
        int current;
        // The square stored for the piece is taken back from getDestinationSquare after
        // setDestination, so a capture also plays the sound for the captured piece through its own
        // placePiece call.
        if ((current = pieces[colour][piece].getDestinationSquare()) != previous && current >= 80 && current < 100) {
            LudoGame ludo;
            GameApp app;
            (app = (GameApp) (ludo = (LudoGame) canvas).getForm(1)).menu.play(4024, 0);
        }
        pieces[colour][piece].setCurrentSquare(current);
        return true;
    }

    /**
     * Removes a piece from the slots of its cell and returns whether any slot matched. Finish
     * spots 100 and above return false at once, so pieces there stay recorded.
     */
    final boolean removePiece(int colour, int piece) {
        int square = pieces[colour][piece].getCurrentSquare();
        int row = getRow(square);
        int col = getColumn(square);
        boolean removed = false;
        int spareA = 0;
        int spareB = 0;
        // Cell indices are computed before this check, and getRow and getColumn give valid indices
        // for finish spots.
        if (square >= 100)
            return false;
        // Removing the second piece leaves the first alone and repositions it as a single
        // occupant.
        if (cells[row][col].coordinatesY[1] == piece && cells[row][col].coordinatesX[1] == colour) {
            cells[row][col].coordinatesY[1] = -1;
            cells[row][col].coordinatesX[1] = 9;
            byte nextColour = cells[row][col].coordinatesX[0];
            byte nextPiece = cells[row][col].coordinatesY[0];
            pieces[nextColour][nextPiece].positionOnSquare(square, 0);
            removed = true;
        } else if (cells[row][col].coordinatesY[0] == piece && cells[row][col].coordinatesX[0] == colour) {
            // Removing the first piece moves any second piece down into slot 0 and repositions it,
            // so slot 0 stays filled while the cell is occupied.
            cells[row][col].coordinatesY[0] = -1;
            cells[row][col].coordinatesX[0] = 9;
            byte nextColour = cells[row][col].coordinatesX[1];
            byte nextPiece = cells[row][col].coordinatesY[1];
            if (nextColour != 9) {
                cells[row][col].coordinatesY[1] = -1;
                cells[row][col].coordinatesX[1] = 9;
                cells[row][col].coordinatesY[0] = nextPiece;
                cells[row][col].coordinatesX[0] = nextColour;
                pieces[nextColour][nextPiece].positionOnSquare(square, 0);
            }
            removed = true;
        }
        // Slot 2 is cleared separately and can apply on top of a slot 0 or slot 1 match.
        if (cells[row][col].coordinatesY[2] == piece && cells[row][col].coordinatesX[2] == colour) {
            cells[row][col].coordinatesY[2] = -1;
            cells[row][col].coordinatesX[2] = 9;
            removed = true;
        }

        return removed;
    }

    /**
     * Records a piece in the cell of a square, capturing on the ring first. Cells outside the 3×3
     * centre take up to two pieces in slots 0 and 1; centre cells hold finish spots, where the
     * slot is chosen by piece index. Returns true.
     */
    final boolean addPieceToCell(byte colour, byte piece, int square) {
        int spare = 0;
        int row = getRow(square);
        int col = getColumn(square);
        int spareB = 0;
        // Captures happen only on ring squares 0–51, and only the slot 0 piece of another colour
        // is sent back, through placePiece, which also removes it from this cell.
        if (square < 52) {
            byte other;
            if ((other = cells[row][col].coordinatesX[0]) != colour && other != 9) {
                // a piece of another colour on this square is sent back to its base
                byte otherPiece = cells[row][col].coordinatesY[0];
                byte otherColour = other;
                // Base square is the colour's base start plus piece index: colour 0 starts at 95,
                // 1 at 80, 2 at 85 and 3 at 90, so colour 2 piece 3 goes to 88.
                int otherSquare = otherPiece;
                switch (otherColour) {
                    default:
                        break;

                    case 0:
                        otherSquare += 95;
                        break;

                    case 1:
                        otherSquare += 80;
                        break;

                    case 2:
                        otherSquare += 85;
                        break;

                    case 3:
                        otherSquare += 90;
                        break;
                }
                placePiece(otherColour, otherPiece, otherSquare, true);
            }
        }
        // Rows and columns 6–8 are the centre where getRow and getColumn place the finish spots.
        if (row < 6 || row > 8 || col < 6 || col > 8) {
            if (cells[row][col].coordinatesY[0] == -1) {
                cells[row][col].coordinatesY[0] = piece;
                cells[row][col].coordinatesX[0] = colour;
                if (selection.startSquare >= 0 && selection.startSquare <= 3) {
                    if (selection.endSquare >= 0 && selection.endSquare < 4) {
                        ((LudoGame) canvas).showQuitPrompt();
                        pieces[colour][piece].setDestination(square);
                    }
                }
            } else {
                // A second piece takes slot 1, and both pieces are repositioned as a pair at
                // offsets 0 and 1.
                cells[row][col].coordinatesY[1] = piece;
                cells[row][col].coordinatesX[1] = colour;
                if (colour < 9 && piece < 4) {
                    pieces[colour][cells[row][col].coordinatesY[0]].positionOnSquare(square, 0);
                    pieces[colour][piece].positionOnSquare(square, 1);
                }
            }
        } else {
            // Pieces 0 and 2 take slot 0 and pieces 1 and 3 take slot 1; canPieceMove sends pieces
            // 0 and 1 to the first finish spot and 2 and 3 to the second, so each finish cell
            // holds one piece per slot.
            int slot;

            if (piece == 0 || piece == 2)
                slot = 0;
            else
                slot = 1;
            cells[row][col].coordinatesY[slot] = piece;
            cells[row][col].coordinatesX[slot] = colour;
        }
        return true;
    }

    /**
     * Resets every set target to -1, clears its cell's visited flag and invalidates its marker
     * area; board targets invalidate the cell rectangle and finish targets a fixed square near the
     * centre.
     */
    final void clearHighlights() {
        int unused = 0;
        int unusedX = 0;
        FormScreen screen = (LudoGame) (FormScreen) getForm(1002);
        int entryHeight = BoardView.getEntryHeight(1610);
        for (int index = 0; index < 4; index++) {
            if (pathHighlights[index] == -1)
                continue;
            int row = rowOfIndex(pathHighlights[index]);
            int col = colOfIndex(pathHighlights[index]);
            cells[row][col].visited = false;
            // Any target from 0 to 72 takes the cell rectangle path.
            if (pathHighlights[index] <= 72)
                screen.invalidate(columnToX(row), rowToY(col), BoardView.getEntryWidth(1606), BoardView.getEntryHeight(1606));
            else
                screen.invalidate(98, 145, entryHeight, entryHeight);
            pathHighlights[index] = -1;
        }
    }

    /**
     * Drawing is paused before the colour changes.
     */
    final void setCurrentPlayer(byte colour) {
        game.dialog.pauseDrawing();
        currentColour = colour;
    }

    /**
     * Invalidates the header area where onUpdate draws the current player's colour sprite.
     */
    final void drawStartLabel() {
        canvas.invalidate(25, 19, BoardView.getEntryWidth(1600), BoardView.getEntryHeight(1600));
    }

    /**
     * Returns 1 when the selected piece has a move, else 0; as a side effect its target in
     * pathHighlights is recomputed without clearing the others.
     */
    private int countSelectable() {
        int count = 0;
        if (selection.startSquare != 9)
            if (canPieceMove(selection.startSquare, selection.endSquare))
                count++;
        return count;
    }


    /**
     * Clears all highlights, then computes a target for each of the colour's four pieces, so
     * pathHighlights is complete afterwards; the count is also stored in validMoves.
     */
    final int countValidMoves(int colour) {
        int count = 0;
        clearHighlights();
        for (int piece = 0; piece < 4; piece++) {
            if (canPieceMove(colour, piece))
                count++;
        }

        validMoves = count;
        return count;
    }

    /**
     * Clears all highlights and evaluates one piece, so afterwards only that piece can have a
     * target.
     */
    private int canMove(int colour, int piece) {
        int count = 0;
        clearHighlights();
        if (canPieceMove(colour, piece))
            count++;
        return count;
    }

    /**
     * Computes where a piece would land with diceValue, stores it in pathHighlights[piece] (-1
     * when none) and invalidates its marker. Returns true when the target is a board square below
     * 72 or a finish spot 100–107.
     */
    private boolean canPieceMove(int colour, int piece) {
        boolean moved = false;
        int spareA = 0;
        int spareB = 0;
        int[] highlights = pathHighlights;
        int pieceIndex = piece;
        int pieceColour = colour;
        LudoBoard sw = this;
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);
        int target = -1;
        int current = sw.pieces[pieceColour][pieceIndex].getCurrentSquare();
        int squareA = -1;
        int squareB = -1;
        int squareC = -1;
        int squareD = -1;
        int squareE = -1;
        int spare = 0;
        // With the blocking setting on, pairs block passage and a piece may join one of its own
        // colour to form a pair; with it off, a piece may never land on its own colour.
        boolean autoPick = progress.settings.ludo.blocking;
        // Per colour: squareA is the entry square, squareB the last ring square before turning
        // off, squareC and squareD the first and last squares of its run, and squareE the first
        // base square.
        switch (pieceColour) {
            default:
                break;

            case 0:
                squareA = 38;
                squareB = 36;
                squareC = 67;
                squareD = 71;
                squareE = 95;
                break;

            case 1:
                squareA = 51;
                squareB = 49;
                squareC = 52;
                squareD = 56;
                squareE = 80;
                break;

            case 2:
                squareA = 12;
                squareB = 10;
                squareC = 57;
                squareD = 61;
                squareE = 85;
                break;

            case 3:
                squareA = 25;
                squareB = 23;
                squareC = 62;
                squareD = 66;
                squareE = 90;
                break;
        }
        // A piece in its base enters on the enter-on value or a dice value of 10, or on the
        // breakout value when none of the colour's pieces are on squares 0–71.
        if (current == squareE + pieceIndex) {
            if (sw.diceValue == progress.settings.ludo.enterOn || sw.diceValue == 10)
                target = squareA;
            else if (sw.diceValue == progress.settings.ludo.breakoutOn && sw.hasNoPiecesOnBoard(pieceColour))
                target = squareA;
        } else {
            // Passing 51 wraps the ring for pieces between their entry square and their run;
            // colour 2 at 49 with a 5 gives 54, wrapped to 2.
            if ((target = current + sw.diceValue) > 51)
                if (current >= squareA && current < squareC)
                    target -= 52;
            // Going past the turn-off square leads into the run: colour 0 at 34 with a 5 gives 39,
            // then 39 - 37 + 67 = 69.
            if (target > squareB && current <= squareB) {
                int overflow;
                target = (overflow = target - (squareB + 1)) + squareC;
            }
            // An exact roll to one past the run reaches a finish spot: colour 0 at 69 with a 3
            // gives 72, so pieces 0 and 1 go to 106 and pieces 2 and 3 to 107. Colour 0 at 70 with
            // a 5 gives 75, which is beyond and yields -1.
            if (target == squareD + 1) {
                int homeIndex = pieceIndex;
                int homeColour = pieceColour;
                int homeSquare = 0;
                switch (homeColour) {
                    default:
                        break;

                    case 0:
                        homeSquare = 106;
                        break;

                    case 1:
                        homeSquare = 100;
                        break;

                    case 2:
                        homeSquare = 102;
                        break;

                    case 3:
                        homeSquare = 104;
                        break;
                }
                if (homeIndex > 1)
                    homeSquare++;
                target = homeSquare;
            } else if (target > squareD + 1)
                target = -1;
        }
        // a square held by two pieces of one other colour blocks the way
        if (autoPick && target != -1 && target < 72) {
            int end = target;
            int start = current;
            int ownColour = pieceColour;
            LudoBoard board = sw;
            int blocked = 0;
            // The walk includes the start and the target square, following the colour's own path
            // through nextSquare; colour 0 from 34 to 69 checks 34, 35, 36, 67, 68 and 69. A
            // square counts as blocked when occupantColour finds a pair of another colour.
            for (int step = start; step != nextSquare(ownColour, end); step = nextSquare(ownColour, step)) {
                int occupant;
                if ((occupant = board.occupantColour(step)) == 9 || occupant == ownColour)
                    continue;
                blocked = 1;
                break;
            }

            if (blocked != 0)
                target = -1;
        }
        // The landing cell's slot 0 colour decides whether the piece would land on its own colour.
        if (target >= 0 && target < 72) {
            int landing = target;
            LudoBoard board = sw;
            byte landingColour;
            if (landing > 72) {
                landingColour = 9;
            } else {
                int gridY = 0;
                int gridX = 0;
                if (landing < 72) {
                    gridY = board.squares[landing].gridY;
                    gridX = board.squares[landing].gridX;
                }
                landingColour = board.cells[gridX][gridY].coordinatesX[0];
            }
            byte landingCopy;
            // Landing on one's own colour is refused without the blocking setting, and with it
            // only when the square already holds a pair.
            if ((landingCopy = landingColour) == pieceColour) {
                if (!autoPick || sw.occupantColour(target) != 9)
                    target = -1;
            }
        }
        // Writes the result for this piece only; other pieces' targets are left as they are.
        highlights[piece] = target;
        // The visited flag makes sure a board cell shared by several targets is invalidated once
        // until clearHighlights resets it.
        if (pathHighlights[piece] != -1)
            if (pathHighlights[piece] < 72) {
                int row = rowOfIndex(pathHighlights[piece]);
                int col = colOfIndex(pathHighlights[piece]);
                if (!cells[row][col].visited) {
                    cells[row][col].visited = true;
                    canvas.invalidate(columnToX(row), rowToY(col), BoardView.getEntryWidth(1606), BoardView.getEntryHeight(1606));
                }
                moved = true;
            } else {
                switch (pathHighlights[piece]) {
                    default:
                        break;

                    case 100:
                    case 101:
                        canvas.invalidate(102, 141, BoardView.getEntryWidth(1611), BoardView.getEntryHeight(1611));
                        moved = true;
                        break;

                    case 102:
                    case 103:
                        canvas.invalidate(121, 145, BoardView.getEntryWidth(1612), BoardView.getEntryHeight(1612));
                        moved = true;
                        break;

                    case 104:
                    case 105:
                        canvas.invalidate(102, 163, BoardView.getEntryWidth(1613), BoardView.getEntryHeight(1613));
                        moved = true;
                        break;

                    case 106:
                    case 107:
                        canvas.invalidate(98, 145, BoardView.getEntryWidth(1610), BoardView.getEntryHeight(1610));
                        moved = true;
                        break;
                }
            }
        return moved;
    }

    /**
     * True when none of the colour's pieces stands on squares 0–71, so base and finish pieces both
     * count as off the board.
     */
    final boolean hasNoPiecesOnBoard(int colour) {
        for (int piece = 0; piece < 4; piece++) {
            if (pieces[colour][piece].getCurrentSquare() >= 0 && pieces[colour][piece].getCurrentSquare() < 72)
                return false;
        }

        return true;
    }

    /**
     * Returns false as soon as any piece is below square 100.
     */
    final boolean isPlayerFinished(int colour) {
        for (int piece = 0; piece < 4; piece++) {
            if (pieces[colour][piece].getCurrentSquare() < 100)
                return false;
        }
        return true;
    }

    /**
     * Returns the colour of a pair on a square, else 9.
     */
    final int occupantColour(int square) {
        if (square > 80)
            return 9;
        int row = 0;
        int col = 0;
        if (square < 72) {
            row = squares[square].gridX;
            col = squares[square].gridY;
        }
        // Both occupant slots must hold the same colour: one piece, two colours or an empty cell
        // give 9.
        if (cells[row][col].coordinatesX[0] != 9 && cells[row][col].coordinatesX[0] == cells[row][col].coordinatesX[1])
            return cells[row][col].coordinatesX[0];
        else
            return 9;
    }

    /**
     * Starts the current player's turn: clears highlights, runs takeTurn to pick a hinted piece,
     * selects that piece, hides the hint glow and computes the selected piece's target.
     */
    final void startTurn(byte colour) {
        FormManager forms;
        (forms = (FormManager) getForm(14)).findForm(1190);
        clearHighlights();
        takeTurn();
        // takeTurn leaves the chosen piece index in hint.moveKind, which is read here before
        // clearHint resets it to -1.
        selectPiece(colour, hint.moveKind);
        clearHint();
        countSelectable();
    }

    /**
     * Moves the selection to the next or previous of the colour's pieces in findPiece order,
     * wrapping between indices 0 and 3.
     */
    final void cycleSelection(byte colour, boolean forward) {
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);
        byte selectedPieces[] = new byte[4];
        byte currentPiece = 0;

        int spareA = 0;
        int spareB = 0;
        int spareC = 0;
        byte nextPiece = 0;
        int found = 0;
        // If the selection belongs to another colour, the first piece in findPiece order is
        // chosen.
        if (selection.startSquare != colour)
            nextPiece = findPiece(colour, 0);
        else {
            for (byte idx = 0; idx < 4; idx++) {
                selectedPieces[idx] = findPiece(colour, idx);
                if (selectedPieces[idx] == selection.endSquare)
                    currentPiece = idx;
            }

            // With one-touch controls the search skips pieces whose canMove is 0; each canMove
            // call clears all highlights, so only the tested piece keeps a target.
            if (progress.settings.oneTouchControls) {
                byte idx = currentPiece;
                do {
                    if (found != 0)
                        break;
                    if (forward) {
                        if ((idx = (byte) (idx + 1)) >= 4)
                            idx = 0;
                    } else if ((idx = (byte) (idx - 1)) < 0)
                        idx = 3;
                    if (selectedPieces[idx] != -1 && canMove(colour, selectedPieces[idx]) > 0) {
                        nextPiece = selectedPieces[idx];
                        found = 1;
                    }
                } while (true);
            } else if (forward) {
                byte idx;
                if ((idx = (byte) (currentPiece + 1)) >= 4)
                    idx = 0;
                nextPiece = selectedPieces[idx];
            } else {
                byte idx;
                if ((idx = (byte) (currentPiece - 1)) < 0)
                    idx = 3;
                nextPiece = selectedPieces[idx];
            }
        }
        // A -1 from findPiece leaves the current selection unchanged.
        if (nextPiece != -1) {
            clearHighlights();
            selectPiece(colour, nextPiece);
            countSelectable();
        }
    }

    /**
     * Returns the index-th piece of a colour, counting pieces in the base first in piece order,
     * then pieces on the board along the colour's path from its entry square; each cell's slot 0
     * counts before slot 1. Returns -1 when fewer pieces are found.
     */
    private byte findPiece(byte colour, int index) {
        int homeStart;
        int firstSquare;
        int lastSquare;
        switch (colour) {
            default:
                homeStart = 80;
                firstSquare = 51;
                lastSquare = 56;
                break;

            case 0:
                homeStart = 95;
                firstSquare = 38;
                lastSquare = 71;
                break;

            case 2:
                homeStart = 85;
                firstSquare = 12;
                lastSquare = 61;
                break;

            case 3:
                homeStart = 90;
                firstSquare = 25;
                lastSquare = 66;
                break;
        }
        // A piece in its base stands on base start plus its own index, so base pieces count in
        // piece order.
        for (byte piece = 0; piece < 4; piece++) {
            if (colour < 4 && piece < 4 && pieces[colour][piece].getCurrentSquare() == homeStart + piece)
                if (--index < 0)
                    return piece;
        }

        // nextSquare leaves the run for a finish spot above lastSquare, which ends the walk, so
        // pieces on finish spots are not counted.
        for (int square = firstSquare; square <= lastSquare; square = nextSquare(colour, square)) {
            int gridX = squares[square].gridX;
            int gridY = squares[square].gridY;
            if (cells[gridX][gridY].coordinatesX[0] == colour && --index < 0)
                return cells[gridX][gridY].coordinatesY[0];
            if (cells[gridX][gridY].coordinatesX[1] == colour && --index < 0)
                return cells[gridX][gridY].coordinatesY[1];
        }

        return -1;
    }

    /**
     * Fills moves with 61 entries, one per square along the colour's path: its four base squares,
     * the ring from its entry square, its run and its first finish spot. Each entry is the slot 0
     * colour (9 when empty); with the blocking setting a pair adds 4, so a colour 2 pair gives 6.
     * moves needs at least 61 entries.
     */
    final ResultCode computeMoves(byte colour, byte[] moves) {
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);
        // Path orders per colour; toSquareIndex holds the same orders and turns a path index back
        // into a square.
        int seqColour0[] = {
                95, 96, 97, 98, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 0, 1,
                2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
                24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 67, 68, 69, 70, 71, 106,
        };
        int seqColour1[] = {
                80, 81, 82, 83, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
                37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 52, 53, 54, 55, 56, 100,
        };
        int seqColour3[] = {
                90, 91, 92, 93, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
                40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 62, 63, 64, 65, 66, 104,
        };
        int seqColour2[] = {
                85, 86, 87, 88, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
                27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
                47, 48, 49, 50, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 57, 58, 59, 60, 61, 102,
        };
        boolean altRule = progress.settings.ludo.blocking;
        int square = 0;
        int spareA = 0;
        int spareB = 0;
        for (int index = 0; index < 61; index++) {
            switch (colour) {
                default:
                    break;

                case 0:
                    square = seqColour0[index];
                    break;

                case 1:
                    square = seqColour1[index];
                    break;

                case 2:
                    square = seqColour2[index];
                    break;

                case 3:
                    square = seqColour3[index];
                    break;
            }
            int row = getRow(square);
            int col = getColumn(square);
            moves[index] = cells[row][col].coordinatesX[0];
            // Adding 4 lets the snapshot tell a pair from a single piece only when pairs matter
            // for blocking.
            if (altRule && cells[row][col].coordinatesX[0] != 9 && cells[row][col].coordinatesX[1] == cells[row][col].coordinatesX[0])
                moves[index] += 4;
        }

        return ResultCode.OK;
    }

    /**
     * Finds the first path index where the two snapshots differ and moves the piece standing on
     * that square. Returns -1 when nothing differs or the move is applied at once with the fast
     * CPU setting, 3 when an animated move starts, and 5 when the square is empty.
     */
    final int applyRemoteMove(byte oldMoves[], byte newMoves[]) {
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);
        int result = -1;
        byte diff = firstDifference(oldMoves, newMoves);
        int spareA = 0;
        int spareB = 0;
        int spareC = 0;
        if (diff != -1) {
            // The path index is resolved against currentColour, so the snapshots must belong to
            // the colour whose turn it is.
            byte square = toSquareIndex(diff);
            int row = getRow(square);
            int col = getColumn(square);
            selection.startSquare = cells[row][col].coordinatesX[0];
            selection.endSquare = cells[row][col].coordinatesY[0];
            if (selection.endSquare != -1) {
                countSelectable();
                int target;
                // The target is read into a local first because movePiece clears pathHighlights.
                if ((target = pathHighlights[selection.endSquare]) != -1) {
                    // With the fast CPU setting the cells are updated here directly instead of
                    // waiting for onEnter.
                    if (progress.settings.fastCPU) {
                        movePiece(target);
                        removePiece(selection.startSquare, selection.endSquare);
                        addPieceToCell(selection.startSquare, selection.endSquare, target);
                    } else {
                        movePiece(target);
                        result = 3;
                    }
                }
            } else {
                result = 5;
            }
        }
        return result;
    }

    /**
     * Returns the square at a path index for currentColour; colours outside 0–3 give 0. The index
     * must lie in 0–60.
     */
    private byte toSquareIndex(byte index) {
        byte seq0[] = {
                95, 96, 97, 98, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 0, 1,
                2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
                24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 67, 68, 69, 70, 71, 106,
        };
        byte seq1[] = {
                80, 81, 82, 83, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36,
                37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 52, 53, 54, 55, 56, 100,
        };
        byte seq3[] = {
                90, 91, 92, 93, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
                40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
                10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 62, 63, 64, 65, 66, 104,
        };
        byte seq2[] = {
                85, 86, 87, 88, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
                27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
                47, 48, 49, 50, 51, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 57, 58, 59, 60, 61, 102,
        };
        byte result = 0;
        // Selected by the field currentColour, not by a parameter.
        switch (currentColour) {
            default:
                break;

            case 0:
                result = seq0[index];
                break;

            case 1:
                result = seq1[index];
                break;

            case 2:
                result = seq2[index];
                break;

            case 3:
                result = seq3[index];
                break;
        }
        return result;
    }

    /**
     * Returns the first index from 0 to 60 where the arrays differ, or -1 when all match.
     */
    private static byte firstDifference(byte[] oldMoves, byte[] newMoves) {
        for (byte index = 0; index < 61; index++) {
            if (oldMoves[index] != newMoves[index])
                return index;
        }

        return -1;
    }

    /**
     * Picks a hint piece for currentColour: the board snapshot goes to the searcher, and the first
     * differing square in its result names the piece; without an OK result a random piece index is
     * used. The hint pulse restarts from alpha 0 with step 50.
     */
    final void takeTurn() {
        getForm(1002);
        BoardState before = new BoardState(61);
        BoardState after = new BoardState(61);
        int spareA = 0;
        int spareB = 0;
        int spareC = 0;
        int spareD = 0;
        // dice value in the high nibble, player colour in the low nibble
        int seed = (diceValue & 0xf) << 4 | (currentColour & 0xf);
        // Example seed: dice 6 and colour 2 give 0x62, 98.
        computeMoves(currentColour, before.data);
        // The hint is the slot 0 occupant of the square where the searcher's result first differs
        // from the current board.
        if (canvas.searcher.searchTimed(0, before, after, seed) == ResultCode.OK) {
            byte square = toSquareIndex(firstDifference(before.data, after.data));
            int row = getRow(square);
            int col = getColumn(square);
            hint.moveSquare = 0;
            hint.moveScore = 50;
            hint.moveKind = cells[row][col].coordinatesY[0];
        } else {
            hint.moveSquare = 0;
            hint.moveScore = 50;
            // The random index comes from Platform.randomInt(4) and is used as a piece index.
            hint.moveKind = (byte) Platform.randomInt(4);
        }
    }

    /**
     * Setting moveKind to -1 stops both the pulse in onEnter and the overlay in drawHint.
     */
    final void clearHint() {
        hint.moveSquare = 0;
        hint.moveKind = -1;
    }

    /**
     * Draws sprite 1608 over the hinted piece at the pulsing hint alpha when a hint exists and the
     * hints setting is on.
     */
    private void drawHint() {
        FormManager forms;
        GameProgress progress = (GameProgress) (forms = (FormManager) getForm(14)).findForm(1190);
        if (hint.moveKind != -1 && progress.settings.hintsAvailable) {
            int x = pieces[currentColour][hint.moveKind].getMetaX();
            int y = pieces[currentColour][hint.moveKind].getMetaY();
            canvas.drawSprite(1608, x, y, 0, hint.moveSquare);
        }
    }

    /**
     * Gives each piece its base position and tells it whether it is the second occupant of its
     * cell; isSecond is read from cells, so the cells should already reflect the pieces' squares.
     * Drawing is paused afterwards.
     */
    final void layoutPieces() {
        int unused = 0;
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int unusedD = 0;
        int unusedE = 0;
        int unusedF = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                int slotX = col;
                int colourX = row;
                int x0 = 0;
                switch (colourX) {
                    default:
                        break;

                    case 0:
                        x0 = 16;
                        break;

                    case 1:
                        x0 = 141;
                        break;

                    case 2:
                        x0 = 141;
                        break;

                    case 3:
                        x0 = 16;
                        break;
                }
                // Colours 0 and 3 have bases on the left (x 16), colours 1 and 2 on the right (x
                // 141); slot offsets 37, 26, 48 and 37 place the four pieces in a diamond.
                switch (slotX) {
                    default:
                        break;

                    case 0:
                        x0 += 37;
                        break;

                    case 1:
                        x0 += 26;
                        break;

                    case 2:
                        x0 += 48;
                        break;

                    case 3:
                        x0 += 37;
                        break;
                }
                int x1 = x0;
                int slotY = col;
                int colourY = row;
                int y0 = 0;
                switch (colourY) {
                    default:
                        break;

                    case 0:
                        y0 = 55;
                        break;

                    case 1:
                        y0 = 55;
                        break;

                    case 2:
                        y0 = 181;
                        break;

                    case 3:
                        y0 = 181;
                        break;
                }
                // Colours 0 and 1 start at y 55, colours 2 and 3 at y 181; colour 2 piece 1 ends
                // at x 167 and y 218.
                switch (slotY) {
                    default:
                        break;

                    case 0:
                        y0 += 26;
                        break;

                    case 1:
                        y0 += 37;
                        break;

                    case 2:
                        y0 += 37;
                        break;

                    case 3:
                        y0 += 47;
                        break;
                }
                int y1 = y0;
                int sq = pieces[row][col].getCurrentSquare();
                int r = getRow(sq);
                int c = getColumn(sq);
                int isSecond;
                // A piece counts as second only when slot 1 of its cell holds both its colour and
                // its index.
                if (cells[r][c].coordinatesY[1] == col && cells[r][c].coordinatesX[1] == row)
                    isSecond = 1;
                else
                    isSecond = 0;
                pieces[row][col].placePiece(x1, y1, sq, isSecond);
            }
        }
        game.dialog.pauseDrawing();
    }

    /**
     * Empties slot 2 of every cell, then draws the hint.
     */
    final void clearSecondaryOccupants() {
        int unused = 0;
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 15; col++) {
                if (cells[row][col].coordinatesY[2] != -1) {
                    cells[row][col].coordinatesY[2] = -1;
                    cells[row][col].coordinatesX[2] = 9;
                }
            }
        }
        drawHint();
    }

    /**
     * Restores the board fields from preferences, each with its own default, and returns OK; each
     * piece persists under index piece + colour × 4, so colour 2 piece 3 uses 11.
     */
    protected final ResultCode loadState(Preferences prefs) {
        ResultCode result = ResultCode.OK;
        for (int index = 0; index < 4; index++)
            pathHighlights[index] = prefs.getInt((new StringBuffer()).append("m_pathHighlights.").append(index).toString(), pathHighlights[index], -1);
        // Piece indices 0–15 cover every colour and piece once.
        for (int colour = 0; colour < 4; colour++) {
            for (int piece = 0; piece < 4; piece++)
                pieces[colour][piece].persist(prefs, piece + (colour << 2));
        }

        // Selection, hint, current colour, dice values, winner pulse and valid-move count are read
        // with the same defaults the constructors set, apart from the piece and hint-piece
        // defaults of 0.
        selection.startSquare = prefs.getByte("m_selectedPiece.colour", selection.startSquare, (byte) 9);
        selection.endSquare = prefs.getByte("m_selectedPiece.piece", selection.endSquare, (byte) 0);
        hint.moveSquare = prefs.getInt("m_hintPiece.alpha", hint.moveSquare, 0);
        hint.moveScore = prefs.getInt("m_hintPiece.alphaAdj", hint.moveScore, 0);
        hint.moveKind = prefs.getByte("m_hintPiece.piece", hint.moveKind, (byte) 0);
        currentColour = prefs.getByte("m_currentPlayerColour", currentColour, (byte) 9);
        diceValue = prefs.getInt("m_currentDiceValue", diceValue, 0);
        lastDiceValue = prefs.getInt("m_lastRealDiceValue", lastDiceValue, 1);
        winnerAlpha = prefs.getInt("m_winnerAlpha", winnerAlpha, 255);
        winnerAlphaAdj = prefs.getInt("m_winnerAlphaADJ", winnerAlphaAdj, -20);
        validMoves = prefs.getInt("m_totalValidMoves", validMoves, 0);
        return result;
    }

    /**
     * Drawing here only recomputes the hint through takeTurn.
     */
    public final void draw() {
        takeTurn();
    }


}
