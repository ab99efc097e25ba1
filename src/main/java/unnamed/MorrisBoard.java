/*
 * Models a two-player mill board game on a 7x7 byte grid indexed [col][row]. Twenty-four of its
 * cells are points numbered 0-23, and each colour owns nine piece sprites whose board point is
 * recovered from their screen position. Pointer and key input is snapped to the grid through
 * xToCol/yToRow and pointIndex; selectAt, tryMoveXY and tryPlaceXY then check the rules against
 * the grid, update the grid or the chosen piece, and record undo values that saveState packs into
 * bytes and restoreState reverses. The game state number read from the GameForm selects which
 * rules, highlights and hints apply in most methods. handleCommand and computeHint fill the shared
 * highlight flags and hint fields, updateHint advances the hint pulse, onUpdate draws pieces,
 * highlights, cursor and hint, and onExit draws the bare board. The grid, pieces, currentPlayer,
 * selected and highlights are shared by all of these, and loadState reads them back from
 * preferences.
 */
package unnamed;

import com.drarolix.boardgames.GameCore;

public class MorrisBoard extends PhaseState {

    // =========================================================================
    // CONSTANTS
    // =========================================================================

    static final int STEP = 26;
    /**
     * Screen y of row 0; rowToY(r) is 94 + 26r, so row 6 sits at 250.
     */
    static final int ROW_Y = 94;
    /**
     * Screen x of column 0; colToX(6) is 28 + 156 = 184.
     */
    static final int COL_X = 28;
    /**
     * Board cell value for an unoccupied point. The players use 0 and 1, and the key-cursor code
     * skips cells holding 4.
     */
    static final int EMPTY = 3;


    // =========================================================================
    // GLOBALS
    // =========================================================================

    private GameCore boardGame = (GameCore) Game.app;

    /**
     * Screen that supplies the game state, current player, text and sprite drawing, and
     * invalidation. The Game constructor assigns it again, and most uses cast it to GameForm.
     */
    private TurnManager screen = (GameForm) (FormScreen) getForm( 1002 );

    // This is the actual physical board that controls the game logic.
    byte[][] board = new byte[7][7];

    /**
     * Pieces each colour still has to place. tryMoveXY uses count-1 as the index of the piece
     * being placed and then decrements it; restoreState adds one back when a placement is undone.
     */
    int[] menToPlace = new int[2];
    /**
     * Sprites for both colours, nine each. A piece's board point is not stored here but found by
     * matching its screen position (findPieceId, highlightNeighbours, pieceCol).
     */
    MorrisPiece[][] pieces = new MorrisPiece[2][9];
    /**
     * Colour to move, 0 or 1. It indexes pieces and menToPlace and is the value written into and
     * compared against board cells.
     */
    byte currentPlayer = (byte) 0;

    /**
     * Current selection as col, row and pieceId, where -1 means none. Several methods test pieceId
     * != -1 before indexing pieces with it.
     */
    ScoreTally selected;

    /**
     * One flag per point index 0-23. handleCommand and the highlight helpers set these flags;
     * drawHighlights, isMovable and highlightedIndex read them.
     */
    private boolean[] highlights = new boolean[24]; //highlighted set
    /**
     * Holds the hint's target col/row and its optional source col/row (-1 when only a target is
     * shown). It also holds the pulse alpha and step, and active, the number of pulses still to
     * run.
     */
    private SearchState hint = new SearchState( this ); //block of ints for move hints
    /**
     * Cursor col/row and whether it is shown. A col or row of -1 means it has no position yet.
     */
    FlagState keySelect = new FlagState( this ); //keypad selection cursor

    /**
     * Last recorded move. For a placement, undoFrom is the piece index and undoTo the point index.
     * For a move, both are point indexes. For a take, undoFrom is the taken piece's index and
     * undoTo its point.
     */
    int undoFrom, undoTo;
    /**
     * refreshLayout result at the time of the last recorded move. saveState stores it, and
     * restoreState returns OK only when it was set.
     */
    boolean undoFlag;


    // =========================================================================
    // CONSTRUCTORS / C-TOR HELPERS
    // =========================================================================

    public MorrisBoard() {

        // This constructor sets only the type name and id. The cursor and hint fields keep their
        // Java default of 0, whereas the Game constructor sets them to -1.
        setTypeName( "boardnmm" );
        setTypeId( 2003 );

    }

    /**
     * Sets up a board for a game with no cursor position, no hint and no highlights, then turns
     * the key cursor on.
     */
    public MorrisBoard( final Game game ) {
        super( game );

        setTypeName( "boardnmm" );
        setTypeId( 2003 );
        this.screen = (GameForm) getForm( 1002 );

        // Start with player colour 0.
        this.currentPlayer = 0;

        // -1 marks the cursor as unpositioned, so the showKeySelect call at the end moves it to
        // col 0, row 0.
        this.keySelect.col = -1;
        this.keySelect.row = -1;
        this.keySelect.active = false;
        // With -1 source and target, drawHint has nothing to invalidate; with active at 0,
        // updateHint does not pulse.
        this.hint.movePieceCol = -1;
        this.hint.movePieceRow = -1;
        this.hint.col = -1;
        this.hint.row = -1;
        this.hint.alpha = 0;
        this.hint.alphaAdj = 0;
        this.hint.active = 0;

        // start with noHighlights.
        clearHighlights( false );

        // This runs after the -1 reset, so the cursor starts active on point 0 at col 0, row 0.
        showKeySelect();
    }

    // =========================================================================
    // METHODS
    // =========================================================================

    public final ResultCode onEnter() {


        // onEnter always returns IGNORED; its effect is the piece animation or erasing below, plus
        // the hint pulse.
        ResultCode returnCode = ResultCode.IGNORED;
        int state = ((GameForm) screen).getGameState();

        // State 20 is the game-over state throughout this class. There, instead of animating all
        // pieces, the winner's pieces in play are erased each call, and onUpdate draws them again
        // with the pulsing hint alpha.
        if( state != 20 ) {
            int i = 0;

            for( i = 0; i < 9; i++ ) {
                for( int player = 0; player < 2; player++ ) {
                    pieces[player][i].animate();
                }
            }
        } else {
            int winner = ((GameForm) this.screen).getWinnerColour();
            // Only colours 0 and 1 index pieces; a larger winner value erases nothing.
            if( winner < 2 ) {
                int i = 0;
                for( i = 0; i < 9; i++ ) {
                    MorrisPiece piece = pieces[winner][i];
                    if( piece.inPlay ) {
                        pieces[winner][i].erase();
                    }
                }
            }
        }

        // This runs in both branches, so both the hint pulse and the game-over pulse that drives
        // the fade advance on every call.
        this.updateHint();

        return returnCode;
    }

    /**
     * Draws the empty board: the dotted lines first, then the point markers over them. The result
     * is always OK.
     */
    public final ResultCode onExit() {

        ((FormManager) getForm( 14 )).findForm( 1190 );

        // dotted horizontal lines
        int halfHeight = BoardView.getEntryHeight( 2002 ) /2;
        // Sprite 2002 is tiled along each line, one sprite every entry-width pixels.
        int step = BoardView.getEntryWidth( 2002 );
        // For each j in 0, 3, ..., 21, points j, j+1 and j+2 share a row, so this draws eight
        // horizontal segments, each from the first point of its group to the third. For example,
        // j=9 runs from col 0 to col 2 on row 3.
        for( int j = 0; j < 24; j += 3 ) {
            int startPoint = pointX( j );
            int endPoint = pointX( j +2 );
            int lineY = pointY( j ) - halfHeight;
            // The rectangle is centred on the point row and is twice the half height tall,
            // spanning the whole segment before the sprites are tiled over it.
            screen.drawRect( startPoint, lineY, endPoint - startPoint, halfHeight << 1 );
            for( ; startPoint < endPoint; startPoint += step ) {
                screen.drawSprite( 2002, startPoint, lineY, 0, 255 );
            }
        }

        // dotted vertical lines
        for( int j = 0; j < 9; j++ ) {
            // Points 0-8 include the upper end of every vertical line, so pos is the column to
            // draw down from. This gives eight vertical segments.
            int pos = pointCol( j );
            // Point 4 (col 3, row 1) is skipped because point 1's segment already covers column 3
            // from row 0 to row 2.
            if( pos != 3 || j != 4 ) {
                int startPoint = pointY( j );
                // For point 7, drawing starts at point 16's y (row 4) instead, which draws the
                // lower half of column 3 below the empty centre.
                if( pos == 3 && j == 7 ) {
                    startPoint = pointY( 16 );
                }
                int endPoint = startPoint;
                // Outer columns 0 and 6 get 156 = six rows, columns 1 and 5 get 104 = four rows,
                // and the rest get 52 = two rows. For example, point 3 at col 1, row 1 reaches row
                // 5.
                if( pos == 0 || pos == 6 ) {
                    endPoint += 156;
                } else if( pos == 1 || pos == 5 ) {
                    endPoint += 104;
                } else {
                    endPoint += 52;
                }
                int lineX = pointX( j ) - halfHeight;
                screen.drawRect( lineX, startPoint, halfHeight << 1, endPoint - startPoint );
                for( ; startPoint < endPoint; startPoint += step ) {
                    screen.drawSprite( 2001, lineX, startPoint, 0, 255 );
                }
            }
        }

        boardGame.view.refreshClip();

        // points
        for( int j = 0; j < 24; j++ ) {
            // Each marker is centred on its point by subtracting half the sprite size.
            int x = pointX( j ) - BoardView.getEntryWidth( 2000 ) /2;
            int y = pointY( j ) - BoardView.getEntryHeight( 2000 ) /2;
            screen.drawSprite( 2000, x, y, 0, 255 );
        }

        return ResultCode.OK;
    }

    /**
     * Draws the player banner and indicator, then either the board overlays or, in state 20, the
     * winner's fade. The result is always OK.
     */
    public final ResultCode onUpdate() {
        ResultCode returnCode = ResultCode.OK;

        int state = ((GameForm) screen).getGameState();

        // The indicator sprite id is 2004 for colour 1 and 2003 for colour 0. setPlayer
        // invalidates the same 25,30 area using entry 2003's size.
        int curPlayer = 2003 + this.currentPlayer;
        String player = Game.getStrings().getString( 2273 ) + " - " + ((AiPlayer) screen.currentPlayer).getName();

        screen.drawTextLine( player, 120, 33, 1, 0, 255 );
        // Sprite 634 is used when the current player's offset is 2, otherwise 635. tryMoveXY uses
        // the same offset test for its jumper flag.
        screen.drawSprite( 634 + (( screen.currentPlayer.getOffset() == 2 ) ? 0 : 1 ), 203, 36, 0, 255 );
        screen.drawSprite( curPlayer, 25, 30, 0, 255 );


        returnCode = ResultCode.OK;
        if( state != 20 ) {
            // Pieces are drawn before highlights, cursor and hint, so those overlays land on top
            // of them.
            this.resetPieces();


            this.drawHighlights();

            // The cursor is hidden while a hint pulses, so only one kind of square marker shows at
            // a time.
            if(( this.hint.active == 0 ) && ( this.keySelect.active ) && ( ((GameForm) this.screen).refreshLayout() )) {
                int posX = colToX( this.keySelect.col ) - BoardView.getEntryWidth( 2005 ) /2;
                int posY = rowToY( this.keySelect.row ) - BoardView.getEntryHeight( 2005 ) /2;
                screen.drawSprite( 2005, posX, posY, 0, 255 );
            }
            // Draw hint
            if( this.hint.active > 0 ) {
                // Draw from square only if we're moving and not placing pieces.
                if( this.hint.movePieceCol != -1 || this.hint.movePieceRow != -1 ) {
                    // The source square uses the same sprite 2005 as the cursor, drawn at the
                    // pulsing hint alpha instead of full opacity.
                    int posX = colToX( this.hint.movePieceCol ) - BoardView.getEntryWidth( 2005 ) /2;
                    int posY = rowToY( this.hint.movePieceRow ) - BoardView.getEntryHeight( 2005 ) /2;
                    screen.drawSprite( 2005, posX, posY, 0, this.hint.alpha );
                }

                // Now draw to square.
                int posX = colToX( this.hint.col ) - BoardView.getEntryWidth( 2005 ) /2;
                int posY = rowToY( this.hint.row ) - BoardView.getEntryHeight( 2005 ) /2;
                screen.drawSprite( 2005, posX, posY, 0, this.hint.alpha );
            }
        } else {
            // Game over, fade the winner's pieces.
            this.fadePieces( ((GameForm) screen).getWinnerColour(), this.hint.alpha );
        }

        return returnCode;
    }

    /**
     * Only state 5 reports finished; state 20, used elsewhere for game-over drawing, returns
     * false.
     */
    public final boolean isFinished() {
        boolean finished;
        int state = ((GameForm) screen).getGameState();
        if( state == 5 ) {
            finished = true;
        } else {
            finished = false;
        }
        return finished;
    }


    /**
     * Converts a board column 0-6 to its screen x; with COL_X 28 and STEP 26, col 3 gives 106.
     */
    static int colToX( int col ) {
        return COL_X +( col *STEP );
    }

    static int rowToY( int row ) {
        return ROW_Y +( row *STEP );
    }

    /**
     * Rounds to the nearest column by adding half a step before the integer divide; x=118 gives
     * (118-28+13)/26 = 3. Java division truncates toward zero, so an x a little left of column 0
     * still yields 0, for example x=3 gives -12/26 = 0. Callers range-check the result against
     * 0..6.
     */
    static int xToCol( int x ) {
        return ( x -COL_X +STEP /2 ) /STEP;
    }

    /**
     * Rows use the same rounding; y=120 gives (120-94+13)/26 = 1.
     */
    static int yToRow( int y ) {
        return ( y -ROW_Y +STEP /2 ) /STEP;
    }

    /**
     * Helper method for converting a point to a column on the game board.
     *
     * Given index 0-23, presents the column in which the point is located.
     * Return -1 if index invalid.
     */
    static int pointCol( int index ) {
        // Entry i is the column of point i. Points are numbered row by row from the top, left to
        // right within a row.
        int result[] = {0, 3, 6, 1, 3, 5, 2, 3, 4, 0, 1, 2, 4, 5, 6, 2, 3, 4, 1, 3,
            5, 0, 3, 6};

        return ( index >= 0 && index < 24 ) ? result[index] : -1;
    }

    /**
     * Helper method for converting a point to a row on the game board.
     * Given index 0-23, presents the row in which the point is located.
     * Return -1 if index invalid.
     */
    static int pointRow( int index ) {
        // Entry i is the row of point i. Row 3 holds six points (9-14), split by the centre, and
        // every other row holds three.
        int result[] = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5,
            5, 6, 6, 6};

        return ( index >= 0 && index < 24 ) ? result[index] : -1;
    }

    /**
     * Gives the screen x of a point index; for example, point 13 is at col 5, so 28 + 130 = 158.
     */
    final int pointX( int index ) {
        return colToX( pointCol( index ));
    }

    final int pointY( int index ) {
        return rowToY( pointRow( index ));
    }

    // Given a col and row, returns the index of the point on board.
    // Translates the screen columns/rows to the logical point index values.
    // Return -1 if col or row invalid.
    static int pointIndex( int col, int row ) {
        // Inverse of pointCol/pointRow: pointIndex(pointCol(i), pointRow(i)) equals i for each i
        // in 0..23. Grid cells that are not points, including the centre (3,3), stay -1.
        int ret;
        ret = -1;

        switch( row ) {
        case 0:
            switch( col ) {
            case 0:
                ret = 0;
                break;
            case 3:
                ret = 1;
                break;
            case 6:
                ret = 2;
                break;
            default:
            }
            break;
        case 1:
            switch( col ) {
            case 1:
                ret = 3;
                break;
            case 3:
                ret = 4;
                break;
            case 5:
                ret = 5;
                break;
            default:
            }
            break;
        case 2:
            switch( col ) {
            case 2:
                ret = 6;
                break;
            case 3:
                ret = 7;
                break;
            case 4:
                ret = 8;
                break;
            default:
            }
            break;
        case 3:
            switch( col ) {
            case 0:
                ret = 9;
                break;
            case 1:
                ret = 10;
                break;
            case 2:
                ret = 11;
                break;
            case 4:
                ret = 12;
                break;
            case 5:
                ret = 13;
                break;
            case 6:
                ret = 14;
                break;
            default:
            }
            break;
        case 4:
            switch( col ) {
            case 2:
                ret = 15;
                break;
            case 3:
                ret = 16;
                break;
            case 4:
                ret = 17;
                break;
            default:
            }
            break;
        case 5:
            switch( col ) {
            case 1:
                ret = 18;
                break;
            case 3:
                ret = 19;
                break;
            case 5:
                ret = 20;
                break;
            default:
            }
            break;
        case 6:
            switch( col ) {
            case 0:
                ret = 21;
                break;
            case 3:
                ret = 22;
                break;
            case 6:
                ret = 23;
                break;
            default:
            }
            break;
        default:
        }

        return ret;
    }

    /*
     * Neighbour lookup tables by point index; -1 where there is none.
     * neighbourUp/neighbourDown give a column, neighbourLeft/neighbourRight a row.
     */
    static int neighbourUp( int index ) {
        // Gives the column of the adjacent point on the same row with a larger column, or -1 if
        // there is none. For example, point 0 at (0,0) gives 3, the column of point 1, and point 2
        // at the right edge gives -1.
        int ret = -1;
        int result[] = {3, 6, -1, 3, 5, -1, 3, 4, -1, 1, 2, -1, 5, 6, -1, 3, 4, -1, 3, 5
                , -1, 3, 6, -1};

        if( index >= 0 && index < 24 ) {
            ret = result[index];
        }

        return ret;
    }

    static int neighbourDown( int index ) {
        // Gives the column of the adjacent point on the same row with a smaller column. For
        // example, point 4 at (3,1) gives 1, the column of point 3.
        int ret = -1;
        int result[] = {-1, 0, 3, -1, 1, 3, -1, 2, 3, -1, 0, 1, -1, 4, 5, -1, 2, 3, -1, 1,
            3, -1, 0, 3};

        if( index >= 0 && index < 24 ) {
            ret = result[index];
        }

        return ret;
    }

    static int neighbourLeft( int index ) {
        // Gives the row of the adjacent point in the same column with a larger row. For example,
        // point 9 at (0,3) gives 6, the row of point 21. Column 3 has no link across the centre,
        // so point 7 gives -1.
        int ret = -1;
        int result[] = {3, 1, 3, 3, 2, 3, 3, -1, 3, 6, 5, 4, 4, 5, 6, -1, 5, -1, -1, 6
                , -1, -1, -1, -1};

        if( index >= 0 && index < 24 ) {
            ret = result[index];
        }

        return ret;
    }

    static int neighbourRight( int index ) {
        // Gives the row of the adjacent point in the same column with a smaller row. For example,
        // point 19 at (3,5) gives 4, the row of point 16, while point 16 gives -1.
        int ret = -1;
        int result[] = {-1, -1, -1, -1, 0, -1, -1, 1, -1, 0, 1, 2, 2, 1, 0, 3, -1, 3,
            3, 4, 3, 3, 5, 3};

        if( index >= 0 && index < 24 ) {
            ret = result[index];
        }

        return ret;
    }

    // Remove the selection. This is a public method to be called by the view
    // if the board needs to be reset.
    final ResultCode deselect() {
        // Returns HANDLED when a piece was deselected and IGNORED otherwise. The hint is stopped
        // in both cases.
        ResultCode returnCode;

        returnCode = ResultCode.IGNORED;
        if(( this.selected.pieceId < 0 ) || ( this.selected.pieceId > 9 ) || ( this.currentPlayer < 0 ) || ( this.currentPlayer > 1 )) {
            // Can't deselect nothing!
        } else {
            // Deselect current piece and clear the highlights.
            this.pieces[this.currentPlayer][this.selected.pieceId].deselect();

            // Set the board selection to indicate noSelection.
            this.selected.col = -1;
            this.selected.row = -1;
            this.selected.pieceId = -1;
            this.clearHighlights( true );
            returnCode = ResultCode.HANDLED;
        }

        // drawHint invalidates the hint squares before active is zeroed, so the areas the markers
        // covered get repainted once the hint stops.
        this.drawHint();
        this.hint.active = 0; //stop any running hint
        return returnCode;
    }

    /**
     * Draws every piece of both players.
     */
    private ResultCode resetPieces() {
        // Draws both colours' nine pieces, interleaved by index; onUpdate calls this before
        // drawing any overlay.
        int i;
        for( i = 0; i < 9; i++ ) {
            for( int j = 0; j < 2; j++ ) {
                this.pieces[j][i].draw();
            }
        }
        return ResultCode.OK;
    }

    /**
     * Fade the pieces to a level specified by the alpha amount (0..255) for
     * all pieces in a given players colour.
     */
    private ResultCode fadePieces( int playerID, int alpha ) {
        // playerID must be 0 or 1 because it indexes the pieces array directly.
        for( int i = 0; i < 9; i++ ) {
            this.pieces[playerID][i].drawWithAlpha( alpha );
        }
        return ResultCode.OK;
    }

    /**
     * Attempts to select a morris piece at a given x,y location that
     * corresponds to an appropriate morris piece for the current player.
     * If unable to select a piece, return false. If it can select a piece,
     * return true.
     */
    final boolean selectAt( int x, int y, boolean isPointerPress ) {
        MorrisPiece piece;
        int col;
        int row;
        boolean selected = false;

        // The press is snapped to the nearest grid cell, and only a cell holding the current
        // player's colour can be selected.
        col = MorrisBoard.xToCol( x );
        row = MorrisBoard.yToRow( y );
        //If col and row are within boundaries and there is a piece of the
        // current players color there, we can select it.

        piece = null;
        if(( 0 <= col && col < 7 ) && ( 0 <= row && row < 7 ) && ( this.board[col][row] == currentPlayer )) {
            // Get the piece ID number if one exists at that col and row.
            // if we can't find the appropriate piece, don't select one.
            int id = findPieceId( currentPlayer, col, row );
            // findPieceId matches the pieces' reported screen positions against the cell centre; a
            // result of -1 means no match, and nothing is selected.
            if(( currentPlayer >= 0 && currentPlayer <= 1 ) && ( id >= 0 && id <= 9 )) {
                piece = this.pieces[currentPlayer][id];
                // if the piece is not already selected, select it.
                if( !piece.selected ) {
                    // deselect anything previously selected.
                    if( this.selected.pieceId != -1 ) {
                        // Only one piece is selected at a time, so the previous selection is
                        // released before the new one is marked.
                        this.pieces[currentPlayer][this.selected.pieceId].deselect();
                    }
                    // mark piece as selectedPiece.
                    this.pieces[currentPlayer][id].selected = true;
                    this.pieces[currentPlayer][id].erase();
                    this.selected.col = col;
                    this.selected.row = row;
                    this.selected.pieceId = id;

                } else if( isPointerPress ) {
                    // since this piece was already selected, deselect it
                    this.deselect();
                }
                // The result is true whenever the cell held one of the player's pieces, even when
                // a second pointer press toggled it off. A key press on an already selected piece
                // leaves it selected.
                selected = true;
            }
        }
        return selected;
    }

    /**
     * drag the selected piece to x,y screen position. The selected piece
     * is given with this.selected
     */
    final void dragPiece( int xTarget, int yTarget ) {
        // Only the sprite follows the pointer. The board and selected col/row keep the origin
        // cell, which lets redrawSelection snap the piece back.
        if( this.selected.pieceId != -1 ) {
            this.pieces[currentPlayer][this.selected.pieceId].moveTo( xTarget, yTarget );
        }
    }

    /**
     * redraw the selected piece at the col/row as explained by the contents
     * of selected. If col and row have valid values the piece is moved to
     * the location of that col row.
     */
    final void redrawSelection() {
        int x;
        int y;

        // With a recorded cell, the piece snaps to that cell's centre; with only a piece id and no
        // cell, the piece is reset instead.
        if( this.selected.col != -1 && this.selected.row != -1 ) {
            x = colToX( this.selected.col );
            y = rowToY( this.selected.row );
            this.pieces[currentPlayer][this.selected.pieceId].moveTo( x, y );
        } else if( this.selected.pieceId != -1 ) {
            this.pieces[currentPlayer][this.selected.pieceId].reset();
        }
    }

    final boolean tryPlacePoint( boolean animate, int index ) {
        // Converts the point index to its screen centre, so key and AI input take the same path as
        // a pointer tap.
        return this.tryPlaceXY( animate, pointX( index ), pointY( index ) );
    }

    /**
     * Takes the opponent's piece at the screen x/y if it may be taken: a piece
     * in a mill only when none of the opponent's pieces is outside a mill.
     */
    final boolean tryPlaceXY( boolean animate, int screenX, int screenY ) {
        boolean done = false;
        int col = xToCol( screenX );
        int row = yToRow( screenY );
        int i = 0;
        int alpha = 0;

        // The taken piece's alpha is set to 235 without animation and to 0 with it.
        alpha = 235;
        if( animate ) {
            alpha = 0;
        }

        i = 0;
        // destPlayer is the opponent: 1 when colour 0 is to move, otherwise 0.
        if( currentPlayer == 0 ) {
            i = 1;
        }
        int destPlayer = i;

        // Count the opponent's pieces that are not part of a mill.
        int countFreePieces = 0;
        int x = 0;
        int y = 0;
        // A piece in a mill is protected only while the opponent still has a piece outside any
        // mill. For example, with two opponent pieces in a mill and one loose, only the loose one
        // can be taken; if all are in mills, any can be.
        for( int point = 0; point < 24; point++ ) {
            x = pointCol( point );
            y = pointRow( point );
            if( board[x][y] == destPlayer && !isMill( x, y )) {
                countFreePieces++;
            }
        }

        // The lookup is by screen position in the opponent's set, so a tap on an empty point or on
        // an own piece gives -1 and the take fails.
        i = findPieceId( destPlayer, col, row );
        if(( i >= 0 && i < 9 ) && ( destPlayer >= 0 && destPlayer < 2 ) && ( col >= 0 && col < 7 ) && ( row >= 0 && row < 7 ) && (!isMill( col, row ) || (( countFreePieces == 0 ))) ) {

            this.selected.pieceId = i;
            this.selected.col = col;
            this.selected.row = row;

            // The undo values are index values, not screen coordinates or row/cols.
            this.undoFrom = i;
            this.undoTo = pointIndex( col, row );
            this.undoFlag = ((GameForm) this.screen).refreshLayout();
            this.screen.recordMove();

            this.pieces[destPlayer][this.selected.pieceId].alpha = alpha;

            GameApp app = (GameApp) (((GameForm) this.screen).getForm( 1 ));
            // Sound 4024 plays only for a successful take, after the undo values have been
            // recorded.
            app.menu.play( 4024, 0 );

            done = true;
        }
        return done;
    }

    /**
     * Try to move a piece given the board point. If the point is not valid
     * no piece is moved there.
     */
    final boolean tryMovePoint( boolean animate, int index ) {
        return this.tryMoveXY( animate, pointX( index ), pointY( index ) );
    }

    /**
     * Moves the selected piece (or, in state 1, the next unplaced piece) to the point nearest the
     * screen position when the rules allow it. It updates the board, the sprite target and the
     * undo values, and returns whether anything moved.
     */
    final boolean tryMoveXY( boolean animate, int screenX, int screenY ) {
        boolean done = false;
        int col = xToCol( screenX );
        int row = yToRow( screenY );
        MorrisPiece piece;
        // from is -1 when nothing is selected, as while placing. It only feeds the adjacency
        // checks, which placing never reaches.
        int from = pointIndex( this.selected.col, this.selected.row );
        int to = pointIndex( col, row );
        byte color = currentPlayer;
        int state = ((GameForm) screen).getGameState();
        int undoValue1 = 0;
        int undoValue2 = 0;

        // While placing, the next unplaced piece is the one that moves.
        int iPiece;
        if( state == 1 ) {
            // Placing uses pieces from the highest index down: with 9 left, piece 8 goes first,
            // then 7, because the count is decremented after each placement.
            iPiece = this.menToPlace[color] -1;
            this.selected.pieceId = iPiece;
        } else {
            iPiece = this.selected.pieceId;
        }

        int destCol = pointCol( to );
        int destRow = pointRow( to );
        int sourceCol = pointCol( from );
        int sourceRow = pointRow( from );
        boolean valid = false;

        if( to == -1 ) {
            valid = false;
        } else {
            int phase = ((GameForm) screen).getGameState();
            // jumper is 1 when the current player's offset is 2, the same test onUpdate uses to
            // choose its banner sprite.
            int jumper = ( ((AiPlayer) ((GameForm) screen).currentPlayer).getOffset() == 2 ) ? 1 : 0;
            // isHintOn is the flying check: the setting is on and the mover has exactly three
            // pieces in play. While flying, any empty point is a legal target in state 4, and in
            // state 3 for a jumper.
            boolean flying = this.isHintOn();
            if(( destCol >= 0 && destCol < 7 ) && ( destRow >= 0 && destRow < 7 ) && ( this.board[destCol][destRow] == EMPTY )) {
                // Any empty point is fine while placing, or while flying.
                if(( phase == 1 ) || ( flying && (( phase == 4 ) || (( phase == 3 ) && ( jumper != 0 ))) )) {
                    valid = true;
                } else if( sourceCol == destCol ) {
                    if( isLeftOf( from, destRow ) || isRightOf( from, destRow )) {
                        valid = true;
                    }
                } else if( sourceRow == destRow && ( isUpOf( from, destCol ) || isDownOf( from, destCol ))) {
                    valid = true;
                }
            }
        }
        if( valid ) {
            // Only a move frees its source cell; a placement brings the piece in from off the
            // board and has no cell to free.
            if( state != 1 ) {
                if( this.selected.col >= 0 && this.selected.col <= 7 && this.selected.row >= 0 && this.selected.row <= 7 ) {
                    // Empty the position the piece left.
                    this.board[this.selected.col][this.selected.row] = 3;
                }
            }

            // Set the destination position in board model.
            this.board[col][row] = currentPlayer;

            // Set the piece to move to.
            int x = colToX( col );
            int y = rowToY( row );

            if( animate ) {
                (piece = this.pieces[color][iPiece]).moveTo( x, y );
                piece.setDestination( x, y );
            } else {
                this.pieces[color][iPiece].setDestination( x, y );
            }

            // Whether this counts as a placement is decided by the colour's remaining count, not
            // by the state, and that choice fixes what the undo values mean.
            if( this.menToPlace[color] > 0 ) {
                this.menToPlace[color] -= 1;
                // Set and get undo values.
                undoValue1 = iPiece;

                this.undoFrom = undoValue1;
                this.undoTo = pointIndex( col, row );
                this.undoFlag = ((GameForm) this.screen).refreshLayout();
                this.screen.recordMove();

            } else {
                // Set and get undo values.
                undoValue1 = pointIndex( this.selected.col, this.selected.row );
                undoValue2 = pointIndex( col, row );

                this.undoFrom = undoValue1;
                this.undoTo = undoValue2;
                this.undoFlag = ((GameForm) this.screen).refreshLayout();
                this.screen.recordMove();
            }
            done = true;
        }
        return done;
    }

    /**
     * Whether the key cursor may stop on the given col/row in the current
     * game state.
     */
    private boolean isMovable( int col, int row ) {
        int state = ((GameForm) screen).getGameState();
        boolean movable;
        int index = pointIndex( col, row );

        movable = false;
        // Cells that are not points, including the centre, are never cursor stops.
        if( index == -1 ) {
            return false;
        }
        // check neighbours
        int up = 0;
        int right = 0;
        int left = 0;
        int down = 0;

        // In state 3, a stop is a cell of the mover's colour with at least one empty orthogonal
        // neighbour, or any such cell while flying. In state 4, any highlighted point is a stop,
        // plus the selected piece's own cell, so the cursor can go back to it. In other states,
        // only highlighted points are stops.
        switch( state ) {
        case 3:
            if(( col >= 0 && col < 7 ) && ( row >= 0 && row < 7 ) && ( this.board[col][row] == this.currentPlayer )) {
                up = neighbourUp( index );
                down = neighbourDown( index );
                right = neighbourRight( index );
                left = neighbourLeft( index );
                // neighbourUp/Down give columns on the same row and neighbourLeft/Right give rows
                // in the same column, which is why board is indexed differently for each pair.
                if(( up != -1 && this.board[up][row] == EMPTY ) || ( down != -1 && this.board[down][row] == EMPTY ) || ( left != -1 && this.board[col][left] == EMPTY ) || ( right != -1 && this.board[col][right] == EMPTY ) || this.isHintOn() ) {
                    movable = true;
                }
            }
            break;
        case 4:
            if( !( movable = this.highlights[index] ) ) {
                if(( col == this.selected.col ) && ( row == this.selected.row )) {
                    movable = true;
                }
            }
            break;
        default:
            movable = this.highlights[index];
        }

        return movable;
    }

    /**
     * Each of these four helpers compares a column or row with the lookup value for index. A -1
     * argument would match a missing neighbour, but tryMoveXY passes coordinates of a real point.
     */
    private boolean isUpOf( int index, int up ) {
        boolean isUpOf = false;

        if( up == neighbourUp( index ) ) {
            isUpOf = true;
        }

        return isUpOf;
    }

    private boolean isDownOf( int index, int down ) {
        boolean isDownOf = false;

        if( down == neighbourDown( index ) ) {
            isDownOf = true;
        }

        return isDownOf;
    }

    private boolean isLeftOf( int index, int left ) {
        boolean isLeftOf = false;

        if( left == neighbourLeft( index ) ) {
            isLeftOf = true;
        }

        return isLeftOf;
    }

    private boolean isRightOf( int index, int right ) {
        boolean isRightOf = false;

        if( right == neighbourRight( index ) ) {
            isRightOf = true;
        }

        return isRightOf;
    }

    /**
     * Searches for the piece ID of a given colour given a col and row. Returns
     * its index if found or -1 if not found.
     */
    private int findPieceId( int player, int col, int row ) {
        // Scans the player's nine pieces for one in play whose screen position equals the cell
        // centre; the first match wins. A player value of 2 or more returns -1.
        int i = 0;
        int id = -1;
        int screenX = colToX( col );
        int screenY = rowToY( row );
        MorrisPiece piece = null;

        if( player < 2 ) {
            for( i = 0; i < 9; i++ ) {
                if(( this.pieces[player][i].getX() == screenX ) && ( this.pieces[player][i].getY() == screenY ) && ((
                        piece = this.pieces[player][i]).inPlay ) ) {
                    id = i;
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Count the number of pieces the player has on the board.
     */
    final int countPieces( int player ) {
        // Counts pieces with inPlay set; any player value other than 0 or 1 gives 0.
        int ret = 0;

        MorrisPiece piece = null;
        int i = 0;
        if(( player == 0 ) || ( player == 1 )) {
            for( i = 0; i < 9; i++ ) {
                if(( piece = this.pieces[player][i]).inPlay ) {
                    ret += 1;
                }
            }
        }
        return ret;
    }

    /**
     * Check whether the point at col/row lies in a complete vertical or
     * horizontal line.
     */
    final boolean isMill( int col, int row ) {
        // checkLine(true) tests the column through the point, then checkLine(false) tests its row,
        // and either one being complete makes a mill. Cells are only compared with each other, so
        // callers first make sure the point holds a colour.
        boolean mill;
        if( !( mill = checkLine( col, row, true )) ) {
            mill = this.checkLine( col, row, false );
        }
        return mill;
    }

    /**
     * Returns true if a mill is found for the given direction and position.
     */
    private boolean checkLine( int col, int row, boolean diag ) {
        int counter;
        int x;
        int[] rows = new int[3];

        // x is the fixed line (the row when diag is false, the column when true) and counter is
        // the position along it. On the centre line x=3, counter picks the half before or after
        // the gap.
        counter = col;
        x = row;
        if( diag ) {
            counter = row;
            x = col;
        }

        // For x=0 or 6 the line covers 0,3,6; for 1 or 5 it covers 1,3,5; for 2 or 4 it covers
        // 2,3,4. For example, row 1 spans cols 1, 3 and 5, which are points 3, 4 and 5. On x=3, a
        // counter of 0-2 picks 0,1,2 and 4-6 picks 4,5,6.
        switch (x) {
        case 0:
        case 6:
            rows[0] = 0;
            rows[1] = 3;
            rows[2] = 6;
            break;
        case 1:
        case 5:
            rows[0] = 1;
            rows[1] = 3;
            rows[2] = 5;
            break;
        case 2:
        case 4:
            rows[0] = 2;
            rows[1] = 3;
            rows[2] = 4;
            break;
        case 3:
            if( counter < 3 ) {
                rows[0] = 0;
                rows[1] = 1;
                rows[2] = 2;
            } else {
                rows[0] = 4;
                rows[1] = 5;
                rows[2] = 6;
            }
            break;
        }

        // An x outside 0..6 leaves rows at 0 but fails the bounds test, so the result is false.
        if( diag ) {
            if(( rows[0] < 7 && rows[0] >= 0 && rows[1] < 7 && rows[1] >= 0 &&
                    rows[2] < 7 && rows[2] >= 0 && x < 7 && x >= 0 ) && ( this.board[x][rows[0]] == this.board[x][rows[1]] && this.board[x][rows[1]] == this.board[x][rows[2]] )) {
                return true;
            }
        } else {
            if(( rows[0] < 7 && rows[0] >= 0 && rows[1] < 7 && rows[1] >= 0 &&
                    rows[2] < 7 && rows[2] >= 0 && x < 7 && x >= 0 ) && ( this.board[rows[0]][x] == this.board[rows[1]][x] && this.board[rows[1]][x] == this.board[rows[2]][x] )) {
                return true;
            }
        }
        return false;
    }

    /**
     *  Returns the colour that holds both other points of a line through the
     *  given point, or 4 if there is none. With strict set, the colour must
     *  also be found at a neighbour from the lookup tables.
     */
    private int chooseTarget( int point, boolean strict ) {
        // 4 means no colour. It is returned for an index outside 0..23 or when neither line
        // qualifies.
        int selected = 4;
        int col = 0;
        int row = 0;
        int b = 0;
        int cursor;

        col = pointCol( point );
        row = pointRow( point );

        // Row p holds two pairs, each the other two points of one line through point p. For
        // example, point 0 has 1,2 on row 0 and 9,21 on column 0. The order of the two lines
        // varies between rows.
        int[][] neighbours = new int[][]{
            {1, 2, 9, 21}
            ,
            {0, 2, 4, 7}
            ,
            {0, 1, 14, 23}
            ,
            {4, 5, 10, 18}
            ,
            {3, 5, 1, 7}
            ,
            {3, 4, 13, 20}
            ,
            {7, 8, 11, 15}
            ,
            {4, 1, 6, 8}
            ,
            {7, 6, 12, 17}
            ,
            {0, 21, 10, 11}
            ,
            {3, 18, 9, 11}
            ,
            {10, 9, 6, 15}
            ,
            {13, 14, 8, 17}
            ,
            {12, 14, 5, 20}
            ,
            {12, 13, 2, 23}
            ,
            {11, 6, 16, 17}
            ,
            {15, 17, 19, 22}
            ,
            {12, 8, 16, 15}
            ,
            {10, 3, 19, 20}
            ,
            {18, 20, 16, 22}
            ,
            {18, 19, 13, 5}
            ,
            {9, 0, 22, 23}
            ,
            {21, 23, 19, 16}
            ,
            {21, 22, 14, 2}

        };

        if( point >= 0 && point < 24 ) {
            selected = commonColour( neighbours[point][0], neighbours[point][1] );
            // In strict mode, the first pair's colour must also fill the cell in the point's
            // column at its neighbourRight or neighbourLeft row. Otherwise the result falls back
            // to 4 and the second pair is tried.
            if( strict ) {
                if( selected != 4 ) {
                    cursor = col;
                    if(( b = neighbourRight( point )) != -1 ) {
                        if( this.board[cursor][b] == selected ) {
                            return selected;
                        }
                    }
                    if(( b = neighbourLeft( point )) != -1 ) {
                        if( this.board[cursor][b] == selected ) {
                            return selected;
                        }
                    }
                }
                selected = 4;
            }
            // The second pair is tried only when the first gave no colour. Its strict check looks
            // at the cells on the point's row at the neighbourDown and neighbourUp columns.
            if( selected == 4 ) {
                selected = commonColour( neighbours[point][2], neighbours[point][3] );
                if( strict ) {
                    if( selected != 4 ) {
                        cursor = row;
                        if(( b = neighbourDown( point )) != -1 ) {
                            if( this.board[b][cursor] == selected ) {
                                return selected;
                            }
                        }
                        if(( b = neighbourUp( point )) != -1 ) {
                            if( this.board[b][cursor] == selected ) {
                                return selected;
                            }
                        }
                    }
                    selected = 4;
                }
            }
        }
        return selected;
    }

    /**
     *  Finds if two points are the same colour.
     *  We assume that point positions given are valid point positions from 0 to 23.
     */
    private int commonColour( int gene1, int gene2 ) {

        // Empty cells and any value other than 0 or 1 are never reported. A colour is returned
        // only when the first point holds 0 or 1 and the second holds the same value; otherwise
        // the result is 4.
        byte result = 4;
        int col1 = pointCol( gene1 );

        int row1 = pointRow( gene1 );

        int col2 = pointCol( gene2 );
        int row2 = pointRow( gene2 );

        if(( this.board[col1][row1] == 1 || this.board[col1][row1] == 0 )) {
            if( this.board[col1][row1] == this.board[col2][row2] ) {
                result = this.board[col1][row1];
            }
        }
        return result;
    }

    /**
     * Reports whether the mover may fly: the morris flying setting is on and the current player
     * has exactly 3 pieces in play. It reads no hint fields.
     */
    final boolean isHintOn() {

        boolean isOn = false;
        FormManager formManager = (FormManager) getForm( 14 );
        GameProgress progress;
        progress = (GameProgress) formManager.findForm( 1190 );

        int totalPieces = countPieces( currentPlayer );

        if(( progress.settings.morris.flying ) && ( totalPieces == 3 )) {
            isOn = true;
        }
        return isOn;
    }

    /**
     * Sets the colour of the player to move and redraws the player indicator.
     */
    final ResultCode setPlayer( byte colour ) {
        // The old indicator area is invalidated before the colour changes, so onUpdate repaints it
        // with the new colour's sprite.
        int width = BoardView.getEntryWidth( 2003 );

        int height = BoardView.getEntryHeight( 2003 );
        screen.invalidate( 25, 30, width, height );

        this.currentPlayer = colour;

        return ResultCode.OK;
    }

    /**
     * Determines if the board point with the given index is empty.
     */
    final boolean isEmpty( int index ) {
        // An index outside 0..23 gives -1 coordinates, and the method returns false.
        int col = pointCol( index );
        int row = pointRow( index );

        if(( col >= 0 && col < 7 ) && ( row >= 0 && row < 7 )) {
            if( this.board[col][row] == EMPTY ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears all highlights on and off the board. If the board is clear and
     * does not need redrawing, redrawBoard may be set to false.
     */
    final void clearHighlights( boolean redrawBoard ) {
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        int i = 0;

        width = BoardView.getEntryWidth( 2005 );
        height = BoardView.getEntryHeight( 2005 );
        x = width /2;
        y = height /2;

        // When redrawBoard is true, each highlighted point has its marker area invalidated before
        // its flag is cleared; when false, only the flags change.
        for( i = 0; i < 24; i++ ) {
            if( this.highlights[i] && redrawBoard ) {
                x = pointX( i ) - width /2;
                y = pointY( i ) - height /2;
                this.screen.invalidate( x, y, width, height );
            }
            this.highlights[i] = false;
        }
    }

    /**
     * Highlights positions depending on the game state. Returns the number of
     * highlighted points in state 11, else 0.
     */
    final int handleCommand() {
        int retValue = 0;
        int state = ((GameForm) screen).getGameState();
        int i = 0;
        int width = 0;
        int height = 0;
        int halfWidth = 0;
        int halfHeight = 0;

        // State 10 marks all empty points. State 11 marks empty points next to any of the mover's
        // pieces, or all empty points when flying; its count is the only one returned, and a point
        // next to two pieces adds two. State 12 marks the selected piece's empty neighbours, or
        // all empty points when flying. State 13 marks opponent pieces that may be taken. Flags
        // are only set here, never cleared.
        switch( state ) {
        case 10:
            this.highlightRemovable();
            break;
        case 11:
            if( this.isHintOn() ) {
                retValue = this.highlightRemovable();
            } else {
                // highlight neighbour moves of every piece in play.
                int groupSize = 0;
                int pieceID;
                if(( this.currentPlayer == 0 ) || ( this.currentPlayer == 1 )) {
                    for( pieceID = 0; pieceID < 9; pieceID++ ) {
                        if( this.pieces[this.currentPlayer][pieceID].inPlay ) {
                            groupSize += this.highlightNeighbours( this.currentPlayer, pieceID );
                        }
                    }
                }
                retValue = groupSize;
            }
            break;
        case 12:
            if( this.isHintOn() ) {
                this.highlightRemovable();
            } else {
                this.highlightNeighbours( this.currentPlayer, this.selected.pieceId );
            }
            break;
        case 13:
            width = BoardView.getEntryWidth( 2005 );
            height = BoardView.getEntryHeight( 2005 );
            halfWidth = width /2;
            halfHeight = height /2;
            int col = 0;
            int row = 0;
            int found = 0;

            // destPlayer is the opponent of the mover, as in tryPlaceXY.
            int destPlayer = 1;
            if( this.currentPlayer == 1 ) {
                destPlayer = 0;
            }
            for( i = 0; i < 24; i++ ) {
                col = pointCol( i );
                row = pointRow( i );
                if( this.board[col][row] == destPlayer && !isMill( col, row )) {
                    int x = colToX( col ) - halfWidth;
                    int y = rowToY( row ) - halfHeight;
                    this.highlights[i] = true;
                    this.screen.invalidate( x, y, width, height );
                    found++;
                }
            }

            // If every opponent piece is part of a mill, highlight them all.
            if( found == 0 ) {
                // This follows the same fallback rule as tryPlaceXY: when every opponent piece
                // sits in a mill, all of them are offered.
                for( i = 0; i < 24; i++ ) {
                    col = pointCol( i );
                    row = pointRow( i );
                    if( this.board[col][row] == destPlayer ) {
                        int x = colToX( col ) - halfWidth;
                        int y = rowToY( row ) - halfHeight;
                        this.highlights[i] = true;
                        this.screen.invalidate( x, y, width, height );
                    }
                }
            }
            break;
        default:
            break;
        }
        return retValue;
    }

    /**
     * Highlights every empty point and returns how many there are.
     */
    private int highlightRemovable() {
        int width = BoardView.getEntryWidth( 2005 );
        int height = BoardView.getEntryHeight( 2005 );
        int halfWidth = width /2;
        int halfHeight = height /2;
        // Counts every empty point marked, up to 24 on a clear board.
        int rowTokens = 0;

        for( int index = 0; index < 24; index++ ) {
            int col = pointCol( index );
            int row = pointRow( index );
            if( this.board[col][row] == EMPTY ) {
                int x = colToX( col ) - halfWidth;
                int y = rowToY( row ) - halfHeight;
                // Mark each position on the board to highlight and redraw.
                this.highlights[index] = true;
                this.screen.invalidate( x, y, width, height );
                rowTokens += 1;
            }
        }
        return rowTokens;
    }

    /**
     * Highlights the empty neighbours of the given piece and returns how many.
     */
    private int highlightNeighbours( int player, int index ) {
        // The piece's point is derived from its screen position. A position past column 6, such as
        // x=215 giving (215-28+13)/26 = 7, yields point -1, every lookup returns -1, and nothing
        // is highlighted.
        int groupSize = 0;
        int col = xToCol( this.pieces[player][index].getX() );
        int row = yToRow( this.pieces[player][index].getY() );
        int point = pointIndex( col, row );
        int candidate = 0;
        int width = BoardView.getEntryWidth( 2005 );
        int height = BoardView.getEntryHeight( 2005 );
        int halfWidth = width /2;
        int halfHeight = height /2;

        // Up/down neighbours share the piece's row and differ in column; left/right neighbours
        // share its column and differ in row.
        if(( candidate = neighbourUp( point )) != -1 && this.board[candidate][row] == EMPTY ) {
            this.highlights[pointIndex( candidate, row )] = true;
            int x = colToX( candidate ) - halfWidth;
            int y = rowToY( row ) - halfHeight;
            this.screen.invalidate( x, y, width, height );
            groupSize++;
        }

        if(( candidate = neighbourDown( point )) != -1 && this.board[candidate][row] == EMPTY ) {
            this.highlights[pointIndex( candidate, row )] = true;
            int x = colToX( candidate ) - halfWidth;
            int y = rowToY( row ) - halfHeight;
            this.screen.invalidate( x, y, width, height );
            groupSize++;
        }

        if(( candidate = neighbourLeft( point )) != -1 && this.board[col][candidate] == EMPTY ) {
            this.highlights[pointIndex( col, candidate )] = true;
            int x = colToX( col ) - halfWidth;
            int y = rowToY( candidate ) - halfHeight;
            this.screen.invalidate( x, y, width, height );
            groupSize++;
        }

        if(( candidate = neighbourRight( point )) != -1 && this.board[col][candidate] == EMPTY ) {
            this.highlights[pointIndex( col, candidate )] = true;
            int x = colToX( col ) - halfWidth;
            int y = rowToY( candidate ) - halfHeight;
            this.screen.invalidate( x, y, width, height );
            groupSize++;
        }
        return groupSize;
    }

    /**
     * Draws the highlighted points when no hint is running and highlights
     * are switched on.
     */
    private void drawHighlights() {
        FormManager formManager = (FormManager) getForm( 14 );
        GameProgress progress;
        progress = (GameProgress) formManager.findForm( 1190 );
        int posX = 0;
        int posY = 0;
        int x = 0;
        int y = 0;

        // Highlights show only while no hint pulses, the valid-move highlight setting is on and
        // refreshLayout returns true. Sprite 2006 is drawn at a fixed alpha of 190.
        if(( this.hint.active == 0 ) && (  progress.settings.validMoveHighlight  ) && ( ((GameForm) this.screen).refreshLayout() ) ) {
            posX = BoardView.getEntryWidth( 2006 ) /2;
            posY = BoardView.getEntryHeight( 2006 ) /2;
            for( int i = 0; i < 24; i++ ) {
                if( this.highlights[i] ) {
                    x = pointX( i ) - posX;
                    y = pointY( i ) - posY;
                    this.screen.drawSprite( 2006, x, y, 0, 190 );
                }
            }
        }
    }

    /**
     * Works out a suggested move for the current game state and starts
     * showing it as a hint.
     */
    final void computeHint() {
        int state = ((GameForm) screen).getGameState();
        switch( state ) {
        // For placing, each empty point is scored from the table, with 10 added when both other
        // points of one of its lines hold the same colour of either player. The highest score is
        // hinted, and ties keep the lowest index because only a strictly larger score replaces the
        // best.
        case 1:
            {
                ((FormManager) getForm( 14 )).findForm( 1190 );
                // hand-set positional values for placing; points that would
                // complete a line are preferred.
                int[] choices = new int[]{2, 3, 2, 2, 4, 2, 2, 3, 2, 3, 4, 3, 3, 4, 3, 2, 3, 2, 2
                        , 4, 2, 2, 3, 2};
                // If no point is empty, bestMove stays 0 and point 0 is hinted.
                int bestMove = 0;
                int movePriority = 0;

                for( int j = 0; j < 24; j++ ) {
                    if( isEmpty( j )) {
                        if( chooseTarget( j, false ) != 4 ) {
                            // For example, a point with base 4 whose two line partners both hold
                            // colour 1 scores 14, beating every point without such a line.
                            choices[j] += 10;
                        }
                        if( movePriority < choices[j] ) {
                            movePriority = choices[j];
                            bestMove = j;
                        }
                    }
                }
                setHint( pointCol( bestMove ), pointRow( bestMove ) );
                return;
            }
        // For moving, the AI searcher plays one move on a copy of the board, and the hint is read
        // off the cells that changed.
        case 3:
        case 4:
            {
                ((FormManager) getForm( 14 )).findForm( 1190 );
                TurnManager turnManager = (GameForm) (FormScreen) getForm( 1002 );
                getForm( 1 );

                // let the AI search a move on a copy of the board.
                ByteGrid currentGameBoard = new ByteGrid( 7, 7 );
                ByteGrid aiBoard = new ByteGrid( 7, 7 );
                int fromCol = -1;
                int fromRow = -1;
                int toCol = -1;
                int toRow = -1;
                int moveDepth = 2;

                // currentGameBoard holds the current board, and searchTimed writes its result into
                // aiBoard.
                for( int x = 0; x < 7; x = x + 1 ) {
                    for( int y = 0; y < 7; y = y + 1 ) {
                        currentGameBoard.cells[x][y] = boardAt( x, y );
                    }
                }

                // The search depth drops from 2 to 1 when some empty point would complete a line
                // for the mover under the strict check.
                if(  hasMoveFor( this.currentPlayer )  ) {
                    moveDepth = 1;
                }

                if(  turnManager.searcher.searchTimed( moveDepth, currentGameBoard, aiBoard, this.currentPlayer )  == ResultCode.OK ) {

                    // Compare both boards to find where the piece came from and went to.
                    for( int x = 0; x < 7; x = x + 1 ) {
                        for( int y = 0; y < 7; y = y + 1 ) {
                            byte before = currentGameBoard.cells[x][y];
                            byte after = aiBoard.cells[x][y];
                            // An empty cell that now holds the mover's colour is the target, and a
                            // mover's cell that is now empty is the source. If either is not
                            // found, the hint fields are left unchanged.
                            if(( before == 3 ) && ( after == this.currentPlayer )) {
                                toCol = x;
                                toRow = y;
                            } else if(( before == this.currentPlayer ) && ( after == 3 )) {
                                fromCol = x;
                                fromRow = y;
                            }
                        }
                    }
                    if(( fromCol != -1 ) && ( fromRow != -1 ) && ( toCol != -1 ) && ( toRow != -1 )) {
                        this.hint.col = toCol;
                        this.hint.row = toRow;
                        this.hint.movePieceCol = fromCol;
                        this.hint.movePieceRow = fromRow;
                        this.hint.alpha = 0;
                        this.hint.alphaAdj = 20;
                        // This sets four pulses that start invisible and rise by 20 on the next
                        // updateHint call, the same start that setHint uses.
                        this.hint.active = 4;
                    }
                }
                break;
            }
        // For taking, the hint is the last highlighted point that the current AI rates 0 or more.
        case 6:
            {
                ((FormManager) getForm( 14 )).findForm( 1190 );
                int goToIndex = this.highlightedIndex();
                setHint( pointCol( goToIndex ), pointRow( goToIndex ) );
                return;
            }
        default:
            break;
        }
    }

    /**
     * Target-only hint: clearing the source makes drawHint and onUpdate skip the from square.
     */
    private void setHint( int col, int row ) {
        this.hint.col = col;
        this.hint.row = row;
        this.hint.movePieceCol = -1;
        this.hint.movePieceRow = -1;
        this.hint.alpha = 0;
        this.hint.alphaAdj = 20;
        this.hint.active = 4;

    }

    private void updateHint() {
        // In state 20 the pulse keeps running whatever active holds, and onUpdate uses its alpha
        // to fade the winner's pieces.
        int state = ((GameForm) screen).getGameState();

        // if a hint is running, or at the end of game, pulsate highlight.
        if( this.hint.active > 0 || state == 20 ) {
            // drawHint only marks the squares for repaint; calling it on both sides of the alpha
            // change keeps the markers repainted at the new alpha.
            this.drawHint();
            // Trace from setHint: alpha 0 + 20 = 20 is below 60, so alpha resets to 0, the step
            // becomes 60 and active drops from 4 to 3. Each later pulse runs 60, 120, 180, 240,
            // then 300 clamps to 255 and the step turns to -60, then 195, 135, 75, and 15, which
            // resets again. That is nine calls per pulse and 28 in all.
            this.hint.alpha = this.hint.alpha +( this.hint.alphaAdj );
            if( this.hint.alpha >= 255 ) {
                this.hint.alpha = 255;
                this.hint.alphaAdj = -60;
            } else if( this.hint.alpha < 60 ) {
                this.hint.alpha = 0;
                this.hint.alphaAdj = 60;
                this.hint.active--;
                // When the last pulse ends, drawing on the view is paused.
                if( this.hint.active == 0 ) {
                    boardGame.view.pauseDrawing();
                }
            }
            this.drawHint();
        }
    }

    private void drawHint() {
        int x;
        int y;
        int width;
        int height;

        int state = ((GameForm) screen).getGameState();

        // Only the hint squares are invalidated so onUpdate repaints them; nothing is drawn here,
        // and in state 20 nothing is invalidated.
        if( state != 20 ) {

            // draw a square if we have to
            if( this.hint.movePieceCol != -1 || this.hint.movePieceRow != -1 ) {
                width = BoardView.getEntryWidth( 2005 );
                height = BoardView.getEntryHeight( 2005 );
                x = colToX( this.hint.movePieceCol ) - width /2;
                y = rowToY( this.hint.movePieceRow ) - height /2;
                this.screen.invalidate( x, y, width, height );
            }
            if( this.hint.col != -1 && this.hint.row != -1 ) {
                width = BoardView.getEntryWidth( 2005 );
                height = BoardView.getEntryHeight( 2005 );
                x = colToX( this.hint.col ) - width /2;
                y = rowToY( this.hint.row ) - height /2;
                this.screen.invalidate( x, y, width, height );
            }
        }
    }

    /**
     * Returns the last highlighted point the current player's AI rates
     * non-negative, or -1.
     */
    final int highlightedIndex() {
        ((FormManager) getForm( 14 )).findForm( 1190 );

        int index = -1;
        int aiMove;

        // Later highlighted points overwrite earlier ones, so the highest index with a
        // non-negative evaluation wins; a negative evaluation skips that point.
        for( int i = 0; i < 24; i++ ) {
            if( this.highlights[i] ) {
                if(( aiMove = ((AiPlayer) ((GameForm) screen).currentPlayer).evaluateMove( currentPlayer, i )) >= 0 ) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Writes the game state, the player, both undo values and the sync flag
     * into the given array.
     */
    final ResultCode saveState( byte[] state ) {
        // Writes five bytes: the state, the colour to move, undoFrom, undoTo, and the
        // refreshLayout flag as 1 or 0. The undo values are point or piece indexes, small enough
        // for the byte casts.
        state[0] = (byte) ((GameForm) screen).getGameState();
        state[1] = currentPlayer;
        state[2] = (byte) this.undoFrom;
        state[3] = (byte) this.undoTo;
        byte hasSynced = this.undoFlag ? (byte) 1 : 0;
        state[4] = hasSynced;

        return ResultCode.OK;
    }

    /**
     * Undoes the move described by the byte array written by saveState and
     * sets the game state back accordingly.
     */
    final ResultCode restoreState( byte[] state ) {
        ResultCode returnCode;

        int pieceID;

        int col = 0;
        int row = 0;
        int x = 0;
        int y = 0;

        returnCode = ResultCode.IGNORED;
        byte si = state[0];
        byte player = state[1];
        byte from = state[2];
        byte to = state[3];
        byte hasUndo = state[4];

        // Highlights are cleared and the selection dropped first, while currentPlayer is still the
        // colour that held the selection, so deselect indexes that colour's pieces.
        clearHighlights( true );

        deselect();

        // the opponent of the restored player.
        int destPlayer = 0;
        if( player == 0 ) {
            destPlayer = 1;
        }
        // si is the state saved with the move and says how from and to were written. State 1 holds
        // a piece index and a point; states 3 and 4 hold two points; state 6 holds the opponent
        // piece's index and its point, as tryPlaceXY records them.
        switch (si) {
        case 1:
            col = pointCol( to );
            row = pointRow( to );

            // Undoing a placement resets the piece, gives its colour one more to place and empties
            // the point; the game state becomes 10.
            if(( player == 0 || player == 1 ) && ( from >= 0 && from < 9 )) {
                this.pieces[player][from].reset();
                this.menToPlace[player]++;
            }

            this.board[col][row] = EMPTY;

            ((GameForm) this.screen).setGameState( 10 );
            break;
        case 3:
        case 4:
            col = pointCol( to );
            row = pointRow( to );

            // The piece is found at the destination before that cell is emptied, then placed back
            // on the source point, which takes the player's colour again; the state becomes 11.
            pieceID = findPieceId( player, col, row );
            this.board[col][row] = EMPTY;

            col = pointCol( from );
            row = pointRow( from );

            // Set the morris piece to its old location.
            x = colToX( col );
            y = rowToY( row );

            if(( player == 0 || player == 1 ) && ( pieceID >= 0 && pieceID < 9 )) {
                this.pieces[player][pieceID].place( x, y );
            }

            this.board[col][row] = player;
            ((GameForm) this.screen).setGameState( 11 );
            break;
        case 6:
            col = pointCol( to );
            row = pointRow( to );

            // Put the taken piece back.
            x = colToX( col );
            y = rowToY( row );
            // The taken piece belongs to destPlayer, the opponent of the saved colour. It is
            // placed back on its point, which takes that colour again; the state becomes 13.
            this.pieces[destPlayer][from].place( x, y );

            this.board[col][row] = (byte) destPlayer;

            ((GameForm) this.screen).setGameState( 13 );
            break;
        }

        // selectPlayer is called only when the restored colour differs from the one currently to
        // move.
        if( this.currentPlayer != player ) {
            ((GameForm) this.screen).selectPlayer( player );
        }
        // The result is OK only when the saved flag was 1; otherwise it is IGNORED even though the
        // board was restored.
        if( hasUndo == 1 ) {
            returnCode = ResultCode.OK;
        }

        this.boardGame.view.pauseDrawing();

        return returnCode;
    }

    final void layoutPieces() {
        // Home slots stack at x=215, 8 px apart: colour 0 runs from y=183 to 247 and colour 1 from
        // y=92 to 156 for pieces 0 to 8.
        int topY = 92;
        int bottomY = 183;
        for( int cursor = 0; cursor < 9; cursor++ ) {
            for( int player = 0; player < 2; player++ ) {
                int yPos;
                if( player == 0 ) {
                    yPos = bottomY;
                } else {
                    yPos = topY;
                }
                this.pieces[player][cursor].setHome( 215, yPos );
            }
            bottomY = bottomY +( 8 );
            topY = topY +( 8 );
        }
        this.boardGame.view.pauseDrawing();
    }

    /**
     * Returns true if some empty point would complete a line for the given
     * colour.
     */
    final boolean hasMoveFor( int playerID ) {
        ((FormManager) getForm( 14 )).findForm( 1190 );

        // Uses the strict chooseTarget, so besides both line partners, the neighbouring cell
        // checked in the column or the row must also hold playerID.
        for( int i = 0; i < 24; i++ ) {
            if( isEmpty( i ) && chooseTarget( i, true ) == playerID ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves the key cursor up a row, wrapping around, to the next point it
     * may stop at.
     */
    public final void moveKeyUp() {
        FormManager formManager = (FormManager) getForm( 14 );
        GameProgress progress;
        progress = (GameProgress) formManager.findForm( 1190 );
        boolean validPosition = false;
        int lastCol = this.keySelect.col;
        int lastRow = this.keySelect.row;

        // The old cursor area is invalidated before moving and the new one after, so both get
        // repainted.
        this.drawKeySelect();
        // Without one-touch controls, the cursor steps up a row at a time, wrapping from row 0 to
        // 6, until it reaches a cell that is not 4.
        if( this.keySelect.active && (( progress.settings.oneTouchControls) == false )) {

            while( !validPosition ) {
                this.keySelect.row--;
                if( this.keySelect.row < 0 ) {
                    this.keySelect.row = 6;
                }
                validPosition = this.isValidKeyPos();
            }
        } else if( this.keySelect.active && ( progress.settings.oneTouchControls) ) {
            // skip points that are not on the board.
            while( true ) {
                // With one-touch controls, the walk skips cells holding 4 but stops at row 0 even
                // if that cell holds 4, so it wraps only when it starts on row 0.
                this.keySelect.row--;

                if( this.keySelect.row < 0 ) {
                    this.keySelect.row = 6;
                }

                if(( this.board[this.keySelect.col][this.keySelect.row] != 4 ) || (
                        this.keySelect.row == 0 ) ) {
                    break;
                }
            }
            // If that point is not allowed, search row by row for the allowed
            // point nearest to the starting column.
            if(!( this.isValidKeyPos() ) ) {
                // If the walk ends on a cell that is not a stop, its result is discarded and the
                // search restarts from the original cell. It tries each row upward in the original
                // column, then columns at growing distance, left before right.
                this.keySelect.col = lastCol;
                this.keySelect.row = lastRow;
                while( !validPosition ) {
                    this.keySelect.row--;
                    if( this.keySelect.row < 0 ) {
                        this.keySelect.row = 6;
                    }
                    if( this.isValidKeyPos() ) {
                        validPosition = true;
                    } else {
                        for( int offset = 1; offset < 7; offset++ ) {
                            if( !validPosition ) {
                                int firstCol = lastCol - offset;
                                int secondCol = lastCol + offset;
                                if( firstCol >= 0 && firstCol < 7 && isValidPoint( firstCol, this.keySelect.row ) ) {
                                    validPosition = true;
                                    this.keySelect.col = firstCol;
                                }
                                if( secondCol >= 0 && secondCol < 7 && !validPosition && isValidPoint( secondCol, this.keySelect.row ) ) {
                                    validPosition = true;
                                    this.keySelect.col = secondCol;
                                }
                            }
                        }
                    }
                }
            }
        } else {

            // An inactive cursor is only switched on, at col 0, row 0 if it had no position; it
            // does not move.
            this.showKeySelect();
        }
        this.drawKeySelect();
    }

    /**
     * Moves the key cursor down a row, wrapping around, to the next point it
     * may stop at.
     */
    public final void moveKeyDown() {
        FormManager formManager = (FormManager) getForm( 14 );
        GameProgress progress;
        progress = (GameProgress) formManager.findForm( 1190 );
        boolean validPosition = false;
        int lastCol = this.keySelect.col;
        int lastRow = this.keySelect.row;

        this.drawKeySelect();
        if( this.keySelect.active && (( progress.settings.oneTouchControls) == false )) {

            // Steps down a row at a time, wrapping from row 6 to 0, until it reaches a cell that
            // is not 4.
            while( !validPosition ) {
                this.keySelect.row++;
                if( this.keySelect.row >= 7 ) {
                    this.keySelect.row = 0;
                }
                validPosition = this.isValidKeyPos();
            }
        } else if( this.keySelect.active && ( progress.settings.oneTouchControls) ) {
            // skip points that are not on the board.
            while( true ) {
                // The one-touch walk skips cells holding 4 but halts at row 6.
                this.keySelect.row++;
                if( this.keySelect.row >= 7 ) {
                    this.keySelect.row = 0;
                }

                if(( this.board[this.keySelect.col][this.keySelect.row] != 4 ) || (
                        this.keySelect.row == 6 ) ) {
                    break;
                }
            }
            // If that point is not allowed, search row by row for the allowed
            // point nearest to the starting column.
            if(!( this.isValidKeyPos() ) ) {
                // The fallback search goes downward row by row, trying the original column first,
                // then columns at growing distance, right before left.
                this.keySelect.col = lastCol;
                this.keySelect.row = lastRow;
                while( !validPosition ) {
                    this.keySelect.row++;
                    if( this.keySelect.row >= 7 ) {
                        this.keySelect.row = 0;
                    }
                    if( this.isValidKeyPos() ) {
                        validPosition = true;
                    } else {
                        for( int offset = 1; offset < 7; offset++ ) {
                            if( !validPosition ) {
                                int firstCol = lastCol + offset;
                                int secondCol = lastCol - offset;
                                if( firstCol >= 0 && firstCol < 7 && isValidPoint( firstCol, this.keySelect.row ) ) {
                                    validPosition = true;
                                    this.keySelect.col = firstCol;
                                }
                                if( secondCol >= 0 && secondCol < 7 && !validPosition && isValidPoint( secondCol, this.keySelect.row ) ) {
                                    validPosition = true;
                                    this.keySelect.col = secondCol;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            this.showKeySelect();
        }
        this.drawKeySelect();
    }

    /**
     * Moves the key cursor left a column, wrapping around, to the next point
     * it may stop at.
     */
    public final void moveKeyLeft() {
        FormManager formManager = (FormManager) getForm( 14 );
        GameProgress progress;
        progress = (GameProgress) formManager.findForm( 1190 );
        boolean validPosition = false;
        int lastCol = this.keySelect.col;
        int lastRow = this.keySelect.row;

        this.drawKeySelect();
        if( this.keySelect.active && (( progress.settings.oneTouchControls) == false )) {
            // Steps left a column at a time, wrapping from column 0 to 6, until it reaches a cell
            // that is not 4.
            while( !validPosition ) {
                this.keySelect.col--;
                if( this.keySelect.col < 0 ) {
                    this.keySelect.col = 6;
                }
                validPosition = this.isValidKeyPos();
            }
        } else if( this.keySelect.active && ( progress.settings.oneTouchControls) ) {
            // skip points that are not on the board.
            while( true ) {
                // The one-touch walk halts at column 0 even when that cell holds 4.
                this.keySelect.col--;
                if( this.keySelect.col < 0 ) {
                    this.keySelect.col = 6;
                }

                if(( this.board[this.keySelect.col][this.keySelect.row] != 4 ) || (
                        this.keySelect.col == 0 ) ) {
                    break;
                }
            }
            // If that point is not allowed, search column by column for the
            // allowed point nearest to the starting row.
            if(!( this.isValidKeyPos() ) ) {
                // The fallback search goes leftward column by column, trying the original row
                // first, then rows at growing distance, smaller rows before larger.
                this.keySelect.col = lastCol;
                this.keySelect.row = lastRow;
                while( !validPosition ) {
                    this.keySelect.col--;
                    if( this.keySelect.col < 0 ) {
                        this.keySelect.col = 6;
                    }
                    if( this.isValidKeyPos() ) {
                        validPosition = true;
                    } else {
                        for( int offset = 1; offset < 7; offset++ ) {
                            if( !validPosition ) {
                                int firstRow = lastRow - offset;
                                int secondRow = lastRow + offset;
                                if( firstRow >= 0 && firstRow < 7 && isValidPoint( this.keySelect.col, firstRow ) ) {
                                    validPosition = true;
                                    this.keySelect.row = firstRow;
                                }
                                if( secondRow >= 0 && secondRow < 7 && !validPosition && isValidPoint( this.keySelect.col, secondRow ) ) {
                                    validPosition = true;
                                    this.keySelect.row = secondRow;
                                }
                            }
                        }
                    }
                }
            }
        } else {

            this.showKeySelect();
        }
        this.drawKeySelect();
    }

    /**
     * Moves the key cursor right a column, wrapping around, to the next point
     * it may stop at.
     */
    public final void moveKeyRight() {
        FormManager formManager = (FormManager) getForm( 14 );
        GameProgress progress;
        progress = (GameProgress) formManager.findForm( 1190 );
        boolean validPosition = false;
        int lastCol = this.keySelect.col;
        int lastRow = this.keySelect.row;

        this.drawKeySelect();
        if( this.keySelect.active && (( progress.settings.oneTouchControls) == false )) {

            // Steps right a column at a time, wrapping from column 6 to 0, until it reaches a cell
            // that is not 4.
            while( !validPosition ) {
                this.keySelect.col++;
                if( this.keySelect.col >= 7 ) {
                    this.keySelect.col = 0;
                }
                validPosition = this.isValidKeyPos();
            }
        } else if( this.keySelect.active && ( progress.settings.oneTouchControls) ) {
            // skip points that are not on the board.
            while( true ) {
                // The one-touch walk halts at column 6 even when that cell holds 4.
                this.keySelect.col++;
                if( this.keySelect.col >= 7 ) {
                    this.keySelect.col = 0;
                }

                if(( this.board[this.keySelect.col][this.keySelect.row] !=
                     4 ) || (
                        this.keySelect.col == 6 ) ) {
                    break;
                }
            }
            // If that point is not allowed, search column by column for the
            // allowed point nearest to the starting row.
            if(!( this.isValidKeyPos() ) ) {
                // The fallback search goes rightward column by column, trying the original row
                // first; within a column, larger rows are tried before smaller ones.
                this.keySelect.col = lastCol;
                this.keySelect.row = lastRow;
                while( !validPosition ) {
                    this.keySelect.col++;
                    if( this.keySelect.col >= 7 ) {
                        this.keySelect.col = 0;
                    }
                    if( this.isValidKeyPos() ) {
                        validPosition = true;
                    } else {
                        for( int offset = 1; offset < 7; offset++ ) {
                            if( !validPosition ) {
                                int firstRow = lastRow + offset;
                                int secondRow = lastRow - offset;
                                if( firstRow >= 0 && firstRow < 7 && isValidPoint( this.keySelect.col, firstRow ) ) {
                                    validPosition = true;
                                    this.keySelect.row = firstRow;
                                }
                                if( secondRow >= 0 && secondRow < 7 && !validPosition && isValidPoint( this.keySelect.col, secondRow ) ) {
                                    validPosition = true;
                                    this.keySelect.row = secondRow;
                                }
                            }
                        }
                    }
                }
            }
        } else {

            this.showKeySelect();
        }
        this.drawKeySelect();
    }

    /**
     * Whether the key cursor is on a point it may stop at.
     */
    private boolean isValidKeyPos() {
        FormManager formManager = (FormManager) getForm( 14 );
        GameProgress progress;
        progress = (GameProgress) formManager.findForm( 1190 );
        boolean validPosition = false;
        // Without one-touch controls, any cell not holding 4 is a stop; with them, isMovable's
        // state rules decide.
        if( (progress.settings.oneTouchControls) == false ) {
            if( this.board[this.keySelect.col][this.keySelect.row]
                    != 4 ) {
                validPosition = true;
            }
        } else {
            if( this.isMovable( this.keySelect.col, this.keySelect.row ) ) {
                validPosition = true;
            }
        }
        return validPosition;
    }

    /**
     * Applies the same rule as isValidKeyPos to column a and row b, so the fallback searches can
     * test cells the cursor is not on.
     */
    private boolean isValidPoint( int a, int b ) {
        FormManager formManager = (FormManager) getForm( 14 );
        GameProgress progress;
        progress = (GameProgress) formManager.findForm( 1190 );
        boolean validPosition = false;
        if( (progress.settings.oneTouchControls) == false ) {
            if( this.board[a][b] != 4 ) {
                validPosition = true;
            }
        } else {
            if( isMovable( a, b ) ) {
                validPosition = true;
            }
        }
        return validPosition;
    }

    /**
     * Puts the key cursor on the board, at the top left point if it had no
     * position yet.
     */
    public final void showKeySelect() {
        // Point 0 at col 0, row 0 is the default start.
        if( this.keySelect.col == -1 || this.keySelect.row == -1 ) {
            this.keySelect.col = 0;
            this.keySelect.row = 0;
        }
        this.keySelect.active = true;
    }

    /**
     * Shows or hides the key cursor.
     */
    final void setActive( boolean active ) {
        this.keySelect.active = active;
    }

    /**
     * Invalidates the area under the key cursor, if it is active.
     */
    private void drawKeySelect() {
        int x = 0;
        int y = 0;
        int width = 0;
        int height = 0;

        // Only invalidates the cursor area, where onUpdate draws sprite 2005; an inactive cursor
        // invalidates nothing.
        if( this.keySelect.active ) {
            width = BoardView.getEntryWidth( 2005 );
            height = BoardView.getEntryHeight( 2005 );
            x = colToX( this.keySelect.col ) - width /2;
            y = rowToY( this.keySelect.row ) - height /2;
            this.screen.invalidate( x, y, width, height );
        }
    }


    public final int pieceCol( int player, int index ) {
        // The column comes from the piece's current screen x; for example, x=215 gives column 7,
        // which is off the board.
        return xToCol( this.pieces[player][index].getX() );
    }

    public final int pieceRow( int player, int index ) {
        return yToRow( this.pieces[player][index].getY() );
    }

    public final boolean isPieceHome( int player, int index ) {
        MorrisPiece piece;
        // True when metaX/metaY equal destX/destY. tryMoveXY sets a new destination, so a piece it
        // just moved counts only once these match.
        if( (piece = this.pieces[player][index]).metaX == piece.destX && piece.metaY == piece.destY ) {
            return true;
        }
        return false;

    }

    public final byte boardAt( int col, int row ) {
        // There is no bounds check, so col and row must be 0..6; the result is 0 or 1 for a colour
        // and 3 for empty.
        return this.board[col][row];
    }

    public final void draw() {
        // draw only computes the hint; the actual drawing happens in onUpdate.
        this.computeHint();
    }

    /**
     * Loads the saved board state.
     */
    protected final ResultCode loadState( final Preferences prefs ) {
        ResultCode returnCode;
        int cursor;
        returnCode = ResultCode.OK;
        // load the state of the current board into local.
        cursor = 0;
        // Each field is read under its own key with the current value passed in. Renaming a key,
        // including the movePice spellings below, stops it from reading values stored under the
        // old name.
        while(cursor < 7) {
            int row = 0;
            while(row < 7) {
                this.board[cursor][row] = prefs.getByte( "m_board"
                        + cursor + "." + row , this.board[cursor][row] , (byte) 0 );
                row++;
            }
            cursor++;
        }
        cursor = 0;
        while(cursor < 2) {
            this.menToPlace[cursor] = prefs.getInt( "m_menToPlace."
                    + cursor, this.menToPlace[cursor] , 0 );
            cursor++;
        }
        cursor = 0;
        while(cursor < 2) {
            int piece = 0;
            while(piece < 9) {
                // Pieces persist to slot piece + colour*9, so colour 0 uses slots 0-8 and colour 1
                // uses 9-17.
                this.pieces[cursor][piece].persist( prefs, piece + cursor * 9 );
                piece++;
            }
            cursor++;
        }
        // The selection, highlights, cursor, hint and undo values are read back too, so they come
        // back together with the board.
        this.currentPlayer = prefs.getByte( "m_currentPlayerColour", this.currentPlayer, (byte) 0 );
        this.selected.col = prefs.getInt( "m_selectedPiece.col"  ,this.selected.col, 0 );
        this.selected.row = prefs.getInt( "m_selectedPiece.row"  ,this.selected.row, 0 );
        this.selected.pieceId = prefs.getInt( "m_selectedPiece.pieceID"  ,this.selected.pieceId, 0 );
        cursor = 0;
        while(cursor < 24) {
            this.highlights[cursor] = prefs.getBoolean( "m_highlights." + cursor, this.highlights[cursor] , false );
            cursor++;
        }
        this.keySelect.col = prefs.getInt( "m_keySelect.col"  ,this.keySelect.col, -1 );
        this.keySelect.row = prefs.getInt( "m_keySelect.row"  ,this.keySelect.row, -1 );
        this.keySelect.active = prefs.getBoolean( "m_keySelect.active"  ,this.keySelect.active, false );
        this.hint.col = prefs.getInt( "m_hint.col"  ,this.hint.col, -1 );
        this.hint.row = prefs.getInt( "m_hint.row"  ,this.hint.row, -1 );
        this.hint.movePieceCol = prefs.getInt( "m_hint.movePiceCol"  ,this.hint.movePieceCol, -1 );
        this.hint.movePieceRow = prefs.getInt( "m_hint.movePiceRow"  ,this.hint.movePieceRow, -1 );
        this.hint.alpha = prefs.getInt( "m_hint.alpha"  ,this.hint.alpha, 0 );
        this.hint.alphaAdj = prefs.getInt( "m_hint.alphaAdj"  ,this.hint.alphaAdj, 0 );
        this.hint.active = prefs.getInt( "m_hint.active"  ,this.hint.active, 0 );
        this.undoFrom = prefs.getInt( "m_undoValue1"  ,this.undoFrom, 0 );
        this.undoTo = prefs.getInt( "m_undoValue2"  ,this.undoTo, 0 );
        return returnCode;
    }

}
