package unnamed;

public final class SoundController extends Game
{
  private int slotCount;
  private SoundPlayer soundManager;
  private MediaSource[] slots;
  private EffectPlayer animator;
  private GameApp context = Game.application;

  public SoundController(Game resource)
  {
    super(resource);
    setId(9);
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
    animator = new EffectPlayer();
    if (animator == null)
      return ResultCode.BAD_REFERENCE;
    else
      animator.start(true);
    setSpeed(((GameMidlet) context.display).settings.audio.soundLevel);
    setEffectVolume(((GameMidlet) context.display).settings.audio.effectsLevel);
    return ResultCode.OK;
  }

  private void setSpeed(int speed)
  {
    ((GameMidlet) context.display).settings.audio.soundLevel = speed;
    soundManager.setProgress(((GameMidlet) context.display).settings.audio.soundOff
      ? 0 : speed);
  }

  public final void setSoundEnabled(boolean enabled)
  {
    ((GameMidlet) context.display).settings.audio.soundOff = enabled;
    setSpeed(((GameMidlet) context.display).settings.audio.soundLevel);
  }

  public final boolean isSoundEnabled()
  {
    return ((GameMidlet) context.display).settings.audio.soundOff;
  }

  private void setEffectVolume(int volume)
  {
    ((GameMidlet) context.display).settings.audio.effectsLevel = volume;
    animator.setProgress(((GameMidlet) context.display).settings.audio.effectsOff
      ? 0 : volume);
  }

  public final void setEffectsEnabled(boolean enabled)
  {
    ((GameMidlet) context.display).settings.audio.effectsOff = enabled;
    setEffectVolume(((GameMidlet) context.display).settings.audio.effectsLevel);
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
    if (id < 4000 || slots[id - 4000] == null)
      return;
    if (containsSound(slots[id - 4000].getFormat()))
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
    if (containsSound(slots[id - 4000].getFormat()))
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
    if (soundManager == null)
      return ResultCode.NOT_SUPPORTED;
    for (int i = 0; i < slotCount; i++)
    {
      sound = new SoundResource();
      status = sound.load(i + 4000);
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
    if (foundValid)
    {
		return ResultCode.OK;
    }
	return ResultCode.NOT_SUPPORTED;
  }

  public final void release()
  {
    animator.stop();
    soundManager.stop();
  }
}
