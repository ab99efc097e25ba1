package unnamed;

/**
 * Event carrying a pointer action and its x and y coordinates.
 */
public final class TouchEvent extends Event {
    public PointerAction point;
    public int px;
    public int py;
}
