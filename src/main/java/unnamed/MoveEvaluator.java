/*
 * Scores chess-style board positions and builds the successor boards for one side. Piece codes
 * carry their side in the high nibble: piece >> 4 is 1 for codes 17–25 and 2 for codes 33–41.
 * evaluate adds material and position bonuses for its own side, subtracts them for the other side,
 * then adds a term when the opponent is in check. generateMoves collects the moving side's pieces
 * into fixed slots and asks the ChessGame form (id 1002) for destinations. It then applies each
 * move to a pooled board copy from dequeueBoard and appends that copy to the MoveList.
 */
package unnamed;

// Default evaluator methods
final class MoveEvaluator extends MoveSearch {

  // Constructor
  public MoveEvaluator() {
    super();
    // Assigned after super() returns, so the 500 replaces anything the superclass constructor put
    // in queueSize.
    queueSize = 500;
  }

  // Constructor with parent
  public MoveEvaluator(Game parent) {
    super(parent);
    queueSize = 500;
  }
  
  /**
   * Each piece kind has one pair of codes per side, for example 17/18 and 33/34 are both worth
   * 100. Any unlisted code, including 0, scores 0. Kings are worth 100000, so a missing king
   * outweighs any sum of material.
   */
  private static int pieceValue(int num){
       switch(num){
        case 17: case 18: case 33: case 34: {return 100;}
        case 19: case 20: case 35: case 36:{return 500;}
        case 21: case 37:{return 300;}
        case 22: case 38:{return 325;}
        case 23: case 39:{return 900;}//hetman
        case 24: case 25: case 40: case 41:{return 100000;}//kroly
        
      
      }
      return 0;       
  }

  // Evaluate the given board, returning value from perspective of side
  public final int evaluate(BoardState board, int side) {
    int eval = 0;
    ChessGame chess = (ChessGame) getForm(1002);
    int count = 0;
    startTimer(7);
    // The first array index x acts as the row and y as the column, and all 64 cells are visited.
    for (int x = 7; x >= 0; x--) {
        for (int y = 0; y < 8; y++) {
            int bonus=0;
            if(((ByteGrid) board).cells[x][y] != 0x00){
              // krol na skrzydle
              if(
                      ((ByteGrid) board).cells[x][y]==25||
                      ((ByteGrid) board).cells[x][y]==24
                      
                      )
              {
                // Codes 24/25 earn 125 on row 7 in columns 0, 1, 6 or 7. Codes 40/41 earn the same
                // bonus on row 0 at the next check.
                if(
                    (y==0||y==1||y==6||y==7)&&x==7
                ){
                    bonus+=125;
                }
              }
                 if(
                      ((ByteGrid) board).cells[x][y]==41||
                      ((ByteGrid) board).cells[x][y]==40
                   
                      )
              {
                if(
                    (y==0||y==1||y==6||y==7)&&x==0
                ){
                    bonus+=125;
                }
              }
             // Listed codes get +10 inside the 4x4 block of rows and columns 2–5, and another +20
             // inside the inner 2x2 block of 3–4. Cell (3,4) therefore earns 30. Codes 19, 36 and
             // the king codes are not in the list.
             if(//w srodku wart. pionka
                 ((ByteGrid) board).cells[x][y]==17||
                      ((ByteGrid) board).cells[x][y]==18||
                      ((ByteGrid) board).cells[x][y]==22||
                      ((ByteGrid) board).cells[x][y]==20||
                      ((ByteGrid) board).cells[x][y]==21||
                      ((ByteGrid) board).cells[x][y]==23||
                      
                      ((ByteGrid) board).cells[x][y]==33||
                      ((ByteGrid) board).cells[x][y]==34||
                      ((ByteGrid) board).cells[x][y]==38||
                      ((ByteGrid) board).cells[x][y]==35||
                      ((ByteGrid) board).cells[x][y]==37||
                      ((ByteGrid) board).cells[x][y]==39)
              {
                if(
                    (y>=2&&y<=5)&&(x>=2&&x<=5)
                ){
                    bonus+=10;
                }
                   if(
                    (y>=3&&y<=4)&&(x>=3&&x<=4)
                ){
                    bonus+=20;
                }
              }
              // Codes 17/18 gain (6-x)*2 on rows 2–5, so row 2 gives 8 and row 5 gives 2. Row 1
              // gives 50 and rows 0, 6 and 7 give nothing.
              if(//pionki do przodu
                  ((ByteGrid) board).cells[x][y]==17||
                      ((ByteGrid) board).cells[x][y]==18){
                  if(x>1&&x<6){
                  bonus+=(6-x)*2;
                  }
                  else if(x ==1){
                      bonus+=(50);
                  }
                   
              }
              
          
              // Codes 33/34 mirror this pattern with (x-1)*2 on rows 2–5, so row 5 gives 8, and 50
              // on row 6.
              if(
                       ((ByteGrid) board).cells[x][y]==33||
                      ((ByteGrid) board).cells[x][y]==34){
                 if(x>1&&x<6){
                  bonus+=(x-1)*2;
                  }
                  else if(x ==6){
                      bonus+=(50);
                  }
                  
              }
              
              byte piece = ((ByteGrid) board).cells[x][y];
              // Own pieces add value plus bonus and are counted, kings included. Every other
              // non-empty cell subtracts both.
              if (piece >> 4 == side) {
                 eval += pieceValue(((ByteGrid) board).cells[x][y]);
                 eval+=bonus;
                count++;
              } else {
                eval -= pieceValue(((ByteGrid) board).cells[x][y]);
                eval-=bonus;
              }
            }
          
        }
    }
    stopTimer(7);

    // Check game over / mate
    startTimer(8);
    // The opponent is side 1 ? 2 : 1. Status 1 adds 110 and status 2 adds 100000. Status 3 adds
    // 10000 when the own side has at most 2 pieces, for example a king and one pawn, and 1000
    // otherwise. Any other status adds nothing.
    if (chess.isInCheck((ByteGrid) board, side == 1
        ? 2 : 1)) {
      startTimer(9);
      int status = chess.getGameStatus((ByteGrid) board,
          side == 1 ? 2 : 1);
      stopTimer(9);
      switch (status) {
        case 1:
          eval += 110;
          break;
        case 2:
          eval += 100000;
          break;
        case 3:
          if (count <= 2) {
            eval += 10000;
          } else {
            eval += 1000;
          }
          break;
      }
    }
    stopTimer(8);

    // Return eval
    return eval;
  }

  // Move generation
  public final ResultCode generateMoves(BoardState board, MoveList moves, int depth, int side, boolean maximize) {
    ResultCode result = ResultCode.OK;
    ByteGrid newBoard;
    ChessGame chess = (ChessGame) getForm(1002);
    int side2;
    int[] from = new int[2];
    // side2 is the side whose moves are generated: the opponent when maximize is false, otherwise
    // side itself.
    if (!maximize) {
      {
        if (side == 1) {
          side2 = 2;
        } else {
          side2 = 1;
        }
      }
    } else {
      side2 = side;
    }
    // whitePieces stores {column y, row x} per slot. The slots are: codes 23/39 from 0,
    // 19/20/35/36 from 9, 21/22/37/38 from 11, king at 15, and pawn codes 17/18/33/34 from 16.
    // Moves are generated in slot order, so that order sets the order of boards in moves.
    int[][] moveTo = new int[30][2];
    int[][] whitePieces = new int[24][2];
    int whiteIndex1 = 0;
    int blackIndex1 = 9;
    int blackIndex2 = 11;
    int blackIndex3 = 16;
    int index;
    for (int i = 0; i < 24; i++) {
      whitePieces[i][0] = -1;
      whitePieces[i][1] = -1;
    }
    from[0] = -1;
    from[1] = -1;
    // The scan runs from row 7 down to row 0, which decides which piece of a group takes the lower
    // slot.
    for (int x = 7; x >= 0; x--) {
        for (int y = 0; y < 8; y++) {
            if(((ByteGrid) board).cells[x][y] != 0x00){
        byte piece = ((ByteGrid) board).cells[x][y];
        if ((piece >> 4) == side2) {
          index = -1;
          switch (((ByteGrid) board).cells[x][y]) {
            case 17:
            case 18:
            case 33:
            case 34:
              index = blackIndex3;
              blackIndex3++;
              break;
            case 19:
            case 20:
            case 35:
            case 36:
              index = blackIndex1;
              blackIndex1++;
              break;
            case 21:
            case 22:
            case 37:
            case 38:
              index = blackIndex2;
              blackIndex2++;
              break;
            case 23:
            case 39:
              index = whiteIndex1;
              whiteIndex1++;
              break;
            case 24:
            case 25:
            case 40:
            case 41:
              index = 15;
              break;
            default:
              break;
          }
          if (index != -1) {
            whitePieces[index][0] = y;
            whitePieces[index][1] = x;
          }
        }
      }}
    }
    // Loop through the collected pieces
    for (int i = 0; i < whitePieces.length; i++) {
      if (whitePieces[i][0] != -1) {
        from[0] = whitePieces[i][0];
        from[1] = whitePieces[i][1];
        // Unused destinations are recognised by -1 in column 0. Without this reset, leftovers from
        // the previous piece would be replayed as moves.
        for (int j = 0; j < 30; j++) {
          moveTo[j][0] = -1;
          moveTo[j][1] = -1;
        }
        // Destinations are only read when collectMoves returns true. filterMovesForCheck runs on
        // the same array for side2 before it is read.
        if (chess.collectMoves(from, (ByteGrid) board, moveTo)) {
          startTimer(10);
          chess.filterMovesForCheck(from, (ByteGrid) board, moveTo, side2);
          stopTimer(10);
          for (int j = 0; j < 30; j++) {
            if (moveTo[j][0] != -1) {
              // When the pool is empty, the method returns OK with only the boards generated so
              // far.
              if ((newBoard = dequeueBoard()) == null) {
                return result;
              }
              // Each move works on a fresh copy, so the source board stays unchanged.
              newBoard.copyFrom(((ByteGrid) board).cells);
              // Because && binds tighter than ||, a 17 moving two rows toward lower x, or a 33
              // moving two rows toward higher x, is flagged as 18 or 34. Any other move of an 18
              // or 34 resets it to 17 or 33. For example, a 17 moving from row 6 to row 4 becomes
              // 18.
              if (newBoard.cells[from[1]][from[0]] == 17 &&
                  from[1] - moveTo[j][1] == 2 ||
                  (newBoard.cells[from[1]][from[0]] == 33 && 
                  moveTo[j][1] - from[1] == 2)
                  ) {
                if (newBoard.cells[from[1]][from[0]] == 17) {
                  newBoard.cells[from[1]][from[0]] = 18;
                } else {
                  newBoard.cells[from[1]][from[0]] = 34;
                }
              } else if (newBoard.cells[from[1]][from[0]] == 18) {
                newBoard.cells[from[1]][from[0]] = 17;
              } else if (newBoard.cells[from[1]][from[0]] == 34) {
                newBoard.cells[from[1]][from[0]] = 33;
              }
              // Promotion
              if ((newBoard.cells[from[1]][from[0]] == 17 ||
                  newBoard.cells[from[1]][from[0]] == 33) &&
                  (moveTo[j][1] == 0 || moveTo[j][1] == 7)
                  ) {
                if (newBoard.cells[from[1]][from[0]] == 17) {
                  newBoard.cells[from[1]][from[0]] = 23;
                } else {
                  newBoard.cells[from[1]][from[0]] = 39;
                }
              }
              // Move movable king/rook
              if (newBoard.cells[from[1]][from[0]] != 40 &&
                  newBoard.cells[from[1]][from[0]] != 24) {
                if (newBoard.cells[from[1]][from[0]] == 36 ||
                    newBoard.cells[from[1]][from[0]] == 19) {
                  if (newBoard.cells[from[1]][from[0]] == 19) {
                    newBoard.cells[from[1]][from[0]] = 20;
                  } else {
                    newBoard.cells[from[1]][from[0]] = 35;
                  }
                }
              } else {
                if (newBoard.cells[from[1]][from[0]] == 24) {
                  newBoard.cells[from[1]][from[0]] = 25;
                } else {
                  newBoard.cells[from[1]][from[0]] = 41;
                }
                // For a two-column king step to the right, e.g. from column 4 to 6, column 7 is
                // cleared and column 5 receives 20 or 35. For a step to the left, e.g. from 4 to
                // 2, column 0 is cleared and column 3 is filled.
                if (moveTo[j][0] - 2 == from[0]) {
                  newBoard.cells[moveTo[j][1]][moveTo[j][0] + 1] = 0;
                  if (newBoard.cells[from[1]][from[0]] == 25) {
                    newBoard.cells[moveTo[j][1]][moveTo[j][0] - 1] = 20;
                  } else {
                    newBoard.cells[moveTo[j][1]][moveTo[j][0] - 1] = 35;
                  }
                } else if (moveTo[j][0] + 2 == from[0]) {
                  newBoard.cells[moveTo[j][1]][moveTo[j][0] - 2] = 0;
                  if (newBoard.cells[from[1]][from[0]] == 25) {
                    newBoard.cells[moveTo[j][1]][moveTo[j][0] + 1] = 20;
                  } else {
                    newBoard.cells[moveTo[j][1]][moveTo[j][0] + 1] = 35;
                  }
                }
              }
              // En Passant
              if (newBoard.cells[from[1]][from[0]] == 17 || 
                    newBoard.cells[from[1]][from[0]] == 33) {
                if (newBoard.cells[moveTo[j][1]][moveTo[j][0]] == 0 &&
                    moveTo[j][0] != from[0]) {
                  if (newBoard.cells[from[1]][from[0]] == 17) {
                    newBoard.cells[from[1]][moveTo[j][0]] = 0;
                  } else {
                    newBoard.cells[from[1]][moveTo[j][0]] = 0;
                  }
                }
              }
              // The source must be read before it is cleared, or the destination would receive 0.
              newBoard.cells[moveTo[j][1]][moveTo[j][0]] = newBoard.cells[from[1]][from[0]];
              newBoard.cells[from[1]][from[0]] = 0;
              ByteGrid copy = newBoard;
              MoveList list = moves;
              // The pooled board itself is appended; copy and list are only aliases.
              moves.addElement(copy);
            }
          }
        }
      }
    }
    // Always OK, whether or not the pool ran out.
    return result;
  }
}
