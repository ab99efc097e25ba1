package unnamed;

/** The program clock: time since start in hundredths of a second (frame timer, animations, AI time limits). */
public final class Clock
{
    private static final long startTime = System.currentTimeMillis();
    private static int limit = Integer.MAX_VALUE;

    /** Start of the program clock in milliseconds. */
    public static long getStartTime()
    {
        return startTime;
    }

    /** Time since start in 1/100 s, wrapping at the limit. */
    public static int now()
    {
        return (int)(((System.currentTimeMillis() - startTime) / 10L) % limit);
    }

    /** Whole hundredths since start (the frame timer's tick count). */
    public static int getX()
    {
        return (int)((System.currentTimeMillis() - startTime) / 10L & 0x7fffffffL);
    }

    /** Whole seconds since start (the frame timer's second count). */
    public static int getY()
    {
        return (int)((System.currentTimeMillis() - startTime) / 1000L & 0x7fffffffL);
    }

    public static void setLimit(int newLimit)
    {
        limit = newLimit;
    }
}
