package unnamed;

/**
 * Pairs a press kind with a numeric id that screens' handleEvent switches on.
 */
public final class Command2 {
    public EventKind kind;
    public int id;
}
