/*
 * Plain data: image ids, bottom/top colour pairs for frame, background and focus, scrollbar icons
 * and colours, font and column records.
 */
package unnamed;

/** Table gadget record (kind 12, "gdtTable") as ScrollPanel.readGadgets reads it for ListPanel. */
public final class ListPanelData extends Entity {
    public int imageId;
    public int focusImageId;
    public int frameBottom;
    public int frameTop;
    public int bgBottom;
    public int bgTop;
    public int focusBottom;
    public int focusTop;
    public int[] scrollIcons = new int[4];
    public int scrollIconInset;
    public int trackColor;
    public int thumbBorderColor;
    public int thumbColor;
    public int trackBorderColor;
    public byte scrollFlags;
    public byte visibleCount;
    public int fontId;
    public byte cellCount;
    /**
     * Starts null, unlike scrollIcons, which has four slots.
     */
    public TableColumn[] cells;
}
