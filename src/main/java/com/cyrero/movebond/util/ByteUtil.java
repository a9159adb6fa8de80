package com.cyrero.movebond.util;

/**
 * Little-endian reads and writes of band data.
 */
public class ByteUtil {

    /**
     * Unsigned 4-byte timestamp at offset.
     */
    public static long getTimestampInt(byte[] data, int offset) {
        return MathUtil.getInt(data, offset) & 0xffffffffL;
    }

    /**
     * Unsigned 4-byte step count of a real-time block.
     */
    public static long getRealtimeStepsInt(byte[] data, int offset) {
        return MathUtil.getInt(data, offset) & 0xffffffffL;
    }

    /**
     * Unsigned 2-byte step count of an 8-byte history record.
     */
    public static long getHistoryStepsInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    public static int getIntByStart(byte[] data, int offset) {
        return MathUtil.getInt(data, offset);
    }

    public static byte[] getBytesByInt(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int getPkgLength(byte low, byte high) {
        return (low & 0xff) | ((high & 0xff) << 8);
    }

    /**
     * A per-minute record keeps the data type in the top 4 bits and the steps in the low 12 bits
     * of its first two bytes.
     */
    public static int getDataType(byte low, byte high) {
        return (high & 0xff) >> 4;
    }

    public static int getSteps(byte low, byte high) {
        return (low & 0xff) | ((high & 0x0f) << 8);
    }
}
