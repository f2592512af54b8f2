// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

public class ActionTable {
    private int frames;

    public ActionTable(int frames) { this.frames = frames; }
    /**
     * The action is ignored here, while the engine's table counts frames per action.
     */
    public int getNumFrames(int action) { return frames; }
}
