package com.cyrero.movebond.ble.bleEntity;

import android.os.Build;

import com.cyrero.movebond.ble.BleCommand;
import com.cyrero.movebond.processSync.CloudURL;

/**
 * 绑定/登录/token. The band keeps the binding account's user id as its token.
 */
public class BindBleEntity extends BaseBleEntity {

    /**
     * Login reply code: 0 logged in, 2 not bound to this account, -1 no reply byte.
     */
    private int loginCode = -1;
    private String token;

    /**
     * Same value as the LOGIN packet BleCmdManager.bindLogin sends.
     */
    public byte[] makeLoginCommand() {
        return BleCommand.makeLoginCommandValue(CloudURL.USER_ID(), Build.DEVICE);
    }

    /**
     * WRITETOKEN carries the user id as plain text, as READTOKEN gives it back.
     */
    public byte[] makeTokenCommand() {
        return CloudURL.USER_ID().getBytes();
    }

    public void parseLoginByte(byte[] buf) {
        loginCode = (buf != null && buf.length >= 1) ? buf[0] : -1;
    }

    public void parseReadTokenByte(byte[] buf) {
        token = (buf != null) ? new String(buf) : null;
    }

    @Override
    public String toString() {
        return "BindBleEntity{loginCode=" + loginCode + ", token=" + token + "}";
    }
}
