/*
 * Draws a word-wrapped text box with a thin scrollbar, scrolled either by held keys or
 * automatically. setup wraps the text once to find how far it can scroll and resets the offset.
 * paintScroll must then be called every frame: it updates the offset by mode, then draws the
 * clipped text and the bar. In mode 2 the box turns itself inactive once the text has scrolled
 * past, and nothing is drawn after that.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableText {
    private String text;
    public int left;
    public int top;
    public int width;
    public int height;
    public int textWidth;
    public int color;
    private BitmapFont font;
    private int lineHeight;
    private int scrollOffset;
    private int maxScroll;
    private byte scrollMode;
    public boolean active;
    public int idleFrames = 0;
    
    /**
     * Reserves 12 pixels on the right for the bar. A font whose ascent plus descent is 0 makes the
     * visible-line division throw. Example: 20 wrapped lines, height 100 and line height 10 give
     * 10 visible lines and maxScroll 100.
     */
    public final void setup(String text, int left, int top, int width, int height, int color, BitmapFont font, byte scrollMode) {
        this.font = null;
        this.text = null;
        this.scrollMode = scrollMode;
        this.text = text;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.textWidth = this.width - 12;
        this.color = color;
        this.font = font;
        this.lineHeight = this.font.getAscent() + this.font.getDescent();
        this.scrollOffset = 0;
        
        short[][] lines = font.wrapLines(this.text, this.textWidth);
        
        int visibleLines = height / this.lineHeight;
        
        if(lines.length > visibleLines) {
            this.maxScroll = (lines.length - visibleLines) * this.lineHeight;
        } else {
            this.maxScroll = 0;
        }
        
        // Any positive mode starts half a box of lines back, so with 10 visible lines of height 10
        // the offset begins at -50 and the text first appears 50 pixels down.
        if(this.scrollMode > 0) {
            this.scrollOffset -= this.lineHeight * (visibleLines / 2);
        }
        
        this.active = true;
    }
    
    public final boolean isAtEnd() {
        // With maxScroll 100, height 100 and line height 10, the offset must reach 180.
        if(this.scrollOffset + this.lineHeight + 10 >= this.maxScroll + this.height) {
            return true;
        } else {
            return false;
        }
    }
    
    public final void scrollToBottom() {
        this.scrollOffset = this.maxScroll;
    }
    
    public final void paintScroll(Graphics graphics) {
        switch(this.scrollMode) {
            // Mode 1 scrolls 2 pixels per frame with no end check here.
            case 1:
                this.scrollOffset += 2;
                this.idleFrames = 0;
                break;
            case 2:
                // Mode 2 moves one pixel every second frame and clears active once the offset plus
                // one line reaches maxScroll + height.
                this.idleFrames++;
                if(this.idleFrames > 1) {
                    this.scrollOffset++;
                    this.idleFrames = 0;
                }
                
                if(this.scrollOffset + this.lineHeight >= this.maxScroll + this.height) {
                    this.active = false;
                }
                break;
            default:
                // Manual mode moves one line per frame while a key is held, clamped to
                // 0..maxScroll; code 2 is checked first, so it wins when both are held.
                if(Input.isHeld(2)) {
                    this.scrollOffset += this.lineHeight;
                    if(this.scrollOffset > this.maxScroll) {
                        this.scrollOffset = this.maxScroll;
                    }
                } else if(Input.isHeld(1)) {
                    this.scrollOffset -= this.lineHeight;
                    if(this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                }
        }
        
        if(this.active) {
            // The font clip reaches 3 pixels above and a line plus 3 below the box, and is cleared
            // afterward; the graphics clip is then reset to the full screen for later drawing.
            this.font.setClipRegion(true, this.left, this.top - 3, this.textWidth + 20, this.height + this.lineHeight + 6);
            this.font.drawWrapped(graphics, this.text, this.left, this.top - this.scrollOffset, this.textWidth, this.height + this.scrollOffset, this.color);
            this.font.setClipRegion(false, 0, 0, 0, 0);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            
            if(this.maxScroll > 0) {
                int barHeight = this.height - 10;
                // barHeight is height - 10 and subtraction binds tighter than the shift, so the
                // bar starts 5 pixels below top.
                int barY = this.top + (this.height - barHeight >> 1);
                
                graphics.setColor(0x808080);
                graphics.drawLine(this.left + this.textWidth + 11, barY, this.left + this.textWidth + 11, barY + barHeight);
                graphics.setColor(0xbcbcbc);
                
                // The thumb's position is proportional to the offset: offset 50, bar 90 and
                // maxScroll 100 give 44. It is clamped so the 4-pixel thumb stays on the bar; the
                // maxScroll > 0 check guards the division.
                int thumbY = this.scrollOffset * barHeight / this.maxScroll - 1;
                
                if(thumbY < 0) {
                    thumbY = 0;
                } else if(thumbY + 4 > barHeight) {
                    thumbY = barHeight - 4;
                }
                graphics.fillRect(this.left + this.textWidth + 10, barY + thumbY, 3, 4);
            }
        }
    }
}
