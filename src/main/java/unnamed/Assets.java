package unnamed;

public final class Assets {
    public static void load() { }
    public static Orientation createOrientation() { return new CameraRig(); }
    public static Visitor createRenderer() { return null; }
    public static BaseBuffer createBuffer(int type, Texture2 texture, int count) { return new VertexBuffer(type, texture, count); }
    public static Texture2 loadTexture(int id, String path, int value, int type, int extra) { return new Effect(id, path, value, type, extra); }
    public static Mesh3D loadMesh(String path, String name) { return new FigureSprite(path, name); }
    public static AnimationResource openPack(String path) { return new AnimationResource(); }
    public static Transform3D newTransform() { return new Transform3D(); }
    public static short encodeHeight(float value) { return (short) value; }
}
