package com.cyrero.movebond.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathUtilTest {

    // the band's integers are little-endian; a high byte with its top bit set must not sign-extend
    @Test
    public void getIntReadsLittleEndian() {
        byte[] data = {0x7f, 0x01, 0x00, 0x00, (byte) 0xff, 0x00};
        assertEquals(0x017f, MathUtil.getInt(data, 0));
        assertEquals(0x00ff0000, MathUtil.getInt(data, 2));
    }
}
