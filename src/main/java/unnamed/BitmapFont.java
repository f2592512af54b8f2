/*
 * Loads a bitmap font from a resource (a glyph metrics table, a character-to-glyph map and one
 * atlas image holding every glyph), then measures and draws text with it. Each glyph is drawn by
 * clipping the Graphics to the glyph's cell and drawing the whole atlas shifted, so only that cell
 * shows. wrapLines splits text into rows of {start index, end index, pixel width}, which drawLines
 * and drawLinesRange lay out by anchor and pass to drawRun. An optional clip rectangle set through
 * setClipRegion lets drawGlyph skip glyphs outside it and lets drawRun drop whole lines.
 * drawMarquee keeps one static scroll offset per slot to scroll text too wide for its box.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    /**
     * Pixels above the baseline; ascent plus descent gives the line pitch used by every multi-line
     * draw method.
     */
    public int ascent;
    /**
     * Read as a signed byte, so it may be negative; it is added between characters, and the width
     * of a run leaves out the trailing one.
     */
    public int letterSpacing;
    public int descent;
    public int spaceWidth;
    public int metricCount;
    public int charCount;
    /**
     * One row of six values per glyph: source x and y in the atlas, width, height, then signed x
     * and y offsets that are subtracted from the pen position.
     */
    public short[][] glyphMetrics;
    /**
     * Searched by binary search in searchChar, so the resource must list characters in ascending
     * order.
     */
    public char[] chars;
    /**
     * For each entry of chars, the glyph indices drawn on top of each other; index 0 is the one
     * used for widths.
     */
    public byte[][] glyphIndices;
    public Image glyphImage;
    /**
     * When true, drawGlyph culls glyphs lying fully outside the rectangle and drawRun drops lines
     * that cross its top or bottom edge.
     */
    public boolean clipEnabled;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public static int CACHE_SIZE = 12;
    /**
     * Horizontal scroll offset of each drawMarquee slot; it is static, so all fonts share it.
     */
    public static int[] scrollPositions = new int[CACHE_SIZE];

    public BitmapFont() {
    }

    /**
     * Reads the resource in the order its fields are declared: one skipped byte, the metrics
     * table, five font-wide values, the character map, and finally the atlas image, which takes up
     * the rest of the stream.
     */
    public BitmapFont(String path) {
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = null;
            dataInputStream = new DataInputStream(System.class.getResourceAsStream(path));
            // The first byte is read and discarded.
            dataInputStream.readByte();
            this.metricCount = dataInputStream.readUnsignedByte();
            this.glyphMetrics = new short[this.metricCount][6];
            for (int i = 0; i < this.metricCount; ++i) {
                this.glyphMetrics[i][0] = (short)dataInputStream.readUnsignedByte();
                this.glyphMetrics[i][1] = (short)dataInputStream.readUnsignedByte();
                this.glyphMetrics[i][2] = (short)dataInputStream.readUnsignedByte();
                this.glyphMetrics[i][3] = (short)dataInputStream.readUnsignedByte();
                // Offsets are read signed so that a glyph can sit left of or below the pen
                // position.
                this.glyphMetrics[i][4] = dataInputStream.readByte();
                this.glyphMetrics[i][5] = dataInputStream.readByte();
            }
            this.ascent = dataInputStream.readUnsignedByte();
            this.letterSpacing = dataInputStream.readByte();
            this.descent = dataInputStream.readUnsignedByte();
            this.spaceWidth = dataInputStream.readUnsignedByte();
            this.charCount = dataInputStream.readUnsignedByte();
            this.chars = new char[this.charCount];
            this.glyphIndices = new byte[this.charCount][];
            for (int j = 0; j < this.charCount; ++j) {
                this.chars[j] = dataInputStream.readChar();
                int glyphCount = dataInputStream.readUnsignedByte();
                this.glyphIndices[j] = new byte[glyphCount];
                for (int i = 0; i < glyphCount; ++i) {
                    this.glyphIndices[j][i] = (byte)dataInputStream.readUnsignedByte();
                }
            }
            // The atlas length is not stored, so everything left in the stream is copied out in
            // 1024-byte chunks and decoded as one image.
            buffer = new byte[1024];
            for (int bytesRead = dataInputStream.read(buffer); bytesRead > 0; bytesRead = dataInputStream.read(buffer)) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            buffer = byteArrayOutputStream.toByteArray();
            this.glyphImage = Image.createImage(buffer, 0, buffer.length);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                byteArrayOutputStream.close();
            }
            catch (IOException iOException) {}
            try {
                dataInputStream.close();
            }
            catch (IOException iOException) {
            }
        }
    }

    /**
     * Only stores the rectangle; it takes effect on the next drawGlyph and drawRun calls.
     */
    public final void setClipRegion(boolean enabled, int x, int y, int width, int height) {
        this.clipEnabled = enabled;
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    /**
     * Returns one {start, end, width} row per output line, with end inclusive, breaking at spaces
     * or newlines once the running width reaches maxWidth. Example with letters 5 wide,
     * letterSpacing 1, spaceWidth 3 and maxWidth 15, for "ab cd": the space records a break after
     * "b" with width 11 and raises the width to 16, so row {0,1,11} is emitted, and the last
     * character then emits {3,4,11}.
     */
    public short[][] wrapLines(String text, int maxWidth) {
        char[] textChars = text.toCharArray();
        Vector lines = new Vector();
        int lineEnd = 0;
        int lineWidth = 0;
        int wordStart = 0;
        boolean atLineStart = true;
        int lineStart = 0;
        int width = 0;
        // Kind of the last token: C for a character, S for a space, N for a pending line end that
        // the step below emits.
        int lastKind = '0';
        for (int i = 0; i < textChars.length; ++i) {
            switch (textChars[i]) {
                case '\n': {
                    lineEnd = i - 1;
                    lineWidth = width - this.letterSpacing;
                    lastKind = 'N';
                    break;
                }
                case ' ': {
                    if (lastKind == 'C') {
                        lineEnd = i - 1;
                        lineWidth = width - this.letterSpacing;
                    }
                    width += this.spaceWidth + this.letterSpacing;
                    lastKind = 'S';
                    break;
                }
                default: {
                    if (atLineStart) {
                        width = 0;
                        lineStart = i;
                        atLineStart = false;
                    }
                    if (lastKind == 'S') {
                        wordStart = i;
                    } else if (lastKind == 'N') {
                        wordStart = i;
                    }
                    width += this.charWidth(textChars[i]) + this.letterSpacing;
                    lastKind = 'C';
                }
            }
            // The last character always closes the line, so the final row includes it.
            if (i == textChars.length - 1) {
                lineEnd = i;
                lineWidth = width - this.letterSpacing;
                lastKind = 'N';
            } else if (width >= maxWidth) {
                switch (textChars[i + 1]) {
                    case '\n':
                    case ' ': {
                        lineEnd = i;
                        lineWidth = width;
                    }
                }
                lastKind = 'N';
            }
            if (lastKind != 'N') continue;
            short[] line = new short[3];
            // A line with no character since the last reset, such as a blank line between two
            // newlines, is stored as {0,0,0}; the draw methods skip rows whose width is 0.
            if (!atLineStart) {
                line[0] = (short)lineStart;
                line[1] = (short)lineEnd;
                line[2] = (short)lineWidth;
            }
            lines.addElement(line);
            // If the break came after the current word started, nothing is carried over; otherwise
            // the unfinished word becomes the start of the next line and its width is kept in the
            // running total.
            if (wordStart <= lineEnd) {
                atLineStart = true;
            } else {
                lineStart = wordStart;
                width -= (wordStart - lineEnd) * this.spaceWidth - 2;
            }
            // Takes the emitted line's width and its spacing out of the running width, leaving
            // only what was carried into the next line.
            width -= lineWidth + this.letterSpacing;
        }
        short[][] result = new short[lines.size()][];
        Enumeration enumeration = lines.elements();
        for (int i = 0; i < result.length; ++i) {
            result[i] = (short[])enumeration.nextElement();
        }
        return result;
    }

    /**
     * Uses the width of layer 0; an unmapped space falls back to spaceWidth, and any other
     * unmapped character logs a message and counts as 0.
     */
    public final int charWidth(char c) {
        short[] metrics;
        if ((metrics = this.getGlyphMetrics(c, 0)) == null) {
            if (c == ' ') {
                return this.spaceWidth;
            }
            System.out.println(new StringBuffer().append("Character ").append(c).append(" not found").toString());
            return 0;
        }
        return metrics[2];
    }

    /**
     * Returns null for an unmapped character; layer must be smaller than that character's glyph
     * count.
     */
    private short[] getGlyphMetrics(char c, int layer) {
        int charIndex;
        if ((charIndex = this.searchChar(c, 0, this.chars.length - 1)) == -1) {
            return null;
        }
        int glyph = this.glyphIndices[charIndex][layer];
        // Indices are stored in signed bytes, so values 128 to 255 come back negative and are
        // shifted back into 0 to 255.
        if (glyph < 0) {
            glyph += 256;
        }
        return this.glyphMetrics[glyph];
    }

    /**
     * Recursive binary search over chars between low and high, both inclusive; returns -1 once the
     * range is empty.
     */
    private int searchChar(char c, int low, int high) {
        if (high < low) {
            return -1;
        }
        int mid;
        if (this.chars[mid = (low + high) / 2] == c) {
            return mid;
        }
        if (c < this.chars[mid]) {
            return this.searchChar(c, low, mid - 1);
        }
        return this.searchChar(c, mid + 1, high);
    }

    /**
     * Draws every glyph layer of c at the same pen position and returns its advance from x. The
     * advance is normally the rightmost right edge, but for this one character it is the average
     * of the right edges of all layers. A space draws nothing and advances spaceWidth; an unmapped
     * character advances 0.
     */
    public final int drawChar(Graphics graphics, char c, int x, int y) {
        int charIndex;
        if (c == ' ') {
            return this.spaceWidth;
        }
        if ((charIndex = this.searchChar(c, 0, this.chars.length - 1)) == -1) {
            return 0;
        }
        byte[] glyphs = this.glyphIndices[charIndex];
        int right = this.drawGlyph(graphics, glyphs[0], x, y);
        if ('\u00ee' == c) {
            for (int i = 1; i < glyphs.length; ++i) {
                right += this.drawGlyph(graphics, glyphs[i], x, y);
            }
            if (glyphs.length > 1) {
                right /= glyphs.length;
            }
        } else {
            for (int i = 1; i < glyphs.length; ++i) {
                right = Math.max(right, this.drawGlyph(graphics, glyphs[i], x, y));
            }
        }
        return right - x;
    }

    public int stringWidth(String text) {
        return this.stringWidthChars(text.toCharArray());
    }

    /**
     * The sum of the character widths with letterSpacing only between them; for example, two
     * characters 5 wide with spacing 1 give 11.
     */
    public final int stringWidthChars(char[] textChars) {
        int width = 0;
        if (textChars.length < 1) {
            return 0;
        }
        width += this.charWidth(textChars[0]);
        for (int i = 1; i < textChars.length; ++i) {
            width += this.charWidth(textChars[i]) + this.letterSpacing;
        }
        return width;
    }

    /**
     * Returns the glyph's absolute right edge even when it is culled, so the pen still advances.
     */
    private int drawGlyph(Graphics graphics, int glyph, int x, int y) {
        if (glyph < 0) {
            glyph += 256;
        }
        short[] metrics = this.glyphMetrics[glyph];
        int left = x - metrics[4];
        int top = y - metrics[5];
        // Culling uses strict comparisons, so a glyph just touching a clip edge is still drawn.
        if (this.clipEnabled) {
            if (left + metrics[2] < this.clipX) {
                return left + metrics[2];
            }
            if (top + metrics[3] < this.clipY) {
                return left + metrics[2];
            }
            if (left > this.clipX + this.clipWidth) {
                return left + metrics[2];
            }
            if (top > this.clipY + this.clipHeight) {
                return left + metrics[2];
            }
        }
        // Overwrites the Graphics clip with the glyph cell, so callers must set their own clip
        // again after drawing text; anchor 20 is TOP|LEFT, placing atlas point (source x, source
        // y) at (left, top).
        graphics.setClip(left, top, metrics[2], metrics[3]);
        graphics.drawImage(this.glyphImage, left - metrics[0], top - metrics[1], 20);
        return left + metrics[2];
    }

    /**
     * The anchor uses the MIDP Graphics bits: 0x20 BOTTOM, 2 VCENTER, 8 RIGHT, 1 HCENTER, and TOP
     * or BASELINE otherwise. y becomes the baseline, and x is moved left by the measured width for
     * RIGHT or by half of it for HCENTER.
     */
    public int drawString(Graphics graphics, String text, int x, int y, int anchor) {
        int width = 0;
        int baseline = 0;
        char[] textChars = text.toCharArray();
        if ((anchor & 0x20) != 0) {
            baseline = y - this.getDescent();
        } else if ((anchor & 2) != 0) {
            baseline = y + this.getAscent() / 2;
        } else {
            baseline = y + this.getAscent();
        }
        if ((anchor & 8) != 0) {
            width = this.stringWidthChars(textChars);
            x -= width;
        } else if ((anchor & 1) != 0) {
            width = this.stringWidthChars(textChars);
            x -= width / 2;
        }
        // For left-anchored text, width is built up as the pen offset, so the return value
        // includes a trailing letterSpacing; right- or center-anchored text returns the measured
        // width instead.
        if (width == 0) {
            for (int i = 0; i < textChars.length; ++i) {
                width += this.drawChar(graphics, textChars[i], x + width, baseline) + this.letterSpacing;
            }
        } else {
            for (int i = 0; i < textChars.length; ++i) {
                x += this.drawChar(graphics, textChars[i], x, baseline) + this.letterSpacing;
            }
        }
        return width;
    }

    /**
     * Wraps text to width, then draws as many lines as height allows; returns the y below the last
     * drawn line.
     */
    public int drawWrapped(Graphics graphics, String text, int x, int y, int width, int height, int anchor) {
        return this.drawLines(graphics, text, this.wrapLines(text, width), x, y, width, height, anchor);
    }

    /**
     * Draws wrapped lines firstLine to firstLine+lineCount-1 for scrolling. The baseline of the
     * first line is worked out here and TOP (0x10) is added to the anchor, so that drawLinesRange
     * does not add the ascent a second time.
     */
    public int drawWrappedLines(Graphics graphics, String text, int x, int y, int width, int height, int anchor, int firstLine, int lineCount) {
        short[][] lines = this.wrapLines(text, width);
        // The number of lines is capped by lineCount rather than by the wrapped line count, and it
        // is used only to position the block vertically.
        int visibleLines = height / (this.getAscent() + this.getDescent());
        if (lineCount < visibleLines) {
            visibleLines = lineCount;
        }
        int blockHeight = visibleLines == 1 ? visibleLines * this.getAscent() : visibleLines * (this.getDescent() + this.getAscent());
        if ((anchor & 0x20) != 0) {
            y = y - blockHeight + this.getAscent();
        } else if ((anchor & 2) != 0) {
            y = y + this.getAscent() + (height - blockHeight >> 1);
        } else {
            y += this.getAscent();
        }
        return this.drawLinesRange(graphics, text, lines, x, y, width, anchor | 0x10, firstLine, lineCount);
    }

    /**
     * Draws the first visibleLines rows, where visibleLines is height divided by the line pitch,
     * at least 1 and at most lines.length. A block of one line is ascent tall; otherwise it is the
     * count times the pitch. Example: ascent 10, descent 4, height 50 gives 3 lines and a 42-pixel
     * block, so VCENTER puts the first baseline at y+10+4.
     */
    public int drawLines(Graphics graphics, String text, short[][] lines, int x, int y, int width, int height, int anchor) {
        int visibleLines = height / (this.getAscent() + this.getDescent());
        if (visibleLines < 1) {
            visibleLines = 1;
        }
        if (lines.length < visibleLines) {
            visibleLines = lines.length;
        }
        int blockHeight = visibleLines == 1 ? visibleLines * this.getAscent() : visibleLines * (this.getDescent() + this.getAscent());
        if ((anchor & 0x20) != 0) {
            y -= blockHeight;
        } else if ((anchor & 2) != 0) {
            y = y + this.getAscent() + (height - blockHeight >> 1);
        } else {
            y += this.getAscent();
        }
        // x becomes the anchor point inside the box: the right edge for RIGHT, the middle for
        // HCENTER; drawRun then shifts each line by its own width.
        if ((anchor & 8) != 0) {
            x += width;
        } else if ((anchor & 1) != 0) {
            x += width / 2;
        }
        for (int i = 0; i < visibleLines; ++i) {
            if (lines[i][2] != 0) {
                this.drawRun(graphics, text.toCharArray(), x, y, anchor, lines[i]);
            }
            y = y + this.getDescent() + this.getAscent();
        }
        return y;
    }

    /**
     * Draws rows firstLine up to firstLine+lineCount, clamped to the row count; y is a baseline if
     * the anchor has TOP, otherwise the ascent is added first. Returns the baseline after the last
     * row.
     */
    public final int drawLinesRange(Graphics graphics, String text, short[][] lines, int x, int y, int width, int anchor, int firstLine, int lineCount) {
        int endLine;
        if ((endLine = firstLine + lineCount) > lines.length) {
            endLine = lines.length;
        }
        if ((anchor & 0x10) == 0) {
            y += this.getAscent();
        }
        if ((anchor & 8) != 0) {
            x += width;
        } else if ((anchor & 1) != 0) {
            x += width / 2;
        }
        for (int i = firstLine; i < endLine; ++i) {
            if (lines[i][2] != 0) {
                this.drawRun(graphics, text.toCharArray(), x, y, anchor, lines[i]);
            }
            y = y + this.getDescent() + this.getAscent();
        }
        return y;
    }

    /**
     * Checks the glyph against the clip vertically only: true if its cell starts above clipY or
     * ends below clipY+clipHeight. Always false while clipping is off.
     */
    private boolean isOutsideClip(byte glyph, int y) {
        int index;
        if ((index = glyph) < 0) {
            index += 256;
        }
        short[] metrics = this.glyphMetrics[index];
        int top = y - metrics[5];
        if (this.clipEnabled) {
            if (top < this.clipY) {
                return true;
            }
            if (top + metrics[3] > this.clipY + this.clipHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any layer of c sticks out of the clip vertically; spaces and unmapped characters
     * never count.
     */
    private boolean isCharClipped(char c, int y) throws Exception {
        int charIndex;
        if (c == ' ') {
            return false;
        }
        if ((charIndex = this.searchChar(c, 0, this.chars.length - 1)) == -1) {
            return false;
        }
        byte[] glyphs = this.glyphIndices[charIndex];
        for (int i = 0; i < glyphs.length; ++i) {
            if (!this.isOutsideClip(glyphs[i], y)) continue;
            return true;
        }
        return false;
    }

    private boolean isRunClipped(char[] textChars, int y, short[] line) throws Exception {
        for (int i = line[0]; i < line[1] + 1; ++i) {
            if (!this.isCharClipped(textChars[i], y)) continue;
            return true;
        }
        return false;
    }

    /**
     * Draws one wrapped row, shifting x by the row width (or half of it) for RIGHT or HCENTER. The
     * whole row is skipped if any of its characters crosses the top or bottom clip edge, so a
     * scrolling text box shows only whole lines.
     */
    private void drawRun(Graphics graphics, char[] textChars, int x, int y, int anchor, short[] line) {
        try {
            if ((anchor & 8) != 0) {
                x -= line[2];
            } else if ((anchor & 1) != 0) {
                x -= line[2] / 2;
            }
            if (this.isRunClipped(textChars, y, line)) {
                return;
            }
            for (int i = line[0]; i < line[1] + 1; ++i) {
                x += this.drawChar(graphics, textChars[i], x, y) + this.letterSpacing;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public int getAscent() {
        return this.ascent;
    }

    public int getDescent() {
        return this.descent;
    }

    /**
     * Replaces the array, which sets every slot's offset back to 0.
     */
    public static void resetScrollCache() {
        scrollPositions = new int[CACHE_SIZE];
    }

    /**
     * Scrolls text that is wider than width inside a clip box that spans the full screen height.
     * Each call moves it 1 pixel left. Once the offset goes past minus the text width, it wraps
     * back to the ascent, which also serves as the gap between the two copies drawn. Returns true
     * only while scrolling; a slot outside 0 to CACHE_SIZE-1 draws nothing and returns false.
     */
    public static boolean drawMarquee(int slot, Graphics graphics, BitmapFont font, String text, int width, int x, int y, int anchor) {
        if (slot < 0 || slot >= CACHE_SIZE) {
            return false;
        }
        int textWidth;
        if ((textWidth = font.stringWidth(text)) > width) {
            if ((anchor & 1) != 0) {
                x -= width / 2;
            }
            font.setClipRegion(true, x, 0, width, GameConfig.screenHeight);
            int gap = font.getAscent();
            --BitmapFont.scrollPositions[slot];
            if (scrollPositions[slot] < - textWidth) {
                scrollPositions[slot] = gap;
            }
            font.drawString(graphics, text, x + BitmapFont.scrollPositions[slot], y, anchor);
            // The second copy follows the first one gap pixels after its end, so the text
            // reappears from the right while it leaves on the left.
            font.drawString(graphics, text, x + BitmapFont.scrollPositions[slot] + textWidth + gap, y, anchor);
            font.setClipRegion(false, 0, 0, 0, 0);
            return true;
        }
        font.drawString(graphics, text, x, y, anchor);
        return false;
    }
}
