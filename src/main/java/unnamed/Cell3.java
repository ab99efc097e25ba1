package unnamed;

public final class Cell3
{
    public boolean active;
    public int left;
    public int top;
    public int right;
    public int bottom;

}
