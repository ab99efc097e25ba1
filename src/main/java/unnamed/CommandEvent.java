package unnamed;

/**
 * A Notification that also carries a column index.
 */
public final class CommandEvent extends Notification {
    public int column;
}
