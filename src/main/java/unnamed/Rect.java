package unnamed;

public final class Rect
{
   /** The Coordinate of the upper left point **/
   public Point origin = new Point();

   /** The size of the window as a coordinate **/
   public Point size = new Point();

   /**
    * Constructor to set a rect's origin (upper left) and size
    * 
    */
   public Rect(int X, int Y, int width, int height)
   {
      origin.x = X;
      origin.y = Y;
      size.x = width;
      size.y = height;
   }

   /**
    * Copy constructor
    */
   public Rect(Rect source)
   {
      // Copies values, so the new Rect shares no Point with source.
      origin.x = source.origin.x;
      origin.y = source.origin.y;
      size.x = source.size.x;
      size.y = source.size.y;
   }

   public Rect()
   {
   }

   /**
    * Intersect provided rect with this rect and return the resulting intersect
    */
   public final Rect intersect(Rect other)
   {
      // Works on a copy; neither this nor other changes. Example: (0,0,10,10) with (5,5,10,10)
      // gives origin 5,5 and size 5,5.
      Rect intersection = new Rect(this);

      // snap origin
      if (other.origin.x > intersection.origin.x)
      {
         intersection.size.x -= (other.origin.x - intersection.origin.x);
         intersection.origin.x = other.origin.x;
      }
      if (other.origin.y > intersection.origin.y)
      {
         intersection.size.y -= (other.origin.y - intersection.origin.y);
         intersection.origin.y = other.origin.y;
      }

      // snap size
      if (other.origin.x + other.size.x < intersection.origin.x
            + intersection.size.x)
      {
         intersection.size.x = (other.origin.x + other.size.x)
               - intersection.origin.x;
      }
      if (other.origin.y + other.size.y < intersection.origin.y
            + intersection.size.y)
      {
         intersection.size.y = (other.origin.y + other.size.y)
               - intersection.origin.y;
      }

      // If either size went negative, both become 0 and the origin keeps its snapped value.
      // (0,0,10,10) with (20,0,5,5) gives x:20,y:0 with size 0,0. Edges that only touch give size
      // 0 on that axis alone.
      if (intersection.size.x < 0 || intersection.size.y < 0)
      {
         intersection.size.x = intersection.size.y = 0;
      }

      return intersection;
   }

   /**
    * Return a string describing this rectangle
    * 
    */
   public final String toString()
   {
      // No separator before w and h: x:1,y:2w:3h:4.
      return "x:" + origin.x + ",y:" + origin.y + "w:" + size.x + "h:"
            + size.y;
   }
}
