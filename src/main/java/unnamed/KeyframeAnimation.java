/*
 * Stores a looping sequence of timed keyframes, eight floats each, read from a stream, and samples
 * them into eight shorts scaled by caller-supplied x and y factors. read fills the frames and
 * flags and samples a single-frame animation once. advance then adds time, interpolates or snaps
 * to the current frame depending on a flag bit, writes the result to sampled, and steps to the
 * next frame, wrapping to the first.
 */
package unnamed;

import java.io.DataInputStream;

public final class KeyframeAnimation {
    /**
     * Shared interpolation scratch, reused by every instance.
     */
    public static float[] blended = new float[8];
    public int frameCount;
    public short[] durations;
    public float[][] keyframes;
    public int totalDuration;
    public short[] sampled;
    public int flags;
    public short currentIndex;
    public float elapsed;
    
    /**
     * Each of these tests one bit of flags.
     */
    public final boolean isOneShot() {
        if((this.flags & 32) > 0) {
            return true;
        }
        return false;
    }
    
    public final boolean isSolid() {
        if((this.flags & 1) > 0) {
            return true;
        }
        return false;
    }
    
    public final boolean isHidden() {
        if((this.flags & 4096) > 0) {
            return true;
        }
        return false;
    }
    
    public final boolean isFrozen() {
        if((this.flags & 0x4000) > 0) {
            return true;
        }
        return false;
    }
    
    public final boolean isImpassable() {
        return (this.flags & 4) > 0;
    }

    public final boolean isFlipped() {
        if((this.flags & 2) > 0) {
            return true;
        }
        return false;
    }
    
    private boolean isDirty() {
        if((this.flags & 512) > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Stream layout: a frame-count byte, then a short duration and eight floats for each frame,
     * then one skipped byte and a value of type 0 whose first int becomes flags. A negative count
     * byte throws NegativeArraySizeException.
     */
    public final void read(DataInputStream stream, int scaleX, int scaleY) throws Exception {
        this.totalDuration = 0;
        this.frameCount = stream.readByte();
        this.durations = new short[this.frameCount];
        this.keyframes = new float[this.frameCount][8];
        
        for(int i1 = 0; i1 < this.frameCount; i1++) {
            this.durations[i1] = stream.readShort();
            this.totalDuration += this.durations[i1];
            
            for(int i2 = 0; i2 < 8; i2++) {
                this.keyframes[i1][i2] = stream.readFloat();
            }
        }
        
        stream.readByte();
        this.flags = ((int[])ValueReader.readValue(stream, (byte)0))[0];
        this.sampled = new short[8];
        
        // advance returns early below two frames, so a one-frame animation is sampled only here;
        // with zero frames, sampled stays all zero.
        if(this.frameCount < 2 && this.frameCount > 0) {
            quantize(this.keyframes[0], this.sampled, scaleX, scaleY);
        }
        
        this.currentIndex = 0;
        this.elapsed = 0.0F;
    }
    
    /**
     * The values form four x,y pairs; each is made non-negative, scaled and rounded, so -0.5 with
     * scaleX 240 becomes 120.
     */
    private static void quantize(float[] values, short[] out, int scaleX, int scaleY) {
        for(int i = 0; i < 4; i++) {
            int pairIndex = i * 2;
            float value = values[pairIndex];
            out[pairIndex] = (short)MathUtil.round((value < 0.0F ? -value : value) * (float)scaleX);
            value = values[pairIndex + 1];
            out[pairIndex + 1] = (short)MathUtil.round((value < 0.0F ? -value : value) * (float)scaleY);
        }
    }
    
    public final void advance(float delta, int scaleX, int scaleY) {
        if(this.frameCount < 2) {
            return;
        }
        
        this.elapsed += delta;
        
        // Interpolation needs bit 512 and a positive duration, which also guards the division.
        // Example: duration 10, elapsed 4 and values 0 and 1 give 0.4.
        if(this.isDirty() && this.durations[this.currentIndex] > 0) {
            short nextIndex = (short)(this.currentIndex + 1 < this.frameCount ? this.currentIndex + 1 : 0);
            
            for(int i = 0; i < 8; i++) {
                blended[i] = this.elapsed * (this.keyframes[nextIndex][i] - this.keyframes[this.currentIndex][i]) / (float)this.durations[this.currentIndex] + this.keyframes[this.currentIndex][i];
            }
            
            quantize(blended, this.sampled, scaleX, scaleY);
        } else {
            quantize(this.keyframes[this.currentIndex], this.sampled, scaleX, scaleY);
        }
        
        // At most one frame is passed per call and leftover time carries over; a frame with
        // duration 0 is left in the same call that samples it.
        if(this.elapsed >= this.durations[this.currentIndex]) {
            this.elapsed -= this.durations[this.currentIndex];
            this.currentIndex = (short)(this.currentIndex + 1);
            
            if(this.currentIndex >= this.frameCount) {
                this.currentIndex = 0;
            }
        }
    }
}
