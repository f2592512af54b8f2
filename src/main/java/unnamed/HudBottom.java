package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudBottom {
    public final void update() { }
    public final void draw(Graphics g, Image[] icons) { }
}
