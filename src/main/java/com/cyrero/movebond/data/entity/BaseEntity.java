package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the Gson wire models. Every reply carries error_id and error_msg next to its payload, and
 * each entity names its cache key and the URL templates of its REST resource.
 */
public abstract class BaseEntity {
    @SerializedName("error_id")
    private int error_id;
    @SerializedName("error_msg")
    private String error_msg;

    public BaseEntity() {
    }

    public int getError_id() {
        return error_id;
    }

    public void setError_id(int error_id) {
        this.error_id = error_id;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    /**
     * The id part of the cache file name of this entity.
     */
    public abstract String getEntityId();

    /**
     * The name part of the cache file name of this entity.
     */
    public abstract String getEntityDefaultFileName();

    /**
     * URL template of one item, relative to the API base, with {$n} placeholders.
     */
    public abstract String GetTURL();

    /**
     * URL template of the list of items.
     */
    public abstract String GetListTURL();
}
