package unnamed;

public final class LabelInfo extends Entity {
    public String label;
    public int length;
    public int[] xOffset = new int[2];
    public int[] yOffset = new int[3];
    public int hpad;
    public int vpad;
    public int align;
    public int w;
    public int h;
    public int gap;
    public byte mode;
}
