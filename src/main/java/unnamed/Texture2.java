/*
 * Abstract holder of a TextureFile, set through its public field.
 */
package unnamed;

public abstract class Texture2 {
    public TextureFile file;
}
