/*
 * Abstract Game step that gates progress on both elapsed time and a count of ticks. addElapsed
 * raises the target total, tick advances count toward it and runs update under the display lock,
 * and percent reports the smaller of count progress and time progress since resetStart. buildFrame
 * splits that percent into a step number and a fade alpha, and isReady turns true once the span
 * has passed, or sooner when enabled and count has reached total.
 */
package unnamed;

public abstract class Throttle extends Game
{
   private int       total;
   private int    	 count;
   private int       startTime      = Clock.now();
   private int    	 delay          = 250;
   protected int 	 spacing        = 25;
   protected int     blockSize      = 25;
   protected int     scale          = 1;
   private int    	 cachedSpan     = -1;
   /**
    * Set by the first percent call from scale, blockSize, delay and spacing, and -1 before it.
    */
   private int    	 span           = -1;
   private boolean   enabled	     = false;
   protected BoardView target           = Game.view;

   public abstract ResultCode getPrimary();
   public abstract ResultCode getSecondary();
   protected abstract void    update();

   public Throttle(Game g)
   {
      super(g);
      target = Game.view;
      total  = count = 0;
      target = null;
      enabled = Game.app.inited;
   }

   public final void resetStart()
   {
      startTime = Clock.now();
   }

   protected final int percent()
   {
      int count = 0;
      int currentTime = 0;
      int percent = 0;
      int percentTime = 0;
   
      if (cachedSpan == -1)
      {
         cachedSpan = (2 * blockSize) + delay;
         span = (scale * cachedSpan) + ((scale - 1) * spacing);
      }
   
      // With delay 250, blockSize 25 and scale 1, span is 300; 150 ms after resetStart time gives
      // 50, and 3 of 4 ticks gives 75, so the result is 50. When enabled, only count progress
      // limits it.
      count = (total == 0) ? 100 : this.count * 100 / total;
      currentTime = Clock.now();
      percentTime = ((currentTime - startTime) * 100) / span;
      percent = (enabled) ? 100 : percentTime;
      if (percent > 100) percent = 100;
      percent = (count > percent) ? percent : count;
   
      return percent;
   }

   protected final IntPair buildFrame()
   {
      int numerator = 0;
      int modulus = 0;
      int frameNum = 0;
      int scaledFrame = 0;
      int mod = 0;
      int alpha = 0;
      IntPair ret;
   
      ret = new IntPair(this);
   
      // percent runs first so cachedSpan is set before the alpha bounds use it.
      frameNum = percent();
      numerator = frameNum * scale / 100;
      scaledFrame = (numerator * 100) / scale; 
      modulus 	= ((frameNum - scaledFrame) * 100) / (100 / scale); 
      // With scale 1, blockSize 25, delay 250 and spacing 25, a percent of 4 gives mod 4 * 325 /
      // 100 = 13, so alpha is 13 * 255 / 25 = 132.
      mod = modulus * (cachedSpan + spacing) / 100;
      
      // Fade in over the first blockSize, hold, fade out over the last blockSize, then stay hidden
      alpha = ( mod < blockSize) ? (int) (mod * 255L / blockSize ) :
                ( mod > cachedSpan ) ? 0 :
                ( mod > cachedSpan - blockSize ) ? (int) ( (cachedSpan - mod) * 255L / blockSize ) :
                         (int) (255L);
   
      ret.setSecond(alpha);
      ret.setFirst(numerator);
   
      return ret;
   }

   protected final boolean isEnabled()
   {
      return enabled;
   }

   public final boolean isReady()
   {
      return !((Clock.now() - startTime < span) && (enabled == false ||
            count != total));
   }

   public final void addElapsed(int elapsed)
   {
      total += elapsed;
   }

   public final void tick()
   {
      count++;
      count = (count <= total) ? count : total;
   
      if( Game.app != null && Game.app.display != null)
      {
         synchronized(Game.app.display)
         {
            update();
         }
      }
   }

}
