package unnamed;

/**
 * Column settings: a flags byte, a width percentage and an alignment.
 */
public final class TableColumn {
    public byte flags;
    public int widthPercent;
    public int align;
}
