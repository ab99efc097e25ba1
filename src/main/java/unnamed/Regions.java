/*
 * Four rectangles a form shifts together when scrolling; outer bounds invalidation, clip maps
 * local coordinates.
 */
package unnamed;

public final class Regions {
        public Rect outer;
        public Rect inner;
        public Rect padding;
        public Rect clip;
        
        protected Regions() {
            this.outer = new Rect();
            this.inner = new Rect();
            this.padding = new Rect();
            this.clip = new Rect();
        }
        
    }
