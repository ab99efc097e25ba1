/*
 * Fixed-length byte buffer used as a pooled search position: copyFrom overwrites the first size
 * bytes and sets filled, and MoveSearch clears or sets filled as the object enters or leaves its
 * ring.
 */
package unnamed;

public class BoardState {
    int size;
    public byte[] data;
    boolean filled;

    public BoardState() {
        this.filled = false;
    }

    public BoardState(final int size) {
        this.filled = false;
        this.data = new byte[size];
        this.size = size;
    }

    public final void copyFrom(final byte[] array) {
        System.arraycopy(array, 0, this.data, 0, this.size);
        this.filled = true;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Formats as the filled flag, a colon, then the bytes comma-separated; for example a filled
     * three-byte board prints true:1,0,2.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append(this.filled).append(":").toString());
        for (int i = 0; i < this.size - 1; ++i) {
            sb.append(new StringBuffer().append(this.data[i]).append(",").toString());
        }
        sb.append(this.data[this.size - 1]);
        return sb.toString();
    }
}
