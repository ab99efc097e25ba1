package unnamed;

/** One column descriptor: text vs picture, percent width, alignment, offset, width. */
public class Column {
  /** Flags byte; bit 0 = picture column. */
  byte flags;
  /** Percent width (0..100). */
  int widthPercent;
  /** Computed pixel width. */
  int width;
  /** Computed pixel x offset inside the panel. */
  int offsetX;
  /** Alignment (0 = left, 1 = center, 2 = right). */
  int align;

  /**
   * The panel argument is not kept; ListPanel sets the fields after construction.
   */
  protected Column(ListPanel panel) {
  }

  public Column() {
  }
}
