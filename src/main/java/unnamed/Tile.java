package unnamed;

/**
 * Entity with a source id, a mode, an image and a frame image.
 */
public final class Tile extends Entity {
    public int sourceId;
    public int mode;
    public int imageId;
    public int frameImageId;
}
