// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    AffineTrans trans;
    int centerX, centerY;
    int near = 1, far = 32767, angle = 512;

    /**
     * Drops scaleX and scaleY, which the engine uses for parallel projection.
     */
    public FigureLayout(AffineTrans trans, int scaleX, int scaleY, int centerX, int centerY) {
        this.trans = trans;
        setCenter(centerX, centerY);
    }

    public AffineTrans getAffineTrans() { return trans; }
    public void setAffineTrans(AffineTrans trans) { this.trans = trans; }
    public void setCenter(int x, int y) { centerX = x; centerY = y; }

    // The size form is kept only as a call; the angle form that the game sets after it decides.
    public void setPerspective(int near, int far, int width, int height) { }

    // angle: the vertical field of view, 4096 = a full turn
    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }
}
