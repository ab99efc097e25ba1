package unnamed;

/**
 * An Event that pairs a ControlType with an integer value.
 */
public final class ControlEvent extends Event {
    public ControlType type;
    public int value;
}
