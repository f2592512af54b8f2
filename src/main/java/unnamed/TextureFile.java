/*
 * Loads a micro3D texture from a resource path; if loading throws, the error is logged and
 * getTexture returns null.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

public final class TextureFile {
    private Texture texture;

    public TextureFile(String path) {
        try {
            this.texture = new Texture(path, true);
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
    }

    public final Object getTexture() {
        return this.texture;
    }
}
