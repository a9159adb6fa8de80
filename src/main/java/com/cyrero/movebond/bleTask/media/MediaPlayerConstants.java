package com.cyrero.movebond.bleTask.media;

/**
 * Music players the band's music keys can drive.
 */
public class MediaPlayerConstants {

    /**
     * Package name parts of known music players; an installed package containing one of them
     * counts as a music player.
     */
    public static final String[] MUSIC_APPS = {
            "com.android.music",
            "com.google.android.music",
            "com.jrdcom.music",
            "com.cyrero.music5",
            "com.kugou.android",
            "com.tencent.qqmusic",
            "fm.xiami",
            "com.ting.mp3",
            "com.sds.android.ttpod",
            "com.android.mediacenter",
            "com.lge.music",
            "com.htc.music",
            "com.miui.player",
            "com.sonyericsson.music",
            "com.lewa.player",
            "deezer",
            "com.spotify.music"
    };
}
