// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// A placeholder figure file: short vertex count, then x, y, z shorts per vertex (a triangle list).
// A posture grows the figure from its size at frame 0 to twice it at the action's last frame.
public class Figure {
    int[] vertices;
    Texture texture;
    int scale = 4096;

    public Figure(String name) throws IOException {
        InputStream in = Figure.class.getResourceAsStream(name);
        if (in == null) throw new IOException(name);
        DataInputStream data = new DataInputStream(in);
        vertices = new int[data.readShort() * 3];
        for (int i = 0; i < vertices.length; i++) vertices[i] = data.readShort();
        data.close();
    }

    public void dispose() { vertices = new int[0]; }
    public void setTexture(Texture texture) { this.texture = texture; }

    public void setPosture(ActionTable table, int action, int frame) {
        scale = 4096 + 4096 * frame / Math.max(1, table.getNumFrames(action));
    }
}
