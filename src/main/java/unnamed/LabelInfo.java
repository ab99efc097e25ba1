package unnamed;

/**
 * Entity for a labelled value bar: label, value, minimum, bar and background colours, modes,
 * images, font and orientation.
 */
public final class LabelInfo extends Entity {
    public String label;
    public int value;
    public int[] barColors = new int[2];
    public int[] backColors = new int[3];
    public int barMode;
    public int backMode;
    public int minValue;
    public int barImageId;
    public int backImageId;
    public int fontId;
    public byte orientation;
}
