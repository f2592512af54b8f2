/*
 * Holds n rows of four parallel per-row arrays, each left null until it is filled in; isEmpty
 * tests only the payloads row count.
 */
package unnamed;

public final class FrameTable {
    public float[][][] frames;
    public Object[][] payloads;
    public boolean[][] flags;
    public byte[][] opcodes;

    public FrameTable(int n) {
        this.frames = new float[n][][];
        this.flags = new boolean[n][];
        this.opcodes = new byte[n][];
        this.payloads = new Object[n][];
    }

    public final boolean isEmpty() {
        if (this.payloads.length < 1) {
            return true;
        }
        return false;
    }
}
