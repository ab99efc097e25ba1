package unnamed;

public final class Tile extends Entity {
    public int minw;
    public int minh;
    public int maxw;
    public int maxh;
}
