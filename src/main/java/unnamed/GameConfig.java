package unnamed;

/** The build's device profile: a MIDP 2.0 touch phone with a 240x320 screen (MicroEmulator). */
public final class GameConfig
{
    public static void init()
    {
        DeviceConfig.disableFullScreen = false;
        DeviceConfig.fixedSize = false;
        DeviceConfig.surfaceWidth = 240;
        DeviceConfig.surfaceHeight = 320;
        DeviceConfig.useCallSerially = false;
        DeviceConfig.pauseOnPaintTimeout = false;
        DeviceConfig.paintTimeout = 2000;
        DeviceConfig.checkOrientation = true;
        DeviceConfig.portraitOnly = true;
        DeviceConfig.forceServiceRepaints = false;
        DeviceConfig.fixedSleep = false;
        DeviceConfig.sleepTime = 50;

        DeviceConfig.customKeys = false;
        // -999 keeps the platform's key code, and these codes apply only when customKeys is set,
        // which is false in this profile.
        DeviceConfig.keyLeftSoft = DeviceConfig.keyRightSoft = DeviceConfig.keyFire = -999;
        DeviceConfig.keyUp = DeviceConfig.keyDown = DeviceConfig.keyLeft = DeviceConfig.keyRight = -999;
        DeviceConfig.keyNum2 = DeviceConfig.keyNum4 = DeviceConfig.keyNum5 = DeviceConfig.keyNum6 = DeviceConfig.keyNum8 = -999;

        DeviceConfig.preloadSounds = false;
        DeviceConfig.realizePlayers = true;
        DeviceConfig.setVolume = false;
        DeviceConfig.volumeLevel = 100;
        DeviceConfig.singlePlayer = false;
        DeviceConfig.skipListedSounds = false;
    }
}
