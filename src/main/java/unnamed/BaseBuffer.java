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

    public final void draw(short[] vertices, short[] normals, byte[] colors, short[] coords, int offset, int length) { }
    public final void drawBytes(short[] vertices, short[] normals, byte[] colors, short[] coords) { }
    public final void update() { }
}
