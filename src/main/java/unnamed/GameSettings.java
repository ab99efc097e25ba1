// The profile's settings (GameProgress.settings): general options and one block per game, named as GameProgress saves them.
package unnamed;

/**
 * Plain mutable fields with no checks; the per-game blocks are final references made with the
 * object, so a held block sees later field changes.
 */
public final class GameSettings
{
  public int aiLevel;
  public boolean hintsAvailable;
  public boolean validMoveHighlight;
  public boolean oneTouchControls;
  public boolean fastCPU;
  /**
   * Board.loadForm shows the intro only if the starting player's reset() also returns true.
   */
  public boolean displayPlayerIntro;
  public boolean autoRoll;
  public final Backgammon backgammon = new Backgammon();
  public final Checkers checkers = new Checkers();
  public final Chess chess = new Chess();
  public final Ludo ludo = new Ludo();
  public final Morris morris = new Morris();
  public final Reversi reversi = new Reversi();
  public final TicTacToe ticTacToe = new TicTacToe();
  
  /**
   * The argument is not stored; fields start at 0 and false.
   */
  public GameSettings(GameProgress paramGameProgress)
  {
  }
  
  public static final class Backgammon
  {
    public boolean doublingCube;
    public boolean crawfordRule;
    public int pointsToWin;
  }
  
  public static final class Checkers
  {
    /**
     * 0 colour 1 starts, 1 colour 6, 2 the last loser, 3 random; with no winner recorded (65535)
     * rule 2 becomes random.
     */
    public int startPlayer;
    /**
     * 0 makes captures compulsory in Board.findMoves and CheckersSearch.generateMoves; other
     * values also allow plain steps.
     */
    public int huffing;
  }
  
  public static final class Chess
  {
    public boolean enPassant;
    public boolean castling;
    public int startPlayer;
  }
  
  public static final class Ludo
  {
    public int enterOn;
    public int breakoutOn;
    public boolean firstPieceStart;
    public boolean blocking;
    public boolean bonusAfterGoal;
    public boolean fastFinish;
  }
  
  public static final class Morris
  {
    public int movesFirst;
    public boolean flying;
    public int lastLoser;
    public boolean noPlacementForm;
    public boolean noFlyingForm;
  }
  
  public static final class Reversi
  {
    public int startPlayer;
    public boolean pieceAnimation;
  }
  
  public static final class TicTacToe
  {
    public int startPlayer;
  }
}
