package unnamed;

public final class Layout extends Game {
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int[] bounds = new int[4];
    public int begin;
    public int end;
    public int step;
    public int pause;
    public int repeats;
}
