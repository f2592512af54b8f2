/*
 * Holds the shared 3D engine and the latest camera, and builds the concrete renderer, buffer,
 * texture, mesh, pack and transform types behind their base types.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class Assets {
    // the latest camera: Renderer3D draws through its FigureLayout
    public static CameraRig camera;

    public static Graphics3D g3d;

    // the phone's 3D engine, shared by every renderer
    public static void load() {
        // Created once; later calls keep the first instance.
        if (g3d == null) {
            g3d = new Graphics3D();
        }
    }
    /**
     * Each call replaces the stored camera.
     */
    public static Orientation createCamera() { camera = new CameraRig(); return camera; }
    public static Visitor createRenderer() { return new Renderer3D(); }
    public static BaseBuffer createBuffer(int type, Texture2 texture, int count) { return new VertexBuffer(type, texture, count); }
    public static Texture2 loadTexture(int id, String path, int value, int type, int extra) { return new Effect(id, path, value, type, extra); }
    public static Mesh3D loadMesh(String path, String name) { return new FigureSprite(path, name); }
    public static AnimationResource openPack(String path) { return new AnimationResource(path); }
    public static Transform3D newTransform() { return new Transform3D(); }
    /**
     * The cast truncates toward zero: 3.7f gives 3 and -3.7f gives -3.
     */
    public static short encodeHeight(float value) { return (short) value; }
}
