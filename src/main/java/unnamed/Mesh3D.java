/*
 * Base for drawable meshes, which hold a texture and let subclasses apply texture and posture.
 */
package unnamed;

public abstract class Mesh3D {
    public Texture2 texture;
    public abstract void setTexture(Texture2 texture);
    public abstract void setPosture(Interpolator interpolator);
}
