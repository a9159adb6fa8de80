/*
 * Call-status command builders and parsers for the BLE link; in the code shown, every make method
 * returns null and each parse method leaves the entity unchanged.
 */
package com.cyrero.movebond.ble.bleEntity;

public class CallBleEntity extends BaseBleEntity {
    public byte[] makeSendCallStatusAcceptCommand() {
        return  null;
    }

    public void parseSendCallStatusAcceptByte(byte[] buffer) {

    }

    public byte[] makeSendCallStatusRingingCommand() {
        return  null;
    }

    public void parseSendCallStatusRingingByte(byte[] buffer) {

    }

    public byte[] makeSendCallStatusRejectCommand() {
        return  null;
    }

    public byte[] makeSendCallStatusUnprocessCommand() {
        return  null;
    }

}
