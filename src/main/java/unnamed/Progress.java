/*
 * Static progress values. commandAction stores the typed submission name in savedName.
 */
package unnamed;

public final class Progress {
    public static int savedValue;
    public static int savedIndex = -1;
    public static String savedName;
}
