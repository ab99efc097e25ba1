/*
 * Holds the display settings that FormScreen.loadForm reads from a form resource: eight slot IDs,
 * three level IDs, alpha values, two packed colours and an anchor size. The constructor sets IDs
 * and levelLimit to 65535, every alpha to 255 and the colours and anchor to 0.
 */
package unnamed;

public final class LayoutState {
        public int[] slotIds;
        public int slotAlpha;
        public int[] levelIds;
        public int levelAlpha;
        public int levelLimit;
        public int fontAlpha;
        public int anchorX;
        public int alpha;
        public int offsetX;
        public int bgAlpha;
        public int anchorY;
        
        public LayoutState() {
            this.slotIds = new int[8];
            this.levelIds = new int[3];
            for (int i = 0; i < 8; ++i) {
                this.slotIds[i] = 65535;
            }
            this.slotAlpha = 255;
            for (int i = 0; i < 3; ++i) {
                this.levelIds[i] = 65535;
            }
            this.levelAlpha = 255;
            this.levelLimit = 65535;
            this.fontAlpha = 255;
            this.anchorX = 0;
            this.alpha = 255;
            this.bgAlpha = 255;
            this.anchorY = 0;
            this.offsetX = 0;
        }
    }
