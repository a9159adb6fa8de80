package com.cyrero.movebond.ble;

/**
 * What BleCmdManager reports to the service that owns the link, besides the band's commands it
 * dispatches through BleCommand.
 */
public interface BleCmdManagerCallback extends BleCommand.BleCommandCallback {

    void setCommandChannelBusy(String tag);

    void onDeviceFound();

    void onDeviceConnected();

    void onNotificationEnabled();

    void onDeviceDisconnected();

    void onLoginSuccess();

    void onError(String errMsg, int status);

    void onRssiChange(int rssi);

    void showToast(String msg);

    void onSendSuccess(float speed, long total, long delta);

    void setHighSpeed();

    void setLowSpeed();

    void setBtOk();

    void addReSendQueue(int sid);

    void onSendCommandChannelIdle();

    void onCommandChannelIdle();

    void onCommandWriteSuccess();

    void onCharChannelIdle();

    /**
     * Queues a send; priority is the command's (acks go one up), type 0 command, 1 ack.
     */
    void appendCommand(Runnable runable, int priority, int type);

    boolean isLogin();

    boolean requestLogin();
}
