package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The bar at the bottom of the 3D view; it slides in when a level starts.
// icons[0] marks the soft key that opens the menu.
public final class HudBottom {
    /**
     * Visible height in pixels; it grows 2 per update up to 16, fully shown after 8 updates.
     */
    public int shown;

    public final void update() {
        if (shown < 16) {
            shown += 2;
        }
    }

    public final void draw(Graphics g, Image[] icons) {
        int top = GameConfig.screenHeight - shown;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0x102030);
        g.fillRect(0, top, GameConfig.screenWidth, shown);
        g.setColor(0x4070a0);
        g.drawLine(0, top, GameConfig.screenWidth, top);
        // Icons are optional.
        if (icons != null && icons.length > 0) {
            g.drawImage(icons[0], 2, top + 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}
