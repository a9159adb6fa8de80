/*
 * Carries OTA state for the BLE link: getOtaState packs the version string into a length-prefixed
 * request, and parseOtaStateByte reads the device's reply into flag and offsetIndex.
 */
package com.cyrero.movebond.ble.bleEntity;

import com.cyrero.movebond.util.ByteUtil;
import com.cyrero.movebond.util.TextUtil;

/**
 * @Desc: OTA
 */

public class OtaBleEntity extends BaseBleEntity {
    public static final String TAG = "OtaBleEntity";

    private String version;
    private int flag;
    private int offsetIndex;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getOffsetIndex() {
        return offsetIndex;
    }

    public void setOffsetIndex(int offsetIndex) {
        this.offsetIndex = offsetIndex;
    }

    /**
     * 固件版本请求
     */
    public byte[] getOtaState() {
        // One length byte is followed by the string's bytes, so "1.2.3" gives 05 and then its five
        // ASCII bytes. A null or blank version yields an empty array.
        if (!TextUtil.isBlank(version)) {
            byte[] textBuf = version.getBytes();
            byte[] buf = new byte[version.length() + 1];

            buf[0] = (byte) version.length();

            System.arraycopy(textBuf, 0, buf, 1, version.length());

            return buf;
        } else {
            return new byte[]{};
        }
    }


    /**
     * 回复
     */
    public void parseOtaStateByte(byte[] buf) {
        // ota flag
        this.flag = buf[0] & 0xFF;
        // A one-byte reply carries only the flag and leaves offsetIndex unchanged. For longer
        // replies, ByteUtil reads the offset starting at index 4.
        if (buf.length > 1) {
            int startByte = 4;
            this.offsetIndex = ByteUtil.getIntByStart(buf, startByte);
        }
    }

    @Override
    public String toString() {
        return "OtaBleEntity{" +
                "version='" + version + '\'' +
                ", flag=" + flag +
                ", offsetIndex=" + offsetIndex +
                '}';
    }
}
