/*
 * Builds a look-at camera transform for 3D figure rendering. View setup normalizes the look and up
 * directions, derives an orthonormal right/up/forward basis, stores it in the axis arrays and
 * loads it into the AffineTrans held by transform, which the FigureLayout wraps. lookAt turns a
 * target point into a direction and reuses the same path. setPerspective fills the frustum fields
 * inherited from Orientation and sets the layout's projection, centered on the viewport.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class CameraRig extends Orientation {
    
    /**
     * Shared scratch array for lookAt's direction, allocated once in the static block; every
     * instance writes it, so lookAt calls must not overlap across threads.
     */
    public static float[] tempDirection;
    
    public FigureLayout layout;
    public Transform3D transform;
    
    public Vector3D eye = new Vector3D();
    public Vector3D up = new Vector3D();
    public Vector3D center = new Vector3D();
    
    public float[] xAxis = new float[3];
    public float[] yAxis = new float[3];
    public float[] zAxis = new float[3];
    
    /**
     * Assets.load() runs before the transform is built. The layout starts centered on the
     * viewport's middle, and the first view is set at the origin along (0,0,-1) with (0,1,0)
     * passed as up.
     */
    public CameraRig() {
        Assets.load();
        this.transform = new Transform3D();
        this.layout = new FigureLayout((AffineTrans)this.transform.getTransform(),
            0, 0, Viewport.viewX + Viewport.viewWidth / 2, Viewport.viewY + Viewport.viewHeight / 2);
        
        this.setView(new float[]{0.0F, 0.0F, 0.0F}, new float[]{0.0F, 0.0F, -1.0F}, new float[]{0.0F, 1.0F, 0.0F});
    }
    
    public final Object getLayout() {
        return this.layout;
    }
    
    private void setView(float[] eyePos, float[] lookDir, float[] upDir) {
        this.computeView(this.transform, eyePos, lookDir, upDir);
    }
    
    /**
     * Precondition: lookDir must be nonzero and not parallel to the rotated up vector, or a
     * reciprocal square root of zero yields infinite or NaN axes. The stored up axis is rebuilt as
     * right × forward, so the basis stays orthogonal even when upDir is not perpendicular to
     * lookDir.
     */
    private void computeView(Transform3D target, float[] eyePos, float[] lookDir, float[] upDir) {
        upDir = this.rotateVector(upDir);
        float invForward = (float)(1.0D / Math.sqrt(lookDir[0] * lookDir[0] + lookDir[1] * lookDir[1] + lookDir[2] * lookDir[2]));
        float fwdX = lookDir[0] * invForward;
        float fwdY = lookDir[1] * invForward;
        float fwdZ = lookDir[2] * invForward;
        float invUp = (float)(1.0D / Math.sqrt(upDir[0] * upDir[0] + upDir[1] * upDir[1] + upDir[2] * upDir[2]));
        float upX = upDir[0] * invUp;
        float upY = upDir[1] * invUp;
        float upZ = upDir[2] * invUp;
        // Right = forward × up; for forward (0,0,-1) and up (0,1,0) this gives (1,0,0).
        float crossX = fwdY * upZ - fwdZ * upY;
        float crossY = fwdZ * upX - fwdX * upZ;
        float crossZ = fwdX * upY - fwdY * upX;
        float invCross = 1.0F / (float)Math.sqrt(crossX * crossX + crossY * crossY + crossZ * crossZ);
        float rightX = crossX * invCross;
        float rightY = crossY * invCross;
        float rightZ = crossZ * invCross;
        this.xAxis[0] = rightX;
        this.xAxis[1] = rightY;
        this.xAxis[2] = rightZ;
        // Continuing the example, right (1,0,0) × forward (0,0,-1) gives (0,1,0), so lookAt
        // receives center (0,0,-4096) and up (0,4096,0).
        float yX = rightY * fwdZ - rightZ * fwdY;
        float yY = rightZ * fwdX - rightX * fwdZ;
        float yZ = rightX * fwdY - rightY * fwdX;
        this.yAxis[0] = yX;
        this.yAxis[1] = yY;
        this.yAxis[2] = yZ;
        this.zAxis[0] = fwdX;
        this.zAxis[1] = fwdY;
        this.zAxis[2] = fwdZ;
        // directions are passed to lookAt as 4096-based fixed point
        eye.set((int)eyePos[0], (int)eyePos[1], (int)eyePos[2]);
        center.set((int)(fwdX * 4096.0F), (int)(fwdY * 4096.0F), (int)(fwdZ * 4096.0F));
        up.set((int)(yX * 4096.0F), (int)(yY * 4096.0F), (int)(yZ * 4096.0F));
        ((AffineTrans)target.getTransform()).lookAt(this.eye, this.center, this.up);
    }
    
    public final void lookAt(float[] fromPos, float[] toPos, float[] upDir) {
        this.computeLookAt(this.transform, fromPos, toPos, upDir);
    }
    
    /**
     * Only the direction toPos - fromPos matters, and its length is normalized away; a toPos equal
     * to fromPos leaves a zero direction.
     */
    private void computeLookAt(Transform3D target, float[] fromPos, float[] toPos, float[] upDir) {
        tempDirection[0] = toPos[0] - fromPos[0];
        tempDirection[1] = toPos[1] - fromPos[1];
        tempDirection[2] = toPos[2] - fromPos[2];
        this.computeView(target, fromPos, tempDirection, upDir);
    }
    
    /**
     * fov is halved with a shift before the trig lookups, so an odd fov drops one unit. The
     * inherited near and far keep the raw values, while the layout gets near of at least 1 and far
     * within near+1..32760; near 0.5 and far 50000 become 1 and 32760.
     */
    public final void setPerspective(float near, float far, int fov, int viewWidth, int viewHeight) {
        float tanHalfFov = (float)Trig.sin(fov >> 1) / Trig.cos(fov >> 1);
        this.near = near;
        this.far = far;
        this.aspect = (float)viewWidth / viewHeight;
        this.halfHeight = (near + 0.3F) * tanHalfFov;
        this.halfWidth = this.halfHeight * this.aspect;
        near = Math.max(1, (int)near);
        far = Math.max((int)(near) + 1, Math.min((int)far, 32760));
        // The factor is 4096/360; a fov of 60 becomes 682 after truncation.
        fov = (int)(fov * 11.377778F);
        // The center is recomputed from Viewport on each call, so viewport changes made after
        // construction take effect here.
        this.layout.setCenter(Viewport.viewX + Viewport.viewWidth / 2, Viewport.viewY + Viewport.viewHeight / 2);
        this.layout.setPerspective((int)near, (int)far, viewWidth, viewHeight);
        this.layout.setPerspective((int)near, (int)far, fov);
    }
    
    /**
     * These getters copy into the caller's array, which needs at least 3 elements; the values come
     * from the most recent view computation.
     */
    public final void getRightAxis(float[] vector) {
        vector[0] = this.xAxis[0];
        vector[1] = this.xAxis[1];
        vector[2] = this.xAxis[2];
    }
    
    public final void getUpAxis(float[] vector) {
        vector[0] = this.yAxis[0];
        vector[1] = this.yAxis[1];
        vector[2] = this.yAxis[2];
    }
    
    public final void getForwardAxis(float[] vector) {
        vector[0] = this.zAxis[0];
        vector[1] = this.zAxis[1];
        vector[2] = this.zAxis[2];
    }
    
    static {
        tempDirection = new float[3];
    }
}
