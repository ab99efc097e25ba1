package unnamed;

/** Scroll text gadget record (kind 11, "gdtSclTxt") as ScrollPanel.readGadgets reads it for TextBoxWidget. */
public final class TextBoxEntity extends Entity {
    public String text;
    public int imageId;
    public int focusImageId;
    public int fontId;
    public int textAlpha;
    public int textColor;
    public int backgroundAlpha;
    public int backgroundColor;
    public int[] margins = new int[4];
    public int borderWidth;
    public int borderAlpha;
    public int borderColor;
    public int focusAlpha;
    public int focusColor;
}
