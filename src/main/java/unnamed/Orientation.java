/*
 * Defines an abstract camera: subclasses supply the forward, right and up axes, aim with lookAt
 * and set a perspective frustum whose bounds sit in the public fields, while rotateVector remaps a
 * vector to match Viewport.state.
 */
package unnamed;

public abstract class Orientation
{

    //Variables
    public float halfWidth;
    public float near;
    public float far;
    public float aspect;
    public float halfHeight;

    /**
     * Shared output buffer of rotateVector; each call overwrites it, so callers must copy the
     * result before calling again.
     */
    public static float rotatedVector[] = new float[3];

    //Abstract Methods
    public abstract void getForwardAxis(float vector[]);
    public abstract void getRightAxis(float vector[]);
    public abstract void getUpAxis(float vector[]);

    public abstract Object getLayout();

    public abstract void lookAt(float fromPos[], float toPos[], float upDir[]);
	public abstract void setPerspective(float near, float far, int fov, int viewWidth, int viewHeight);

    //Concretes methods
    public static float[] rotateVector(float vector[])
    {
        rotatedVector[0] = vector[0];
        rotatedVector[1] = vector[1];
        rotatedVector[2] = vector[2];
        // State 0 turns (x,y,z) into (-z,y,x), state 1 into (-x,-y,z) and state 2 into (y,-x,z);
        // any other state returns an unchanged copy.
        switch(Viewport.state)
        {
        case 0:
            rotatedVector[0] = -vector[2];
            rotatedVector[2] = vector[0];
            break;

        case 1:
            rotatedVector[0] = -vector[0];
            rotatedVector[1] = -vector[1];
            break;

        case 2:
            rotatedVector[0] = vector[1];
            rotatedVector[1] = -vector[0];
            break;
        }
        
        return rotatedVector;
    }

    public Orientation()
    {
    }
}
