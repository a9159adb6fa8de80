package com.example.commondataprivacy.http;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the verify call. sid names the code the server mailed; the delete call sends it back.
 */
public class VerifyUserResponse {
    @SerializedName("error_id")
    private int errorId;
    private String sid;

    public int getErrorId() {
        return errorId;
    }

    public String getSid() {
        return sid;
    }

    @Override
    public String toString() {
        return "VerifyUserResponse{errorId=" + errorId + ", sid='" + sid + "'}";
    }
}
