/*
 * Abstract MIDlet base that connects the Java ME lifecycle to the game. The constructor registers
 * the instance, initializes configuration and builds the canvas and display, and startApp shows
 * that canvas. Settings are kept in a SettingsStore record whose key is the subclass-supplied
 * settings name plus "-Settings", and are copied between a Preferences node and the AppSettings
 * fields. pauseApp and resume rebuild the start screen, carrying a selected index across through
 * settings.session.savedIndex. Subclasses supply both screen builders and may override the input
 * handlers, which return IGNORED here.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet
{	
	protected static GameMidlet instance;
	/**
	 * Set by requestQuit; while true, pauseApp does nothing.
	 */
	boolean quitRequested = false;
	boolean started = false;
	GameCanvas canvas;
	Display display;
	public AppSettings settings = new AppSettings();
	int selectedIndex = 0;
	boolean dirty;
	char lastKey;
	private SettingsName settingsName = new SettingsName();
	
	protected abstract ResultCode createScreen(SettingsName name);
	
	public GameMidlet() {
		super();
		GameMidlet.instance = this;
		GameConfig.init();
		canvas = new GameCanvas(this);
		display = Display.getDisplay(this);
	}
	
	protected void startApp() {
		display.setCurrent(canvas);
	}
	
	protected void destroyApp(boolean unconditional) {
		
	}
	
	/**
	 * Rebuilds the start screen as an unsaved resume, but only after play has started and no quit
	 * is pending.
	 */
	protected void pauseApp() {
		if (!quitRequested && started) {
			resume(false);
		}
	}
	
	/**
	 * Setting 0 first stores a non-zero current index in savedIndex so resume(true) can restore
	 * it. For example, 3 then 0 leaves savedIndex 3 and selectedIndex 0.
	 */
	public final void setSelectedIndex(int index) {
		if (index == 0) {
			if (settings != null && selectedIndex != 0) {
				settings.session.savedIndex = selectedIndex;
			}
			selectedIndex = 0;
		} else {
			selectedIndex = index;
		}
	}
	
	/**
	 * createScreen runs first so the subclass can set the name used in the store key.
	 */
	protected ResultCode loadSettings() {
		createScreen(settingsName);
		String settingsKey;
		SettingsName sn = settingsName;
		String name = sn.name;
		StringBuffer sb = new StringBuffer().append(name);
		settingsKey = sb.append("-Settings").toString();
		ResultCode rc;
		SettingsStore settingsStore = SettingsStore.getInstance();
		// A failed load falls back to bind, and ERROR is returned only if that also fails.
		if (settingsStore.load(settingsKey,false).isError()) {
			rc = settingsStore.bind(settingsKey,false);
			
			if (rc.isError()) {
				return ResultCode.ERROR;
			}
		}

		AppSettings settingsData = settings;
		SettingsStore super_ = SettingsStore.getInstance();
		Preferences ent = super_.getEntry();
		Preferences prefs1 = ent.open("CTLJ", 1);
		Preferences  genprefs = prefs1.open("awSPrefs", 1);
		// Each value is read as a getter taking the key, the current value and a default, then
		// stored back; volumes default to 256 and language to 1033.
		genprefs.setDepth(0);

		int val1;
		boolean val2;
		int val3;

		val2 = settingsData.prefs.previouslyRun;
		val2 = genprefs.getBoolean("previouslyRun", settingsData.prefs.previouslyRun, false);
		settingsData.prefs.previouslyRun = val2;

		val2 = settingsData.prefs.effectsMuted;
		val2 = genprefs.getBoolean("effectsMuted", settingsData.prefs.effectsMuted, false);
		settingsData.prefs.effectsMuted = val2;

		val1 = settingsData.prefs.effectsVolume;
		val1 = genprefs.getInt("effectsVolume", settingsData.prefs.effectsVolume, 256);
		settingsData.prefs.effectsVolume = val1;

		val2 = settingsData.prefs.musicMuted;
		val2 = genprefs.getBoolean("musicMuted", settingsData.prefs.musicMuted, false);
		settingsData.prefs.musicMuted = val2;

		val1 = settingsData.prefs.musicVolume;
		val1 = genprefs.getInt("musicVolume", settingsData.prefs.musicVolume, 256);
		settingsData.prefs.musicVolume = val1;

		val3 = settingsData.prefs.language;
		val3 = genprefs.getInt("language", settingsData.prefs.language, 1033);
		settingsData.prefs.language = val3;

		rc = ResultCode.OK;
		if (rc.isError()) {
			AppSettings settings1 = settings;
			PrefValues data = settings1.prefs;
			data.effectsVolume = 256;
			data.musicVolume = 256;
			data.language = 1033;
		}
		return ResultCode.OK;
	}
	
	/**
	 * Opens the same node as loadSettings but with setSc(true) and depth 1, passes each value
	 * through, and here language falls back to 0. It then saves the store and calls
	 * notifyDestroyed, so calling it ends the MIDlet.
	 */
	protected ResultCode saveSettings() {
		AppSettings settingsData = settings;
		SettingsStore super_ = SettingsStore.getInstance();
		Preferences ent = super_.getEntry();
		Preferences prefs1 = ent.open("CTLJ", 1);
		Preferences  genprefs = prefs1.open("awSPrefs", 1);
		genprefs.setSc(true);
		genprefs.setDepth(1);

		int val1;
		boolean val2;
		int val3;

		// Pass the current values through the prefs node, then commit and exit
		val2 = settingsData.prefs.previouslyRun;
		val2 = genprefs.getBoolean("previouslyRun", settingsData.prefs.previouslyRun, false);
		settingsData.prefs.previouslyRun = val2;

		val2 = settingsData.prefs.effectsMuted;
		val2 = genprefs.getBoolean("effectsMuted", settingsData.prefs.effectsMuted, false);
		settingsData.prefs.effectsMuted = val2;

		val1 = settingsData.prefs.effectsVolume;
		val1 = genprefs.getInt("effectsVolume", settingsData.prefs.effectsVolume, 256);
		settingsData.prefs.effectsVolume = val1;

		val2 = settingsData.prefs.musicMuted;
		val2 = genprefs.getBoolean("musicMuted", settingsData.prefs.musicMuted, false);
		settingsData.prefs.musicMuted = val2;

		val1 = settingsData.prefs.musicVolume;
		val1 = genprefs.getInt("musicVolume", settingsData.prefs.musicVolume, 256);
		settingsData.prefs.musicVolume = val1;

		val3 = settingsData.prefs.language;
		val3 = genprefs.getInt("language", settingsData.prefs.language, 0);
		settingsData.prefs.language = val3;

		ResultCode rc = ResultCode.OK;

		SettingsStore.getInstance().save(false);
		notifyDestroyed();

		return ResultCode.OK;
	}
	
	protected ResultCode onBackKey() {
		return ResultCode.IGNORED;
	}
	
	protected ResultCode onKeyPressed(char key) {
		return ResultCode.IGNORED;
	}
	
	protected ResultCode onPointer(PointerAction action, int x, int y) {
		return ResultCode.IGNORED;
	}
	
	public final void requestQuit() {
		quitRequested = true;
	}
	
	public final Surface loadImage(int resourceType, int resourceId) {
		return canvas.createSurface(resourceType, resourceId);
	}
	
	public final Rect getCanvas() {
		return canvas.getViewBounds();
	}
	
	public final Renderer getSound() {
		return canvas.getRenderer();
	}

	public final Surface getDefaultImage() {
		return canvas.getSurface();
	}
	
	protected abstract ResultCode createStartScreen(boolean badOrientation);
	
	/**
	 * With saved true, builds the start screen with true and restores a non-zero savedIndex.
	 * Otherwise it stores the current index through setSelectedIndex(0) and builds with false.
	 * Both paths clear the orientation alert.
	 */
	public final ResultCode resume(boolean saved) {
		ResultCode rc;
		if (saved) {
		 	rc = createStartScreen(true);
			int i = 0;
			if (this.settings != null) {
				i = settings.session.savedIndex;
			}
			if (i != 0) {
				this.setSelectedIndex(i);
			}
		} else {
			this.setSelectedIndex(0);
			rc = createStartScreen(false);
		}
		GameCanvas.orientationAlert = false;
		return rc;
	}

	public final String getSettingsName() {
		String result;
		SettingsName name;
		name = settingsName;
		result = name.name;
		return result;
	}
	
	public final boolean hasPointerEvents() {
		boolean result;
		Canvas target;
		target = (Canvas)canvas;
		result = target.hasPointerEvents();
		return result;
	}
	
}
