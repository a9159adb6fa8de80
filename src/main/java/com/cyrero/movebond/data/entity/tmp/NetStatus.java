/*
 * Error code and message of a reply, filled by Gson; HaveRegisterEntity extends it so its replies
 * carry both. error_id is an int, so a reply without that key reads as 0, the same as success.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * Status part of a reply. A new NetStatus means success (error_id 0).
 */
public class NetStatus {
    @SerializedName("error_id")
    private int error_id;
    @SerializedName("error_msg")
    private String error_msg;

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

    @Override
    public String toString() {
        return "NetStatus{" +
                "error_id=" + error_id +
                ", error_msg='" + error_msg + '\'' +
                '}';
    }
}
