/*
 * Holds a 3D point in floats and multiplies it in place by the upper-left 3x3 part of a
 * Transform3D's matrix.
 */
package unnamed;

public final class Vector3 {
   public float x;
   public float y;
   public float z;
   private static float[] scratchMatrix = new float[16];

   public final void set(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public final void transform(Transform3D transform) {
      // The old coordinates are saved because x is overwritten before y and z are computed;
      // elements 3, 7 and 11 are never read, so no translation is applied, and the 16-element
      // scratch array is shared by all instances.
      float oldX = this.x;
      float oldY = this.y;
      float oldZ = this.z;
      transform.exportTo(scratchMatrix);
      this.x = oldX * scratchMatrix[0] + oldY * scratchMatrix[1] + oldZ * scratchMatrix[2];
      this.y = oldX * scratchMatrix[4] + oldY * scratchMatrix[5] + oldZ * scratchMatrix[6];
      this.z = oldX * scratchMatrix[8] + oldY * scratchMatrix[9] + oldZ * scratchMatrix[10];
   }

   public final String toString() {
      return "[" + this.x + ", " + this.y + ", " + this.z + "]";
   }
   
}
