/*
 * Common state for the BLE entities shown here: an ack flag, an error code, an sid and a raw
 * packet. Subclasses inherit these plain getters and setters; setPkg keeps the given array
 * reference.
 */
package com.cyrero.movebond.ble.bleEntity;

public class BaseBleEntity {
    private boolean isAck;
    private int errorCode;
    private int sid;
    private byte[] pkg;

    public boolean isAck() {
        return isAck;
    }

    public void setAck(boolean ack) {
        isAck = ack;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public byte[] getPkg() {
        return pkg;
    }

    public void setPkg(byte[] pkg) {
        this.pkg = pkg;
    }
}
