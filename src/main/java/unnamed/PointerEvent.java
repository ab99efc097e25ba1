package unnamed;

/**
 * A container to keep pointer events before
 * they are dispatched to the event listeners.
 *
 */
final class PointerEvent
{
    //~ Instance variables .......................................................................................

    /** The pointer action that caused the event. */
    PointerAction action;

    /** The X coordinate where the event occurred. */
    int x;

    /** The Y coordinate where the event occurred. */
    int y;

    //~ Constructors .............................................................................................

    /**
     * Creates a new pointer event. The event can be
     * either a press, a drag or a release action.
     */
    PointerEvent(GameCanvas canvas)
    {
    }
}
