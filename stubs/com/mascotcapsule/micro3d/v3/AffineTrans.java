// Stand-in for the phone's MascotCapsule Micro3D v3 engine (not served anywhere).
package com.mascotcapsule.micro3d.v3;

// Rows m0x, m1x, m2x: 4096 = 1.0; m03, m13, m23: the translation in world units.
public class AffineTrans {
    public int m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23;
    private static final int[] unit = new int[3];

    public AffineTrans() { }
    public AffineTrans(AffineTrans a) { set(a); }

    public void setIdentity() { set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0); }

    public void set(AffineTrans a) {
        set(a.m00, a.m01, a.m02, a.m03, a.m10, a.m11, a.m12, a.m13, a.m20, a.m21, a.m22, a.m23);
    }

    public void set(int a00, int a01, int a02, int a03, int a10, int a11, int a12, int a13, int a20, int a21, int a22, int a23) {
        m00 = a00; m01 = a01; m02 = a02; m03 = a03;
        m10 = a10; m11 = a11; m12 = a12; m13 = a13;
        m20 = a20; m21 = a21; m22 = a22; m23 = a23;
    }

    public void get(int[] out) {
        out[0] = m00; out[1] = m01; out[2] = m02; out[3] = m03;
        out[4] = m10; out[5] = m11; out[6] = m12; out[7] = m13;
        out[8] = m20; out[9] = m21; out[10] = m22; out[11] = m23;
    }

    // this = this * a
    public void mul(AffineTrans a) {
        set((int) (((long) m00 * a.m00 + (long) m01 * a.m10 + (long) m02 * a.m20) >> 12),
            (int) (((long) m00 * a.m01 + (long) m01 * a.m11 + (long) m02 * a.m21) >> 12),
            (int) (((long) m00 * a.m02 + (long) m01 * a.m12 + (long) m02 * a.m22) >> 12),
            (int) (((long) m00 * a.m03 + (long) m01 * a.m13 + (long) m02 * a.m23) >> 12) + m03,
            (int) (((long) m10 * a.m00 + (long) m11 * a.m10 + (long) m12 * a.m20) >> 12),
            (int) (((long) m10 * a.m01 + (long) m11 * a.m11 + (long) m12 * a.m21) >> 12),
            (int) (((long) m10 * a.m02 + (long) m11 * a.m12 + (long) m12 * a.m22) >> 12),
            (int) (((long) m10 * a.m03 + (long) m11 * a.m13 + (long) m12 * a.m23) >> 12) + m13,
            (int) (((long) m20 * a.m00 + (long) m21 * a.m10 + (long) m22 * a.m20) >> 12),
            (int) (((long) m20 * a.m01 + (long) m21 * a.m11 + (long) m22 * a.m21) >> 12),
            (int) (((long) m20 * a.m02 + (long) m21 * a.m12 + (long) m22 * a.m22) >> 12),
            (int) (((long) m20 * a.m03 + (long) m21 * a.m13 + (long) m22 * a.m23) >> 12) + m23);
    }

    // angles: 4096 = a full turn
    public void rotationX(int a) {
        int c = cos(a), s = sin(a);
        set(4096, 0, 0, 0, 0, c, -s, 0, 0, s, c, 0);
    }

    public void rotationY(int a) {
        int c = cos(a), s = sin(a);
        set(c, 0, s, 0, 0, 4096, 0, 0, -s, 0, c, 0);
    }

    public void rotationZ(int a) {
        int c = cos(a), s = sin(a);
        set(c, -s, 0, 0, s, c, 0, 0, 0, 0, 4096, 0);
    }

    // View transform: eye at pos, looking along the direction look, up roughly up.
    // View space: x right, y down the screen, z the depth in front of the eye.
    public void lookAt(Vector3D pos, Vector3D look, Vector3D up) {
        normalize(look.x, look.y, look.z);
        int fx = unit[0], fy = unit[1], fz = unit[2];
        normalize((long) fy * up.z - (long) fz * up.y, (long) fz * up.x - (long) fx * up.z, (long) fx * up.y - (long) fy * up.x);
        int rx = unit[0], ry = unit[1], rz = unit[2];
        // down = forward x right
        int dx = (fy * rz - fz * ry) >> 12, dy = (fz * rx - fx * rz) >> 12, dz = (fx * ry - fy * rx) >> 12;
        set(rx, ry, rz, 0, dx, dy, dz, 0, fx, fy, fz, 0);
        m03 = (int) -(((long) rx * pos.x + (long) ry * pos.y + (long) rz * pos.z) >> 12);
        m13 = (int) -(((long) dx * pos.x + (long) dy * pos.y + (long) dz * pos.z) >> 12);
        m23 = (int) -(((long) fx * pos.x + (long) fy * pos.y + (long) fz * pos.z) >> 12);
    }

    private static void normalize(long x, long y, long z) {
        double l = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (l == 0) l = 1;
        unit[0] = (int) (x * 4096 / l);
        unit[1] = (int) (y * 4096 / l);
        unit[2] = (int) (z * 4096 / l);
    }

    private static int sin(int a) { return (int) Math.round(Math.sin(a * Math.PI / 2048) * 4096); }
    private static int cos(int a) { return (int) Math.round(Math.cos(a * Math.PI / 2048) * 4096); }
}
