package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Free data carried by a cms entry.
 */
public class CustomData {
    @SerializedName("type")
    private String type;
    @SerializedName("content")
    private String content;
}
