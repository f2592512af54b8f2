/*
 * Wraps Graphics.drawRegion so callers pass no anchor, and the region's top-left corner always
 * lands at x, y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {
    public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
