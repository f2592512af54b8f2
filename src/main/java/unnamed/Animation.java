package unnamed;

public final class Animation {
    public short[][] frames = new short[0][];
    public short[] indices = new short[0];
    public static Animation load(String path) { return new Animation(); }
    public final short[] buildMesh(int x, int y, int z, short[] reuse) { return reuse; }
}
