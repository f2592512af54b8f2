package unnamed;

public final class Input {
    public static void keyPressed(int code) { }
    public static void keyReleased(int code) { }
    public static void poll() { }
    public static void reset() { }
    public static void resetKeys() { }
    public static void clearPending() { }
    public static boolean isKeyDown(int mask) { return false; }
    public static boolean isKeyPressed(int mask) { return false; }
    public static boolean isPressed(int mask) { return false; }
    public static boolean isHeld(int mask) { return false; }
    public static boolean isDirectionHeld(int dir) { return false; }
}
