/*
 * Loads a vertex model from a resource once per path and reuses it through the shared cache. It
 * then gives per-frame copies of the positions, offset by a point. load(String) builds and reads a
 * new instance only on a cache miss. buildMesh fills an array that the caller keeps and passes
 * back each frame.
 */
package unnamed;

import java.io.DataInputStream;

// .lq3d: short vertex count, then x, y, z, u, v shorts per vertex; a triangle list.
// A model is read once and kept in CachedResource's cache under its path.
public final class Animation extends CachedResource {
    public short[][] frames = new short[0][];
    public short[] indices = new short[0];
    private String path;

    public static Animation load(String path) {
        Animation model = (Animation) cache.get(path);
        if (model == null) {
            model = new Animation();
            model.path = path;
            // load() returns this, so the cached value and the returned model are one object.
            cache.put(path, model.load());
        }
        return model;
    }

    public final Object load() {
        Animation model = this;
        try {
            DataInputStream in = new DataInputStream(Animation.class.getResourceAsStream(path));
            int n = in.readShort();
            model.frames = new short[n][3];
            model.indices = new short[n * 2];
            for (int i = 0; i < n; i++) {
                model.frames[i][0] = in.readShort();
                model.frames[i][1] = in.readShort();
                model.frames[i][2] = in.readShort();
                model.indices[i * 2] = in.readShort();
                model.indices[i * 2 + 1] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            // A missing resource or a short read is only logged, and arrays assigned before the
            // failure stay as they are.
            DebugOverlay.logError(e);
        }
        return model;
    }

    public final short[] buildMesh(int x, int y, int z, short[] reuse) {
        // The array is grown only when it is too short: 4 vertices need 12 shorts, and a longer
        // array passed back keeps its stale tail.
        if (reuse == null || reuse.length < this.frames.length * 3) {
            reuse = new short[this.frames.length * 3];
        }
        for (int i = 0; i < this.frames.length; i++) {
            // Each sum is cast to short, so results past 32767 wrap.
            reuse[i * 3] = (short) (this.frames[i][0] + x);
            reuse[i * 3 + 1] = (short) (this.frames[i][1] + y);
            reuse[i * 3 + 2] = (short) (this.frames[i][2] + z);
        }
        return reuse;
    }
}
