// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// A placeholder texture file holds one int: the 0xRRGGBB colour its primitives are outlined in.
public class Texture {
    int color;

    public Texture(String name, boolean isForModel) throws IOException {
        InputStream in = Texture.class.getResourceAsStream(name);
        if (in == null) throw new IOException(name);
        DataInputStream data = new DataInputStream(in);
        // Micro3D reads a BMP image instead.
        color = data.readInt();
        data.close();
    }
}
