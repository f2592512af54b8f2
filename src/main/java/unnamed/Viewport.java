/*
 * Static view rectangle shared across the program, 100 by 100 at the origin by default, with a
 * byte state that starts at -1.
 */
package unnamed;

public final class Viewport {
    public static int viewX = 0;
    public static int viewY = 0;
    public static int viewWidth = 100;
    public static int viewHeight = 100;
    public static byte state = -1;

    public static void setViewport(int x, int y, int width, int height) {
        Viewport.viewX = x;
        Viewport.viewY = y;
        Viewport.viewWidth = width;
        Viewport.viewHeight = height;
    }
}
