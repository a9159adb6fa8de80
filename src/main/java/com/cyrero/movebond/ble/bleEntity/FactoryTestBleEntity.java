/*
 * Echo round-trip for factory testing: makeSendEchoCommand turns echoText into bytes with the
 * platform default charset, and parseSendEchoByte turns received bytes back into echoText with
 * that same charset.
 */
package com.cyrero.movebond.ble.bleEntity;

public class FactoryTestBleEntity extends BaseBleEntity {

    private String echoText;

    public String getEchoText() {
        return echoText;
    }

    public void setEchoText(String echoText) {
        this.echoText = echoText;
    }

    /**
     * With text "hi" the result is {0x68, 0x69}; an empty string yields an empty array rather than
     * the fixed pattern.
     */
    public byte[] makeSendEchoCommand() {
        // falls back to a fixed pattern when no echo text is set
        byte[] result = {0x01, 0x02, 0x03, 0x04};
        if(echoText != null) {
            result = echoText.getBytes();
        }
        return result;
    }

    public void parseSendEchoByte(byte[] buffer) {
        // A null or empty buffer keeps the previous echoText instead of clearing it.
        if(buffer != null && buffer.length > 0) {
            echoText = new String(buffer);
        }
    }

    @Override
    public String toString() {
        return "FactoryTestBleEntity{" +
                "echoText='" + echoText + '\'' +
                '}';
    }
}
