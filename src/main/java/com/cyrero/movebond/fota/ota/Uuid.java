package com.cyrero.movebond.fota.ota;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Helpers for Bluetooth LE advertisement data; only the static parser needs no instance.
 */
public class Uuid {

    // Parses advertisement data in LE format to derive the LE UUID
    public static List<UUID> parseFromAdvertisementData(byte[] scanRecord) {

        final List<UUID> uuids = new ArrayList<>();
        // Advertisement fields store multi-byte values least significant byte first, so getShort
        // and getLong must read little-endian.
        final ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);

        // Stops once two or fewer bytes remain, so a structure too short for a length byte, type
        // byte and data ends the scan.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            // A zero length byte marks padding after the last structure.
            if (length == 0) {
                break;
            }
            // chunk length includes chunk type, but not chunk length field
            if (length > buffer.remaining()) {
                break;
            }

            byte type = buffer.get();
            int dataLength = length - 1;

            switch (type) {
                case 0x2: // Partial list of 16-bit UUIDs
                case 0x3: // Complete list of 16-bit UUIDs

                    while (dataLength >= 2) {
                        // Formatting a Short with %x gives its unsigned 16-bit value, so bytes
                        // 0x0F 0x18 give 0x180F and "0000180f-0000-1000-8000-00805f9b34fb".
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));

                        dataLength -= 2;
                    }
                    // Skips a trailing odd byte so the next structure starts at its length byte.
                    buffer.position(buffer.position() + dataLength);
                    break;

                case 0x6: // Partial list of 128-bit UUIDs
                case 0x7: // Complete list of 128-bit UUIDs
                    while (dataLength >= 16) {
                        // The low half of a 128-bit UUID comes first in little-endian order.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();

                        uuids.add(new UUID(msb, lsb));

                        dataLength -= 16;
                    }
                    buffer.position(buffer.position() + dataLength);
                    break;

                default:
                    // chunk length includes chunk type, but not chunk length field,
                    // so subtract 1 to get the length of the data
                    buffer.position(buffer.position() + dataLength);
                    break;
            }
        }

        return uuids;
    }

    private byte[] getBytes(char[] chars) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(chars.length);
        cb.put(chars);
        cb.flip();
        ByteBuffer bb = cs.encode(cb);

        return bb.array();
    }

    private char[] getChars(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);

        return cb.array();
    }
}
