package unnamed;

public final class TextLoader {
    public static String[] loadLines(String path) { return new String[80]; }
}
