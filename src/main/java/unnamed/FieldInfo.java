/*
 * Holds a name, two bytes and an int of bit flags read from a stream, with one boolean test per
 * flag bit, and lazily loads an Animation by the stored name. read must run before the tests or
 * resolve are useful, since it fills every field they use. resolve keeps its first non-null load
 * on this object, whatever creature asks later.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FieldInfo {
   public String name;
   public byte kind;
   public byte dimensions;
   public int flags;
   /**
    * Filled by the first successful Animation.load in resolve and then handed to every later
    * caller, regardless of which creature they pass; a null load leaves it null, so the load is
    * tried again next time.
    */
   private Animation cachedType;

   public final boolean isVisible() {
      boolean result;
      // Each test below checks a single bit of flags; for example flags 130 (128 + 2) makes this
      // test and isVolatile true and all the others false.
      if((this.flags & 128) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isSynthetic() {
      boolean result;
      if((this.flags & 4096) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isDeprecated() {
      boolean result;
      if((this.flags & 8192) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isFinal() {
      boolean result;
      if((this.flags & 64) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isNative() {
      boolean result;
      if((this.flags & 1024) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isAbstract() {
      boolean result;
      if((this.flags & 2048) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isPublic() {
      boolean result;
      if((this.flags & 4) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isPrivate() {
      boolean result;
      if((this.flags & 8) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isTall() {
      boolean result;
      if((this.flags & 16) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isStatic() {
      boolean result;
      if((this.flags & 1) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isVolatile() {
      boolean result;
      if((this.flags & 2) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isTransient() {
      boolean result;
      if((this.flags & 512) > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean isEnum() {
      boolean result;
      if((this.flags & '耀') > 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean leavesMarks() {
      return (this.flags & 32) > 0;
   }

   public final void read(DataInputStream stream) throws IOException {
      // The fields are read in this fixed order to match the stream layout; the dimensions byte is
      // passed to ValueReader to read the value that follows, only the first element of which
      // becomes flags, and a result that is not an int[] throws ClassCastException.
      this.name = stream.readUTF();
      this.kind = stream.readByte();
      this.dimensions = stream.readByte();
      int[] values = (int[])((int[])ValueReader.readValue(stream, this.dimensions));
      this.flags = values[0];
   }

   public final Animation resolve(Creature creature) {
      Animation result;
      // Creatures whose typeId passes this check always get null and never trigger a load.
      if(ValueReader.isType18To21(creature.typeId)) {
         result = null;
      } else {
         if(this.cachedType == null) {
            this.cachedType = Animation.load(this.name);
         }

         result = this.cachedType;
      }

      return result;
   }
}
