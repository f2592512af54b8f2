package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The heading strip at the top of the 3D view: marks every 15 degrees and the four
// directions, turning towards the moving focus sprite's angle (0 = right, 90 = up).
public final class HudTop {
    private static final String[] NAMES = {"E", "N", "W", "S"};
    public int heading;

    public final void update(short angle, int elapsed) {
        // This is the shortest signed turn, in -180..179. For example, heading 350 and angle 10
        // give (-340 + 540) % 360 - 180 = 20.
        int diff = ((angle - heading) % 360 + 540) % 360 - 180;
        // The heading covers elapsed/40 of the turn, all of it at 40 ms or more; adding 360 keeps
        // the result non-negative.
        heading = (heading + diff * Math.min(elapsed, 40) / 40 + 360) % 360;
    }

    public final void draw(Graphics g) {
        int x = 4;
        int y = 2;
        int w = 96;
        int h = 11;
        int mid = x + (w >> 1);
        g.setClip(x, y, w, h);
        g.setColor(0x102030);
        g.fillRect(x, y, w, h);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        for (int deg = 0; deg < 360; deg += 15) {
            // degrees grow to the left, as a heading turning left does
            int dx = ((heading - deg) % 360 + 540) % 360 - 180;
            // One pixel per degree, so the 96-pixel strip shows about 48 degrees either side.
            int px = mid + dx;
            g.setColor(0x80a0c0);
            if (deg % 90 == 0) {
                g.setColor(0xffffff);
                g.drawString(NAMES[deg / 90], px, y - 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawLine(px, y + h - 4, px, y + h - 1);
            }
        }
        g.setColor(0xffcc00);
        g.drawLine(mid, y, mid, y + h - 1);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
