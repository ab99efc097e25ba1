/*
 * Base event with a code and a subcode; StartScreen closes on subcode 1.
 */
package unnamed;

public class Notification extends Event {
    public int code;
    public int subcode;
}
