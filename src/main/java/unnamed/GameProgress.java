/*
 * Holds one player's per-game settings, statistics, trophies and flags for seven board games, and
 * moves that state, along with whole-screen save slots, in and out of per-user storage. The arrays
 * indexed 0 to 6 run in parallel, one entry per game, in the order the persistence keys show:
 * backgammon, checkers, chess, ludo, nine men's morris, reversi and tic-tac-toe. loadForm resets
 * everything with refreshLayout and then fills in player names. Stats and player slots must not be
 * touched before that, because refreshLayout is what allocates the per-game objects. Profile data
 * goes through loadVisible under users/<encoded name>/prefs, while save slots are separate
 * SettingsStore entries keyed by game name, encoded user name and slot number.
 */
package unnamed;

import unnamed.Game;
import com.drarolix.boardgames.UserList;
import com.drarolix.boardgames.GameCore;

public class GameProgress
  extends FormScreen
{
  /**
   * The shared application object, cast to GameCore once when the screen is built; every storage
   * key, resource string and form call here goes through it.
   */
  private GameCore game = (GameCore)Game.app;
  /**
   * Reset to false by refreshLayout and carried through loadVisible under m_fullSpinDone.
   */
  private boolean fullSpinDone;
  private int currentGameType;
  /**
   * One long per game index. setFlag and isFlagSet use only bit 0, and each word is persisted
   * under its own key, m_flags_<index>.
   */
  private long[] flags = new long[7];
  /**
   * Per-game player slots, each with a player count and four types and names. They are allocated
   * anew by refreshLayout and stay null until it runs, so initPlayerNames and loadVisible rely on
   * it having run first.
   */
  public SlotTable[] playerSettings = new SlotTable[7];
  /**
   * Game options for all seven games, with one sub-object per game for its own rules; it is built
   * with a reference to this screen.
   */
  public GameSettings settings = new GameSettings(this);
  /**
   * Per-game play statistics in the same index order as playerSettings, likewise allocated by
   * refreshLayout; checkTrophies reads every entry.
   */
  public ClockState[] stats = new ClockState[7];
  /**
   * Fifteen unlock markers. unlockTrophy sets an entry only once, and checkTrophies works with
   * indices 0, 6, 9 and 10.
   */
  public boolean[] trophies = new boolean[15];
  /**
   * Reset to true by refreshLayout and persisted under m_showPlayerTip.
   */
  boolean showPlayerTip;
  // true unless running on the "jSim" platform
  private static boolean simulatorMode = !Platform.getPlatformName().equals("jSim");
  
  /**
   * Registers the screen under the type name "frmuser" and raises the Clock limit to
   * Integer.MAX_VALUE. The per-game stats and player slots stay null until loadForm runs
   * refreshLayout.
   */
  public GameProgress()
  {
    setTypeName("frmuser");
    Clock.setLimit(Integer.MAX_VALUE);
  }
  
  /**
   * The base FormScreen loads first, and any error it reports is passed straight back. Only on
   * success does the screen reset to defaults and then assign default player names. That order
   * matters because initPlayerNames writes into the SlotTable objects that refreshLayout creates.
   */
  public final ResultCode loadForm(int paramInt, Object paramObject)
  {
    ResultCode localStatusCode;
    if ((localStatusCode = super.loadForm(paramInt, paramObject)).isError()) {
      return localStatusCode;
    }
    refreshLayout();
    initPlayerNames();
    return ResultCode.OK;
  }
  
  /**
   * Reports whether save slot paramInt exists for the current user. The result is true only when
   * an encoded user name is found, is non-empty, and a SettingsStore under <game>-<encoded
   * user>-Save-<slot> loads without error. For example, slot 3 is looked up under a key ending in
   * -Save-3.
   */
  public final boolean toScreenX(int paramInt)
  {
    boolean bool = false;
    StringBuffer localStringBuffer = new StringBuffer();
    UserList localUserList;
    boolean bool1;
    // "isError() ^ true" is just the negation of isError(). The && chain short-circuits, so
    // storage is never touched when the name lookup fails or returns an empty name.
    if ((bool1 = this.game.prefs.getEncodedUserName((localUserList = this.game.prefs).m_data.currentUser, localStringBuffer)) && (localStringBuffer.length() > 0) && (new SettingsStore().load(this.game.getName() + "-" + localStringBuffer + "-Save-" + paramInt, simulatorMode).isError() ^ true)) {
      bool = true;
    }
    return bool;
  }
  
  /**
   * Removes save slot paramInt for the current user. It loads the store under the same key
   * toScreenX tests and deletes it only if that load succeeded, so a missing slot or user name is
   * silently ignored.
   */
  public final void toScreenY(int paramInt)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    UserList localUserList;
    boolean bool;
    if ((bool = this.game.prefs.getEncodedUserName((localUserList = this.game.prefs).m_data.currentUser, localStringBuffer)) && (localStringBuffer.length() > 0))
    {
      SettingsStore localSettingsStore;
      if ((localSettingsStore = new SettingsStore()).load(this.game.getName() + "-" + localStringBuffer + "-Save-" + paramInt, simulatorMode).isError() ^ true) {
        localSettingsStore.delete();
      }
    }
  }
  
  /**
   * Writes the current forms into save slot paramInt for the current user and returns the status
   * of that write. In demo mode, or when there is no non-empty encoded user name, nothing is
   * stored and OK is returned.
   */
  final ResultCode loadGame(int paramInt)
  {
    ResultCode localStatusCode = ResultCode.OK;
    // Demo mode skips storage entirely but still reports success to the caller.
    if (this.game.isDemoMode()) {
      return localStatusCode;
    }
    StringBuffer localStringBuffer = new StringBuffer();
    UserList localUserList;
    boolean bool;
    if ((bool = this.game.prefs.getEncodedUserName((localUserList = this.game.prefs).m_data.currentUser, localStringBuffer)) && (localStringBuffer.length() > 0))
    {
      SettingsStore localSettingsStore = new SettingsStore();
      // save key: <game>-<user>-Save-<slot>
      String str = this.game.getName() + "-" + localStringBuffer + "-Save-" + paramInt;
      // An existing slot is reused; otherwise bind creates one under the same key. Only when both
      // fail does the method return ERROR, before anything is written.
      if (localSettingsStore.load(str, simulatorMode).isError() && localSettingsStore.bind(str, simulatorMode).isError()) {
        return ResultCode.ERROR;
      }
      // The entry is given setSc(true) and depth 1, the same setup saveProfile uses before
      // writing; saveGame sets depth 0 on the same kind of entry to read it back.
      Preferences localPreferences;
      (localPreferences = localSettingsStore.getEntry()).setSc(true);
      localPreferences.setDepth(1);
      // saveForms stores this screen's forms into the entry. The store is then saved whatever
      // status saveForms returned, and that status becomes the method's result.
      localStatusCode = this.game.renderer.forms.saveForms(localPreferences, getScreenId(), false);
      localSettingsStore.save(false);
    }
    return localStatusCode;
  }
  
  /**
   * Restores save slot paramInt. If the slot exists, this screen is hidden, all forms are loaded
   * back from the slot's entry, and on success the slot is deleted, so each slot can be restored
   * once. When the slot or user name is missing, it returns OK without doing anything.
   */
  final ResultCode saveGame(int paramInt, boolean paramBoolean)
  {
    ResultCode localStatusCode = ResultCode.OK;
    StringBuffer localStringBuffer = new StringBuffer();
    UserList localUserList;
    boolean bool;
    if ((bool = this.game.prefs.getEncodedUserName((localUserList = this.game.prefs).m_data.currentUser, localStringBuffer)) && (localStringBuffer.length() > 0))
    {
      SettingsStore localSettingsStore;
      if ((localSettingsStore = new SettingsStore()).load(this.game.getName() + "-" + localStringBuffer + "-Save-" + paramInt, simulatorMode).isError() ^ true)
      {
        Preferences localPreferences = localSettingsStore.getEntry();
        localPreferences.setSc(true);
        localPreferences.setDepth(0);
        // This screen is hidden before loadForms rebuilds the form set from the stored data.
        this.game.renderer.forms.hideForm(getScreenId());
        localStatusCode = this.game.renderer.forms.loadForms(localPreferences);
        // Deletion happens only after a successful restore, so a failed load keeps the saved game
        // for another attempt.
        if (!localStatusCode.isError()) {
          localSettingsStore.delete();
        }
      }
    }
    return localStatusCode;
  }
  
  /**
   * Resets all per-game state to built-in defaults and allocates fresh ClockState and SlotTable
   * objects for each of the seven game indices, replacing any earlier ones. The values set here
   * match the default arguments loadVisible passes for nearly all of the same fields. Player names
   * are not set here; initPlayerNames does that afterwards.
   */
  final void refreshLayout()
  {
    this.showPlayerTip = true;
    this.currentGameType = 0;
    this.fullSpinDone = false;
    // flags and trophies are cleared in place rather than reallocated, so their array objects stay
    // the same.
    for (int i = 0; i < 7; i++) {
      this.flags[i] = 0L;
    }
    for (int i = 0; i < 15; i++) {
      this.trophies[i] = false;
    }
    this.settings.aiLevel = 0;
    this.settings.hintsAvailable = true;
    this.settings.validMoveHighlight = true;
    this.settings.oneTouchControls = true;
    this.settings.fastCPU = false;
    this.settings.displayPlayerIntro = true;
    this.settings.autoRoll = false;
    this.settings.backgammon.doublingCube = true;
    this.settings.backgammon.crawfordRule = true;
    this.settings.backgammon.pointsToWin = 1;
    // Index 0 (the backgammon keys) starts with fresh statistics, and lastWinner begins at 65535,
    // the same value loadVisible uses as its default.
    this.stats[0] = new ClockState(this);
    this.stats[0].gamesPlayed = 0;
    this.stats[0].timePlayed = 0L;
    this.stats[0].lastWinner = 65535;
    this.stats[0].gamesHumanWon = 0;
    // Two players: slot 0 gets type 1, slot 1 gets type 2, and slots 2 and 3 get 0. Every game
    // index except 3 uses this pattern.
    this.playerSettings[0] = new SlotTable(this);
    this.playerSettings[0].totalPlayers = 2;
    this.playerSettings[0].playerTypes[0] = 1;
    this.playerSettings[0].playerTypes[1] = 2;
    this.playerSettings[0].playerTypes[2] = 0;
    this.playerSettings[0].playerTypes[3] = 0;
    // Checkers options live in settings.checkers, while checkers stats and players sit at index 1.
    this.settings.checkers.startPlayer = 1;
    this.settings.checkers.huffing = 0;
    this.stats[1] = new ClockState(this);
    this.stats[1].gamesPlayed = 0;
    this.stats[1].timePlayed = 0L;
    this.stats[1].lastWinner = 65535;
    this.stats[1].gamesHumanWon = 0;
    this.playerSettings[1] = new SlotTable(this);
    this.playerSettings[1].totalPlayers = 2;
    this.playerSettings[1].playerTypes[0] = 1;
    this.playerSettings[1].playerTypes[1] = 2;
    this.playerSettings[1].playerTypes[2] = 0;
    this.playerSettings[1].playerTypes[3] = 0;
    this.settings.chess.enPassant = true;
    this.settings.chess.castling = true;
    this.settings.chess.startPlayer = 0;
    this.stats[2] = new ClockState(this);
    this.stats[2].gamesPlayed = 0;
    this.stats[2].timePlayed = 0L;
    this.stats[2].lastWinner = 65535;
    this.stats[2].gamesHumanWon = 0;
    this.playerSettings[2] = new SlotTable(this);
    this.playerSettings[2].totalPlayers = 2;
    this.playerSettings[2].playerTypes[0] = 1;
    this.playerSettings[2].playerTypes[1] = 2;
    this.playerSettings[2].playerTypes[2] = 0;
    this.playerSettings[2].playerTypes[3] = 0;
    // Ludo options, followed by index 3, the only game set up for four players.
    this.settings.ludo.enterOn = 6;
    this.settings.ludo.breakoutOn = 0;
    this.settings.ludo.firstPieceStart = false;
    this.settings.ludo.blocking = false;
    this.settings.ludo.bonusAfterGoal = false;
    this.settings.ludo.fastFinish = true;
    this.stats[3] = new ClockState(this);
    this.stats[3].gamesPlayed = 0;
    this.stats[3].timePlayed = 0L;
    this.stats[3].lastWinner = 65535;
    this.stats[3].gamesHumanWon = 0;
    this.playerSettings[3] = new SlotTable(this);
    // All four slots are in use: slot 0 gets type 1 and slots 1 to 3 get type 2.
    this.playerSettings[3].totalPlayers = 4;
    this.playerSettings[3].playerTypes[0] = 1;
    this.playerSettings[3].playerTypes[1] = 2;
    this.playerSettings[3].playerTypes[2] = 2;
    this.playerSettings[3].playerTypes[3] = 2;
    this.settings.morris.movesFirst = 0;
    this.settings.morris.flying = true;
    this.settings.morris.lastLoser = 2;
    this.settings.morris.noPlacementForm = false;
    this.settings.morris.noFlyingForm = false;
    this.stats[4] = new ClockState(this);
    this.stats[4].gamesPlayed = 0;
    this.stats[4].timePlayed = 0L;
    this.stats[4].lastWinner = 65535;
    this.stats[4].gamesHumanWon = 0;
    this.playerSettings[4] = new SlotTable(this);
    this.playerSettings[4].totalPlayers = 2;
    this.playerSettings[4].playerTypes[0] = 1;
    this.playerSettings[4].playerTypes[1] = 2;
    this.playerSettings[4].playerTypes[2] = 0;
    this.playerSettings[4].playerTypes[3] = 0;
    // Reversi and tic-tac-toe both start with startPlayer 255, which loadVisible also passes as
    // their default.
    this.settings.reversi.startPlayer = 255;
    this.settings.reversi.pieceAnimation = true;
    this.stats[5] = new ClockState(this);
    this.stats[5].gamesPlayed = 0;
    this.stats[5].timePlayed = 0L;
    this.stats[5].lastWinner = 65535;
    this.stats[5].gamesHumanWon = 0;
    this.playerSettings[5] = new SlotTable(this);
    this.playerSettings[5].totalPlayers = 2;
    this.playerSettings[5].playerTypes[0] = 1;
    this.playerSettings[5].playerTypes[1] = 2;
    this.playerSettings[5].playerTypes[2] = 0;
    this.playerSettings[5].playerTypes[3] = 0;
    this.settings.ticTacToe.startPlayer = 255;
    this.stats[6] = new ClockState(this);
    this.stats[6].gamesPlayed = 0;
    this.stats[6].timePlayed = 0L;
    this.stats[6].lastWinner = 65535;
    this.stats[6].gamesHumanWon = 0;
    this.playerSettings[6] = new SlotTable(this);
    this.playerSettings[6].totalPlayers = 2;
    this.playerSettings[6].playerTypes[0] = 1;
    this.playerSettings[6].playerTypes[1] = 2;
    this.playerSettings[6].playerTypes[2] = 0;
    this.playerSettings[6].playerTypes[3] = 0;
  }
  
  /**
   * Writes the current user's profile. It requires a non-empty display name, records it under
   * "name", and passes every field through loadVisible on a "prefs" child node. It returns ERROR
   * in demo mode or when no display name is found; otherwise it returns the status from
   * forms.onHide.
   */
  public final ResultCode saveProfile()
  {
    ResultCode localStatusCode = ResultCode.ERROR;
    if (this.game.isDemoMode()) {
      return localStatusCode;
    }
    StringBuffer localStringBuffer1 = new StringBuffer();
    StringBuffer localStringBuffer2 = new StringBuffer();
    UserList localUserList1;
    // The display name decides whether anything is written and becomes the "name" value; the
    // encoded name is used as the node key under "users".
    boolean bool1 = this.game.prefs.getUserName((localUserList1 = this.game.prefs).m_data.currentUser, localStringBuffer1);
    UserList localUserList2;
    this.game.prefs.getEncodedUserName((localUserList2 = this.game.prefs).m_data.currentUser, localStringBuffer2);
    if ((bool1) && (localStringBuffer1.length() > 0))
    {
      Preferences localPreferences3;
      Preferences localPreferences2;
      // The nodes are opened from the archive root as users/<encoded name>, with mode argument 1
      // at each level.
      Preferences localPreferences1 = (localPreferences2 = (localPreferences3 = ArchiveFactory.getRoot()).open("users", 1)).open(localStringBuffer2.toString(), 1);
      // forms.onShow is called before the nodes are filled and forms.onHide after; onHide's status
      // is what the caller gets back.
      this.game.renderer.forms.onShow();
      localPreferences1.setDepth(1);
      // With depth 1 set on the user node, this call receives the display name as its value, the
      // same way loadVisible passes each field's current value.
      localPreferences1.getString("name", localStringBuffer1.toString(), "");
      Preferences localPreferences4;
      (localPreferences4 = localPreferences1.open("prefs", 2)).setSc(true);
      localPreferences4.setDepth(1);
      loadVisible(localPreferences4);
      localStatusCode = this.game.renderer.forms.onHide();
    }
    return localStatusCode;
  }
  
  /**
   * Reads the profile of the user at index paramInt, which need not be the current user; the int
   * is cast to short for the lookup. It opens users/<encoded name>/prefs with mode 1 at every
   * level, sets depth 0, and lets loadVisible assign the values to the fields. It returns ERROR
   * when the encoded name is missing or empty; otherwise it returns loadVisible's OK.
   */
  public final ResultCode loadProfile(int paramInt)
  {
    ResultCode localStatusCode = ResultCode.ERROR;
    StringBuffer localStringBuffer = new StringBuffer();
    boolean bool;
    if ((bool = this.game.prefs.getEncodedUserName((short)paramInt, localStringBuffer)) && (localStringBuffer.length() > 0))
    {
      Preferences localPreferences1;
      Preferences localPreferences2;
      Preferences localPreferences3;
      Preferences localPreferences4;
      (localPreferences4 = (localPreferences3 = (localPreferences2 = (localPreferences1 = ArchiveFactory.getRoot()).open("users", 1)).open(localStringBuffer.toString(), 1)).open("prefs", 1)).setDepth(0);
      localStatusCode = loadVisible(localPreferences4);
    }
    return localStatusCode;
  }
  
  /**
   * Tests only bit 0 of flags[paramInt1]. paramInt1 must be between 0 and 6, or the array access
   * throws.
   */
  public final boolean isFlagSet(int paramInt1, int paramInt2)
  {
    if ((this.flags[paramInt1] & 1L) != 0L) {
      return true;
    }
    return false;
  }
  
  /**
   * Sets bit 0 of flags[paramInt1] and leaves the other bits as they are. The change stays in
   * memory until saveProfile passes m_flags_<index> through loadVisible.
   */
  public final void setFlag(int paramInt1, int paramInt2)
  {
    long[] arrayOfLong;
    (arrayOfLong = this.flags)[paramInt1] |= 1L;
  }
  
  /**
   * Fills in every game's player names from the resource table and must run after refreshLayout,
   * which allocates the SlotTable objects written here. The slots named are exactly those
   * refreshLayout gives a non-zero type: two per game, and four for index 3. loadVisible later
   * passes these names in as current values. There, slot 0 falls back to the user's name and slot
   * 1 to the same resource string used here.
   */
  final void initPlayerNames()
  {
    StringBuffer localStringBuffer1 = new StringBuffer();
    StringBuffer localStringBuffer2 = new StringBuffer();
    this.playerSettings[0].playerNames[0] = this.game.resources.getString(4103);
    this.playerSettings[0].playerNames[1] = this.game.resources.getString(2512);
    this.playerSettings[1].playerNames[0] = this.game.resources.getString(3105);
    this.playerSettings[1].playerNames[1] = this.game.resources.getString(3104);
    this.playerSettings[2].playerNames[0] = this.game.resources.getString(3104);
    this.playerSettings[2].playerNames[1] = this.game.resources.getString(3105);
    this.playerSettings[3].playerNames[0] = this.game.resources.getString(2511);
    this.playerSettings[3].playerNames[1] = this.game.resources.getString(2512);
    this.playerSettings[3].playerNames[2] = this.game.resources.getString(2513);
    this.playerSettings[3].playerNames[3] = this.game.resources.getString(2514);
    this.playerSettings[4].playerNames[0] = this.game.resources.getString(3104);
    this.playerSettings[4].playerNames[1] = this.game.resources.getString(3105);
    this.playerSettings[5].playerNames[0] = this.game.resources.getString(3104);
    this.playerSettings[5].playerNames[1] = this.game.resources.getString(3105);
    this.playerSettings[6].playerNames[0] = this.game.resources.getString(2706);
    this.playerSettings[6].playerNames[1] = this.game.resources.getString(2707);
  }
  
  /**
   * Unlocks trophy paramInt only once. If it is not already set, event 10070 is dispatched with a
   * new GameOptionsScreen, and the form registered under 10070 is told to select option paramInt.
   * Only then is the trophy marked, so later calls for the same index do nothing.
   */
  public final void unlockTrophy(int paramInt)
  {
    if (!this.trophies[paramInt])
    {
      GameOptionsScreen localGameOptionsScreen;
      // The lookup that follows uses the same id, 10070, and casts the result to
      // GameOptionsScreen, relying on the form under that id being of that type.
      this.game.renderer.forms.dispatchEvent(10070, new GameOptionsScreen(), this);
      (localGameOptionsScreen = (GameOptionsScreen)this.game.renderer.forms.findForm(10070)).selectOption(paramInt, false, true);
      // The trophy is marked only after the form call, so if that call throws, the trophy stays
      // locked.
      this.trophies[paramInt] = true;
    }
  }
  
  /**
   * Awards trophies from totals across all seven games: i counts games with at least one game
   * played, and j sums timePlayed. Trophy 6 needs j of at least 3600, and trophies 0, 9 and 10
   * need 3, 5 and 7 different games played. For example, three games with times 1200, 1800 and 700
   * give i = 3 and j = 3700, which unlocks 6 and 0 but not 9 or 10. Every stats entry must exist,
   * so refreshLayout must have run.
   */
  public final void checkTrophies()
  {
    int i = 0;
    int j = 0;
    for (int k = 0; k < 7; k++)
    {
      if (this.stats[k].gamesPlayed > 0) {
        i++;
      }
      // Each sum is computed in long arithmetic and cast back to int.
      j = (int)(j + this.stats[k].timePlayed);
    }
    // Each test skips a trophy that is already set, as unlockTrophy itself also does.
    if ((!this.trophies[6]) && (j >= 3600)) {
      unlockTrophy(6);
    }
    if ((!this.trophies[0]) && (i >= 3)) {
      unlockTrophy(0);
    }
    if ((!this.trophies[9]) && (i >= 5)) {
      unlockTrophy(9);
    }
    if ((!this.trophies[10]) && (i >= 7)) {
      unlockTrophy(10);
    }
  }
  
  /**
   * The value is 0 after refreshLayout and is carried through loadVisible under m_currentGameType.
   */
  public final int getCurrentGameType()
  {
    return this.currentGameType;
  }
  
  /**
   * The new value stays in memory until saveProfile passes it through loadVisible.
   */
  public final void setCurrentGameType(int paramInt)
  {
    this.currentGameType = paramInt;
  }
  
  /**
   * Passes every persisted field through the preferences node after the base class has handled its
   * own. Each accessor receives the key, the field's current value and a default, and its result
   * is assigned back to the field. saveProfile calls this on a node set to depth 1 and loadProfile
   * on one set to depth 0, so keys are matched exactly as written here in both cases. The method
   * always returns OK.
   */
  protected final ResultCode loadVisible(Preferences paramPreferences)
  {
    super.loadVisible(paramPreferences);
    // These three fields default to 0, false and true, matching refreshLayout.
    this.currentGameType = paramPreferences.getInt("m_currentGameType", this.currentGameType, 0);
    this.fullSpinDone = paramPreferences.getBoolean("m_fullSpinDone", this.fullSpinDone, false);
    this.showPlayerTip = paramPreferences.getBoolean("m_showPlayerTip", this.showPlayerTip, true);
    // Each flag word has its own key, m_flags_0 through m_flags_6.
    for (int i = 0; i < 7; i++) {
      this.flags[i] = paramPreferences.getLong("m_flags_" + i, this.flags[i], 0L);
    }
    StringBuffer localStringBuffer = new StringBuffer();
    // Fallback name for player slot 0 of every game: the current user's display name, or "player"
    // when the lookup fails.
    String str = "player";
    UserList localUserList;
    if (this.game.prefs.getUserName((localUserList = this.game.prefs).m_data.currentUser, localStringBuffer)) {
      str = localStringBuffer.toString();
    }
    // Trophies also use one key each, m_trophies_0 through m_trophies_14.
    for (int i = 0; i < 15; i++) {
      this.trophies[i] = paramPreferences.getBoolean("m_trophies_" + i, this.trophies[i], false);
    }
    this.settings.aiLevel = paramPreferences.getInt("m_settings.aiLevel", this.settings.aiLevel, 0);
    this.settings.hintsAvailable = paramPreferences.getBoolean("m_settings.hintsAvailable", this.settings.hintsAvailable, true);
    this.settings.validMoveHighlight = paramPreferences.getBoolean("m_settings.validMoveHighlight", this.settings.validMoveHighlight, true);
    this.settings.oneTouchControls = paramPreferences.getBoolean("m_settings.oneTouchControls", this.settings.oneTouchControls, true);
    this.settings.fastCPU = paramPreferences.getBoolean("m_settings.fastCPU", this.settings.fastCPU, false);
    this.settings.displayPlayerIntro = paramPreferences.getBoolean("m_settings.displayPlayerIntro", this.settings.displayPlayerIntro, true);
    this.settings.autoRoll = paramPreferences.getBoolean("m_settings.autoRoll", this.settings.autoRoll, false);
    // From here, each game's options, stats, player count and four type/name pairs are handled in
    // turn; index 0 uses the backgammon and GAME_BACKGAMMON keys.
    this.settings.backgammon.doublingCube = paramPreferences.getBoolean("m_settings.backgammon.doublingCube", this.settings.backgammon.doublingCube, true);
    this.settings.backgammon.crawfordRule = paramPreferences.getBoolean("m_settings.backgammon.crawfordRule", this.settings.backgammon.crawfordRule, true);
    this.settings.backgammon.pointsToWin = paramPreferences.getInt("m_settings.backgammon.pointsToWin", this.settings.backgammon.pointsToWin, 1);
    this.stats[0].gamesPlayed = paramPreferences.getInt("m_stats.GAME_BACKGAMMON.gamesPlayed", this.stats[0].gamesPlayed, 0);
    this.stats[0].timePlayed = paramPreferences.getLong("m_stats.GAME_BACKGAMMON.timePlayed", this.stats[0].timePlayed, 0L);
    this.stats[0].lastWinner = paramPreferences.getInt("m_stats.GAME_BACKGAMMON.lastWinner", this.stats[0].lastWinner, 65535);
    this.stats[0].gamesHumanWon = paramPreferences.getInt("m_stats.GAME_BACKGAMMON.gamesHumanWon", this.stats[0].gamesHumanWon, 0);
    this.playerSettings[0].totalPlayers = paramPreferences.getInt("m_playerSettings.GAME_BACKGAMMON.totalPlayers", this.playerSettings[0].totalPlayers, 2);
    this.playerSettings[0].playerTypes[0] = paramPreferences.getInt("m_playerSettings.GAME_BACKGAMMON.PlayerType.0", this.playerSettings[0].playerTypes[0], 1);
    // Slot 0's name falls back to str. Slot 1 falls back to the resource string initPlayerNames
    // assigns, and slots 2 and 3 fall back to an empty string.
    this.playerSettings[0].playerNames[0] = paramPreferences.getString("m_playerSettings.GAME_BACKGAMMON.playerName.0", this.playerSettings[0].playerNames[0], str);
    this.playerSettings[0].playerTypes[1] = paramPreferences.getInt("m_playerSettings.GAME_BACKGAMMON.PlayerType.1", this.playerSettings[0].playerTypes[1], 2);
    this.playerSettings[0].playerNames[1] = paramPreferences.getString("m_playerSettings.GAME_BACKGAMMON.playerName.1", this.playerSettings[0].playerNames[1], this.game.resources.getString(2512));
    this.playerSettings[0].playerTypes[2] = paramPreferences.getInt("m_playerSettings.GAME_BACKGAMMON.PlayerType.2", this.playerSettings[0].playerTypes[2], 0);
    this.playerSettings[0].playerNames[2] = paramPreferences.getString("m_playerSettings.GAME_BACKGAMMON.playerName.2", this.playerSettings[0].playerNames[2], "");
    this.playerSettings[0].playerTypes[3] = paramPreferences.getInt("m_playerSettings.GAME_BACKGAMMON.PlayerType.3", this.playerSettings[0].playerTypes[3], 0);
    this.playerSettings[0].playerNames[3] = paramPreferences.getString("m_playerSettings.GAME_BACKGAMMON.playerName.3", this.playerSettings[0].playerNames[3], "");
    // Index 1 uses the checkers and GAME_CHECKERS keys.
    this.settings.checkers.startPlayer = paramPreferences.getInt("m_settings.checkers.startPlayer", this.settings.checkers.startPlayer, 1);
    this.settings.checkers.huffing = paramPreferences.getInt("m_settings.checkers.huffing", this.settings.checkers.huffing, 0);
    this.stats[1].gamesPlayed = paramPreferences.getInt("m_stats.GAME_CHECKERS.gamesPlayed", this.stats[1].gamesPlayed, 0);
    this.stats[1].timePlayed = paramPreferences.getLong("m_stats.GAME_CHECKERS.timePlayed", this.stats[1].timePlayed, 0L);
    this.stats[1].lastWinner = paramPreferences.getInt("m_stats.GAME_CHECKERS.lastWinner", this.stats[1].lastWinner, 65535);
    this.stats[1].gamesHumanWon = paramPreferences.getInt("m_stats.GAME_CHECKERS.gamesHumanWon", this.stats[1].gamesHumanWon, 0);
    this.playerSettings[1].totalPlayers = paramPreferences.getInt("m_playerSettings.GAME_CHECKERS.totalPlayers", this.playerSettings[1].totalPlayers, 2);
    this.playerSettings[1].playerTypes[0] = paramPreferences.getInt("m_playerSettings.GAME_CHECKERS.PlayerType.0", this.playerSettings[1].playerTypes[0], 1);
    this.playerSettings[1].playerNames[0] = paramPreferences.getString("m_playerSettings.GAME_CHECKERS.playerName.0", this.playerSettings[1].playerNames[0], str);
    this.playerSettings[1].playerTypes[1] = paramPreferences.getInt("m_playerSettings.GAME_CHECKERS.PlayerType.1", this.playerSettings[1].playerTypes[1], 2);
    this.playerSettings[1].playerNames[1] = paramPreferences.getString("m_playerSettings.GAME_CHECKERS.playerName.1", this.playerSettings[1].playerNames[1], this.game.resources.getString(3104));
    this.playerSettings[1].playerTypes[2] = paramPreferences.getInt("m_playerSettings.GAME_CHECKERS.PlayerType.2", this.playerSettings[1].playerTypes[2], 0);
    this.playerSettings[1].playerNames[2] = paramPreferences.getString("m_playerSettings.GAME_CHECKERS.playerName.2", this.playerSettings[1].playerNames[2], "");
    this.playerSettings[1].playerTypes[3] = paramPreferences.getInt("m_playerSettings.GAME_CHECKERS.PlayerType.3", this.playerSettings[1].playerTypes[3], 0);
    this.playerSettings[1].playerNames[3] = paramPreferences.getString("m_playerSettings.GAME_CHECKERS.playerName.3", this.playerSettings[1].playerNames[3], "");
    // Index 2 uses the chess and GAME_CHESS keys.
    this.settings.chess.enPassant = paramPreferences.getBoolean("m_settings.chess.enPassant", this.settings.chess.enPassant, true);
    this.settings.chess.castling = paramPreferences.getBoolean("m_settings.chess.castling", this.settings.chess.castling, true);
    this.settings.chess.startPlayer = paramPreferences.getInt("m_settings.chess.startPlayer", this.settings.chess.startPlayer, 0);
    this.stats[2].gamesPlayed = paramPreferences.getInt("m_stats.GAME_CHESS.gamesPlayed", this.stats[2].gamesPlayed, 0);
    this.stats[2].timePlayed = paramPreferences.getLong("m_stats.GAME_CHESS.timePlayed", this.stats[2].timePlayed, 0L);
    this.stats[2].lastWinner = paramPreferences.getInt("m_stats.GAME_CHESS.lastWinner", this.stats[2].lastWinner, 65535);
    this.stats[2].gamesHumanWon = paramPreferences.getInt("m_stats.GAME_CHESS.gamesHumanWon", this.stats[2].gamesHumanWon, 0);
    this.playerSettings[2].totalPlayers = paramPreferences.getInt("m_playerSettings.GAME_chess.totalPlayers", this.playerSettings[2].totalPlayers, 2);
    this.playerSettings[2].playerTypes[0] = paramPreferences.getInt("m_playerSettings.GAME_CHESS.PlayerType.0", this.playerSettings[2].playerTypes[0], 1);
    this.playerSettings[2].playerNames[0] = paramPreferences.getString("m_playerSettings.GAME_CHESS.playerName.0", this.playerSettings[2].playerNames[0], str);
    this.playerSettings[2].playerTypes[1] = paramPreferences.getInt("m_playerSettings.GAME_CHESS.PlayerType.1", this.playerSettings[2].playerTypes[1], 2);
    this.playerSettings[2].playerNames[1] = paramPreferences.getString("m_playerSettings.GAME_CHESS.playerName.1", this.playerSettings[2].playerNames[1], this.game.resources.getString(3105));
    this.playerSettings[2].playerTypes[2] = paramPreferences.getInt("m_playerSettings.GAME_CHESS.PlayerType.2", this.playerSettings[2].playerTypes[2], 0);
    this.playerSettings[2].playerNames[2] = paramPreferences.getString("m_playerSettings.GAME_CHESS.playerName.2", this.playerSettings[2].playerNames[2], "");
    this.playerSettings[2].playerTypes[3] = paramPreferences.getInt("m_playerSettings.GAME_CHESS.PlayerType.3", this.playerSettings[2].playerTypes[3], 0);
    this.playerSettings[2].playerNames[3] = paramPreferences.getString("m_playerSettings.GAME_CHESS.playerName.3", this.playerSettings[2].playerNames[3], "");
    // Index 3 uses the ludo and GAME_LUDO keys. Its player count falls back to 4, and all four
    // slots fall back to type 2 (type 1 for slot 0) with resource names.
    this.settings.ludo.enterOn = paramPreferences.getInt("m_settings.ludo.enterOn", this.settings.ludo.enterOn, 6);
    this.settings.ludo.breakoutOn = paramPreferences.getInt("m_settings.ludo.breakoutOn", this.settings.ludo.breakoutOn, 0);
    this.settings.ludo.firstPieceStart = paramPreferences.getBoolean("m_settings.ludo.FirstPieceStart", this.settings.ludo.firstPieceStart, false);
    this.settings.ludo.blocking = paramPreferences.getBoolean("m_settings.ludo.blocking", this.settings.ludo.blocking, false);
    this.settings.ludo.bonusAfterGoal = paramPreferences.getBoolean("m_settings.ludo.bonusAfterGoal", this.settings.ludo.bonusAfterGoal, false);
    this.settings.ludo.fastFinish = paramPreferences.getBoolean("m_settings.ludo.fastFinish", this.settings.ludo.fastFinish, true);
    this.stats[3].gamesPlayed = paramPreferences.getInt("m_stats.GAME_LUDO.gamesPlayed", this.stats[3].gamesPlayed, 0);
    this.stats[3].timePlayed = paramPreferences.getLong("m_stats.GAME_LUDO.timePlayed", this.stats[3].timePlayed, 0L);
    this.stats[3].lastWinner = paramPreferences.getInt("m_stats.GAME_LUDO.lastWinner", this.stats[3].lastWinner, 65535);
    this.stats[3].gamesHumanWon = paramPreferences.getInt("m_stats.GAME_LUDO.gamesHumanWon", this.stats[3].gamesHumanWon, 0);
    this.playerSettings[3].totalPlayers = paramPreferences.getInt("m_playerSettings.GAME_ludo.totalPlayers", this.playerSettings[3].totalPlayers, 4);
    this.playerSettings[3].playerTypes[0] = paramPreferences.getInt("m_playerSettings.GAME_LUDO.PlayerType.0", this.playerSettings[3].playerTypes[0], 1);
    this.playerSettings[3].playerNames[0] = paramPreferences.getString("m_playerSettings.GAME_LUDO.playerName.0", this.playerSettings[3].playerNames[0], str);
    this.playerSettings[3].playerTypes[1] = paramPreferences.getInt("m_playerSettings.GAME_LUDO.PlayerType.1", this.playerSettings[3].playerTypes[1], 2);
    this.playerSettings[3].playerNames[1] = paramPreferences.getString("m_playerSettings.GAME_LUDO.playerName.1", this.playerSettings[3].playerNames[1], this.game.resources.getString(2512));
    this.playerSettings[3].playerTypes[2] = paramPreferences.getInt("m_playerSettings.GAME_LUDO.PlayerType.2", this.playerSettings[3].playerTypes[2], 2);
    this.playerSettings[3].playerNames[2] = paramPreferences.getString("m_playerSettings.GAME_LUDO.playerName.2", this.playerSettings[3].playerNames[2], this.game.resources.getString(2513));
    this.playerSettings[3].playerTypes[3] = paramPreferences.getInt("m_playerSettings.GAME_LUDO.PlayerType.3", this.playerSettings[3].playerTypes[3], 2);
    this.playerSettings[3].playerNames[3] = paramPreferences.getString("m_playerSettings.GAME_LUDO.playerName.3", this.playerSettings[3].playerNames[3], this.game.resources.getString(2514));
    // Index 4 uses the ninemensmorris and GAME_NINEMEN keys.
    this.settings.morris.movesFirst = paramPreferences.getInt("m_settings.ninemensmorris.MovesFirst", this.settings.morris.movesFirst, 0);
    this.settings.morris.flying = paramPreferences.getBoolean("m_settings.ninemensmorris.flying", this.settings.morris.flying, true);
    this.settings.morris.lastLoser = paramPreferences.getInt("m_settings.ninemensmorris.lastLoser", this.settings.morris.lastLoser, 2);
    this.settings.morris.noPlacementForm = paramPreferences.getBoolean("m_settings.ninemensmorris.noPlacementForm", this.settings.morris.noPlacementForm, false);
    this.settings.morris.noFlyingForm = paramPreferences.getBoolean("m_settings.ninemensmorris.noFlyingForm", this.settings.morris.noFlyingForm, false);
    this.stats[4].gamesPlayed = paramPreferences.getInt("m_stats.GAME_NINEMEN.gamesPlayed", this.stats[4].gamesPlayed, 0);
    this.stats[4].timePlayed = paramPreferences.getLong("m_stats.GAME_NINEMEN.timePlayed", this.stats[4].timePlayed, 0L);
    this.stats[4].lastWinner = paramPreferences.getInt("m_stats.GAME_NINEMEN.lastWinner", this.stats[4].lastWinner, 65535);
    this.stats[4].gamesHumanWon = paramPreferences.getInt("m_stats.GAME_NINEMEN.gamesHumanWon", this.stats[4].gamesHumanWon, 0);
    this.playerSettings[4].totalPlayers = paramPreferences.getInt("m_playerSettings.GAME_ninemensmorris.totalPlayers", this.playerSettings[4].totalPlayers, 2);
    this.playerSettings[4].playerTypes[0] = paramPreferences.getInt("m_playerSettings.GAME_NINEMEN.PlayerType.0", this.playerSettings[4].playerTypes[0], 1);
    this.playerSettings[4].playerNames[0] = paramPreferences.getString("m_playerSettings.GAME_NINEMEN.playerName.0", this.playerSettings[4].playerNames[0], str);
    this.playerSettings[4].playerTypes[1] = paramPreferences.getInt("m_playerSettings.GAME_NINEMEN.PlayerType.1", this.playerSettings[4].playerTypes[1], 2);
    this.playerSettings[4].playerNames[1] = paramPreferences.getString("m_playerSettings.GAME_NINEMEN.playerName.1", this.playerSettings[4].playerNames[1], this.game.resources.getString(3105));
    this.playerSettings[4].playerTypes[2] = paramPreferences.getInt("m_playerSettings.GAME_NINEMEN.PlayerType.2", this.playerSettings[4].playerTypes[2], 0);
    this.playerSettings[4].playerNames[2] = paramPreferences.getString("m_playerSettings.GAME_NINEMEN.playerName.2", this.playerSettings[4].playerNames[2], "");
    this.playerSettings[4].playerTypes[3] = paramPreferences.getInt("m_playerSettings.GAME_NINEMEN.PlayerType.3", this.playerSettings[4].playerTypes[3], 0);
    this.playerSettings[4].playerNames[3] = paramPreferences.getString("m_playerSettings.GAME_NINEMEN.playerName.3", this.playerSettings[4].playerNames[3], "");
    // Index 5 uses the reversi and GAME_REVERSI keys.
    this.settings.reversi.startPlayer = paramPreferences.getInt("m_settings.reversi.startPlayer", this.settings.reversi.startPlayer, 255);
    this.settings.reversi.pieceAnimation = paramPreferences.getBoolean("m_settings.reversi.peiceAnimation", this.settings.reversi.pieceAnimation, this.settings.reversi.pieceAnimation);
    this.stats[5].gamesPlayed = paramPreferences.getInt("m_stats.GAME_REVERSI.gamesPlayed", this.stats[5].gamesPlayed, 0);
    this.stats[5].timePlayed = paramPreferences.getLong("m_stats.GAME_REVERSI.timePlayed", this.stats[5].timePlayed, 0L);
    this.stats[5].lastWinner = paramPreferences.getInt("m_stats.GAME_REVERSI.lastWinner", this.stats[5].lastWinner, 65535);
    this.stats[5].gamesHumanWon = paramPreferences.getInt("m_stats.GAME_REVERSI.gamesHumanWon", this.stats[5].gamesHumanWon, 0);
    this.playerSettings[5].totalPlayers = paramPreferences.getInt("m_playerSettings.GAME_reversi.totalPlayers", this.playerSettings[5].totalPlayers, 2);
    this.playerSettings[5].playerTypes[0] = paramPreferences.getInt("m_playerSettings.GAME_REVERSI.PlayerType.0", this.playerSettings[5].playerTypes[0], 1);
    this.playerSettings[5].playerNames[0] = paramPreferences.getString("m_playerSettings.GAME_REVERSI.playerName.0", this.playerSettings[5].playerNames[0], str);
    this.playerSettings[5].playerTypes[1] = paramPreferences.getInt("m_playerSettings.GAME_REVERSI.PlayerType.1", this.playerSettings[5].playerTypes[1], 2);
    this.playerSettings[5].playerNames[1] = paramPreferences.getString("m_playerSettings.GAME_REVERSI.playerName.1", this.playerSettings[5].playerNames[1], this.game.resources.getString(3105));
    this.playerSettings[5].playerTypes[2] = paramPreferences.getInt("m_playerSettings.GAME_REVERSI.PlayerType.2", this.playerSettings[5].playerTypes[2], 0);
    this.playerSettings[5].playerNames[2] = paramPreferences.getString("m_playerSettings.GAME_REVERSI.playerName.2", this.playerSettings[5].playerNames[2], "");
    this.playerSettings[5].playerTypes[3] = paramPreferences.getInt("m_playerSettings.GAME_REVERSI.PlayerType.3", this.playerSettings[5].playerTypes[3], 0);
    this.playerSettings[5].playerNames[3] = paramPreferences.getString("m_playerSettings.GAME_REVERSI.playerName.3", this.playerSettings[5].playerNames[3], "");
    // Index 6 uses the tictactoe and GAME_TICTACTOE keys; its startPlayer falls back to 255, as in
    // refreshLayout.
    this.settings.ticTacToe.startPlayer = paramPreferences.getInt("m_settings.tictactoe.startPlayer", this.settings.ticTacToe.startPlayer, 255);
    this.stats[6].gamesPlayed = paramPreferences.getInt("m_stats.GAME_TICTACTOE.gamesPlayed", this.stats[6].gamesPlayed, 0);
    this.stats[6].timePlayed = paramPreferences.getLong("m_stats.GAME_TICTACTOE.timePlayed", this.stats[6].timePlayed, 0L);
    this.stats[6].lastWinner = paramPreferences.getInt("m_stats.GAME_TICTACTOE.lastWinner", this.stats[6].lastWinner, 65535);
    this.stats[6].gamesHumanWon = paramPreferences.getInt("m_stats.GAME_TICTACTOE.gamesHumanWon", this.stats[6].gamesHumanWon, 0);
    this.playerSettings[6].totalPlayers = paramPreferences.getInt("m_playerSettings.GAME_TICTACTOE.totalPlayers", this.playerSettings[6].totalPlayers, 2);
    this.playerSettings[6].playerTypes[0] = paramPreferences.getInt("m_playerSettings.GAME_TICTACTOE.PlayerType.0", this.playerSettings[6].playerTypes[0], 1);
    this.playerSettings[6].playerNames[0] = paramPreferences.getString("m_playerSettings.GAME_TICTACTOE.playerName.0", this.playerSettings[6].playerNames[0], str);
    this.playerSettings[6].playerTypes[1] = paramPreferences.getInt("m_playerSettings.GAME_TICTACTOE.PlayerType.1", this.playerSettings[6].playerTypes[1], 2);
    this.playerSettings[6].playerNames[1] = paramPreferences.getString("m_playerSettings.GAME_TICTACTOE.playerName.1", this.playerSettings[6].playerNames[1], this.game.resources.getString(2707));
    this.playerSettings[6].playerTypes[2] = paramPreferences.getInt("m_playerSettings.GAME_TICTACTOE.PlayerType.2", this.playerSettings[6].playerTypes[2], 0);
    this.playerSettings[6].playerNames[2] = paramPreferences.getString("m_playerSettings.GAME_TICTACTOE.playerName.2", this.playerSettings[6].playerNames[2], "");
    this.playerSettings[6].playerTypes[3] = paramPreferences.getInt("m_playerSettings.GAME_TICTACTOE.PlayerType.3", this.playerSettings[6].playerTypes[3], 0);
    this.playerSettings[6].playerNames[3] = paramPreferences.getString("m_playerSettings.GAME_TICTACTOE.playerName.3", this.playerSettings[6].playerNames[3], "");
    // Reached unconditionally, so loadProfile reports OK whenever the user's encoded name was
    // found.
    return ResultCode.OK;
  }
}
