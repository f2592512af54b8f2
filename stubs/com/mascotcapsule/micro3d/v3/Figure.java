// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    public Figure(String name) throws IOException { }
    public void dispose() { }
    public void setTexture(Texture texture) { }
    public void setPosture(ActionTable table, int action, int frame) { }
}
