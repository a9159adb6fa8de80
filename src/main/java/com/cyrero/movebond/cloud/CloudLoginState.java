package com.cyrero.movebond.cloud;

import android.content.Context;

import java.io.File;

/**
 * Where the user's avatar picture is kept before it goes to the cloud.
 */
public class CloudLoginState {

    private static final String AVATAR_PIC_FILE_NAME = "user_avatar.png";

    public static String getAvatarPicFileName() {
        return AVATAR_PIC_FILE_NAME;
    }

    public static File getUserPicRestoreFile(Context context) {
        return new File(context.getFilesDir(), AVATAR_PIC_FILE_NAME);
    }
}
