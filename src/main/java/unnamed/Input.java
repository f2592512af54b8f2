package unnamed;

// Keys as masks: UP 1, DOWN 2, LEFT 4, RIGHT 8, digit n 16 << n, '*' 16384, '#' 32768,
// soft keys 65536 and 131072, fire 262144. Presses come from the canvas, poll() runs once a frame.
public final class Input {
    /**
     * held is what is down now, pending is pressed since the last poll, pressed is what this frame
     * sees, and queued is a repeat press.
     */
    private static int held;
    private static int pending;
    private static int pressed;
    private static int queued;

    private static int maskOf(int code) {
        // Codes 48 to 57 are the digits '0' to '9'. Unknown codes map to 0 and are ignored.
        if (code >= 48 && code <= 57) {
            return 16 << (code - 48);
        }
        switch (code) {
            case -1: return 1;
            case -2: return 2;
            case -3: return 4;
            case -4: return 8;
            case -5: return 262144;
            case -6: return 65536;
            case -7: return 131072;
            case 42: return 16384;
            case 35: return 32768;
        }
        return 0;
    }

    public static synchronized void keyPressed(int code) {
        int mask = maskOf(code);
        held |= mask;
        // a second press of a key before the next frame is seen in the frame after
        if ((pending & mask) != 0) {
            queued |= mask;
        }
        pending |= mask;
    }

    public static synchronized void keyReleased(int code) {
        held &= ~maskOf(code);
    }

    /**
     * A key counts as pressed at most once per frame. A third press before the next poll adds
     * nothing.
     */
    public static synchronized void poll() {
        pressed = pending;
        pending = queued;
        queued = 0;
    }

    public static synchronized void reset() {
        held = 0;
        pending = 0;
        queued = 0;
        pressed = 0;
    }

    /**
     * pending is kept, so presses made since the last poll still arrive next frame.
     */
    public static synchronized void resetKeys() {
        held = 0;
        pressed = 0;
    }

    public static synchronized void clearPending() {
        pending = 0;
        queued = 0;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    // a key pressed and released between two frames still counts as held in the frame it is seen
    public static boolean isHeld(int mask) {
        return ((held | pressed) & mask) != 0;
    }

    public static boolean isDirectionHeld(int dir) {
        return isHeld(PathFinder.DIR_FLAGS[dir][0] | PathFinder.DIR_FLAGS[dir][1]);
    }
}
