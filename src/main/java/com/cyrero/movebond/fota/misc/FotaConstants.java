package com.cyrero.movebond.fota.misc;

public class FotaConstants {

    /**
     * Folder under the external storage where the verified update files wait for the band.
     */
    public static final String UPDATE_FILE_DIR_OTA = ".movebond/ota";
}
