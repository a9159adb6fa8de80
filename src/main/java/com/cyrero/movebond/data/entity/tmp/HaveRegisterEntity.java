package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of account/{id}/registered and device/{id}/registered: whether the e-mail, phone or device
 * is registered, and whether it is registered to the current user.
 */
public class HaveRegisterEntity extends NetStatus {
    @SerializedName("registered")
    private boolean registered;
    @SerializedName("isme")
    private boolean isme;

    public boolean isRegistered() {
        return registered;
    }

    public boolean isme() {
        return isme;
    }
}
