package unnamed;

public final class Cell2 {
    public byte tag;
    public int from;
    public int to;
}
