/*
 * Byte array stream that reads two bytes as one big-endian value, high byte first.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class ShortInputStream extends ByteArrayInputStream
{

   public ShortInputStream(byte[] buf)
   {
      super(buf);
   }

   public final int readShort()
   {
      return read() << 8 | read();
   }

}
