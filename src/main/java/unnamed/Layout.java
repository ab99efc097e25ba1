package unnamed;

/**
 * Game subtype with start/end coordinates, four values, and frame, delay, repeat, tick and total
 * counters.
 */
public final class Layout extends Game {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int[] values = new int[4];
    public int frame;
    public int delay;
    public int repeat;
    public int tickCount;
    public int total;
}
