// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23;
    public AffineTrans() { }
    public AffineTrans(AffineTrans a) { set(a); }
    public void setIdentity() { }
    public void set(AffineTrans a) { }
    public void set(int a00, int a01, int a02, int a03, int a10, int a11, int a12, int a13, int a20, int a21, int a22, int a23) { }
    public void get(int[] out) { }
    public void mul(AffineTrans a) { }
    public void rotationX(int a) { }
    public void rotationY(int a) { }
    public void rotationZ(int a) { }
    public void lookAt(Vector3D pos, Vector3D look, Vector3D up) { }
}
