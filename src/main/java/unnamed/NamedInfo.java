package unnamed;

public final class NamedInfo extends Entity {
    public String string;
    public int font;
    public int align;
    public int col;
}
