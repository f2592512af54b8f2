/*
 * Rounds to the nearest int with halves going up: 2.5 gives 3, and -2.5 gives -2.
 */
package unnamed;

public final class MathUtil {
    public static int round(float value) {
        return (int) Math.floor(value + 0.5f);
    }
}
