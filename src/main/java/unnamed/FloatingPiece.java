package unnamed;

/** The counter moving between a tray and the board (Reversi and Tic-Tac-Toe): position, flight and what happens on arrival. */
public final class FloatingPiece
{
    public boolean active;
    public int placePiece; // on arrival: 0 nothing (carried), 1 drop on the highlighted cell, 2 back to the tray
    public int x;
    public int y;
    public int startTime;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
}
