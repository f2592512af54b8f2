package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Scroller {
    public short[][] lines;
    public int pageCount;
    public int currentPage;

    public Scroller(String text, int width, int height, BitmapFont font) {
        lines = new short[0][];
    }

    public final boolean advance() { return false; }
    public final int drawPage(Graphics g, int x, int y, int anchor) { return y; }
}
