package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudTop {
    public final void update(short angle, int elapsed) { }
    public final void draw(Graphics g) { }
}
