package unnamed;

/**
 * Fixed set of control-state constants; the constructor ignores its argument, so constants differ
 * only by identity and are compared with ==, as in the screens' RELEASE checks.
 */
public final class ControlType {
    public static final ControlType NONE = new ControlType(0);
    public static final ControlType PRESS = new ControlType(1);
    public static final ControlType RELEASE = new ControlType(2);
    public static final ControlType REPEAT = new ControlType(3);
    public static final ControlType HOLD;
    public static final ControlType DRAG;
    public static final ControlType FIRE;
    public static final ControlType TIMER;
    public static final ControlType CANCEL;

    private ControlType(final int v) {
    }

    static {
        new ControlType(4);
        HOLD = new ControlType(5);
        DRAG = new ControlType(6);
        FIRE = new ControlType(7);
        TIMER = new ControlType(8);
        CANCEL = new ControlType(9);
    }
}
