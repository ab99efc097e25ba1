package unnamed;

/** Loader of extra resource packages; this build has none to load. */
public final class Loader
{
    public Loader(GameApp app)
    {
    }
}
