package unnamed;

public final class ShapeInfo extends Entity {
    public String name;
    public int[] xPoints = new int[3];
    public int[] yPoints = new int[3];
    public int[] colors = new int[3];
    public int shapeWidth;
    public int shapeHeight;
    public int depth;
    public int ch;
    public int col;
}
