package unnamed;

public final class Cell2 {
    public byte flags;
    public int widthPercent;
    public int align;
}
