package unnamed;

public abstract class BaseBuffer {
    public int type;
    public int components;
    public int count;
    public short[] vertices;
    public short[] texCoords;
    public byte[] colors;
    public int length;
    public int limit;
    public int vertexCount;
    public Texture2 source;
    public int kind;
    public Children children = new Children();

    public static final class Children extends java.util.Vector {
        public final int count() { return size(); }
    }

    public abstract void prepare();

    // Appends `length` vertices (x, y, z each; coords u, v each) starting at vertex `offset`;
    // a call that does not fit in the buffer is dropped.
    public final void draw(short[] vertices, short[] normals, byte[] colors, short[] coords, int offset, int length) {
        // Capacity is counted in vertices as half the texCoords length, so 200 shorts hold 100
        // vertices. A call that would overflow is skipped whole, never written in part.
        if (this.count + length > this.texCoords.length >> 1) {
            return;
        }
        // Positions take three shorts per vertex and coords take two, so the two offsets are
        // scaled differently.
        System.arraycopy(vertices, offset * 3, this.vertices, this.count * 3, length * 3);
        System.arraycopy(coords, offset * 2, this.texCoords, this.count * 2, length * 2);
        this.count += length;
    }

    // Appends as many vertices as coords holds (u, v each).
    public final void drawBytes(short[] vertices, short[] normals, byte[] colors, short[] coords) {
        // With an odd coords length, the last value is ignored.
        this.draw(vertices, normals, colors, coords, 0, coords.length >> 1);
    }

    public final void update() {
        // Takes a snapshot of the count before prepare(). The count is not reset here, so later
        // draws keep appending.
        this.length = this.count;
        this.prepare();
    }
}
