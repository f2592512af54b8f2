/*
 * Reads an action pack into a name-keyed table with one interpolator per entry, each built over an
 * action table sized by the entry's frame count; loadInterpolator looks one up by name.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;

import java.io.DataInputStream;
import java.util.Hashtable;

// The action pack: short entry count, then per entry a UTF name and a short frame count.
public final class AnimationResource extends NamedRegistry {
    public AnimationResource(String path) {
        this.table = new Hashtable();
        try {
            DataInputStream in = new DataInputStream(AnimationResource.class.getResourceAsStream(path));
            for (int n = in.readShort(); n > 0; n--) {
                String name = in.readUTF();
                int frames = in.readShort();
                this.table.put(name, new Interpolator(new ActionTable(frames), frames, 0, 1));
            }
            in.close();
        } catch (Exception e) {
            DebugOverlay.logError(e);
        }
    }

    public final Interpolator loadInterpolator(String name) {
        return this.get(name);
    }
}
