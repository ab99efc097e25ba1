/*
 * Running start time, count and total of one MoveSearch profiling counter.
 */
package unnamed;

final class TimingStats
{
    public boolean active;
    public int startTime;
    public int count;
    public int totalTime;

    TimingStats(final MoveSearch moveSearch) {
    }
}
