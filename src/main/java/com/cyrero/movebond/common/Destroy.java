package com.cyrero.movebond.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.cyrero.movebond.AndroidApplication;

/**
 * Frees the decoded pictures (avatars, badges, shares) the image cache keeps in memory.
 */
public class Destroy {

    /**
     * The last screen is gone: nothing on screen needs the cached pictures any more.
     */
    public static void onActivityDestroy(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Memory is low: the cached pictures go first.
     */
    public static void recycleBitmaps() {
        Glide.get(AndroidApplication.getInstance()).clearMemory();
    }
}
