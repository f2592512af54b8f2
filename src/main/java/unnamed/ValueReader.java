/*
 * Decodes binary values from a DataInput by type code. readValue reads a fixed shape for each
 * code, while readTypedValue first reads a count byte and then picks a shape from one of two code
 * tables chosen by the flag. The is* methods classify codes. Unknown codes return null without
 * reading any payload, so the caller must know every code to keep the stream aligned.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class ValueReader {
    public static boolean isType19(byte by) {
        if (by == 19) {
            return true;
        }
        return false;
    }

    public static boolean isType18To21(byte by) {
        if (by == 19 || by == 20 || by == 21 || by == 18) {
            return true;
        }
        return false;
    }

    public static boolean isSelectable(byte by) {
        return by == 1;
    }

    public static boolean isBoxKind(byte by) {
        if (by == 5 || by == 7) {
            return true;
        }
        return false;
    }

    /**
     * Reads a fixed-size payload for each code (for example, code 9 is five ints and code 2 is one
     * byte and one int, wrapped in an Object[]); code 1 reads nothing and returns null.
     */
    public static Object readValue(DataInput dInput, byte by) throws IOException {
        switch (by) {
            case 0: {
                return ValueReader.readIntArray(dInput, 1);
            }
            case 1: {
                return null;
            }
            case 2: {
                byte[] byArray = ValueReader.readByteArray(dInput, 1);
                int[] nArray = ValueReader.readIntArray(dInput, 1);
                return new Object[]{byArray, nArray};
            }
            case 4:
            case 5: {
                return ValueReader.readByteArray(dInput, 1);
            }
            case 6: {
                return ValueReader.readByteArray(dInput, 2);
            }
            case 15: {
                return ValueReader.readIntArray(dInput, 2);
            }
            case 16: {
                return ValueReader.readIntArray(dInput, 4);
            }
            case 17: {
                return ValueReader.readIntArray(dInput, 2);
            }
            case 11: {
                byte[] byArray = ValueReader.readByteArray(dInput, 2);
                int[] nArray = ValueReader.readIntArray(dInput, 1);
                return new Object[]{byArray, nArray};
            }
            case 9: {
                return ValueReader.readIntArray(dInput, 5);
            }
            case 19: {
                return ValueReader.readIntArray(dInput, 3);
            }
            case 18: {
                return ValueReader.readByteArray(dInput, 1);
            }
            case 13: {
                byte[] byArray = ValueReader.readByteArray(dInput, 1);
                int[] nArray = ValueReader.readIntArray(dInput, 1);
                return new Object[]{byArray, nArray};
            }
            case 14: {
                return ValueReader.readByteArray(dInput, 1);
            }
        }
        return null;
    }

    /**
     * The count is a signed byte, so a value of 0 or a stored byte of 128 or more returns null
     * after only that byte is read. bl selects the first code table, and without it the second
     * table is used, where the same code can mean a different shape.
     */
    public static Object readTypedValue(DataInput dInput, byte by, boolean bl) throws IOException {
        int n = dInput.readByte();
        if (n < 1) {
            return null;
        }
        if (bl) {
            switch (by) {
                case 5: {
                    int[] nArray = ValueReader.readIntArray(dInput, n);
                    byte[] byArray = ValueReader.readByteArray(dInput, n);
                    return new Object[]{nArray, byArray};
                }
                case 1: {
                    return ValueReader.readIntArray(dInput, n);
                }
                case 17:
                case 23:
                case 24:
                case 25:
                case 32: {
                    return ValueReader.readIntArray(dInput, 1);
                }
                case 3:
                case 7:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 27:
                case 28:
                case 29:
                case 31: {
                    return ValueReader.readIntArray(dInput, n);
                }
                case 18: {
                    return ValueReader.readIntArray(dInput, n);
                }
                case 2: {
                    // Here the count sets the columns, giving 2 rows of n ints, unlike the n-row
                    // matrices of the other codes.
                    return ValueReader.readIntMatrix(dInput, 2, n);
                }
                case 4: {
                    return ValueReader.readIntMatrix(dInput, n, 3);
                }
                case 8: {
                    return ValueReader.readIntMatrix(dInput, n, 3);
                }
                case 26: {
                    return ValueReader.readIntMatrix(dInput, n, 3);
                }
                case 30: {
                    return ValueReader.readIntMatrix(dInput, n, 9);
                }
                case 15:
                case 16: {
                    return ValueReader.readIntMatrix(dInput, n, 2);
                }
                case 21: {
                    return ValueReader.readIntMatrix(dInput, n, 2);
                }
                case 6: {
                    int[] nArray = ValueReader.readIntArray(dInput, n);
                    byte[] byArray = ValueReader.readByteArray(dInput, n);
                    return new Object[]{nArray, byArray};
                }
                // For more than one entry, one extra row is allocated and row 0 is left as zeros.
                // For example, a count of 3 yields 4 rows, with rows 1 to 3 each holding 7 floats
                // read from the stream.
                case 0: {
                    int n2 = 0;
                    if (n > 1) {
                        ++n;
                        ++n2;
                    }
                    float[][] fArray = new float[n][7];
                    for (int i = n2; i < n; ++i) {
                        for (int j = 0; j < 7; ++j) {
                            fArray[i][j] = dInput.readFloat();
                        }
                    }
                    return fArray;
                }
                case 22: {
                    return ValueReader.readIntMatrix(dInput, n, 2);
                }
                case 33: {
                    return ValueReader.readIntMatrix(dInput, n, 2);
                }
            }
            return null;
        }
        switch (by) {
            case 2: {
                return ValueReader.readIntArray(dInput, n);
            }
            case 6:
            case 7: {
                return ValueReader.readIntMatrix(dInput, n, 2);
            }
            case 8: {
                return ValueReader.readIntArray(dInput, 1);
            }
            case 3: {
                return ValueReader.readIntMatrix(dInput, n, 3);
            }
            case 4: {
                return ValueReader.readIntMatrix(dInput, n, 4);
            }
            case 5: {
                return ValueReader.readIntMatrix(dInput, n, 3);
            }
            case 0: {
                return ValueReader.readIntMatrix(dInput, n, 2);
            }
            case 1: {
                return ValueReader.readIntMatrix(dInput, n, 2);
            }
        }
        return null;
    }

    /**
     * Reads n rows of n2 big-endian ints in row-major order.
     */
    private static int[][] readIntMatrix(DataInput dInput, int n, int n2) throws IOException {
        int[][] nArray = new int[n][n2];
        for (int i = 0; i < n; ++i) {
            for (int j = 0; j < n2; ++j) {
                nArray[i][j] = dInput.readInt();
            }
        }
        return nArray;
    }

    private static int[] readIntArray(DataInput dInput, int n) throws IOException {
        int[] nArray = new int[n];
        for (int i = 0; i < n; ++i) {
            nArray[i] = dInput.readInt();
        }
        return nArray;
    }

    /**
     * readFully throws EOFException if the stream ends before n bytes are read.
     */
    private static byte[] readByteArray(DataInput dInput, int n) throws IOException {
        byte[] byArray = new byte[n];
        dInput.readFully(byArray);
        return byArray;
    }
}
