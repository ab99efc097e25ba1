// One game's statistics in the profile (GameProgress.stats[type]).
package unnamed;

public final class ClockState
{
  public int gamesPlayed;
  public long timePlayed;
  public int lastWinner;
  public int gamesHumanWon;
  
  public ClockState(GameProgress paramGameProgress)
  {
  }
}
