// Checkers search: every legal move of a side (a multi-jump is one move) and the evaluation of a board.
package unnamed;

final class CheckersSearch extends MoveSearch {

  // Constructor with parent
  public CheckersSearch(Game parent) {
    super(parent);
    // Up to 500 boards. When dequeueBoard returns null, generation stops and keeps the moves found
    // so far.
    queueSize = 500;
  }

  private static boolean isKing(byte piece) {
    return piece == 5 || piece == 4 || piece == 10 || piece == 9;
  }

  // Evaluate the given board, returning value from perspective of side
  public final int evaluate(BoardState board, int side) {
    ByteGrid grid = (ByteGrid) board;
    int eval = 0;
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        byte piece = grid.cells[y][x];
        if (piece != 0) {
          // a king is worth more; a man gains as it gets closer to crowning
          int value = isKing(piece) ? 300 : 200 + 4 * (Board.colourOf(piece) == 1 ? y : 7 - y);
          eval += Board.colourOf(piece) == side ? value : -value;
        }
      }
    }
    return eval;
  }

  // Adds every jump sequence of the piece at x,y as one board; returns false if it cannot jump
  private boolean addJumps(ByteGrid board, int x, int y, MoveList moves) {
    byte piece = board.cells[y][x];
    int colour = Board.colourOf(piece);
    boolean jumped = false;
    for (int dy = -1; dy <= 1; dy += 2) {
      if (!isKing(piece) && dy != (colour == 1 ? 1 : -1)) {
        continue;
      }
      for (int dx = -1; dx <= 1; dx += 2) {
        int toX = x + 2 * dx;
        int toY = y + 2 * dy;
        // The landing square must be on the board and empty, and the square jumped over must hold
        // an opponent piece.
        if (toX < 0 || toX > 7 || toY < 0 || toY > 7 || board.cells[toY][toX] != 0
            || Board.colourOf(board.cells[y + dy][x + dx]) == colour || board.cells[y + dy][x + dx] == 0) {
          continue;
        }
        ByteGrid newBoard = dequeueBoard();
        if (newBoard == null) {
          return jumped;
        }
        jumped = true;
        newBoard.copyFrom(board.cells);
        // a jump clears the huffing marks of the jumping side
        for (int i = 0; i < 8; i++) {
          for (int j = 0; j < 8; j++) {
            byte mark = newBoard.cells[i][j];
            // Codes 3 and 8 become 1 and 6. Codes 4 and 9 become 5 and 10.
            if ((mark == 3 || mark == 8) && Board.colourOf(mark) == colour) {
              newBoard.cells[i][j] = (byte) (mark - 2);
            } else if ((mark == 4 || mark == 9) && Board.colourOf(mark) == colour) {
              newBoard.cells[i][j] = (byte) (mark + 1);
            }
          }
        }
        newBoard.cells[y + dy][x + dx] = 0;
        newBoard.cells[toY][toX] = newBoard.cells[y][x];
        newBoard.cells[y][x] = 0;
        // crowning ends the move
        if (!isKing(piece) && (toY == 7 || toY == 0)) {
          newBoard.cells[toY][toX] = (byte) (colour == 1 ? 5 : 10);
          moves.addElement(newBoard);
        } else if (addJumps(newBoard, toX, toY, moves)) {
          enqueue(newBoard);
        } else {
          moves.addElement(newBoard);
        }
      }
    }
    return jumped;
  }

  // Move generation
  public final ResultCode generateMoves(BoardState board, MoveList moves, int depth, int side, boolean maximize) {
    ByteGrid grid = (ByteGrid) board;
    Board game = (Board) getForm(1002);
    // When not maximizing, moves are made for the other colour.
    int side2 = side;
    if (!maximize) {
      side2 = side == 1 ? 6 : 1;
    }
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        if (grid.cells[y][x] != 0 && Board.colourOf(grid.cells[y][x]) == side2) {
          addJumps(grid, x, y, moves);
        }
      }
    }
    // a capture must be taken under the forced rule
    if (moves.size() > 0 && game.options.checkers.huffing == 0) {
      return ResultCode.OK;
    }
    // With huffing not 0, plain moves are listed next to any captures.
    for (int y = 0; y < 8; y++) {
      for (int x = 0; x < 8; x++) {
        byte piece = grid.cells[y][x];
        if (piece != 0 && Board.colourOf(piece) == side2) {
          for (int dy = -1; dy <= 1; dy += 2) {
            if (!isKing(piece) && dy != (side2 == 1 ? 1 : -1)) {
              continue;
            }
            for (int dx = -1; dx <= 1; dx += 2) {
              if (x + dx < 0 || x + dx > 7 || y + dy < 0 || y + dy > 7 || grid.cells[y + dy][x + dx] != 0) {
                continue;
              }
              ByteGrid newBoard = dequeueBoard();
              if (newBoard == null) {
                return ResultCode.OK;
              }
              newBoard.copyFrom(grid.cells);
              newBoard.cells[y + dy][x + dx] = piece;
              if (!isKing(piece) && (y + dy == 7 || y + dy == 0)) {
                // Reaching row 0 or row 7 crowns the man, giving 5 for colour 1 or 10 for colour
                // 6.
                newBoard.cells[y + dy][x + dx] = (byte) (side2 == 1 ? 5 : 10);
              }
              newBoard.cells[y][x] = 0;
              moves.addElement(newBoard);
            }
          }
        }
      }
    }
    return ResultCode.OK;
  }
}
