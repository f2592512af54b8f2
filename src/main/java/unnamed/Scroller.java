package unnamed;

import javax.microedition.lcdui.Graphics;

// A text wrapped to a width, shown a page (as many lines as fit the height) at a time.
public final class Scroller {
    public short[][] lines;
    public int pageCount;
    public int currentPage;
    private String text;
    private int width;
    private int pageLines;
    private BitmapFont font;

    public Scroller(String text, int width, int height, BitmapFont font) {
        this.text = text;
        this.width = width;
        this.font = font;
        lines = font.wrapLines(text, width);
        // Lines a page is the height over one line's height, at least 1, so a page shorter than a
        // line still shows one line.
        pageLines = height / (font.getAscent() + font.getDescent());
        if (pageLines < 1) {
            pageLines = 1;
        }
        // Rounded up: 10 lines at 4 a page give 3 pages. Empty text still counts as one page.
        pageCount = (lines.length + pageLines - 1) / pageLines;
        if (pageCount < 1) {
            pageCount = 1;
        }
    }

    public final boolean advance() {
        // Returns false on the last page and leaves it shown.
        if (currentPage < pageCount - 1) {
            currentPage++;
            return true;
        }
        return false;
    }

    // anchor: Graphics.TOP with LEFT, HCENTER or RIGHT; y is the top of the page
    public final int drawPage(Graphics g, int x, int y, int anchor) {
        // Only the horizontal part of the anchor is passed on. The first line drawn is currentPage
        // * pageLines.
        return font.drawLinesRange(g, text, lines, x, y, width, anchor & ~Graphics.TOP, currentPage * pageLines, pageLines);
    }
}
