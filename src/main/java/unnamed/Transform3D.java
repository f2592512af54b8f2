/*
 * Wraps a MascotCapsule AffineTrans, where 4096 stands for 1.0, with degree-based rotation,
 * integer translation, and export to a float 4x4 matrix.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;

public final class Transform3D {
    private AffineTrans trans = null;
    public static float[] buffer = new float[16];

    public Transform3D() {
        this.trans = new AffineTrans();
        this.trans.setIdentity();
    }

    public final Object getTransform() {
        return this.trans;
    }

    public final void setFixedIdentity() {
        this.trans.set(4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0);
    }

    /**
     * The angle is negated for X only, and each rotation is post-multiplied onto the current
     * transform. 11.377778 is 4096/360, which converts degrees into the library's angle units,
     * where 4096 is a full turn.
     */
    public final void rotateX(float degrees) {
        degrees = -degrees;
        AffineTrans previous = new AffineTrans(this.trans);
        this.trans.setIdentity();
        this.trans.rotationX((int)(degrees * 11.377778f));
        previous.mul(this.trans);
        this.trans.set(previous);
    }

    public final void rotateY(float degrees) {
        AffineTrans previous = new AffineTrans(this.trans);
        this.trans.setIdentity();
        this.trans.rotationY((int)(degrees * 11.377778f));
        previous.mul(this.trans);
        this.trans.set(previous);
    }

    public final void rotateZ(float degrees) {
        AffineTrans previous = new AffineTrans(this.trans);
        this.trans.setIdentity();
        this.trans.rotationZ((int)(degrees * 11.377778f));
        previous.mul(this.trans);
        this.trans.set(previous);
    }

    /**
     * Fractions are truncated and added straight to the translation column, so the move is not
     * rotated by the current transform.
     */
    public final void translate(float x, float y, float z) {
        this.trans.m03 += (int) x;
        this.trans.m13 += (int) y;
        this.trans.m23 += (int) z;
    }

    /**
     * Writes a row-major 4x4 matrix into fArray, which needs at least 16 slots; rotation terms are
     * divided by 4096, translation is copied as is, and the bottom row is 0 0 0 1.
     */
    public final void exportTo(float[] fArray) {
        int[] nArray = new int[12];
        this.trans.get(nArray);
        fArray[0] = (float)nArray[0] / 4096.0f;
        fArray[1] = (float)nArray[1] / 4096.0f;
        fArray[2] = (float)nArray[2] / 4096.0f;
        fArray[3] = (float)nArray[3] / 1.0f;
        fArray[4] = (float)nArray[4] / 4096.0f;
        fArray[5] = (float)nArray[5] / 4096.0f;
        fArray[6] = (float)nArray[6] / 4096.0f;
        fArray[7] = (float)nArray[7] / 1.0f;
        fArray[8] = (float)nArray[8] / 4096.0f;
        fArray[9] = (float)nArray[9] / 4096.0f;
        fArray[10] = (float)nArray[10] / 4096.0f;
        fArray[11] = (float)nArray[11] / 1.0f;
        fArray[14] = 0.0f;
        fArray[13] = 0.0f;
        fArray[12] = 0.0f;
        fArray[15] = 1.0f;
    }

    /**
     * Exports into the static buffer, overwriting whatever it held, and prints the four rows.
     */
    public final String toString() {
        this.exportTo(buffer);
        return new StringBuffer().append(buffer[0]).append(" ").append(buffer[1]).append(" ").append(buffer[2]).append(" ").append(buffer[3]).append("\n").append(buffer[4]).append(" ").append(buffer[5]).append(" ").append(buffer[6]).append(" ").append(buffer[7]).append("\n").append(buffer[8]).append(" ").append(buffer[9]).append(" ").append(buffer[10]).append(" ").append(buffer[11]).append("\n").append(buffer[12]).append(" ").append(buffer[13]).append(" ").append(buffer[14]).append(" ").append(buffer[15]).toString();
    }
}
