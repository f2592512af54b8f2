// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

// Lighting and blending are not drawn by the stand-in: outlines only.
public class Effect3D {
    /**
     * All four arguments are dropped here, while the engine's Effect3D keeps them for drawing.
     */
    public Effect3D(Light light, int shading, boolean transparency, Texture texture) { }
}
