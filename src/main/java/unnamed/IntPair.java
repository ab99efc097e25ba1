/*
 * Mutable holder for two ints, both zero until set.
 */
package unnamed;

public class IntPair
{
    private int first;
    private int second;
    
    /**
     * The argument is not read; both values start at zero.
     */
    protected IntPair(final Throttle factory) {
        this.first = 0;
        this.second = 0;
    }
    
    public final int getFirst() {
        return this.first;
    }
    
    public final int getSecond() {
        return this.second;
    }
    
    public final void setFirst(final int first) {
        this.first = first;
    }
    
    public final void setSecond(final int second) {
        this.second = second;
    }

    public IntPair() {
    }
}
