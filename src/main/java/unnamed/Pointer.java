/*
 * Game object of type id 3 that stores the Clock coordinates at creation as its start and reports
 * its zero-based position clamped to a range.
 */
package unnamed;

public final class Pointer extends Game {
    int startX;
    int posX;
    int startY;
    int posY;

    public Pointer(Game owner) {
        super(owner);
        setTypeId(3);

        startX = Clock.getX();
        posX = 0;

        startY = Clock.getY();
        posY = 0;
    }

    public final int getPosX() {
        return posX;
    }

    /**
     * The lower bound is tested first, so it wins when the range is inverted; e.g. posX 120
     * against 0..100 returns 100.
     */
    public final int clampPosX(int clampdx, int boundBoxWidth) {
        if (posX < clampdx) {
            return clampdx;
        } else if (posX > boundBoxWidth) {
            return boundBoxWidth;
        } else {
            return posX;
        }
    }

    public final int clampPosY(int clampdy, int boundBoxHeight) {
        if (posY < clampdy) {
            return clampdy;
        } else if (posY > boundBoxHeight) {
            return boundBoxHeight;
        } else {
            return posY;
        }
    }
}
