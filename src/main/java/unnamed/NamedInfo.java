package unnamed;

/**
 * Entity with text, a normal image, a focus image and a font id.
 */
public final class NamedInfo extends Entity {
    public String text;
    public int imageId;
    public int focusImageId;
    public int fontId;
}
