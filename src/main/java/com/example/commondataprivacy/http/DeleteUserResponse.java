/*
 * Holds only the server's error_id, mapped by Gson through the annotation. ReactivateAccountDialog
 * treats 0 as success.
 */
package com.example.commondataprivacy.http;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the delete and reactivate calls.
 */
public class DeleteUserResponse {
    @SerializedName("error_id")
    private int errorId;

    public int getErrorId() {
        return errorId;
    }

    @Override
    public String toString() {
        return "DeleteUserResponse{errorId=" + errorId + "}";
    }
}
