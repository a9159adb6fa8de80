/*
 * Maps the account fields to and from the server's snake_case JSON keys through Gson. It ties the
 * account to its cache key and REST paths through the BaseEntity hooks. uid is both the value
 * setUid writes and the entity id, so the cache key stays null until uid is set or parsed. Most
 * fields have no accessor and travel only through Gson.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an account: profile, credentials for login, register and password change, and the
 * access token the server hands out.
 */
public class AccountEntity extends BaseEntity {
    @SerializedName("uid")
    private String uid;
    @SerializedName("username")
    private String username;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("password")
    private String password;
    @SerializedName("new_password")
    private String new_password;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("profile")
    private String profile;
    @SerializedName("gender")
    private String gender;
    /**
     * height is a float but weight is an int, so a JSON weight with a fraction, such as 65.5,
     * cannot be read into this field by Gson.
     */
    @SerializedName("height")
    private float height;
    @SerializedName("weight")
    private int weight;
    /**
     * The full birthday value is kept alongside the separate year, month and date fields. The
     * class itself does nothing to keep them in step.
     */
    @SerializedName("birthday")
    private long birthday;
    @SerializedName("birth_year")
    private int birth_year;
    @SerializedName("birth_month")
    private int birth_month;
    @SerializedName("birth_date")
    private int birth_date;
    @SerializedName("age")
    private int age;
    @SerializedName("unit_value")
    private int unit_value;
    @SerializedName("unit_weight_value")
    private int unit_weight_value;
    @SerializedName("orientation")
    private int orientation;
    @SerializedName("language")
    private String language;
    @SerializedName("platform")
    private String platform;
    @SerializedName("openid")
    private String openid;
    @SerializedName("secret")
    private String secret;
    @SerializedName("sid")
    private String sid;
    @SerializedName("vcode")
    private String vcode;
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("access_expired_at")
    private long access_expired_at;
    @SerializedName("access_expired_time")
    private long access_expired_time;
    @SerializedName("account_expired_time")
    private int account_expired_time;
    @SerializedName("mtime")
    private long mtime;
    @SerializedName("devicename")
    private String devicename;
    @SerializedName("devicetime")
    private long devicetime;

    /**
     * Returns null until uid is set or parsed from a reply.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPlatform() {
        return platform;
    }

    public String getOpenid() {
        return openid;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Keyed by uid, so the cache file of an account is AccountEntity_<uid>.
     */
    @Override
    public String getEntityId() {
        return uid;
    }

    @Override
    public String getEntityDefaultFileName() {
        // Uses the simple class name, so renaming the class changes the cache file name and
        // earlier cached files no longer match.
        return AccountEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        // The template is constant and does not read uid itself. The {$1} placeholder must still
        // be replaced before the path can be requested.
        return "account/{$1}";
    }

    @Override
    public String GetListTURL() {
        // Has no placeholder, unlike the single-item template.
        return "account";
    }
}
