package unnamed;

public abstract class Entity {
    public int kind;
    public Coord start;
    public Coord end;
    public int x;
    public int y;
    public int width;
    public int height;
    public int[] margins;

    public Entity() {
        this.start = new Coord();
        this.end = new Coord();
        this.margins = new int[4];
    }
}
