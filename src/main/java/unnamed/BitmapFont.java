package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    public int ascent;
    public int letterSpacing;
    public int descent;
    public int spaceWidth;
    public int metricCount;
    public int charCount;
    public short[][] glyphMetrics;
    public char[] chars;
    public byte[][] glyphIndices;
    public Image glyphImage;
    public boolean clipEnabled;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public static int CACHE_SIZE = 12;
    public static int[] scrollPositions = new int[CACHE_SIZE];
    public static Class resourceClass;

    public BitmapFont() {
    }

    public BitmapFont(String string) {
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] byArray = null;
            dataInputStream = new DataInputStream((resourceClass == null ? (resourceClass = BitmapFont.classForName("java.lang.System")) : resourceClass).getResourceAsStream(string));
            dataInputStream.readByte();
            this.metricCount = dataInputStream.readUnsignedByte();
            this.glyphMetrics = new short[this.metricCount][6];
            for (int i = 0; i < this.metricCount; ++i) {
                this.glyphMetrics[i][0] = (short)dataInputStream.readUnsignedByte();
                this.glyphMetrics[i][1] = (short)dataInputStream.readUnsignedByte();
                this.glyphMetrics[i][2] = (short)dataInputStream.readUnsignedByte();
                this.glyphMetrics[i][3] = (short)dataInputStream.readUnsignedByte();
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
                int n = dataInputStream.readUnsignedByte();
                this.glyphIndices[j] = new byte[n];
                for (int i = 0; i < n; ++i) {
                    this.glyphIndices[j][i] = (byte)dataInputStream.readUnsignedByte();
                }
            }
            byArray = new byte[1024];
            for (int n = dataInputStream.read(byArray); n > 0; n = dataInputStream.read(byArray)) {
                byteArrayOutputStream.write(byArray, 0, n);
            }
            byArray = byteArrayOutputStream.toByteArray();
            this.glyphImage = Image.createImage(byArray, 0, byArray.length);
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
                // empty catch block
            }
        }
    }

    public final void setClipRegion(boolean bl, int n, int n2, int n3, int n4) {
        this.clipEnabled = bl;
        this.clipX = n;
        this.clipY = n2;
        this.clipWidth = n3;
        this.clipHeight = n4;
    }

    public short[][] wrapLines(String string, int n) {
        char[] cArray = string.toCharArray();
        Vector<short[]> vector = new Vector<short[]>();
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        boolean bl = true;
        int n5 = 0;
        int n6 = 0;
        int n7 = 48;
        for (int i = 0; i < cArray.length; ++i) {
            switch (cArray[i]) {
                case '\n': {
                    n2 = i - 1;
                    n3 = n6 - this.letterSpacing;
                    n7 = 78;
                    break;
                }
                case ' ': {
                    if (n7 == 67) {
                        n2 = i - 1;
                        n3 = n6 - this.letterSpacing;
                    }
                    n6 += this.spaceWidth + this.letterSpacing;
                    n7 = 83;
                    break;
                }
                default: {
                    if (bl) {
                        n6 = 0;
                        n5 = i;
                        bl = false;
                    }
                    if (n7 == 83) {
                        n4 = i;
                    } else if (n7 == 78) {
                        n4 = i;
                    }
                    n6 += this.charWidth(cArray[i]) + this.letterSpacing;
                    n7 = 67;
                }
            }
            if (i == cArray.length - 1) {
                n2 = i;
                n3 = n6 - this.letterSpacing;
                n7 = 78;
            } else if (n6 >= n) {
                switch (cArray[i + 1]) {
                    case '\n':
                    case ' ': {
                        n2 = i;
                        n3 = n6;
                    }
                }
                n7 = 78;
            }
            if (n7 != 78) continue;
            short[] sArray = new short[3];
            if (!bl) {
                sArray[0] = (short)n5;
                sArray[1] = (short)n2;
                sArray[2] = (short)n3;
            }
            vector.addElement(sArray);
            if (n4 <= n2) {
                bl = true;
            } else {
                n5 = n4;
                n6 -= (n4 - n2) * this.spaceWidth - 2;
            }
            n6 -= n3 + this.letterSpacing;
        }
        short[][] sArray = new short[vector.size()][];
        Enumeration<short[]> enumeration = vector.elements();
        for (int i = 0; i < sArray.length; ++i) {
            sArray[i] = (short[])enumeration.nextElement();
        }
        return sArray;
    }

    public final int charWidth(char c) {
        short[] sArray;
        if ((sArray = this.getGlyphMetrics(c, 0)) == null) {
            if (c == ' ') {
                return this.spaceWidth;
            }
            System.out.println(new StringBuffer().append("Character ").append(c).append(" not found").toString());
            return 0;
        }
        return sArray[2];
    }

    private short[] getGlyphMetrics(char c, int n) {
        int n2;
        if ((n2 = this.searchChar(c, 0, this.chars.length - 1)) == -1) {
            return null;
        }
        int n3 = this.glyphIndices[n2][n];
        if (n3 < 0) {
            n3 += 256;
        }
        return this.glyphMetrics[n3];
    }

    private int searchChar(char c, int n, int n2) {
        if (n2 < n) {
            return -1;
        }
        int n3;
        if (this.chars[n3 = (n + n2) / 2] == c) {
            return n3;
        }
        if (c < this.chars[n3]) {
            return this.searchChar(c, n, n3 - 1);
        }
        return this.searchChar(c, n3 + 1, n2);
    }

    public final int drawChar(Graphics graphics, char c, int n, int n2) {
        int n3;
        if (c == ' ') {
            return this.spaceWidth;
        }
        if ((n3 = this.searchChar(c, 0, this.chars.length - 1)) == -1) {
            return 0;
        }
        byte[] byArray = this.glyphIndices[n3];
        int n5 = this.drawGlyph(graphics, byArray[0], n, n2);
        if ('\u00ee' == c) {
            for (int i = 1; i < byArray.length; ++i) {
                n5 += this.drawGlyph(graphics, byArray[i], n, n2);
            }
            if (byArray.length > 1) {
                n5 /= byArray.length;
            }
        } else {
            for (int i = 1; i < byArray.length; ++i) {
                n5 = Math.max(n5, this.drawGlyph(graphics, byArray[i], n, n2));
            }
        }
        return n5 - n;
    }

    public int stringWidth(String string) {
        return this.stringWidthChars(string.toCharArray());
    }

    public final int stringWidthChars(char[] cArray) {
        int n = 0;
        if (cArray.length < 1) {
            return 0;
        }
        n += this.charWidth(cArray[0]);
        for (int i = 1; i < cArray.length; ++i) {
            n += this.charWidth(cArray[i]) + this.letterSpacing;
        }
        return n;
    }

    private int drawGlyph(Graphics graphics, int n, int n2, int n3) {
        if (n < 0) {
            n += 256;
        }
        short[] sArray = this.glyphMetrics[n];
        int n4 = n2 - sArray[4];
        int n5 = n3 - sArray[5];
        if (this.clipEnabled) {
            if (n4 + sArray[2] < this.clipX) {
                return n4 + sArray[2];
            }
            if (n5 + sArray[3] < this.clipY) {
                return n4 + sArray[2];
            }
            if (n4 > this.clipX + this.clipWidth) {
                return n4 + sArray[2];
            }
            if (n5 > this.clipY + this.clipHeight) {
                return n4 + sArray[2];
            }
        }
        graphics.setClip(n4, n5, sArray[2], sArray[3]);
        graphics.drawImage(this.glyphImage, n4 - sArray[0], n5 - sArray[1], 20);
        return n4 + sArray[2];
    }

    public int drawString(Graphics graphics, String string, int n, int n2, int n3) {
        int n4 = 0;
        int n5 = 0;
        char[] cArray = string.toCharArray();
        if ((n3 & 0x20) != 0) {
            n5 = n2 - this.getDescent();
        } else if ((n3 & 2) != 0) {
            n5 = n2 + this.getAscent() / 2;
        } else {
            n5 = n2 + this.getAscent();
        }
        if ((n3 & 8) != 0) {
            n4 = this.stringWidthChars(cArray);
            n -= n4;
        } else if ((n3 & 1) != 0) {
            n4 = this.stringWidthChars(cArray);
            n -= n4 / 2;
        }
        if (n4 == 0) {
            for (int i = 0; i < cArray.length; ++i) {
                n4 += this.drawChar(graphics, cArray[i], n + n4, n5) + this.letterSpacing;
            }
        } else {
            for (int i = 0; i < cArray.length; ++i) {
                n += this.drawChar(graphics, cArray[i], n, n5) + this.letterSpacing;
            }
        }
        return n4;
    }

    public int drawWrapped(Graphics graphics, String string, int n, int n2, int n3, int n4, int n5) {
        return this.drawLines(graphics, string, this.wrapLines(string, n3), n, n2, n3, n4, n5);
    }

    public int drawWrappedLines(Graphics graphics, String string, int n, int n2, int n3, int n4, int n5, int n6, int n7) {
        short[][] sArray = this.wrapLines(string, n3);
        int n8 = 0;
        n8 = n4 / (this.getAscent() + this.getDescent());
        if (n7 < n8) {
            n8 = n7;
        }
        int n9 = n8 == 1 ? n8 * this.getAscent() : n8 * (this.getDescent() + this.getAscent());
        if ((n5 & 0x20) != 0) {
            n2 = n2 - n9 + this.getAscent();
        } else if ((n5 & 2) != 0) {
            n2 = n2 + this.getAscent() + (n4 - n9 >> 1);
        } else {
            n2 += this.getAscent();
        }
        return this.drawLinesRange(graphics, string, sArray, n, n2, n3, n5 | 0x10, n6, n7);
    }

    public int drawLines(Graphics graphics, String string, short[][] sArray, int n, int n2, int n3, int n4, int n5) {
        int n6 = 0;
        n6 = n4 / (this.getAscent() + this.getDescent());
        if (n6 < 1) {
            n6 = 1;
        }
        if (sArray.length < n6) {
            n6 = sArray.length;
        }
        int n7 = n6 == 1 ? n6 * this.getAscent() : n6 * (this.getDescent() + this.getAscent());
        if ((n5 & 0x20) != 0) {
            n2 -= n7;
        } else if ((n5 & 2) != 0) {
            n2 = n2 + this.getAscent() + (n4 - n7 >> 1);
        } else {
            n2 += this.getAscent();
        }
        if ((n5 & 8) != 0) {
            n += n3;
        } else if ((n5 & 1) != 0) {
            n += n3 / 2;
        }
        for (int i = 0; i < n6; ++i) {
            if (sArray[i][2] != 0) {
                this.drawRun(graphics, string.toCharArray(), n, n2, n5, sArray[i]);
            }
            n2 = n2 + this.getDescent() + this.getAscent();
        }
        return n2;
    }

    public final int drawLinesRange(Graphics graphics, String string, short[][] sArray, int n, int n2, int n3, int n4, int n5, int n6) {
        int n7;
        if ((n7 = n5 + n6) > sArray.length) {
            n7 = sArray.length;
        }
        if ((n4 & 0x10) == 0) {
            n2 += this.getAscent();
        }
        if ((n4 & 8) != 0) {
            n += n3;
        } else if ((n4 & 1) != 0) {
            n += n3 / 2;
        }
        for (int i = n5; i < n7; ++i) {
            if (sArray[i][2] != 0) {
                this.drawRun(graphics, string.toCharArray(), n, n2, n4, sArray[i]);
            }
            n2 = n2 + this.getDescent() + this.getAscent();
        }
        return n2;
    }

    private boolean isOutsideClip(byte by, int n) {
        int n2;
        if ((n2 = by) < 0) {
            n2 += 256;
        }
        short[] sArray = this.glyphMetrics[n2];
        int n3 = n - sArray[5];
        if (this.clipEnabled) {
            if (n3 < this.clipY) {
                return true;
            }
            if (n3 + sArray[3] > this.clipY + this.clipHeight) {
                return true;
            }
        }
        return false;
    }

    private boolean isCharClipped(char c, int n) throws Exception {
        int n2;
        if (c == ' ') {
            return false;
        }
        if ((n2 = this.searchChar(c, 0, this.chars.length - 1)) == -1) {
            return false;
        }
        byte[] byArray = this.glyphIndices[n2];
        for (int i = 0; i < byArray.length; ++i) {
            if (!this.isOutsideClip(byArray[i], n)) continue;
            return true;
        }
        return false;
    }

    private boolean isRunClipped(char[] cArray, int n, short[] sArray) throws Exception {
        for (int i = sArray[0]; i < sArray[1] + 1; ++i) {
            if (!this.isCharClipped(cArray[i], n)) continue;
            return true;
        }
        return false;
    }

    private void drawRun(Graphics graphics, char[] cArray, int n, int n2, int n3, short[] sArray) {
        try {
            if ((n3 & 8) != 0) {
                n -= sArray[2];
            } else if ((n3 & 1) != 0) {
                n -= sArray[2] / 2;
            }
            if (this.isRunClipped(cArray, n2, sArray)) {
                return;
            }
            for (int i = sArray[0]; i < sArray[1] + 1; ++i) {
                n += this.drawChar(graphics, cArray[i], n, n2) + this.letterSpacing;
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

    public static void resetScrollCache() {
        scrollPositions = null;
        scrollPositions = new int[CACHE_SIZE];
    }

    public static boolean drawMarquee(int n, Graphics graphics, BitmapFont bitmapFont, String string, int n2, int n3, int n4, int n5) {
        if (n < 0 || n >= CACHE_SIZE) {
            return false;
        }
        int n6;
        if ((n6 = bitmapFont.stringWidth(string)) > n2) {
            if ((n5 & 1) != 0) {
                n3 -= n2 / 2;
            }
            bitmapFont.setClipRegion(true, n3, 0, n2, GameConfig.screenHeight);
            int n7 = bitmapFont.getAscent();
            --BitmapFont.scrollPositions[n];
            if (scrollPositions[n] < - n6) {
                scrollPositions[n] = n7;
            }
            bitmapFont.drawString(graphics, string, n3 + BitmapFont.scrollPositions[n], n4, n5);
            bitmapFont.drawString(graphics, string, n3 + BitmapFont.scrollPositions[n] + n6 + n7, n4, n5);
            bitmapFont.setClipRegion(false, 0, 0, 0, 0);
            return true;
        }
        bitmapFont.drawString(graphics, string, n3, n4, n5);
        return false;
    }

    public static Class classForName(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }
}
