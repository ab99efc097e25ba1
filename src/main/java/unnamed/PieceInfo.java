package unnamed;

public final class PieceInfo extends Entity {
    public String string;
    public int[] xPoints = new int[3];
    public int[] yPoints = new int[3];
    public int[] colors = new int[3];
    public int pieceWidth;
    public int pieceHeight;
    public int ch;
    public int col;
    public int frame;
    public int speed;
}
