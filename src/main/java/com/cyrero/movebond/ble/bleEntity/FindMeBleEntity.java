/*
 * Find-my-watch and find-my-phone messages over BLE; the watch result parser keeps the raw buffer
 * as the packet, while the other methods only log or ignore their input.
 */
package com.cyrero.movebond.ble.bleEntity;

import com.cyrero.movebond.util.LogUtil;

public class FindMeBleEntity extends BaseBleEntity {
    public byte[] makeFindMyWatchCommand() {
        return null;
    }

    public void parseFindMyWatchByte(byte[]buffer){
        // Logs the array's default toString, which is its type and identity hash, not its byte
        // contents.
        LogUtil.d("parseFindMyWatchByte",buffer.toString());
    }

    public void parseFindMyWatchResultByte(byte[]buffer){
        // Stores the same array reference as the packet, so later changes to buffer are visible
        // through getPkg.
        setPkg(buffer);
        LogUtil.d("parseFindMyWatchResultByte",buffer.toString());
    }

    public void parseFindMyPhoneStartByte(byte[]buffer){
    }

    public void parseFindMyPhoneCancelByte(byte[]buffer){
    }
}
