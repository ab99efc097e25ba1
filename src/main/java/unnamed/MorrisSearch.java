/*
 * Scores morris positions and lists successor positions on a 7×7 ByteGrid, where the values 0 and
 * 1 are the two sides. evaluate combines the other side's mobility and piece count with a score
 * for each of 16 fixed three-point lines. generateMoves moves each piece of the side to move to a
 * free neighbour, or anywhere when flying applies. When the move completes a line, it adds one
 * position for each enemy piece that may be removed. Work grids come from dequeueBoard and go back
 * through enqueue. formsMill and isLineOwned test lines, and MorrisBoard converts point indices to
 * grid coordinates.
 */
package unnamed;

/**
 * Move generator and position evaluator for the morris board.
 * A cell value of 3 marks an empty point.
 */
final class MorrisSearch extends MoveSearch {


    /**
     * Construct the evaluator
     */
    public MorrisSearch(Game game) {
        super(game);
        setTypeId(2006);
        // Sets the queueSize field inherited from MoveSearch to 500; that class defines how it is
        // used.
        queueSize = 500;
    }

    /**
     * Calculate the heuristic value for a position.  This
     * value is an integer.
     *
     * @param state The position state to evaluate.
     * @param ply The side whose mills are scored; mobility and
     * piece count are taken from the other side.
     * @return A score of at most 99999 that gives a relative
     * evaluation of the position.
     */
    public final int evaluate(BoardState state, int ply) {
        getForm(1002);
        FormManager forms = (FormManager) getForm(14);
        forms.findForm(1190);
        ByteGrid board = (ByteGrid) state;

        // The opponent is the side other than ply: ply 0 gives side 1, and any other ply gives
        // side 0.
        int opponentFlag = 0;
        if (ply == 0) {
            opponentFlag = 1;
        }
        int opponent = opponentFlag;
        int mobility = 0;

        int num;

        getForm(1002);
        // Mobility is the count of empty cells directly beside each opponent piece. Up and down
        // neighbours replace the first grid index and keep y; left and right neighbours replace
        // the second index and keep x. A neighbour of -1 means there is no point in that
        // direction.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                if (board.cells[i][j] == opponent) {
                    int n;
                    int pIndex = MorrisBoard.pointIndex(i, j);
                    getForm(1002);
                    int x = MorrisBoard.pointCol(pIndex);
                    int y = MorrisBoard.pointRow(pIndex);
                    int nCount = 0;

                    if ((n = MorrisBoard.neighbourUp(pIndex)) != -1) {
                        if (board.cells[n][y] == 3) {
                            nCount += 1;
                        }
                    }

                    if ((n = MorrisBoard.neighbourDown(pIndex)) != -1) {
                        if (board.cells[n][y] == 3) {
                            nCount += 1;
                        }
                    }

                    if ((n = MorrisBoard.neighbourLeft(pIndex)) != -1) {
                        if (board.cells[x][n] == 3) {
                            nCount += 1;
                        }
                    }

                    if ((n = MorrisBoard.neighbourRight(pIndex)) != -1) {
                        if (board.cells[x][n] == 3) {
                            nCount += 1;
                        }
                    }

                    mobility += nCount;
                }
            }
        }
        // A stuck opponent returns the cap before piece counts or lines are scored.
        num = mobility;

        // Opponent cannot move
        if (num == 0) {
            return(99999);        // I win
        } else if (countPieces(board, opponentFlag) <= 2) {
            return(99999);        // opponent is down to two pieces
        }


        int position = 0;

        // Fewer opponent pieces give a higher base. With 9 opponent pieces the base is 99999 -
        // 90000 = 9999; with 3 pieces it is 69999.
        position = 99999 - (countPieces(board, opponentFlag) * 10000);
        ByteGrid m_boardF = board;
        // Lines are scored for ply's own pieces, while the base counts the opponent's pieces.
        int m_flag = ply;

        getForm(1002);
        ((FormManager) getForm(14)).findForm(1190);

        // Count triples in search of mill forming
        int[][] millLines = {
            {0, 1, 2, 0},
            {3, 4, 5, 0},
            {6, 7, 8, 0},
            {9, 10, 11, 0},
            {12, 13, 14, 0},
            {15, 16, 17, 0},
            {18, 19, 20, 0},
            {21, 22, 23, 0},
            {0, 9, 21, 1},
            {3, 10, 18, 1},
            {6, 11, 15, 1},
            {1, 4, 7, 1},
            {16, 19, 22, 1},
            {8, 12, 17, 1},
            {5, 13, 20, 1},
            {2, 14, 23, 1}
        };

        // Each millLines row lists three point indices, and its last value is 1 for a vertical
        // line and 0 for a horizontal one.
        boolean isVert;
        int pointB;
        int pointC;

        int millBoost = 0;

        // Boosts per line: all three empty gives 0, and all three ply's pieces gives 500. Two ply
        // pieces and one empty point give 25 if a ply piece sits next to the empty point along the
        // line's axis, 5 if an opponent piece does, and 10 otherwise. The pattern ply, opponent,
        // opponent gives 150 if an opponent piece is next to pointA, else 35. Any other pattern
        // adds 0. Example: base 19999 plus one full line (500) plus one open pair (10) gives
        // 20509.
        for (int i = 0; i < 16; i++) {
            isVert = (millLines[i][3] == 1);

            int pointA = millLines[i][0];
            pointB = millLines[i][1];
            pointC = millLines[i][2];

            getForm(1002);
            millBoost = 0;

            int x1 = MorrisBoard.pointCol(pointA);
            int x2 = MorrisBoard.pointCol(pointB);
            int x3 = MorrisBoard.pointCol(pointC);
            int y1 = MorrisBoard.pointRow(pointA);
            int y2 = MorrisBoard.pointRow(pointB);
            int y3 = MorrisBoard.pointRow(pointC);
            int oppFlag = (m_flag == 0) ? 1 : 0;

            if (m_boardF.cells[x1][y1] == 3 && m_boardF.cells[x2][y2] == 3 && m_boardF.cells[x3][y3] == 3) {
                millBoost = 0;
            } else if (m_boardF.cells[x1][y1] == m_flag && m_boardF.cells[x2][y2] == m_flag && m_boardF.cells[x3][y3] == m_flag) {
                millBoost = 500;
            } else if (m_boardF.cells[x1][y1] == 3 && m_boardF.cells[x2][y2] == m_flag && m_boardF.cells[x3][y3] == m_flag) {
                if (hasAdjacentMatch(m_boardF, m_flag, pointA, isVert)) {
                    millBoost = 25;
                } else if (hasAdjacentMatch(m_boardF, oppFlag, pointA, isVert)) {
                    millBoost = 5;
                } else {
                    millBoost = 10;
                }
            } else if (m_boardF.cells[x1][y1] == m_flag && m_boardF.cells[x2][y2] == 3 && m_boardF.cells[x3][y3] == m_flag) {
                if (hasAdjacentMatch(m_boardF, m_flag, pointB, isVert)) {
                    millBoost = 25;
                } else if (hasAdjacentMatch(m_boardF, oppFlag, pointB, isVert)) {
                    millBoost = 5;
                } else {
                    millBoost = 10;
                }
            } else if (m_boardF.cells[x1][y1] == m_flag && m_boardF.cells[x2][y2] == m_flag && m_boardF.cells[x3][y3] == 3) {
                if (hasAdjacentMatch(m_boardF, m_flag, pointC, isVert)) {
                    millBoost = 25;
                } else if (hasAdjacentMatch(m_boardF, oppFlag, pointC, isVert)) {
                    millBoost = 5;
                } else {
                    millBoost = 10;
                }
            } else if (m_boardF.cells[x1][y1] == m_flag && m_boardF.cells[x2][y2] == oppFlag && m_boardF.cells[x3][y3] == oppFlag) {
                if (hasAdjacentMatch(m_boardF, oppFlag, pointA, isVert)) {
                    millBoost = 150;
                } else {
                    millBoost = 35;
                }
            }
            position += millBoost;
        }

        // Keeps the result at or below 99999, the value returned for won positions.
        if (position > 99999) {
            return(99999);
        }

        return (position);
    }

    /**
    * Does this square form a mill already?
    */
    private boolean formsMill(ByteGrid m_boardF, int x, int y) {
        // Compares only cell values, so three empty cells also match. Every caller passes a cell
        // that holds a piece, so a match means that piece's side holds the whole line.
        boolean isMill = false;

        // check vert
        isMill = isLineOwned(m_boardF, x, y, true);

        if (!isMill) {
            isMill = isLineOwned(m_boardF, x, y, false);
        }

        return(isMill);
    }

    /**
     * For a vertical axis, checks the up and then the down neighbour of point err; otherwise
     * checks left and then right. Missing neighbours (-1) are skipped, and the method returns true
     * on the first cell equal to flag.
     */
    private boolean hasAdjacentMatch(ByteGrid m_boardF, int flag, int err, boolean isVert) {
        boolean match = false;
        getForm(1002);

        int x = MorrisBoard.pointCol(err);
        int y = MorrisBoard.pointRow(err);

        if (isVert) {
            if (MorrisBoard.neighbourUp(err) != -1 && m_boardF.cells[MorrisBoard.neighbourUp(err)][y] == flag) {
                match = true;
            } else if (MorrisBoard.neighbourDown(err) != -1 && m_boardF.cells[MorrisBoard.neighbourDown(err)][y] == flag) {
                match = true;
            }
        } else {
            if (MorrisBoard.neighbourLeft(err) != -1 && m_boardF.cells[x][MorrisBoard.neighbourLeft(err)] == flag) {
                match = true;
            } else if (MorrisBoard.neighbourRight(err) != -1 && m_boardF.cells[x][MorrisBoard.neighbourRight(err)] == flag) {
                match = true;
            }
        }

        return(match);
    }

    /**
     * Adds every position reachable by one move of the side to move,
     * including the capture that follows a new mill.
     */
    public final ResultCode generateMoves(BoardState state, MoveList moves,
        int m_flag, int player, boolean fant) {

        ResultCode status = ResultCode.IGNORED;

        GameForm gameboard = (GameForm) (FormScreen) getForm(1002);
        int me;
        int enemy;

        FormManager forms = (FormManager) getForm(14);
        GameProgress game = (GameProgress) forms.findForm(1190);
        ByteGrid m_boardF = (ByteGrid) state;

        // fant keeps the side given by player: 0 stays 0 and anything else becomes 1. Without fant
        // the sides swap, so player 0 with fant false moves side 1 against side 0.
        if (fant) {
            if (player == 0) {
                me = 0;
                enemy = 1;
            } else {
                me = 1;
                enemy = 0;
            }
        } else {
            if (player == 0) {
                me = 1;
                enemy = 0;
            } else {
                me = 0;
                enemy = 1;
            }
        }

        int pieces = countPieces(m_boardF, me);
        int enemyPieces = countPieces(m_boardF, enemy);
        // Bail early once either side is down to two pieces
        if (pieces < 3 || enemyPieces < 3) {
            // With fewer than three pieces on either side, no positions are added at all.
            return(status);
        }

        int k = 0;
        int kBoard;

        ByteGrid tmpBoard;

        // v1 and v2 hold the first and second grid indices of each target for the current piece;
        // kBoard counts them.
        byte[] v1 = new byte[24];
        byte[] v2 = new byte[24];
        kBoard = 0;

        ByteGrid gDup;

        // search for all available moves
        for (byte i = 0; i < 7; i++) {
            for (byte j = 0; j < 7; j++) {
                // check player piece
                if (m_boardF.cells[i][j] == me) {
                    // The target count restarts for each piece, so earlier targets are
                    // overwritten.
                    kBoard = 0;
                    // look for open neighbours
                    if (game.settings.morris.flying && pieces == 3) {
                        // Allow piece to fly
                        for (byte k2 = 0; k2 < 7; k2++) {
                            for (byte l2 = 0; l2 < 7; l2++) {
                                if (m_boardF.cells[k2][l2] == 3) {
                                    v1[kBoard] = k2;
                                    v2[kBoard] = l2;
                                    kBoard++;
                                }
                            }
                        }
                    } else {
                        // Move to open neighbour
                        int pIndex = MorrisBoard.pointIndex(i, j);

                        byte pTmp;
                        // The first target always goes to slot 0, because kBoard is still 0 at
                        // this point.
                        if (((pTmp = (byte) MorrisBoard.neighbourUp(pIndex)) != -1) && m_boardF.cells[pTmp][j] == 3) {
                            v1[0] = pTmp;
                            v2[0] = j;
                            kBoard++;
                        }

                        if (((pTmp = (byte) MorrisBoard.neighbourDown(pIndex)) != -1) && m_boardF.cells[pTmp][j] == 3) {
                            v1[kBoard] = pTmp;
                            v2[kBoard] = j;
                            kBoard++;
                        }

                        if (((pTmp = (byte) MorrisBoard.neighbourLeft(pIndex)) != -1) && m_boardF.cells[i][pTmp] == 3) {
                            v1[kBoard] = i;
                            v2[kBoard] = pTmp;
                            kBoard++;
                        }

                        if (((pTmp = (byte) MorrisBoard.neighbourRight(pIndex)) != -1) && m_boardF.cells[i][pTmp] == 3) {
                            v1[kBoard] = i;
                            v2[kBoard] = pTmp;
                            kBoard++;
                        }
                    }

                    // Each target gets a fresh copy of the input board, so the input grid is never
                    // changed.
                    for (k = 0; k < kBoard; k++) {
                        // Duplicate current grid
                        gDup = this.dequeueBoard();
                        for (int iTmp = 0; iTmp < 7; iTmp++) {
                            for (int jTmp = 0; jTmp < 7; jTmp++) {
                                gDup.cells[iTmp][jTmp] = m_boardF.cells[iTmp][jTmp];
                            }
                        }

                        // Move to free position
                        byte kk = v1[k];
                        byte ll = v2[k];
                        gDup.cells[i][j] = 3;		// remove own piece
                        gDup.cells[kk][ll] = (byte) me;	// move there

                        // count opposing pieces that are not in a mill
                        int validPieces = 0;
                        // validPieces counts enemy pieces that are not part of a completed line,
                        // measured after the move.
                        for (byte dI = 0; dI < 7; dI++) {
                            for (byte dJ = 0; dJ < 7; dJ++) {
                                if (gDup.cells[dI][dJ] == enemy) {
                                    validPieces++;
                                    if (formsMill(gDup, dI, dJ)) {
                                        validPieces--;
                                    }
                                }
                            }
                        }

                        // did we form a mill?
                        if (formsMill(gDup, kk, ll)) {
                            // allow removal of each enemy piece
                            for (byte dK = 0; dK < 7; dK++) {
                                for (byte dL = 0; dL < 7; dL++) {
                                    // remove a enemy piece if available
                                    if (!((gDup.cells[dK][dL] == enemy))) {
                                        continue;
                                    }
                                    // pieces in a mill only go when no other piece is left
                                    if (formsMill(gDup, dK, dL) && validPieces > 0) {
                                        continue;
                                    }

                                    // Each allowed capture gets its own copy of the moved board,
                                    // and a new ByteGrid built from that copy goes into moves. If
                                    // validPieces is 0, every enemy piece may be taken.
                                    ByteGrid tmpGrid = dequeueBoard();

                                    for (int iTmp = 0; iTmp < 7; iTmp++) {
                                        for (int jTmp = 0; jTmp < 7; jTmp++) {
                                            tmpGrid.cells[iTmp][jTmp] = gDup.cells[iTmp][jTmp];
                                        }
                                    }

                                    tmpGrid.cells[dK][dL] = 3;	// capture enemy piece

                                    ByteGrid m_index = new ByteGrid(7, 7, tmpGrid.cells);

                                    moves.addElement(m_index);
                                }
                            }
                        } else {
                            // No mill
                            tmpBoard = dequeueBoard();

                            // If the pool returns null, this move is dropped.
                            if (tmpBoard != null) {
                                for (int iTmp = 0; iTmp < 7; iTmp++) {
                                    for (int jTmp = 0; jTmp < 7; jTmp++) {
                                        tmpBoard.cells[iTmp][jTmp] = gDup.cells[iTmp][jTmp];
                                    }
                                }

                                // A move that completes no line is added only while the enemy
                                // still has two or more pieces.
                                if (countPieces(tmpBoard, enemy) >= 2) {
                                    ByteGrid m_index = new ByteGrid(7, 7, tmpBoard.cells);
                                    moves.addElement(m_index);
                                }
                            }
                        }

                        // Recycle Full Duplicate
                        this.enqueue(gDup);
                    }
                }
            }
        }

        // Results reach the caller through moves; the returned code is IGNORED on every path.
        return(status);
    }


    // Checks whether the three points of the line through (alpha, beta) hold the same value
    private static boolean isLineOwned(ByteGrid grid, int alpha, int beta, boolean vert) {
        // sList receives the three coordinates along the line, and the switch picks them from a.
        int[] sList = { 0, 0, 0 };

        int a, b;
        // A vertical check fixes the first index at alpha; a horizontal check fixes the second
        // index at beta.
        if (vert) {
            a = alpha;
            b = beta;
        } else {
            a = beta;
            b = alpha;
        }

        // a of 0 or 6 gives {0,3,6}, 1 or 5 gives {1,3,5}, and 2 or 4 gives {2,3,4}. At 3, b below
        // 3 gives {0,1,2} and otherwise {4,5,6}. Example: vertical, alpha 3, beta 5 compares
        // cells[3][4], cells[3][5] and cells[3][6].
        switch (a) {
        case 0:
        case 6:
            sList[0] = 0;
            sList[1] = 3;
            sList[2] = 6;
            break;

        case 1:
        case 5:
            sList[0] = 1;
            sList[1] = 3;
            sList[2] = 5;
            break;

        case 2:
        case 4:
            sList[0] = 2;
            sList[1] = 3;
            sList[2] = 4;
            break;

        case 3:
            // either case
            if (b < 3) {
                sList[0] = 0;
                sList[1] = 1;
                sList[2] = 2;
            } else {
                sList[0] = 4;
                sList[1] = 5;
                sList[2] = 6;
            }
            break;
        }

        if (vert) {
            // Check for line validity
            if (sList[0] >= 7 || sList[0] < 0 || sList[1] >= 7 || sList[1] < 0 || sList[2] >= 7 || sList[2] < 0) {
                return(false);
            }

            // Failsafe, stay inside the grid
            if (a >= 7 || a < 0) {
                return(false);
            }

            if ((grid.cells[a][sList[0]] == grid.cells[a][sList[1]]) && (grid.cells[a][sList[1]] == grid.cells[a][sList[2]])) {
                return(true);
            }
        } else {
            // Check for line validity
            if (sList[0] >= 7 || sList[0] < 0 || sList[1] >= 7 || sList[1] < 0 || sList[2] >= 7 || sList[2] < 0) {
                return(false);
            }

            // Failsafe, stay inside the grid
            if (a >= 7 || a < 0) {
                return(false);
            }

            if ((grid.cells[sList[0]][a] == grid.cells[sList[1]][a]) && (grid.cells[sList[1]][a] == grid.cells[sList[2]][a])) {
                return(true);
            }
        }

        return(false);
    }

    /**
     * Counts cells equal to p; cells holding -1 are never counted.
     */
    private static int countPieces(ByteGrid grid, int p) {
        int ct = 0;

        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 7; j++) {
                if (grid.cells[i][j] != -1 && grid.cells[i][j] == p) {
                    ct++;
                }
            }
        }

        return(ct);
    }
}
