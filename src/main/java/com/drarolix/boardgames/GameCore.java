/*
 * Runs the board-game application's life cycle on top of GameApp. init shows a loading display,
 * loads start-up resources and the user list, restores or creates the current user's progress form
 * (id 1190) and then opens the language screen. setupGame loads further assets and opens the title
 * and sound screens, and destroy saves progress and preferences. handleUserTurn reads the selected
 * game type from the progress form and opens the matching game form under id 1010. The static
 * screenIndex and isWideScreen, fixed at class load from DeviceInfo, choose the art and background
 * used by the drawing methods.
 */
package com.drarolix.boardgames;

import unnamed.AlertScreen;
import unnamed.ArchiveFactory;
import unnamed.Board;
import unnamed.BoardScreen;
import unnamed.BoardView;
import unnamed.ChessGame;
import unnamed.Clock;
import unnamed.DeviceInfo;
import unnamed.FormManager;
import unnamed.FormScreen;
import unnamed.Game;
import unnamed.GameApp;
import unnamed.GameForm;
import unnamed.GameMidlet;
import unnamed.GameProgress;
import unnamed.GameScreen;
import unnamed.LanguageScreen;
import unnamed.Target;
import unnamed.LevelSelect;
import unnamed.LudoGame;
import unnamed.Platform;
import unnamed.Preferences;
import unnamed.ReversiScreen;
import unnamed.ScreenHandler;
import unnamed.PlayerSetupScreen;
import unnamed.SoundScreen;
import unnamed.ResultCode;
import unnamed.TitleScreen;
import unnamed.TurnManager;

public final class GameCore extends GameApp {

	/**
	 * Picks the layout set for a resolution name. resolution is fixed to QVGA here, so the method
	 * returns the single Target(68, 240, 320).
	 */
	public final Target[] getLayouts() {
		String resolution = "QVGA";
		Target[] sets;
		if (resolution == "QCIF") {
			sets = new Target[1]; sets[0] = new Target(65, 176, 220);
		} else if (resolution == "QVGA") {
			sets = new Target[1]; sets[0] = new Target(68, 240, 320);
		} else if (resolution == "320x240") {
			sets = new Target[1]; sets[0] = new Target(69, 320, 240);
		} else if (resolution == "WVGA") {
			sets = new Target[1]; sets[0] = new Target(90, 480, 800);
		} else if (resolution == "640x360") {
			sets = new Target[1]; sets[0] = new Target(90, 640, 360);
		} else if (resolution.equals("Android")) {
			// The Android set holds three layouts, and any other name gets four, which cover both
			// 240x320 and 320x240.
			sets = new Target[3];
			sets[0] = new Target(68, 240, 320);
			sets[1] = new Target(71, 320, 480);
			sets[2] = new Target(90, 480, 800);
		} else {
			sets = new Target[4];
			sets[0] = new Target(68, 240, 320);
			sets[1] = new Target(69, 320, 240);
			sets[2] = new Target(71, 320, 480);
			sets[3] = new Target(90, 480, 800);
		}
		return sets;
	}

	// ════════ Constructor ════════
	public GameCore(ScreenHandler view) {
		// prefs stays null until init creates it, and destroy checks for that before saving.
		super(view); setTypeId(1); prefs = null;
	}

	// ════════ Initialization and Shutdown ════════
	public final ResultCode init() {
		// This is set false when no stored preferences exist, which forces a fresh progress form
		// below.
		boolean hadStoredUser = true;
		client = new LoadingScreen(this);
		if (client == null) return ResultCode.OUT_OF_HEAP;
		client.addElapsed(10);
		ResultCode result = super.init();
		// An error from the base start-up or from initMenu ends init with that code, before any
		// preferences are read.
		if (result.isError()) { Platform.log(10,"Unable to start the core application"); return result; }
		result = initMenu();
		if (result.isError()) return result;

		prefs = new UserList(this);
		if (prefs == null) return ResultCode.OUT_OF_HEAP;

		ResultCode loaded = prefs.load();
		// A missing preferences resource is not treated as an error: defaults are set and the run
		// counts as having no stored user. Any other load error aborts init.
		if (loaded == ResultCode.NO_SUCH_RESOURCE) { prefs.resetState(); hadStoredUser = false; }
		else if (loaded.isError()) { Platform.log(10,"Unable to load prefs or set defaults"); return loaded; }
		client.tick();

		Preferences storeRef;
		boolean recovered = false;
		StringBuffer packedName = new StringBuffer();
		// The current user's name is captured before clearUsers empties the list, so that user can
		// be found again by name once the list is rebuilt.
		if (hadStoredUser && prefs.getUserName(prefs.m_data.currentUser, packedName)) recovered = true;
		prefs.clearUsers();

		// Rebuilds the user list from every entry under the archive's users key, reading each
		// entry's name with an empty default. An empty store adds no users.
		storeRef = ArchiveFactory.getRoot();
		Preferences keyRef = storeRef.open("users", 1);
		for (Preferences cur = keyRef.next(true); cur != null; cur = keyRef.next(false)) {
			String namedKey = "name"; String fallback = "";
			cur.setDepth(0); String userName = cur.getString(namedKey,fallback,fallback); prefs.addUser(userName);
		}

		boolean ready = false;
		// Creates the progress form, reselects the remembered user and loads that user's profile.
		// Only a successful load sets ready.
		if (recovered) {
			GameProgress up = new GameProgress(); renderer.forms.hideAll(); renderer.forms.dispatchEvent(1190, up, null);
			prefs.setCurrentUser(prefs.findUser(packedName.toString())); if (!up.loadProfile(prefs.m_data.currentUser).isError()) ready = true;
		}
		// The progress form is recreated when the profile did not load, when getActiveId returns
		// 65535 or when there was no stored user, so the later steps start from a blank
		// GameProgress.
		if (!ready || renderer.forms.getActiveId() == 65535 || !hadStoredUser) { renderer.forms.hideAll(); renderer.forms.dispatchEvent(1190, new GameProgress(), null); }

		// Without a loaded profile, a default USER entry is added and selected, given a new
		// progress form and saved, and the archive is then flushed so the new profile persists.
		if (!ready) {
			prefs.addUser("USER"); GameProgress p = new GameProgress(); prefs.setCurrentUser(prefs.findUser("USER")); renderer.forms.hideAll();
			renderer.forms.dispatchEvent(1190, p, null); p.saveProfile();
			ArchiveFactory.flush(); }
		// The progress form is hidden but kept, because destroy and handleUserTurn look it up
		// under 1190. The language screen follows.
		renderer.forms.hideForm(1190);
		renderer.forms.dispatchEvent(1400, new LanguageScreen(), null);
		return ResultCode.OK;
	}

	// Loads the start-up resources, advancing the progress display after each step
	private ResultCode initMenu() {
		// The font, status and plan loads are required. Any error returns at once, and each
		// success ticks the loading display.
		ResultCode result = dialog.acquireFont(2);
		if (result.isError()) return result;
		client.tick();
		result = dialog.acquireStatus(5);
		if (result.isError()) return result;
		client.tick();
		result = dialog.acquirePlan(0);
		if (result.isError()) return result;
		client.tick();
		// These status loads leave the result unchanged. 204 + screenIndex selects one of 204 to
		// 207.
		dialog.acquireStatus(201);
		if (isWideScreen) dialog.acquireStatus(202); else dialog.acquireStatus(203);
		dialog.acquireStatus(204 + screenIndex);
		return ResultCode.OK;
	}

	/**
	 * Starts a fresh loading display and loads two more fonts and the menu slots. With music on it
	 * also loads the background plan for this screenIndex, and it finally shows the title and
	 * sound screens.
	 */
	public final void setupGame() {
		client = new LoadingScreen(this);
		client.addElapsed(3);
		((LoadingScreen)client).reset();
		client.getPrimary(); client.tick();

		dialog.acquireFont(0);
		client.tick();
		dialog.acquireFont(1);
		client.tick();

		// loaded holds the slot result, unless music is on and the plan result replaces it. Only a
		// non-error result updates the origin.
		ResultCode loaded = menu.loadSlots();
		client.tick();
		if (MathUtil.musicOn) loaded = dialog.acquirePlan(15 + screenIndex);
		// originX centres the entry horizontally: a 240-wide canvas and a 200-wide entry give (240
		// - 200) / 2 = 20. drawBackground draws the entry at this origin.
		if (!loaded.isError()) { originX = (dialog.getCanvasWidth() - dialog.getEntryValue(15 + screenIndex))/2; originY = 0; }

		renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
		renderer.forms.dispatchEvent(1040, new SoundScreen(), null);
	}

	/**
	 * The user's progress and preferences are saved before the base class shuts down. The menu,
	 * progress form and preferences are each skipped when absent.
	 */
	public final ResultCode destroy() {
		if (menu != null) menu.release();
		GameProgress recent = (GameProgress)renderer.forms.findForm(1190);
		if (recent != null) recent.saveProfile();
		if (prefs != null) { prefs.save(); prefs = null; }
		ResultCode result = super.destroy(); return result;
	}

	public final ResultCode onFocus(boolean gained) {
		ResultCode result;
		// Focus changes that arrive before the renderer and its form manager exist are answered
		// with IGNORED instead of reaching the base class.
		if (renderer == null || renderer.forms == null) result = ResultCode.IGNORED; else result = super.onFocus(gained);
		return result;
	}

	public final ResultCode onActivate() {
		ResultCode result; result = ResultCode.OK; return result;
	}

	// ════════ Game Session ════════
	private static int lastFrameTime = 0;
	/**
	 * Shows and paints alert form 1340, records the start time and flushes the screen.
	 * endFrameTiming pairs with this and closes the form.
	 */
	public final void beginFrameTiming() {
		AlertScreen f = new AlertScreen();
		renderer.forms.dispatchEvent(1340, f, null);
		f.paint(); lastFrameTime = Clock.now(); dialog.flushRect(null);
	}

	public final void endFrameTiming() {
		// Short waits are padded. When fewer than 50 Clock units have elapsed, the thread sleeps
		// 500 - elapsed * 10 ms: 20 units give 300 ms and 0 gives 500 ms.
		int elapsed = Clock.now() - lastFrameTime;
		if (elapsed < 50) {
			try { Thread.sleep(500 - elapsed * 10); }
			catch (java.lang.InterruptedException e) { e.printStackTrace(); }
		}
		FormScreen f;
		// Closes each open alert form 1340 in turn. The loop stops when none is found or when the
		// one found is already closed.
		while ((f = renderer.forms.findForm(1340)) != null) { if (!f.isClosed()) { f.close(); } else break; }
		dialog.flushRect(null);
	}

	/**
	 * Always returns IGNORED; the method acts only through the forms it opens, the counter it
	 * bumps and the sound it plays.
	 */
	public final ResultCode handleUserTurn() {
		ResultCode result = ResultCode.IGNORED;
		FormManager lm = Game.getForms();
		GameApp ga_ = (GameCore)Game.app;

		turn: {
			// The current game type, 0 to 6, chooses both the game form here and the sound played
			// below.
			GameProgress ph_ = (GameProgress)lm.findForm(1190);
			switch (ph_.getCurrentGameType()) {
				case 0: {
					// A game whose stats show no games played opens the player setup form and
					// leaves the turn block at once. The alert, counter and level selection below
					// are then skipped.
					if (ph_.stats[0].gamesPlayed==0) {
						lm.dispatchEvent(1260,new PlayerSetupScreen(),null); ((PlayerSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					// Otherwise the progress form is hidden and the game's form is dispatched
					// under 1010, where findForm picks it up below.
					lm.hideForm(1190); lm.dispatchEvent(1010, new GameScreen(), null);
					break; }

				case 1: {
					if (ph_.stats[1].gamesPlayed==0) {
						lm.dispatchEvent(1260,new PlayerSetupScreen(),null); ((PlayerSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new Board(), null);
					break; }

				case 2: {
					if (ph_.stats[2].gamesPlayed==0) {
						lm.dispatchEvent(1260,new PlayerSetupScreen(),null); ((PlayerSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new ChessGame(), null);
					break; }

				case 3: {
					if (ph_.stats[3].gamesPlayed==0) {
						lm.dispatchEvent(1260,new PlayerSetupScreen(),null); ((PlayerSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new LudoGame(), null);
					break; }

				case 4: {
					if (ph_.stats[4].gamesPlayed==0) {
						lm.dispatchEvent(1260,new PlayerSetupScreen(),null); ((PlayerSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new GameForm(), null); break; }

				case 5: {
					if (ph_.stats[5].gamesPlayed==0) {
						lm.dispatchEvent(1260,new PlayerSetupScreen(),null); ((PlayerSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new ReversiScreen(), null);
					break; }

				case 6: {
					if (ph_.stats[6].gamesPlayed==0) {
						lm.dispatchEvent(1260,new PlayerSetupScreen(),null); ((PlayerSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new BoardScreen(), null);
					break; }

				default: break;
			}
			// When toScreenX reports true for the player count, an alert is shown. Otherwise the
			// game's play count is incremented and its sound played, e.g. type 5 plays 4002.
			TurnManager f_ = (TurnManager)lm.findForm(1010);
			if (ph_ != null && f_ != null && ph_.toScreenX(f_.getPlayerCount())) {
				lm.dispatchEvent(1230, new AlertScreen(), null);
			} else {
				ph_.stats[ph_.getCurrentGameType()].gamesPlayed++;
				switch (ph_.getCurrentGameType()) {
					case 0: ga_.menu.play(4020); break;
					case 1: ga_.menu.play(4012); break;
					case 2: ga_.menu.play(4012); break;
					case 3: ga_.menu.play(4020); break;
					case 4: ga_.menu.play(4012); break;
					case 5: ga_.menu.play(4002); break;
					case 6: ga_.menu.play(4007); break;
					default: break; }
			}

			// Flag 1 per player count makes the level selection appear once: it is opened,
			// initialised with the player count and 0, and the flag is then set.
			if (ph_ != null && lm != null && f_ != null && ph_.isFlagSet(f_.getPlayerCount(),1) == false) {
				LevelSelect g = new LevelSelect(); lm.dispatchEvent(1180,g,null);
				g.init(f_.getPlayerCount(), 0); ph_.setFlag(f_.getPlayerCount(), 1); }
		}

		return result;
	}

	// ════════ Class Variables ════════
	public static int screenIndex = ((DeviceInfo.current().model - 1 + 10) % 12) / 3;
	public static boolean isWideScreen;
	static {
		DeviceInfo now = DeviceInfo.current();
		// True only for device versions 7 through 20.
		isWideScreen = now.version > 6 && now.version < 21;
	}
	public UserList prefs;
	/**
	 * Holds -1 until isDemoMode first runs, then 0 for full mode or 1 for demo mode.
	 */
	private int demoState = -1;
	public boolean hasPendingSave;
	public int loadStep;
	private String demoLabel;

	// ════════ Support ════════
	protected final ResultCode registerGdtClasses() {
		ResultCode ret_code;

		// The base classes are registered first. Each class below is loaded once and cached in its
		// static field, so repeated calls reuse it.
		if ((ret_code = super.registerGdtClasses()).isError()) return ret_code;

		registerClass("frmuser", (userFormClass == null) ? (userFormClass = loadClass("unnamed.GameProgress")) : userFormClass);
		registerClass("frmTitle", (titleFormClass == null) ? (titleFormClass = loadClass("unnamed.TitleScreen")) : titleFormClass);
		registerClass("frmAlert", (alertFormClass == null) ? (alertFormClass = loadClass("unnamed.AlertScreen")) : alertFormClass);

		registerClass("frmCrShk", (crashFormClass == null) ? (crashFormClass = loadClass("unnamed.ShakeDiceScreen")) : crashFormClass);

		registerClass("frmbg", (menuBgClass == null) ? (menuBgClass = loadClass("unnamed.GameScreen")) : menuBgClass);
		registerClass("plybg", (playBgClass == null) ? (playBgClass = loadClass("unnamed.Player2")) : playBgClass);
		registerClass("boardbg", (boardBgClass == null) ? (boardBgClass = loadClass("unnamed.BackgammonBoard")) : boardBgClass);

		registerClass("frmbgDouble", (doubleBgClass == null) ? (doubleBgClass = loadClass("unnamed.DoubleBoardScreen")) : doubleBgClass);
		registerClass("frmbgStart", (startBgClass == null) ? (startBgClass = loadClass("unnamed.StartScreen")) : startBgClass);
		registerClass("frmbgGWon", (gameWonBgClass == null) ? (gameWonBgClass = loadClass("unnamed.GameWonScreen")) : gameWonBgClass);
		registerClass("frmbgMWon", (matchWonBgClass == null) ? (matchWonBgClass = loadClass("unnamed.MultiWonScreen")) : matchWonBgClass);

		registerClass("frmchk", (checkersFormClass == null) ? (checkersFormClass = loadClass("unnamed.Board")) : checkersFormClass);
		registerClass("plychk", (playCheckersClass == null) ? (playCheckersClass = loadClass("unnamed.CheckersPlayer")) : playCheckersClass);
		registerClass("frmchkgo", (checkersGoClass == null) ? (checkersGoClass = loadClass("unnamed.ConfirmGoScreen")) : checkersGoClass);

		registerClass("frmchess", (chessFormClass == null) ? (chessFormClass = loadClass("unnamed.ChessGame")) : chessFormClass);
		registerClass("plychess", (playChessClass == null) ? (playChessClass = loadClass("unnamed.ChessPlayer")) : playChessClass);
		registerClass("frmcssgo", (chessGoClass == null) ? (chessGoClass = loadClass("unnamed.GameScreen2")) : chessGoClass);

		registerClass("frmludo", (ludoFormClass == null) ? (ludoFormClass = loadClass("unnamed.LudoGame")) : ludoFormClass);
		registerClass("plyludo", (playLudoClass == null) ? (playLudoClass = loadClass("unnamed.Player3")) : playLudoClass);
		registerClass("frmludoWin", (ludoWinClass == null) ? (ludoWinClass = loadClass("unnamed.WinScreen")) : ludoWinClass);
		registerClass("frmludoFirstRoll", (ludoFirstRollClass == null) ? (ludoFirstRollClass = loadClass("unnamed.FirstRollScreen")) : ludoFirstRollClass);
		registerClass("frmludoFirstRollWin", (ludoFirstRollWinClass == null) ? (ludoFirstRollWinClass = loadClass("unnamed.FirstRollWinScreen")) : ludoFirstRollWinClass);
		registerClass("frmludoNoMoves", (ludoNoMovesClass == null) ? (ludoNoMovesClass = loadClass("unnamed.NoMovesScreen")) : ludoNoMovesClass);

		registerClass("frmnmm", (nmmFormClass == null) ? (nmmFormClass = loadClass("unnamed.GameForm")) : nmmFormClass);
		registerClass("plynmm", (playNmmClass == null) ? (playNmmClass = loadClass("unnamed.AiPlayer")) : playNmmClass);
		registerClass("boardnmm", (boardNmmClass == null) ? (boardNmmClass = loadClass("unnamed.MorrisBoard")) : boardNmmClass);
		registerClass("frmnmmWin", (nmmWinClass == null) ? (nmmWinClass = loadClass("unnamed.WinScreen2")) : nmmWinClass);
		registerClass("frmnmmStCh", (nmmStartChClass == null) ? (nmmStartChClass = loadClass("unnamed.StatusScreen")) : nmmStartChClass);

		registerClass("frmrev", (revFormClass == null) ? (revFormClass = loadClass("unnamed.ReversiScreen")) : revFormClass);
		registerClass("plyrvrhu", (playRevHuClass == null) ? (playRevHuClass = loadClass("unnamed.HumanTurnState")) : playRevHuClass);
		registerClass("plyrvrcm", (playRevCmClass == null) ? (playRevCmClass = loadClass("unnamed.ComputerTurnState")) : playRevCmClass);
		registerClass("frmrevgo", (revGoClass == null) ? (revGoClass = loadClass("unnamed.GameMenu")) : revGoClass);

		registerClass("frmttt", (tttFormClass == null) ? (tttFormClass = loadClass("unnamed.BoardScreen")) : tttFormClass);
		registerClass("plyttthu", (playTttHuClass == null) ? (playTttHuClass = loadClass("unnamed.HumanPlayer")) : playTttHuClass);
		registerClass("plytttcm", (playTttCmClass == null) ? (playTttCmClass = loadClass("unnamed.ComputerPlayer")) : playTttCmClass);
		registerClass("frmtttgo", (tttGoClass == null) ? (tttGoClass = loadClass("unnamed.GameOverForm")) : tttGoClass);

		return ResultCode.OK;
	}

	// ════════ Demo Layer ════════
	public final String getDemoUrl() {
		String url = null;
		// The language code picks the property key, and 2057 and 1033 share the en-GB key. Any
		// other code leaves the key null, which the JMEMain lookup answers with null.
		int languageId = ArchiveFactory.getLanguageCode();

		if ((languageId == 2057) || (languageId == 1033)) url = "C2M-URL-en-GB";
		else if (languageId == 1036) url = "C2M-URL-fr-FR";
		else if (languageId == 1040) url = "C2M-URL-it-IT";
		else if (languageId == 1031) url = "C2M-URL-de-DE";
		else if (languageId == 1034) url = "C2M-URL-es-ES";

		url = getDisplay().describeName(url);
		if (url != null) return url;
		return null;
	}

	// ════════ Demo Layer ════════
	public final String getDemoLabel() {
		String label = null;
		int languageId = ArchiveFactory.getLanguageCode();

		if ((languageId == 2057) || (languageId == 1033)) label = "C2M-Label-en-GB";
		else if (languageId == 1036) label = "C2M-Label-fr-FR";
		else if (languageId == 1040) label = "C2M-Label-it-IT";
		else if (languageId == 1031) label = "C2M-Label-de-DE";
		else if (languageId == 1034) label = "C2M-Label-es-ES";

		// A null or empty property value makes the method return null.
		label = getDisplay().describeName(label);
		if (label != null && label.length() > 0) {
			// Expand unicode escape sequences written in the property value
			if (label.indexOf("\\u") >= 0) {
				StringBuffer buffer = new StringBuffer(label);
				int pos = 0;
				char[] hex = new char[4];
				do {
					// After a backslash followed by u, the next four hex digits are read, the
					// backslash is replaced by that character, and the u and its digits are
					// deleted. So A, then a backslash, u and 0042 becomes AB.
					if (buffer.charAt(pos++) == '\\' && buffer.charAt(pos) == 'u') {
						buffer.getChars(pos + 1, pos + 5, hex, 0);
						buffer.setCharAt(pos - 1, (char) Integer.parseInt(new String(hex), 16));
						buffer.delete(pos, pos + 5);
					}
				} while (pos < buffer.length());
				label = buffer.toString();
			}
			// Labels are cut to at most 16 characters.
			if (label.length() > 16) label = label.substring(0, 16);
			return label;
		}
		return null;
	}

	/**
	 * Asks the midlet to quit, then opens the language's demo URL through the display's isValid.
	 */
	public final void showDemoLink() {
		((GameMidlet)getDisplay()).requestQuit();
		getDisplay().isValid(getDemoUrl());
	}

	public final boolean isDemoMode() {
		String sigPhrase;
		// The property is looked up only once, and later calls answer from demoState.
		if (demoState != -1)
			return(demoState == 1);

		sigPhrase = getDisplay().describeName("C2M-Demo");
		// Only that exact property value turns demo mode off; a missing or different value means
		// demo mode.
		if (sigPhrase != null && sigPhrase.equals("I2CiLdQ2")) {
			demoState = 0; return false;
		}
		demoState = 1;
		return true;
	}

	public final void drawDemoBanner() {
		if (isDemoMode()) {
			// The banner text is read from resources once and kept in demoLabel.
			if (demoLabel == null) {
				demoLabel = resources.getString(5011);
			}
			dialog.drawText(demoLabel,2,dialog.getCanvasWidth() - 2,0,2,0,255);
		}
	}

	public final void drawBottomLeftIcon() {
		int id = 0;
		// Entries 3806, 3808, 3810 and 3812 serve screenIndex 0 to 3. The y value puts the entry
		// on the canvas bottom: a 320-high canvas and a 20-high entry give y 300.
		switch (screenIndex) {
			case 0:  id = 3806; break;
			case 1:  id = 3808; break;
			case 2:  id = 3810; break;
			case 3:  id = 3812; break;
		}
		int y = dialog.getCanvasHeight() - BoardView.getEntryHeight(id);
		dialog.drawEntryAt(id, 0, y, 0, 255);
	}

	public final void drawBottomRightIcon() {
		int id = 0;
		// Uses the odd entries 3807 to 3813, and subtracts both width and height so the entry sits
		// in the bottom-right corner.
		switch (screenIndex) {
			case 0:  id = 3807; break;
			case 1:  id = 3809; break;
			case 2:  id = 3811; break;
			case 3:  id = 3813; break;
		}
		int x = dialog.getCanvasWidth() - BoardView.getEntryWidth(id);
		int y = dialog.getCanvasHeight() - BoardView.getEntryHeight(id);
		dialog.drawEntryAt(id, x, y, 0, 255);
	}

	public final void clearScreen() {
		dialog.redrawAll(65535);
		dialog.setEntry(0,0,102,0,255,0);
	}

	public final void drawSplash() {
		int id = 3805;
		// Wide screens draw entry 3804 at (5, 5) instead of 3805. Entry 3803 is then centred
		// horizontally at y 60.
		if (isWideScreen) id = 3804;
		dialog.drawEntryAt(id, 5, 5, 0, 255);
		id = 3803;
		dialog.drawEntryAt(id, (dialog.getCanvasWidth() - BoardView.getEntryWidth(id)) / 2, 60, 0, 255);
	}

	private int originX; private int originY;
	public final void drawBackground() {
		// Fills the whole canvas with the value chosen by screenIndex. With music on and the plan
		// entry present, entry 15 + screenIndex is then drawn at the originX set by setupGame.
		switch (screenIndex) {
			case 0: dialog.drawBlock(0, 0, dialog.getCanvasWidth(), dialog.getCanvasHeight(), 0, 255, 3250); break;
			case 1: dialog.drawBlock(0, 0, dialog.getCanvasWidth(), dialog.getCanvasHeight(), 0, 255, 62721); break;
			case 2: dialog.drawBlock(0, 0, dialog.getCanvasWidth(), dialog.getCanvasHeight(), 0, 255, 37478); break;
			case 3: dialog.drawBlock(0, 0, dialog.getCanvasWidth(), dialog.getCanvasHeight(), 0, 255, 61343); break;
		}

		if (MathUtil.musicOn && dialog.hasEntry(15 + screenIndex)) {
			dialog.setEntry(15 + screenIndex, originX, 0, 0, 255, 0);
		}
	}
	private static Class userFormClass, titleFormClass, alertFormClass, crashFormClass;
	private static Class menuBgClass, playBgClass, boardBgClass, doubleBgClass, startBgClass, gameWonBgClass, matchWonBgClass;
	private static Class checkersFormClass, playCheckersClass, checkersGoClass;
	private static Class chessFormClass, playChessClass, chessGoClass;
	private static Class ludoFormClass, playLudoClass, ludoWinClass, ludoFirstRollClass, ludoFirstRollWinClass, ludoNoMovesClass;
	private static Class nmmFormClass, playNmmClass, boardNmmClass, nmmWinClass, nmmStartChClass;
	private static Class revFormClass, playRevHuClass, playRevCmClass, revGoClass;
	private static Class tttFormClass, playTttHuClass, playTttCmClass, tttGoClass;

	// ════════ Class Methods ════════
	private static Class loadClass(String name) {
		// A missing class is rethrown as the unchecked NoClassDefFoundError, so registerGdtClasses
		// needs no checked-exception handling.
		try { return Class.forName(name); } catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
