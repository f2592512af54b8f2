/*
 * Holds an image as an ARGB pixel array whose alpha channel is rewritten to fade it in or out. The
 * constructor captures the pixels over a magenta background, so uncovered areas carry a color key,
 * and then applies the current alpha. startFade resets the fade range and per-step increment, and
 * stepFadeIn or stepFadeOut moves alpha once per call. draw rewrites the array only when alpha
 * changed since the last pass, then renders it. drawImageRegion is a separate static helper that
 * clips a region of a plain Image by anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FadingImage {
    private int[] pixels;
    private int width;
    private int height;
    /**
     * Alpha last written into pixels; setFade sets it to -1 so the next draw must rewrite the
     * array.
     */
    private int appliedAlpha = 255;
    /**
     * Alpha requested for the next draw, normally 0..255.
     */
    public int alpha = 255;
    private int maxAlpha = 255;
    private int minAlpha = 0;
    private int currentAlpha = 0;
    /**
     * Amount added to currentAlpha on each step; setFade recomputes it.
     */
    private int fadeStep = 25;
    
    public FadingImage(Image sourceImage) {
        this.width = sourceImage.getWidth();
        this.height = sourceImage.getHeight();
        this.pixels = new int[this.width * this.height];
        // The full width is the scan length, so row r starts at index r * width.
        readPixels(this.pixels, sourceImage, 0, this.width, 0, 0, this.width, this.height);
        this.alpha = 255;
        this.applyAlphaKey(this.pixels);
    }
    
    /**
     * Composites the source over a new mutable image whose region is filled with 0xFF00FF. Areas
     * the source leaves uncovered keep that key color, which applyAlphaKey later makes fully
     * transparent.
     */
    private static void readPixels(int[] target, Image source, int offset, int scanLength, int x, int y, int regionWidth, int regionHeight) {
        Image buffer;
        Graphics bufferGraphics = (buffer = Image.createImage(source.getWidth(), source.getHeight())).getGraphics();
        bufferGraphics.setColor(0xFF00FF);
        bufferGraphics.fillRect(x, y, regionWidth, regionHeight);
        bufferGraphics.drawImage(source, 0, 0, 0);
        buffer.getRGB(target, offset, scanLength, x, y, regionWidth, regionHeight);
    }
    
    /**
     * With anchor 0 the array is drawn directly with drawRGB. Any other anchor clamps the size to
     * the image, shrinks the clip when an offset cuts into the image, shifts the clip origin by
     * the anchor bits, and draws an RGB image built from the whole array.
     */
    private void drawRegion(Graphics graphics, int x, int y, int offsetX, int offsetY, int drawWidth, int drawHeight, int anchor) {
        if(anchor == 0) {
            graphics.setClip(x, y, drawWidth, drawHeight);
            graphics.drawRGB(this.pixels, offsetX + this.width * offsetY, drawWidth, x, y, drawWidth, drawHeight, true);
        } else {
            int clampedWidth = drawWidth > this.width ? this.width : drawWidth;
            int clampedHeight = drawHeight > this.height ? this.height : drawHeight;
            int clipX = x;
            int clipY = y;
            int clipWidth = clampedWidth;
            int clipHeight = clampedHeight;
            // An offset shortens what remains: width 40 with offsetX 10 leaves 30 columns, which
            // are further capped by the clamped draw width.
            if(offsetX > 0) {
                clipWidth = this.width - offsetX;
                if(clipWidth > clampedWidth) {
                    clipWidth = clampedWidth;
                }
            }
            
            if(offsetY > 0) {
                clipHeight = this.height - offsetY;
                if(clipHeight > clampedHeight) {
                    clipHeight = clampedHeight;
                }
            }
            
            // For a 40-wide region at x 120, HCENTER starts the clip at 100 and RIGHT starts it at
            // 80.
            if((anchor & Graphics.RIGHT) != 0) {
                clipX -= clipWidth;
            } else if((anchor & Graphics.HCENTER) != 0) {
                clipX -= clipWidth >> 1;
            }
            
            if((anchor & Graphics.BOTTOM) != 0) {
                clipY -= clipHeight;
            } else if((anchor & Graphics.VCENTER) != 0) {
                clipY -= clipHeight >> 1;
            }
            
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            // The image is placed so that pixel (offsetX, offsetY) lands on the clip's top-left
            // corner.
            graphics.drawImage(Image.createRGBImage(this.pixels, this.width, this.height, true), clipX - offsetX, clipY - offsetY, 0);
        }
    }
    
    public final void draw(Graphics graphics, int x, int y, int anchor) {
        drawWithAlpha(graphics, x, y, 0, 0, this.width, this.height, anchor);
    }
    
    private void drawWithAlpha(Graphics graphics, int x, int y, int offsetX, int offsetY, int drawWidth, int drawHeight, int anchor) {
        // The full-array rewrite is skipped while alpha is unchanged, so repeated draws at a
        // steady alpha cost only the blit.
        if(this.alpha != this.appliedAlpha) {
            this.applyAlphaKey(this.pixels);
        }
        
        drawRegion(graphics, x, y, offsetX, offsetY, drawWidth, drawHeight, anchor);
    }
    
    private void applyAlphaKey(int[] pixels) {
        applyColorKey(pixels, 0xFF00FF, -1);
    }
    
    // Key color becomes transparent, the opaque color fully opaque, all others take the current alpha
    private void applyColorKey(int[] pixels, int colorKey, int opaqueColor) {
        int length = pixels.length;
        
        for(int i = 0; i < length; i++) {
            int pixelAlpha = 0;
            // Only the low 24 bits are kept, so the pass can run again with a new alpha without
            // losing color. Because rgb never exceeds 24 bits, an opaqueColor of -1 never matches,
            // and applyAlphaKey gives every non-key pixel the current alpha.
            int rgb = pixels[i] & 0xFFFFFF;
            if(colorKey == rgb) {
                pixelAlpha = 0;
            } else if(opaqueColor == rgb) {
                pixelAlpha = 255;
            } else if(alpha > 0) {
                pixelAlpha = alpha;
            }
            
            // When pixelAlpha is within 0..255 the addition only fills the empty top byte.
            pixels[i] = rgb + (pixelAlpha << 24);
        }
        
        appliedAlpha = alpha;
    }
    
    public final void startFade(int step) {
        setFade(step, 0, 255);
    }
    
    /**
     * step must be nonzero or the division throws ArithmeticException. For the 0..255 range and
     * step 600 the increment is 60*255/600 = 25, so 11 steps reach the maximum.
     */
    private void setFade(int step, int minAlpha, int maxAlpha) {
        this.minAlpha = minAlpha;
        this.maxAlpha = maxAlpha;
        this.currentAlpha = this.minAlpha;
        this.appliedAlpha = -1;
        this.alpha = this.minAlpha;
        this.fadeStep = 60 * (this.maxAlpha - this.minAlpha) / step;
    }
    
    public final boolean isFadeComplete() {
        if(this.currentAlpha >= this.maxAlpha) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true on the step that reaches maxAlpha, clamping both currentAlpha and alpha to it;
     * with fadeStep 25, alpha runs 25, 50, ... 250 and then 255.
     */
    public final boolean stepFadeIn() {
        this.currentAlpha += this.fadeStep;
        if(this.currentAlpha >= this.maxAlpha) {
            this.currentAlpha = this.maxAlpha;
            this.alpha = this.currentAlpha;
            return true;
        } else {
            this.alpha = this.currentAlpha;
            return false;
        }
    }
    
    /**
     * Same progression as stepFadeIn, but alpha falls as 255 - currentAlpha and ends at 0 for the
     * default range.
     */
    public final boolean stepFadeOut() {
        this.currentAlpha += this.fadeStep;
        if(this.currentAlpha >= this.maxAlpha) {
            this.currentAlpha = this.maxAlpha;
            this.alpha = 255 - this.currentAlpha;
            return true;
        } else {
            this.alpha = 255 - this.currentAlpha;
            return false;
        }
    }
    
    /**
     * Unlike drawRegion, this passes the anchor on to drawImage, so drawX and drawY are corrected
     * by the part of the image that clamping cuts off. For a 50-wide image with RIGHT, offsetX 0
     * and drawWidth 50, the clip spans x-50..x and the image's right edge is drawn at x.
     */
    public static final void drawImageRegion(Graphics graphics, Image image, int x, int y, int offsetX, int offsetY, int drawWidth, int drawHeight, int anchor) {
        if (anchor == 0) { // fast path
            graphics.setClip(x, y, drawWidth, drawHeight);
            graphics.drawImage(image, x - offsetX, y - offsetY, anchor);
        } else {
            int newImgWidth = drawWidth > image.getWidth() ? image.getWidth() : drawWidth;
            int newImgHeight = drawHeight > image.getHeight() ? image.getHeight() : drawHeight;
            int originalScreenX = x;
            int originalScreenY = y;
            int finalImgWidth = newImgWidth;
            int finalImgHeight = newImgHeight;

            int drawX = x - offsetX;
            int drawY = y - offsetY;

            if (offsetX > 0) {
                finalImgWidth = image.getWidth() - offsetX;
                
                if (finalImgWidth > newImgWidth) {
                    finalImgWidth = newImgWidth;
                }
            }

            if (offsetY > 0) {
                finalImgHeight = image.getHeight() - offsetY;
                
                if (finalImgHeight > newImgHeight) {
                    finalImgHeight = newImgHeight;
                }
            }

            if ((anchor & Graphics.RIGHT) != 0) {
                originalScreenX -= finalImgWidth;
                drawX += image.getWidth() - finalImgWidth;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                originalScreenX -= finalImgWidth >> 1;
                drawX += (image.getWidth() >> 1) - (finalImgWidth >> 1);
            }

            if ((anchor & Graphics.BOTTOM) != 0) {
                originalScreenY -= finalImgHeight;
                drawY += image.getHeight() - finalImgHeight;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                originalScreenY -= finalImgHeight >> 1;
                drawY += (image.getHeight() >> 1) - (finalImgHeight >> 1);
            }

            graphics.setClip(originalScreenX, originalScreenY, finalImgWidth, finalImgHeight);
            graphics.drawImage(image, drawX, drawY, anchor);
        }
    }
}
