/*
 * Loads a MascotCapsule Figure from a file and lets callers attach a texture to it and pose it
 * from an Interpolator's action table and frame value.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

public final class FigureSprite extends Mesh3D {
   public Figure figure;

   public FigureSprite(String fileName, String unused) {
      this.load(fileName);
   }

   public final Object getFigure() {
      return this.figure;
   }

   private void load(String fileName) {
      // A reload disposes the old figure first; if the new load throws, the error is logged and
      // figure stays null.
      if(this.figure != null) {
         this.figure.dispose();
      }

      this.figure = null;

      try {
         this.figure = new Figure(fileName);
      } catch (IOException e) {
         DebugOverlay.logError(e);
      }
   }

   public final void setTexture(Texture2 texture) {
      this.texture = texture;
      this.figure.setTexture((Texture)texture.file.getTexture());
   }
   
   public final void setPosture(Interpolator interpolator) {
      // Always uses action 0 of the table, with interpolator.value passed as the frame.
      this.figure.setPosture((ActionTable) interpolator.target, 0, interpolator.value);
   }
	
}
