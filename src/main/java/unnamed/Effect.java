/*
 * Wraps an optional texture file with a numeric type, and lazily builds one Effect3D, lit by a
 * single directional light, that all instances share through a static field; getAttributeFlags
 * turns the type into a bit mask.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Effect extends Texture2 {
   public static Effect3D sharedEffect;
   public int type = 0;

   public Effect(int id, String textureName, int value, int type, int extra) {
	   this.init(textureName, value, type);
   }

   private void init(String textureName, int value, int type) {
      if(textureName != null) {
         this.file = new TextureFile(textureName);
      }
      this.type = type;
      // Only the first instance to get here builds the shared effect; later constructions reuse it
      // and never change its light.
      if(sharedEffect == null) {
         Vector3D direction = new Vector3D(-4096, -4096, 6144);
         Light light = new Light(direction, 4096, 2048);
         Effect3D effect = new Effect3D(light, 0, true, null);
         sharedEffect = effect;
      }
   }

   public static Effect3D getSharedEffect() {
      return sharedEffect;
   }
   
   public final int getAttributeFlags() {
      int flags = 0;
      // Types 3 and 4 both give 96; any value not listed, including the default 0, gives 0.
      switch(type) {
      case 1:
         flags = 16;
         break;
      case 2:
         flags = 64;
         break;
      case 3:
      case 4:
         flags = 96;
         break;
      case 5:
         flags = 40;
      default:
    	  break;
      }

      return flags;
   }
   
   public final int getType() {
      return this.type;
   }
}
