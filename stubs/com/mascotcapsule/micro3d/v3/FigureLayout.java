// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY) { }
    public void setCenter(int x, int y) { }
    public void setPerspective(int near, int far, int width, int height) { }
    public void setPerspective(int near, int far, int fov) { }
}
