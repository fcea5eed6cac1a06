/*
 * Converts ints to and from 16.16 fixed point, and multiplies two such values through a long
 * before shifting back.
 */
package belrinex;

/** 16.16 fixed-point numbers. */
public final class FixedPointMath {
    public static final int ONE = 1 << 16;

    public static int toFixed(int value) {
        return value << 16;
    }

    public static int fromFixed(int value) {
        return value >> 16;
    }

    public static int mulFixed(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }
}
