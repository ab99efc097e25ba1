/*
 * Per-square scratch record that ReversiAi copies board positions into.
 */
package unnamed;

public final class AiCell {
    byte state;
    byte tentative;
    boolean playable;

    public AiCell(ReversiAi ai) {}
}
