package unnamed;

/** One cell, either a text or an image reference; also big-endian byte helpers. */
public class Cell {
  /** Picture column reference (image id). */
  int iconId;
  /** Text column content. */
  String text;

  protected Cell(ListPanel panel) {
  }

  public Cell() {
  }

  /** Write two bytes at `pos` in big-endian order. */
  public static void writeShort(byte[] dst, int pos, short val) {
    dst[pos] = (byte) (val >> 8);
    dst[pos + 1] = (byte) val;
  }

  /** Write four bytes at `pos` in big-endian order. */
  public static void writeInt(byte[] dst, int pos, int val) {
    // Using >>> or >> gives the same result here, because the cast keeps only the low 8 bits.
    dst[pos] = (byte) (val >>> 24);
    dst[pos + 1] = (byte) (val >> 16);
    dst[pos + 2] = (byte) (val >> 8);
    dst[pos + 3] = (byte) val;
  }

  /** Read two bytes from `pos` in big-endian order. */
  public static short readShort(byte[] src, int pos) {
    // Each byte is masked so that sign extension cannot reach the high bits, e.g. bytes 0x80 0x01
    // give (short) 0x8001.
    return (short) (((src[pos] & 0xff) << 8) | (src[pos + 1] & 0xff));
  }

  /** Read four bytes from `pos` in big-endian order. */
  public static int readInt(byte[] src, int pos) {
    // Narrowing back to int keeps the sign, e.g. FF FF FF FE gives -2.
    long val = (((long) (0xff & src[pos]) << 24) | ((long) (0xff & src[pos+1]) << 16) | ((long) (0xff & src[pos+2]) << 8) | (0xff & src[pos+3]));
    return (int) val;
  }
}
