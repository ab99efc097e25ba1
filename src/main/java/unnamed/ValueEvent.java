package unnamed;

/**
 * A Notification that also carries an item index.
 */
public final class ValueEvent extends Notification {
    public int index;
}
