/*
 * Abstract layout and drawing helper for a FormScreen; the constructor casts the given game to
 * FormScreen, so any other Game type throws ClassCastException.
 */
package unnamed;

public abstract class FormRenderer extends Game
    {
        protected FormScreen owner;
        
        public FormRenderer(final Game game) {
            super(game);
            this.owner = (FormScreen)game;
        }
        
        public abstract void layoutAt(final int p0, final int p1);
        
        public abstract void beginFrame();
        
        public abstract void endFrame();
        
        public abstract void clearFrame();
        
        public abstract ResultCode hitTest();
    }
