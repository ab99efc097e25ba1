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
import unnamed.Layout;
import unnamed.LevelSelect;
import unnamed.LudoGame;
import unnamed.Platform;
import unnamed.Preferences;
import unnamed.ReversiScreen;
import unnamed.ScreenHandler;
import unnamed.SlotSetupScreen;
import unnamed.SoundScreen;
import unnamed.ResultCode;
import unnamed.TitleScreen;
import unnamed.TurnManager;

public final class GameCore extends GameApp {

	public final Layout[] getLayouts() {
		String resolution = "QVGA";
		Layout[] sets;
		if (resolution == "QCIF") {
			sets = new Layout[1]; sets[0] = new Layout(65, 176, 220);
		} else if (resolution == "QVGA") {
			sets = new Layout[1]; sets[0] = new Layout(68, 240, 320);
		} else if (resolution == "320x240") {
			sets = new Layout[1]; sets[0] = new Layout(69, 320, 240);
		} else if (resolution == "WVGA") {
			sets = new Layout[1]; sets[0] = new Layout(90, 480, 800);
		} else if (resolution == "640x360") {
			sets = new Layout[1]; sets[0] = new Layout(90, 640, 360);
		} else if (resolution.equals("Android")) {
			sets = new Layout[3];
			sets[0] = new Layout(68, 240, 320);
			sets[1] = new Layout(71, 320, 480);
			sets[2] = new Layout(90, 480, 800);
		} else {
			sets = new Layout[4];
			sets[0] = new Layout(68, 240, 320);
			sets[1] = new Layout(69, 320, 240);
			sets[2] = new Layout(71, 320, 480);
			sets[3] = new Layout(90, 480, 800);
		}
		return sets;
	}

	// ════════ Constructor ════════
	public GameCore(ScreenHandler view) {
		super(view); setStartMode(1); prefs = null;
	}

	// ════════ Initialization and Shutdown ════════
	public final ResultCode init() {
		boolean hadStoredUser = true;
		client = new LoadingScreen(this);
		if (client == null) return ResultCode.OUT_OF_HEAP;
		client.setProgress(10);
		ResultCode result = super.init();
		if (result.isError()) { Platform.log(10,"Unable to start the core application"); return result; }
		result = initMenu();
		if (result.isError()) return result;

		prefs = new UserList(this);
		if (prefs == null) return ResultCode.OUT_OF_HEAP;

		ResultCode loaded = prefs.load();
		if (loaded == ResultCode.NO_SUCH_RESOURCE) { prefs.resetState(); hadStoredUser = false; }
		else if (loaded.isError()) { Platform.log(10,"Unable to load prefs or set defaults"); return loaded; }
		client.advance();

		Preferences storeRef;
		boolean recovered = false;
		StringBuffer packedName = new StringBuffer();
		if (hadStoredUser && prefs.encodeName(prefs.data.currentUser, packedName)) recovered = true;
		prefs.clearUsers();

		storeRef = ArchiveFactory.getPreferences();
		Preferences keyRef = storeRef.open("users", 1);
		for (Preferences cur = keyRef.next(true); cur != null; cur = keyRef.next(false)) {
			String namedKey = "name"; String fallback = "";
			cur.setDepth(0); String userName = cur.getString(namedKey,fallback,fallback); prefs.addUser(userName);
		}

		boolean ready = false;
		if (recovered) {
			GameProgress up = new GameProgress(); renderer.forms.hideAll(); renderer.forms.dispatchEvent(1190, up, null);
			prefs.setCurrentUser(prefs.findUser(packedName.toString())); if (!up.loadProfile(prefs.data.currentUser).isError()) ready = true;
		}
		if (!ready || renderer.forms.getActiveId() == 65535 || !hadStoredUser) { renderer.forms.hideAll(); renderer.forms.dispatchEvent(1190, new GameProgress(), null); }

		if (!ready) {
			prefs.addUser("USER"); GameProgress p = new GameProgress(); prefs.setCurrentUser((short)0); renderer.forms.hideAll();
			renderer.forms.dispatchEvent(1190, p, null); p.saveProfile();
			ArchiveFactory.flush(); }
		renderer.forms.hideForm(1190);
		renderer.forms.dispatchEvent(1400, new LanguageScreen(), null);
		return ResultCode.OK;
	}

	// Loads the start-up resources, advancing the progress display after each step
	private ResultCode initMenu() {
		ResultCode result = dialog.acquireFont(2);
		if (result.isError()) return result;
		client.advance();
		result = dialog.loadBitmaps(5);
		if (result.isError()) return result;
		client.advance();
		result = dialog.acquirePlan(0);
		if (result.isError()) return result;
		client.advance();
		dialog.loadBitmaps(201);
		if (isWideScreen) dialog.loadBitmaps(202); else dialog.loadBitmaps(203);
		dialog.loadBitmaps(204 + screenIndex);
		return ResultCode.OK;
	}

	public final void setupGame() {
		client = new LoadingScreen(this);
		client.setProgress(3);
		((LoadingScreen)client).reset();
		client.begin(); client.commit();

		dialog.acquireFont(0);
		client.advance();
		dialog.acquireFont(1);
		client.advance();

		ResultCode loaded = menu.loadMenus();
		client.advance();
		if (MathUtil.musicOn) loaded = dialog.acquirePlan(15 + screenIndex);
		if (!loaded.isError()) { originX = (dialog.getCanvasWidth() - dialog.getEntryValue(15 + screenIndex))/2; originY = 0; }

		renderer.forms.dispatchEvent(1000, new TitleScreen(), null);
		renderer.forms.dispatchEvent(1040, new SoundScreen(), null);
	}

	public final ResultCode destroy() {
		if (menu != null) menu.release();
		GameProgress recent = (GameProgress)renderer.forms.findForm(1190);
		if (recent != null) recent.saveProfile();
		if (prefs != null) { prefs.save(); prefs = null; }
		ResultCode result = super.destroy(); return result;
	}

	public final ResultCode onFocus(boolean gained) {
		ResultCode result;
		if (renderer == null || renderer.forms == null) result = ResultCode.IGNORED; else result = super.onFocus(gained);
		return result;
	}

	public final ResultCode onActivate() {
		ResultCode result; result = ResultCode.OK; return result;
	}

	// ════════ Game Session ════════
	private static int lastFrameTime = 0;
	public final void beginFrameTiming() {
		AlertScreen f = new AlertScreen();
		renderer.forms.dispatchEvent(1340, f, null);
		f.paint(); lastFrameTime = Clock.now(); dialog.flushRect(null);
	}

	public final void endFrameTiming() {
		int elapsed = Clock.now() - lastFrameTime;
		if (elapsed < 50) {
			try { Thread.sleep(500 - elapsed * 10); }
			catch (java.lang.InterruptedException e) { e.printStackTrace(); }
		}
		FormScreen f;
		while ((f = renderer.forms.findForm(1340)) != null) { if (!f.isClosed()) { f.close(); } else break; }
		dialog.flushRect(null);
	}

	public final ResultCode handleUserTurn() {
		ResultCode result = ResultCode.IGNORED;
		FormManager lm = Game.getForms();
		GameApp ga_ = (GameCore)Game.getApp();

		turn: {
			GameProgress ph_ = (GameProgress)lm.findForm(1190);
			switch (ph_.getCurrentGameType()) {
				case 0: {
					if (ph_.stats[0].plays==0) {
						lm.dispatchEvent(1260,new SlotSetupScreen(),null); ((SlotSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new GameScreen(), null);
					break; }

				case 1: {
					if (ph_.stats[1].plays==0) {
						lm.dispatchEvent(1260,new SlotSetupScreen(),null); ((SlotSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new Board(), null);
					break; }

				case 2: {
					if (ph_.stats[2].plays==0) {
						lm.dispatchEvent(1260,new SlotSetupScreen(),null); ((SlotSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new ChessGame(), null);
					break; }

				case 3: {
					if (ph_.stats[3].plays==0) {
						lm.dispatchEvent(1260,new SlotSetupScreen(),null); ((SlotSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new LudoGame(), null);
					break; }

				case 4: {
					lm.hideForm(1190); lm.dispatchEvent(1010, new GameForm(), null); break; }

				case 5: {
					if (ph_.stats[5].plays==0) {
						lm.dispatchEvent(1260,new SlotSetupScreen(),null); ((SlotSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new ReversiScreen(), null);
					break; }

				case 6: {
					if (ph_.stats[6].plays==0) {
						lm.dispatchEvent(1260,new SlotSetupScreen(),null); ((SlotSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
					lm.hideForm(1190); lm.dispatchEvent(1010, new BoardScreen(), null);
					break; }

				default: break;
			}
			TurnManager f_ = (TurnManager)lm.findForm(1010);
			if (ph_ != null && f_ != null && ph_.toScreenX(f_.getPlayerCount())) {
				lm.dispatchEvent(1230, new AlertScreen(), null);
			} else {
				ph_.stats[ph_.getCurrentGameType()].plays++;
				switch (ph_.getCurrentGameType()) {
					case 0: ga_.menu.playSound(4020); break;
					case 1: ga_.menu.playSound(4012); break;
					case 2: ga_.menu.playSound(4012); break;
					case 3: ga_.menu.playSound(4020); break;
					case 4: ga_.menu.playSound(4012); break;
					case 5: ga_.menu.playSound(4002); break;
					case 6: ga_.menu.playSound(4007); break;
					default: break; }
				if (ph_.toScreenX(f_.getPlayerCount()) == false) {
					lm.dispatchEvent(1260,new SlotSetupScreen(),null); ((SlotSetupScreen)lm.findForm(1260)).refreshLayout(); break turn; }
			}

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
		isWideScreen = now.version > 6 && now.version < 21;
	}
	public UserList prefs;
	private int demoState = -1;
	public boolean flag;
	public int value;
	private String demoLabel;

	// ════════ Support ════════
	protected final ResultCode registerGdtClasses() {
		ResultCode ret_code;

		if ((ret_code = super.registerGdtClasses()).isError()) return ret_code;

		registerClass("frmuser", (userFormClass == null) ? (userFormClass = loadClass("cm")) : userFormClass);
		registerClass("frmTitle", (titleFormClass == null) ? (titleFormClass = loadClass("ck")) : titleFormClass);
		registerClass("frmAlert", (alertFormClass == null) ? (alertFormClass = loadClass("bx")) : alertFormClass);

		registerClass("frmCrShk", (crashFormClass == null) ? (crashFormClass = loadClass("fp")) : crashFormClass);

		registerClass("frmbg", (menuBgClass == null) ? (menuBgClass = loadClass("br")) : menuBgClass);
		registerClass("plybg", (playBgClass == null) ? (playBgClass = loadClass("bt")) : playBgClass);
		registerClass("boardbg", (boardBgClass == null) ? (boardBgClass = loadClass("bp")) : boardBgClass);

		registerClass("frmbgDouble", (doubleBgClass == null) ? (doubleBgClass = loadClass("bi")) : doubleBgClass);
		registerClass("frmbgStart", (startBgClass == null) ? (startBgClass = loadClass("bj")) : startBgClass);
		registerClass("frmbgGWon", (gameWonBgClass == null) ? (gameWonBgClass = loadClass("bk")) : gameWonBgClass);
		registerClass("frmbgMWon", (matchWonBgClass == null) ? (matchWonBgClass = loadClass("bl")) : matchWonBgClass);

		registerClass("frmchk", (checkersFormClass == null) ? (checkersFormClass = loadClass("da")) : checkersFormClass);
		registerClass("plychk", (playCheckersClass == null) ? (playCheckersClass = loadClass("dc")) : playCheckersClass);
		registerClass("frmchkgo", (checkersGoClass == null) ? (checkersGoClass = loadClass("db")) : checkersGoClass);

		registerClass("frmchess", (chessFormClass == null) ? (chessFormClass = loadClass("dj")) : chessFormClass);
		registerClass("plychess", (playChessClass == null) ? (playChessClass = loadClass("dl")) : playChessClass);
		registerClass("frmcssgo", (chessGoClass == null) ? (chessGoClass = loadClass("dk")) : chessGoClass);

		registerClass("frmludo", (ludoFormClass == null) ? (ludoFormClass = loadClass("fx")) : ludoFormClass);
		registerClass("plyludo", (playLudoClass == null) ? (playLudoClass = loadClass("gk")) : playLudoClass);
		registerClass("frmludoWin", (ludoWinClass == null) ? (ludoWinClass = loadClass("gc")) : ludoWinClass);
		registerClass("frmludoFirstRoll", (ludoFirstRollClass == null) ? (ludoFirstRollClass = loadClass("fy")) : ludoFirstRollClass);
		registerClass("frmludoFirstRollWin", (ludoFirstRollWinClass == null) ? (ludoFirstRollWinClass = loadClass("fz")) : ludoFirstRollWinClass);
		registerClass("frmludoNoMoves", (ludoNoMovesClass == null) ? (ludoNoMovesClass = loadClass("ga")) : ludoNoMovesClass);

		registerClass("frmnmm", (nmmFormClass == null) ? (nmmFormClass = loadClass("gl")) : nmmFormClass);
		registerClass("plynmm", (playNmmClass == null) ? (playNmmClass = loadClass("gv")) : playNmmClass);
		registerClass("boardnmm", (boardNmmClass == null) ? (boardNmmClass = loadClass("gq")) : boardNmmClass);
		registerClass("frmnmmWin", (nmmWinClass == null) ? (nmmWinClass = loadClass("go")) : nmmWinClass);
		registerClass("frmnmmStCh", (nmmStartChClass == null) ? (nmmStartChClass = loadClass("gn")) : nmmStartChClass);

		registerClass("frmrev", (revFormClass == null) ? (revFormClass = loadClass("hb")) : revFormClass);
		registerClass("plyrvrhu", (playRevHuClass == null) ? (playRevHuClass = loadClass("hc")) : playRevHuClass);
		registerClass("plyrvrcm", (playRevCmClass == null) ? (playRevCmClass = loadClass("hd")) : playRevCmClass);
		registerClass("frmrevgo", (revGoClass == null) ? (revGoClass = loadClass("gw")) : revGoClass);

		registerClass("frmttt", (tttFormClass == null) ? (tttFormClass = loadClass("hk")) : tttFormClass);
		registerClass("plyttthu", (playTttHuClass == null) ? (playTttHuClass = loadClass("hl")) : playTttHuClass);
		registerClass("plytttcm", (playTttCmClass == null) ? (playTttCmClass = loadClass("hm")) : playTttCmClass);
		registerClass("frmtttgo", (tttGoClass == null) ? (tttGoClass = loadClass("hg")) : tttGoClass);

		return ResultCode.OK;
	}

	// ════════ Demo Layer ════════
	public final String getDemoUrl() {
		String url = null;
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

		label = getDisplay().describeName(label);
		if (label != null && label.length() > 0) {
			// Expand unicode escape sequences written in the property value
			if (label.indexOf("\\u") >= 0) {
				StringBuffer buffer = new StringBuffer(label);
				int pos = 0;
				char[] hex = new char[4];
				do {
					if (buffer.charAt(pos++) == '\\' && buffer.charAt(pos) == 'u') {
						buffer.getChars(pos + 1, pos + 5, hex, 0);
						buffer.setCharAt(pos - 1, (char) Integer.parseInt(new String(hex), 16));
						buffer.delete(pos, pos + 5);
					}
				} while (pos < buffer.length());
				label = buffer.toString();
			}
			if (label.length() > 16) label = label.substring(0, 16);
			return label;
		}
		return null;
	}

	public final void showDemoLink() {
		((GameMidlet)getDisplay()).requestQuit();
		getDisplay().isValid(getDemoUrl());
	}

	public final boolean isDemoMode() {
		String sigPhrase;
		if (demoState != -1)
			return(demoState == 1);

		sigPhrase = getDisplay().describeName("C2M-Demo");
		if (sigPhrase != null && sigPhrase.equals("I2CiLdQ2")) {
			demoState = 0; return false;
		}
		demoState = 1;
		return true;
	}

	public final void drawDemoBanner() {
		if (isDemoMode()) {
			if (demoLabel == null) {
				demoLabel = strings.get(5011);
			}
			dialog.drawText(demoLabel,2,dialog.getCanvasWidth() - 2,0,2,0,255);
		}
	}

	public final void drawBottomLeftIcon() {
		int id = 0;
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
		if (isWideScreen) id = 3804;
		dialog.drawEntryAt(id, 5, 5, 0, 255);
		id = 3803;
		dialog.drawEntryAt(id, (dialog.getCanvasWidth() - BoardView.getEntryWidth(id)) / 2, 60, 0, 255);
	}

	private int originX; private int originY;
	public final void drawBackground() {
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
		try { return Class.forName(name); } catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage()); }
	}
}
