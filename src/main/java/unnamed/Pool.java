package unnamed;

/** Position constraint of a gadget on one axis: absolute value, or offset from an edge of gadget refId. */
public final class Pool {
    public boolean active;
    public int value;
    public int mode;
    public int refId = 65535;
    public int offset;

    public final void copyFrom(Pool other) {
        active = other.active;
        value = other.value;
        mode = other.mode;
        refId = other.refId;
        offset = other.offset;
    }
}
