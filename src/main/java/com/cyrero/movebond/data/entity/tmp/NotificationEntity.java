package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * The notification part of a cms entry.
 */
public class NotificationEntity {
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
}
