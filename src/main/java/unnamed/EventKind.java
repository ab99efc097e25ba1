package unnamed;

/**
 * Two press-state constants that differ only by identity and are compared by reference.
 */
public final class EventKind {
    public static final EventKind PRESSED = new EventKind(0);
    public static final EventKind RELEASED = new EventKind(1);

    private EventKind(final int v) {
    }
}
