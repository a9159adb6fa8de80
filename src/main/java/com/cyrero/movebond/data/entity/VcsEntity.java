package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a verification code sent to an e-mail address or phone. type 0 is register, 1 is
 * find password. sid names the code on the server.
 */
public class VcsEntity extends BaseEntity {
    @SerializedName("sid")
    private String sid;
    @SerializedName("vcode")
    private String vcode;
    @SerializedName("to")
    private String to;
    @SerializedName("type")
    private int type;
    @SerializedName("language")
    private String language;

    public String getSid() {
        return sid;
    }

    @Override
    public String getEntityId() {
        return sid;
    }

    @Override
    public String getEntityDefaultFileName() {
        return VcsEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        return "vcs/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "vcs/{$1}";
    }
}
