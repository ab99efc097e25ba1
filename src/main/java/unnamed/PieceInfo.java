package unnamed;

/**
 * Entity with a title, three x/y/z triples with modes, a style, an image and a speed.
 */
public final class PieceInfo extends Entity {
    public String title;
    public int[] xs = new int[3];
    public int[] ys = new int[3];
    public int[] zs = new int[3];
    public int xsMode;
    public int ysMode;
    public int zsMode;
    public int styleId;
    public int imageId;
    public int speed;
}
