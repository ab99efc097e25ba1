/*
 * Holds up to 64 loaded sound resources and two players, and keeps their levels in step with the
 * volume and mute preferences in the GameMidlet settings. initialize must run before loadSlots or
 * play, because it creates the slot array and both players and applies the stored levels.
 * loadSlots fills the slots from resource ids 4000 upward, and play maps an id back to a slot and
 * queues it on the SoundPlayer. release stops both players.
 */
package unnamed;

public final class SoundController extends Game
{
  private int slotCount;
  private SoundPlayer soundManager;
  private MediaSource[] slots;
  private SimplePlayer animator;
  private GameApp context = Game.app;

  public SoundController(Game resource)
  {
    super(resource);
    setTypeId(9);
    // Slot i holds resource id 4000 + i, so valid ids run from 4000 to 4063.
    slotCount = 64;
    animator = null;
    soundManager = null;
    slots = null;
  }

  public final ResultCode initialize()
  {
    slots = new MediaSource[slotCount];
    soundManager = new SoundPlayer();
    if (soundManager == null)
      return ResultCode.BAD_REFERENCE;
    else
      soundManager.start(true);
    animator = new SimplePlayer();
    if (animator == null)
      return ResultCode.BAD_REFERENCE;
    else
      animator.start(true);
    // effectsVolume goes to setSpeed, which drives the SoundPlayer, and musicVolume goes to
    // setEffectVolume, which drives the SimplePlayer.
    setSpeed(((GameMidlet) context.display).settings.prefs.effectsVolume);
    setEffectVolume(((GameMidlet) context.display).settings.prefs.musicVolume);
    return ResultCode.OK;
  }

  private void setSpeed(int speed)
  {
    ((GameMidlet) context.display).settings.prefs.effectsVolume = speed;
    // A set muted flag drives the player to 0 while the stored level is kept, so clearing the flag
    // restores it.
    soundManager.setProgress(((GameMidlet) context.display).settings.prefs.effectsMuted
      ? 0 : speed);
  }

  /**
   * The argument is stored as effectsMuted, so passing true sets the SoundPlayer to 0.
   */
  public final void setSoundEnabled(boolean enabled)
  {
    ((GameMidlet) context.display).settings.prefs.effectsMuted = enabled;
    setSpeed(((GameMidlet) context.display).settings.prefs.effectsVolume);
  }

  public final boolean isSoundEnabled()
  {
    return ((GameMidlet) context.display).settings.prefs.effectsMuted;
  }

  private void setEffectVolume(int volume)
  {
    ((GameMidlet) context.display).settings.prefs.musicVolume = volume;
    animator.setProgress(((GameMidlet) context.display).settings.prefs.musicMuted
      ? 0 : volume);
  }

  public final void setEffectsEnabled(boolean enabled)
  {
    ((GameMidlet) context.display).settings.prefs.musicMuted = enabled;
    setEffectVolume(((GameMidlet) context.display).settings.prefs.musicVolume);
  }

  private boolean containsSound(AudioFormat _type)
  {
    AudioFormat[] theList = SoundPlayer.getAudioTypes();
    for (int i = 0; i < theList.length; i++)
    {
      if (theList[i].equals(_type)) return true;
    }
    return false;
  }

  public final void play(int id)
  {
    // Ids below 4000 or with an empty slot are ignored, and id 4005 plays slot 5. Ids must stay
    // below 4064 to index the array.
    if (id < 4000 || slots[id - 4000] == null)
      return;
    // The slot is queued only when its type appears in SoundPlayer's supported list.
    if (containsSound(slots[id - 4000].getType()))
    {
      soundManager.queue(slots[id - 4000],
          1,
        1);
    }
  }

  public final void play(int id, int loops)
  {
    if (id < 4000 || slots[id - 4000] == null)
      return;
    if (containsSound(slots[id - 4000].getType()))
    {
      soundManager.queue(slots[id - 4000],
          0,
        1);
    }
  }

  public final ResultCode loadSlots()
  {
    SoundResource sound;
	Result status;
    boolean foundValid = false;
    // Without initialize there is no player, so loading is refused.
    if (soundManager == null)
      return ResultCode.NOT_SUPPORTED;
    for (int i = 0; i < slotCount; i++)
    {
      sound = new SoundResource();
      status = sound.load(i + 4000);
      // A failed load leaves the slot null, which both play methods skip.
      if (status.isFailure())
      {
        slots[i] = null;
      }
      else
      {
        slots[i] = sound;
        foundValid = true;
        soundManager.preload(slots[i]);
      }
    }
    // OK needs at least one loaded slot; if every load failed, the result is NOT_SUPPORTED.
    if (foundValid)
    {
		return ResultCode.OK;
    }
	return ResultCode.NOT_SUPPORTED;
  }

  public final void release()
  {
    animator.stop();
    soundManager.stopAll();
  }
}
