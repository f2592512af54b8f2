package unnamed;

public abstract class Orientation
{

    //Variables
    public float speed;
    public float angleX;
    public float angleY;
    public float angleZ;
    public float scale;

    public static float rotatedVector[] = new float[3];

    //Abstract Methods
    public abstract void update(float asix[]);
    public abstract void apply(float asix[]);
    public abstract void normalize(float asix[]);

    public abstract Object copy();

    public abstract void mix(float asix[], float asix1[], float asix2[]);
	public abstract void setParams(float f, float f1, int i, int j, int k);

    //Concretes methods
    public static float[] rotateVector(float as[])
    {
        rotatedVector[0] = as[0];
        rotatedVector[1] = as[1];
        rotatedVector[2] = as[2];
        switch(Viewport.state)
        {
        case 0: // '\0'
            rotatedVector[0] = -as[2];
            rotatedVector[2] = as[0];
            break;

        case 1: // '\001'
            rotatedVector[0] = -as[0];
            rotatedVector[1] = -as[1];
            break;

        case 2: // '\002'
            rotatedVector[0] = as[1];
            rotatedVector[1] = -as[0];
            break;
        }
        
        return rotatedVector;
    }

    public Orientation()
    {
    }
}
