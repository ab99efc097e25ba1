package unnamed;

/** The stored settings (CTLJ/awSPrefs): effects are the 40xx sounds, music the music channel. */
public final class PrefValues
{
    public boolean previouslyRun;
    public boolean effectsMuted;
    public boolean musicMuted;
    public int effectsVolume = 256;
    public int musicVolume = 256;
    public int language = 1033;
}
