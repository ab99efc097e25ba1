/*
 * Scores tic-tac-toe positions and expands moves for the MoveSearch base class. The board is a
 * nine-byte array indexed row by row from 0 to 8, with -1 for an empty cell and the player number
 * 0 or 1 for a piece. evaluate subtracts the opponent's scoreBoard total from the player's.
 * scoreBoard sums scoreLine over the eight lines and adds bonuses for the centre and corners, and
 * generateMoves uses hasWon to stop expanding once the game has ended.
 */
package unnamed;

public final class BoardEvaluator extends MoveSearch
{

  public BoardEvaluator()
  {
    super();

    this.queueSize = 30;
  }

 
  public BoardEvaluator (Game game)
  {
    super(game);

    this.queueSize = 30;
  }

  /**
   * Sums the eight line scores, then adds 20 for holding the centre and 21 once for holding at
   * least one corner, however many corners are held. Example: a lone piece on cell 4 scores 10 on
   * each of its four lines plus 20, so 60.
   */
  private int scoreBoard (byte[] board, int player, int opponent)
  {
    int static_evaluation = 0;

    static_evaluation += scoreLine(board, player, opponent, 0, 1, 2);
    static_evaluation += scoreLine(board, player, opponent, 3, 4, 5);
    static_evaluation += scoreLine(board, player, opponent, 6, 7, 8);

    static_evaluation += scoreLine(board, player, opponent, 0, 3, 6);
    static_evaluation += scoreLine(board, player, opponent, 1, 4, 7);
    static_evaluation += scoreLine(board, player, opponent, 2, 5, 8);

    static_evaluation += scoreLine(board, player, opponent, 0, 4, 8);
    static_evaluation += scoreLine(board, player, opponent, 2, 4, 6);

    if (board[4] == player)
    {
      static_evaluation += 20;
    }

    if (board[0] == player || board[2] == player
               || board[6] == player || board[8] == player)
    {
      static_evaluation += 21;
    }

    return static_evaluation;
  }

  
  /**
   * Branches are tested in order and the first match returns; any combination not listed, such as
   * one opponent piece and two empties, scores 0. Three of the player's pieces give 1000, three of
   * the opponent's -1000, two player pieces with one empty 40, and one player piece with two
   * empties 10.
   */
  private static int scoreLine (byte[] board, int player,
                                int opponent, int a, int b, int c)
  {
    if (board[a] == player && board[b] == player
                 && board[c] == player)
    {
      return 1000;
    }
    else if (board[a] == opponent && board[b] == opponent
                  && board[c] == opponent)
    {
      return -1000;
    }
    else if ((board[a] == player && board[b] == player
                   && board[c] == opponent)
                  || (board[a] == player && board[b] == opponent
                      && board[c] == player)
                  || (board[a] == opponent && board[b] == player
                      && board[c] == player))
    {
      return -50;
    }
    else if ((board[a] == player && board[b] == opponent
                   && board[c] == opponent)
                  || (board[a] == opponent && board[b] == player
                      && board[c] == opponent)
                  || (board[a] == opponent && board[b] == opponent
                      && board[c] == player))
    {
      return 50;
    }
    else if ((board[a] == player && board[b] == player
                   && board[c] == -1)
                  || (board[a] == player && board[b] == -1
                      && board[c] == player)
                  || (board[a] == -1 && board[b] == player
                      && board[c] == player))
    {
      return 40;
    }
    else if ((board[a] == player && board[b] == opponent
                   && board[c] == opponent)
                  || (board[a] == opponent && board[b] == player
                      && board[c] == opponent)
                  || (board[a] == opponent && board[b] == opponent
                      && board[c] == player))
    {
      return 50;
    }
    else if ((board[a] == player && board[b] == opponent
                   && board[c] == -1)
                  || (board[a] == player && board[b] == -1
                      && board[c] == opponent)
                  || (board[a] == opponent && board[b] == player
                      && board[c] == -1)
                  || (board[a] == -1 && board[b] == player
                      && board[c] == opponent)
                  || (board[a] == opponent && board[b] == -1
                      && board[c] == player)
                  || (board[a] == -1 && board[b] == opponent
                      && board[c] == player))
    {
      return 5;
    }
    else if ((board[a] == player && board[b] == -1 && board[c] == -1)
                  || (board[a] == -1 && board[b] == player
                      && board[c] == -1)
                  || (board[a] == -1 && board[b] == -1
                      && board[c] == player))
    {
      return 10;
    }

    return 0;
  }

  
  public final int evaluate (BoardState state, int playerNumber)
  {
    // Any value other than 0 makes the opponent 0.
    int opponentNumber = ((playerNumber == 0) ? 1 : 0);
    int static_evaluation;

    // Scoring each side from its own view makes the result antisymmetric for players 0 and 1:
    // swapping playerNumber negates it. With only the player on the centre it is 60 - 0 = 60.
    static_evaluation =
            scoreBoard(state.data, playerNumber, opponentNumber)
            - scoreBoard(state.data, opponentNumber, playerNumber);

    return static_evaluation;
  }

  
  
  public final ResultCode generateMoves (BoardState board,
                                         MoveList onto, int depth, int playerNumber,
                                         boolean max)
  {
    int index = 0;
    int opponentNumber =
            ((playerNumber == 0) ? 1 : 0);
    // On the maximizing side the piece placed is the player's own, otherwise the opponent's.
    int pieceNumber = (max ? playerNumber : opponentNumber);

    // hasWon also reports a full board, so finished and drawn positions both yield no children.
    if (hasWon(board.data, playerNumber) ||
        hasWon(board.data, opponentNumber))
    {
      /*
         Game is over.  There are no more moves available.
      */
      return ResultCode.OK;
    }

    for (int row = 0; row < 3; row++)
    {
      for (int column = 0; column < 3; column++)
      {
        // Each empty cell gets its own child: a state from dequeue, copied from the parent, with
        // just that cell filled.
        if (board.data[index] == -1)
        {
          BoardState state = dequeue();
          state.copyFrom(board.data);
          state.data[index] = (byte) pieceNumber;
          onto.addElement(state);
        }

        index++;
      }
    }

    return ResultCode.OK;
  }

  /**
   * Builds two nine-bit masks, bit i for cell i: one for occupied cells and one for this player's
   * cells. Returns true when all nine cells are filled, whoever holds them, or when the player's
   * mask covers a line mask, for instance 0x07 for cells 0 to 2 or 0x111 for cells 0, 4 and 8.
   */
  private static boolean hasWon(byte[] board, int player)
  {
    int spaces = 0;
    int pieces = 0;

    for (int i = 0; i < 9; i++)
    {
      int mask = (1 << i);

      if (board[i] != -1)
      {
        spaces |= mask;
      }

      if (board[i] == player)
      {
        pieces |= mask;
      }
    }

    /*
       Tie
    */
    if ((spaces & 0x1FF) == 0x1FF)
    {
      return true;
    }

    /*
       Horizontal
    */
    if ((pieces & 0x07) == 0x07 ||
        (pieces & 0x38) == 0x38 ||
        (pieces & 0x1C0) == 0x1C0)
    {
      return true;
    }

    /*
       Vertical
    */
    if ((pieces & 0x49) == 0x49 ||
        (pieces & 0x92) == 0x92 ||
        (pieces & 0x124) == 0x124)
    {
      return true;
    }

    /*
       Diagonal
    */
    if ((pieces & 0x54) == 0x54 ||
        (pieces & 0x111) == 0x111)
    {
      return true;
    }

    return false;
  }
}
