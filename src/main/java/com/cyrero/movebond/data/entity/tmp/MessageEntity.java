package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * The message part of a cms entry.
 */
public class MessageEntity {
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
}
