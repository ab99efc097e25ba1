/*
 * Seven shared constants that are compared by reference; the constructor ignores its number, so
 * the instances differ only by identity. ProgressWidget treats PRESSED and REPRESSED alike as a
 * press.
 */
package unnamed;

/** What a pointer (touch) event did: GameCanvas emits PRESSED, DRAGGED and RELEASED. */
public final class PointerAction {
    public static final PointerAction PRESSED = new PointerAction(0);
    public static final PointerAction REPRESSED = new PointerAction(1);
    public static final PointerAction DRAGGED = new PointerAction(2);
    public static final PointerAction REDRAGGED = new PointerAction(3);
    public static final PointerAction RELEASED = new PointerAction(4);
    public static final PointerAction CANCELLED = new PointerAction(5);
    public static final PointerAction SUPPRESSED = new PointerAction(6);

    private PointerAction(final int v) {
    }
}
