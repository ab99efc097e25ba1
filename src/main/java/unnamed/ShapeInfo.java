/*
 * Entity with a name, three value/offset/extent triples with modes, a style and an image.
 */
package unnamed;

public final class ShapeInfo extends Entity {
    public String name;
    public int[] values = new int[3];
    public int[] offsets = new int[3];
    public int[] extents = new int[3];
    public int valuesMode;
    public int offsetsMode;
    public int extentsMode;
    public int styleId;
    public int imageId;
}
