package unnamed;

public final class Tick {
    public static int frameCount;
    /**
     * Loading steps done so far. Only mark increments it here.
     */
    public static int marks;

    // a step of a level's loading done
    public static void mark() {
        marks++;
    }
}
