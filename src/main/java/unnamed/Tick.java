package unnamed;

public final class Tick {
    public static int frameCount;
    public static void mark() { }
}
