package com.cyrero.movebond.common;

/**
 * Build-wide constants; every feature switch is off in this build.
 */
public class ApkConfig {
    public static final boolean DEBUG = false;
    public static final boolean BT_BOND_ENABLE = false;

    public static final boolean ProtocolVersionCheckEnable = false;
    //协议版本号
    public static final int APK_PROTOCOL_VERSION = 1;

    // Signature permission (declared in the manifest) that senders to the app's dynamic receivers must hold.
    public static final String BROADCAST_PERMISSION = "com.cyrero.movebond.permission.APP_BROADCAST";
}
