package unnamed;

/**
 * A Notification subtype that adds nothing to code and subcode.
 */
public final class ClickEvent extends Notification {
}
