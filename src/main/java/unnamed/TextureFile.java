package unnamed;

public final class TextureFile {
    public TextureFile(String path) { }
    public final Object getTexture() { return null; }
}
