package unnamed;

/** Panel gadget record (kind 14, "gdtHndlr") as ScrollPanel.readGadgets reads it for a nested ScrollPanel. */
public final class PanelEntity extends Entity {
    public int[] borderImages = new int[8];
    public int borderAlpha;
    public int imageId;
    public int imageAlpha;
    public int textId;
    public int backgroundAlpha;
    public int backgroundColor;
    public int width;
    public int height;
    public int gadgetCount;
}
