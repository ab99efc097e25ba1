package unnamed;

/**
 * Base record for placed items: position, level, rank and two Pool objects, plus a four-element
 * bounds array that each instance builds for itself.
 */
public abstract class Entity {
    public int level;
    public Pool primary;
    public Pool secondary;
    public int xPos;
    public int yPos;
    public int zPos;
    public int rank;
    public int[] bounds;

    public Entity() {
        this.primary = new Pool();
        this.secondary = new Pool();
        this.bounds = new int[4];
    }
}
