/*
 * Generates moves and evaluates positions for the inherited search, working on Reversi boards of
 * 64 bytes in row-major order (index y*8+x), where each byte is -1 for empty or player number 0 or
 * 1. Each entry point first copies the board into the shared cells grid, indexed [x][y].
 * markFlanking flags the empty squares a colour can take, and legalDirections turns one such
 * square into a bitmask of flipping directions. A walk over those directions then either writes
 * the flipped pieces into the tentative layer (generateMoves) or sums their weights (flipScore).
 * Because cells is reused across calls, each helper relies on the copy made at the start of
 * evaluate or generateMoves.
 */
package unnamed;

public final class ReversiAi extends MoveSearch {
    /**
     * Shared scratch grid indexed [x][y]. It holds nulls until search fills it, and evaluate and
     * generateMoves overwrite its contents on every call.
     */
    private AiCell[][] cells = new AiCell[8][8];

    /**
     * Square values indexed [x][y]; the table equals its own transpose, so swapping the indices
     * gives the same value.
     */
    private int[][] weights = {
    {200, 10, 175, 75, 75, 175, 10, 200},
    {10, 5, 50, 100, 100, 50, 5, 10},
    {175, 50, 125, 100, 100, 125, 50, 175},
    {75, 100, 100, 100, 100, 100, 100, 75},
    {75, 100, 100, 100, 100, 100, 100, 75},
    {175, 50, 125, 100, 100, 125, 50, 175},
    {10, 5, 50, 100, 100, 50, 5, 10},
    {200, 10, 175, 75, 75, 175, 10, 200}};

    public ReversiAi() {
        queueSize = 800;
    }

    public ReversiAi(Game owner) {
        super(owner);

        queueSize = 800;
    }

    /**
     * Runs the inherited search first and only afterwards replaces all 64 cells with fresh AiCell
     * objects. evaluate and generateMoves dereference every cell, and this loop is the only place
     * that fills the grid.
     */
    public final ResultCode search(int depth, int breath, boolean force) {
        ResultCode result = super.search(depth, breath, force);
        int x, y;

        for (x = 0; x < 8; x++) {
            for (y = 0; y < 8; y++) {
                cells[x][y] = new AiCell(this);
            }
        }

        return result;
    }

    /**
     * Scores the board from player's side. A decided game gives plus or minus 999999. Otherwise
     * the score is the summed weights of player's squares, plus half-weights of pieces player
     * could flip, minus half-weights of pieces the opponent could flip, minus 30 per opponent
     * piece in a corner run and minus 30 per opponent edge piece.
     */
    public final int evaluate(BoardState board, int player) {
        int x, y;
        int i;
        int score = 0;
        int aiScore = 0;
        int opponent = player == 0 ? 1 : 0;
        int winner;

        // winnerOf returns -1 while play continues; any other value ends evaluation here, before
        // any cell copying.
        if ((winner = winnerOf(board.data)) != -1) {
            return winner == player ? 999999 : -999999;
        }

        for (y = 0, i = 0; y < 8; y++) {
            for (x = 0; x < 8; x++, i++) {
                cells[x][y].state = board.data[i];
                cells[x][y].tentative = board.data[i];

                if (board.data[i] == 1) {
                    cells[x][y].playable = true;
                } else {
                    cells[x][y].playable = false;
                }

                // 100 * w / 100 equals w for these weights, e.g. player owning (0,0) adds 200.
                if (cells[x][y].state == player) {
                    score += 100 * weights[x][y] / 100;
                }
            }
        }

        // Order matters: each flipScore call clears the playable flag of every square it scores,
        // so the player's call starts without the opponent's marks.
        score += flipScore(opponent, true);
        score += flipScore(player, false);
        // aiScore is reused as a counter, first for corner-run pieces and then, after the reset,
        // for edge pieces.
        aiScore = countCorners(opponent);
        score -= aiScore * 30;
        aiScore = 0;

        // Scans columns x=0 and x=7; the next loop scans rows y=0 and y=7, so an opponent corner
        // is counted twice, e.g. an opponent piece on (0,0) costs 60.
        for (i = 7; i >= 0; i--) {
            if (cells[0][i].state == opponent) {
                aiScore++;
            }

            if (cells[7][i].state == opponent) {
                aiScore++;
            }
        }

        for (i = 7; i >= 0; i--) {
            if (cells[i][0].state == opponent) {
                aiScore++;
            }

            if (cells[i][7].state == opponent) {
                aiScore++;
            }
        }

        score -= aiScore * 30;

        return score;
    }

    /**
     * Appends one successor board to frames for each empty square where the moving side can flip
     * pieces, taking the boards from the inherited pool via dequeue. With one true the moving side
     * is player, otherwise the other player. Every return is OK, and nothing is added when the
     * game is already decided.
     */
    public final ResultCode generateMoves(BoardState board,
    MoveList frames, int count,
    int player, boolean one) {
        int x, y;
        int n = 0;
        byte aiPlayer = (byte) ((one) ? player : (player == 0 ? 1 : 0));
        BoardState newBoard;

        if (winnerOf(board.data) != -1) {
            return ResultCode.OK;
        }

        // Occupied squares start playable and empty ones do not; markFlanking below then switches
        // on the empty squares aiPlayer can take, which is what the candidate loop tests.
        for (y = 0, n = 0; y < 8; y++) {
            for (x = 0; x < 8; x++, n++) {
                cells[x][y].state = board.data[n];
                cells[x][y].tentative = board.data[n];
                cells[x][y].playable = cells[x][y].state == -1 ? false :
                true;
            }
        }

        for (y = 0; y < 8; y++) {
            for (x = 0; x < 8; x++) {
                if (cells[x][y].state == aiPlayer) {
                    markFlanking(aiPlayer, x, y);
                }
            }
        }

        for (y = 0; y < 8; y++) {
            for (x = 0; x < 8; x++) {
                if (cells[x][y].state == -1 &&
                cells[x][y].playable) {

                    // Fresh coordinates for each candidate; p is the colour written into the
                    // tentative layer.
                    TapCoord tile = new TapCoord();
                    TapCoord dir = new TapCoord();
                    TapCoord ter = new TapCoord();
                    int directions = 0;
                    byte p = aiPlayer;
                    // Each set bit i names a direction in which directionVector(i) walks over
                    // opposing pieces to one of aiPlayer's.
                    directions = legalDirections(aiPlayer,
                    x, y);
                    tile.col = x;
                    tile.row = y;

                    for (int i = 0; i < 8; i++) {
                        if ((directions & 1 << i) != 0) {
                            dir = directionVector(i);
                            ter.row = tile.row + dir.row;
                            ter.col = tile.col + dir.col;
                            // The placed piece goes into tentative too, so the copied board shows
                            // it alongside the flips.
                            cells[tile.col][tile.row].tentative =
                            p;

                            // Starts on the first neighbour, which legalDirections guarantees is
                            // an opposing piece, and stops before aiPlayer's own piece, so exactly
                            // the flanked run is recoloured; e.g. aiPlayer 0 at (2,3) with 1 on
                            // (3,3) and 0 on (4,3) flips only (3,3).
                            do {
                                if (ter.col >= 0 &&
                                ter.col < 8 &&
                                ter.row >= 0 &&
                                ter.row < 8) {
                                    cells[ter.col][ter.row].tentative =
                                    p;
                                }

                                ter.row += dir.row;
                                ter.col += dir.col;
                            } while (ter.col >= 0 &&
                            ter.col < 8 &&
                            ter.row >= 0 &&
                            ter.row < 8 &&
                            cells[ter.col][ter.row].state != p &&
                            cells[ter.col][ter.row].state != -1);
                        }
                    }

                    // A null from dequeue leaves this candidate out, so frames can hold fewer
                    // boards than there are legal moves.
                    if ((newBoard = dequeue()) != null) {
                        int xx,
                        yy;
                        int i = 0;

                        // Copy the resulting board out and reset the tentative layer
                        for (yy = 0, i = 0;
                        yy < 8; yy++) {
                            for (xx = 0;
                            xx < 8; xx++, i++) {
                                newBoard.data[i] =
                                cells[xx][yy].tentative;
                                // Restoring tentative keeps this candidate's flips out of the next
                                // one.
                                cells[xx][yy].tentative =
                                cells[xx][yy].state;
                            }
                        }

                        frames.addElement(newBoard);
                    }

                    // count is overwritten with the list size after each candidate; when no
                    // candidate is found it keeps the caller's value, which decides the pass check
                    // below.
                    count = frames.size();
                }
            }
        }

        // No legal move: pass with an unchanged board
        if (count == 0) {
            if ((newBoard = dequeue()) != null) {
                newBoard.copyFrom(board.data);
                frames.addElement(newBoard);
            }
        }

        return ResultCode.OK;
    }

    /**
     * Maps direction 0..7 to a unit step: 0 is col+1, 2 is row+1, 4 is col-1, 6 is row-1, and the
     * odd values are the diagonals between them; any other value gives (0,0). Each call returns a
     * new TapCoord, so callers may change it.
     */
    static TapCoord directionVector(int dir) {
        TapCoord vec = new TapCoord();

        vec.col = 0;
        vec.row = 0;

        switch (dir) {
            case 0:
                vec.col = 1;
                vec.row = 0;
                break;

            case 1:
                vec.col = 1;
                vec.row = 1;
                break;

            case 2:
                vec.col = 0;
                vec.row = 1;
                break;

            case 3:
                vec.col = -1;
                vec.row = 1;
                break;

            case 4:
                vec.col = -1;
                vec.row = 0;
                break;

            case 5:
                vec.col = -1;
                vec.row = -1;
                break;

            case 6:
                vec.col = 0;
                vec.row = -1;
                break;

            case 7:
                vec.col = 1;
                vec.row = -1;
                break;
        }

        return vec;
    }

// Mark every vacant square that closes a run of opposing pieces
// starting next to the piece of the given color at (x, y)
    private void markFlanking(int color, int x, int y) {
        TapCoord tile = new TapCoord();
        TapCoord dir = new TapCoord();
        TapCoord ter = new TapCoord();

        tile.col = x;
        tile.row = y;

        for (int i = 0; i < 8; i++) {
            int turncount = 0;

            dir = directionVector(i);
            ter.row = tile.row;
            ter.col = tile.col;

            do {
                ter.row = ter.row + dir.row;
                ter.col = ter.col + dir.col;
                // turncount counts steps; a value above 1 means at least one opposing piece lay
                // between the start and the square reached.
                turncount++;
            } while (ter.col >= 0 && ter.col < 8 && ter.row >= 0 &&
            ter.row < 8 && cells[ter.col][ter.row].state != color &&
            cells[ter.col][ter.row].state != -1);

            // Only an empty end square is marked; a run that leaves the board or ends on another
            // piece of color marks nothing.
            if (ter.col >= 0 && ter.col < 8 && ter.row >= 0 && ter.row < 8 &&
            turncount > 1) {
                if (cells[ter.col][ter.row].state == -1) {
                    cells[ter.col][ter.row].playable = true;
                }
            }
        }
    }

    // Bit i is set when a move at (x, y) flips pieces in direction i
    private int legalDirections(int p, int x, int y) {
        int directions = 0;
        TapCoord tile = new TapCoord();
        TapCoord dir = new TapCoord();
        TapCoord ter = new TapCoord();

        tile.col = x;
        tile.row = y;

        for (int i = 0; i < 8; i++) {
            int turncount = 0;

            dir = directionVector(i);
            ter.row = tile.row;
            ter.col = tile.col;

            do {
                ter.row = ter.row + dir.row;
                ter.col = ter.col + dir.col;
                turncount++;
            } while (ter.col >= 0 && ter.col < 8 && ter.row >= 0 &&
            ter.row < 8 && cells[ter.col][ter.row].state != p &&
            cells[ter.col][ter.row].state != -1);

            if (ter.col >= 0 && ter.col < 8 && ter.row >= 0 && ter.row < 8 &&
            turncount > 1) {
                // Unlike markFlanking, the run must end on p's own piece; e.g. from empty (2,3)
                // with an opposing piece on (3,3) and p on (4,3), bit 0 (value 1) is set.
                if (cells[ter.col][ter.row].state == p) {
                    directions = directions | 1 << i;
                }
            }

        }

        return directions;
    }

    /**
     * Marks every empty square player can take, then for each one adds half the weight of every
     * piece that move would flip, using integer division (weight 175 gives 87). me negates the
     * total, which lets evaluate subtract the opponent's potential and add the player's. Clearing
     * playable after scoring leaves no marks for the next call.
     */
    private int flipScore(int player, boolean me) {
        int directions = 0;
        int moveScore = 0;
        int score = 0;

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (cells[x][y].state == player) {
                    markFlanking(player, x, y);
                }
            }
        }

        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                if (cells[x][y].state == -1 &&
                cells[x][y].playable) {
                    TapCoord tile = new TapCoord();
                    TapCoord dir = new TapCoord();
                    TapCoord ter = new TapCoord();

                    directions = legalDirections(player,
                    x, y);
                    tile.col = x;
                    tile.row = y;
                    moveScore = 0;

                    for (int i = 0; i < 8; i++) {
                        if ((directions & 1 << i) != 0) {
                            dir = directionVector(i);
                            ter.row = tile.row + dir.row;
                            ter.col = tile.col + dir.col;

                            // Same walk as in generateMoves, summing weights instead of writing
                            // pieces.
                            do {
                                if (ter.col >= 0 &&
                                ter.col < 8 &&
                                ter.row >= 0 &&
                                ter.row < 8) {
                                    moveScore += weights[ter.col][ter.row] * 50 / 100;
                                }

                                ter.row += dir.row;
                                ter.col += dir.col;
                            } while (ter.col >= 0 &&
                            ter.col < 8 &&
                            ter.row >= 0 &&
                            ter.row < 8 &&
                            cells[ter.col][ter.row].state != player &&
                            cells[ter.col][ter.row].state != -1);
                        }
                    }

                    if (me) {
                        moveScore = -moveScore;
                    }

                    score += moveScore;
                    cells[x][y].playable = false;
                }
            }
        }

        return score;
    }

    // Counts the player's pieces along diagonals from a corner,
    // moving the start along the edge by dx1 after each diagonal
    private int countLine(
    int player,
    int startX,
    int startY,
    int dx1,
    int dx2,
    int dy) {
        // Stops at the first square not held by player, so only an unbroken run counts; e.g.
        // countLine(player, 0, 0, 1, -1, 1) visits (0,0), then (1,0), (0,1), then (2,0), (1,1),
        // (0,2), and so on.
        int count = 0;
        int x = startX;
        int y = startY;

        while (x >= 0 && x < 8 && y >= 0 && y < 8) {
            if (cells[x][y].state != player) {
                break;
            }

            count++;
            x += dx2;
            y += dy;

            // After stepping off the board, the next diagonal starts at startX plus dx1 on row
            // startY.
            if (x < 0 || x >= 8 || y < 0 || y >= 8) {
                x = startX += dx1;
                y = startY;

                if (x < 0 || x > 8) {
                    break;
                }
            }
        }

        return count;
    }

    private int countCorners(int player) {
        int corners = 0;

        corners += countLine(player, 0, 0, 1, -1, 1);
        corners += countLine(player, 0, 7, -1, 1, 1);
        corners += countLine(player, 7, 0, 1, -1, -1);
        corners += countLine(player, 7, 7, -1, 1, -1);

        return corners;
    }

    /**
     * Counts pieces per player on a 64-byte board whose values must be -1, 0 or 1, since any other
     * value indexes outside pieceCount. The game is decided when the board is full or either side
     * has no pieces; the larger count wins and a tie goes to player 1, e.g. 32 against 32 returns
     * 1. Otherwise it returns -1.
     */
    private static int winnerOf(byte[] state) {
        int count1;
        int count2;

        int winner = -1;
        int[] pieceCount = new int[2];

        pieceCount[0] = 0;
        pieceCount[1] = 0;

        for (int y = 0, i = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++, i++) {
                if (state[i] != -1) {
                    pieceCount[(int) state[i]] +=
                    1;
                }
            }
        }

        count1 = pieceCount[0];
        count2 = pieceCount[1];

        if (count1 + count2 == 64 || count1 == 0 || count2 == 0) {
            winner = count1 > count2 ? 0 : 1;
        }

        return winner;
    }
}
