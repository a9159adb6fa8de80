/*
 * Builds an empty gesture-sync command and ignores any bytes passed for parsing.
 */
package com.cyrero.movebond.ble.bleEntity;

public class SyncGestureBleEntity extends BaseBleEntity {
    public byte[] makeSyncGestureCommand() {
        return new byte[0];
    }

    public void parseSyncGestureByte(byte[] data) {

    }
}
