/*
 * Holds an int bit mask that static helpers OR bits into and read back.
 */
package unnamed;

public final class Flags {
    private int bits;

    public static int orBits(Flags f, int n) {
        f.bits |= n;
        return f.bits;
    }

    public static int getBits(Flags f) {
        return f.bits;
    }
}
