package unnamed;

/** Per-device settings of the canvas, the game loop and the sound player (set by GameConfig.init). */
public final class DeviceConfig
{
    // canvas and game loop
    public static boolean disableFullScreen;
    public static boolean fixedSize;
    public static int surfaceWidth;
    public static int surfaceHeight;
    public static boolean useCallSerially;
    public static boolean pauseOnPaintTimeout;
    public static int paintTimeout;
    public static boolean checkOrientation;
    public static boolean portraitOnly;
    public static boolean forceServiceRepaints;
    public static boolean fixedSleep;
    public static int sleepTime;

    // key codes, used when customKeys is set (-999 = the platform's own code)
    public static boolean customKeys;
    public static int keyLeftSoft, keyRightSoft, keyFire, keyUp, keyDown, keyLeft, keyRight;
    public static int keyNum2, keyNum4, keyNum5, keyNum6, keyNum8;

    // sound
    public static boolean preloadSounds;
    public static boolean realizePlayers;
    public static boolean setVolume;
    public static int volumeLevel;
    public static boolean singlePlayer;
    public static boolean skipListedSounds;
}
