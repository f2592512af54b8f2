/*
 * Walks the scene as a Visitor. begin clears the viewport to black and binds the shared
 * Graphics3D. visitItem draws vertex buffers with renderPrimitives and visitNode draws figures
 * with renderFigure. Both draw through the camera layout that visitLeaf stores in Assets.camera,
 * with its transform set for the call to the camera view times the item's transform. visitEnd and
 * flush push queued drawing, end releases the Graphics, and counter counts items drawn since
 * begin.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Graphics;

// Draws the level's buffers and figures through the camera's FigureLayout (Assets.camera).
public final class Renderer3D extends Visitor {
    private Graphics3D g3d;
    private Graphics graphics;
    private AffineTrans combined = new AffineTrans();
    private int[] coords = new int[0];

    public final void visitObject(Object obj) { }
    // a group of buffers is done: the engine draws what it holds
    public final void visitEnd() {
        this.g3d.flush();
    }
    public final void visitBegin() { }

    public final void visitLeaf(Orientation camera) {
        Assets.camera = (CameraRig) camera;
    }

    public final void begin(Graphics g) {
        this.graphics = g;
        counter = 0;
        g.setColor(0);
        g.fillRect(Viewport.viewX, Viewport.viewY, Viewport.viewWidth, Viewport.viewHeight);
        this.g3d = Assets.g3d;
        this.g3d.bind(g);
    }

    public final boolean visitItem(BaseBuffer buffer, Transform3D transform) {
        // An empty buffer draws nothing, returns false and is not counted.
        if (buffer.vertexCount == 0) {
            return false;
        }
        // Copies buffer.length * 3 values into an array that only grows and is reused across
        // items.
        int n = buffer.length * 3;
        if (this.coords.length < n) {
            this.coords = new int[n];
        }
        for (int i = 0; i < n; i++) {
            this.coords[i] = buffer.vertices[i];
        }
        FigureLayout layout = this.place(transform);
        AffineTrans view = layout.getAffineTrans();
        // The layout is shared by every item, so its own view is swapped for the combined
        // transform during the call and restored afterwards.
        layout.setAffineTrans(this.combined);
        TextureFile file = buffer.source.file;
        this.g3d.renderPrimitives(file == null ? null : (Texture) file.getTexture(), 0, 0, layout, Effect.getSharedEffect(),
                ((VertexBuffer) buffer).computeFlags(), buffer.vertexCount, this.coords, null, null, null);
        layout.setAffineTrans(view);
        counter++;
        return true;
    }

    public final void visitNode(Mesh3D mesh, Transform3D transform) {
        FigureLayout layout = this.place(transform);
        AffineTrans view = layout.getAffineTrans();
        layout.setAffineTrans(this.combined);
        this.g3d.renderFigure(((FigureSprite) mesh).figure, 0, 0, layout, Effect.getSharedEffect());
        layout.setAffineTrans(view);
        counter++;
    }

    // combined = camera view * the item's transform
    private FigureLayout place(Transform3D transform) {
        FigureLayout layout = (FigureLayout) Assets.camera.getLayout();
        this.combined.set(layout.getAffineTrans());
        this.combined.mul((AffineTrans) transform.getTransform());
        return layout;
    }

    public final void flush() {
        this.g3d.flush();
    }

    public final void end() {
        this.g3d.release(this.graphics);
    }
}
