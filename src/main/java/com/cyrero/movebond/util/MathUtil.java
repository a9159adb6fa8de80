/*
 * Numeric helpers for the maximum of an array, rounding to a set number of decimals, and reading a
 * little-endian 32-bit int from bytes.
 */
package com.cyrero.movebond.util;

public class MathUtil {

    /**
     * Arrays with fewer than two elements return -1.
     */
    public static double getMax(double[] array) {
        if (array.length <= 1) {
            return -1;
        }
        double max = array[0];
        for (int i = 1, length = array.length; i < length; i++) {
            if (max < array[i]) max = array[i];
        }
        return max;
    }

    public static double convert(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /**
     * @param decimals eg. 1,2
     */
    public static double convert(double value, int decimals) {
        double mult = Math.pow(10, decimals);
        return Math.round(value * mult) / mult;
    }

    /**
     * Rounds like convert, but a nonzero number that would round to zero keeps the smallest step
     * with its sign. For example, 0.004 at 2 decimals gives about 0.01, and -0.004 gives about
     * -0.01.
     */
    public static double roundNumber(double number, int decimals) {
        // 将number保留小数点后decimals位
        int mult = (int) Math.pow(10, decimals);
        double ret = Math.round(number * mult) / (double) mult;
        double minimum_fraction_double = Math.pow(0.1, decimals);
        if ((number != 0) && Math.abs(ret) < minimum_fraction_double) {
            ret = Math.copySign(minimum_fraction_double, number);
        }
        return ret;

    }

    /**
     * Little-endian read of bytes offset to offset+3: {0x01,0x02,0x00,0x00} gives 513.
     */
    public static int getInt(byte[] data, int offset) {
        return ((data[offset] & 0x000000ff))
                | (((data[offset + 1] << 8) & 0x0000ff00))
                | (((data[offset + 2] << 16) & 0x00ff0000))
                | (((data[offset + 3] << 24) & 0xff000000));
    }
}
