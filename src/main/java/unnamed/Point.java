package unnamed;

/**
 * Plain mutable pair; Rect uses one for origin and one for size.
 */
public final class Point
{
   // X coordinate
   public int x = 0;

   // Y coordinate
   public int y = 0;
}
