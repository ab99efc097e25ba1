// One game's player setup in the profile (GameProgress.playerSettings[type]): seat count, seat types 0 none/1 human/2 computer, names.
package unnamed;

public final class SlotTable
{
  public int totalPlayers;
  public int[] playerTypes = new int[4];
  public String[] playerNames = new String[4];
  
  public SlotTable(GameProgress paramGameProgress)
  {
  }
}
