package com.example.commondataprivacy.http;

/**
 * Body of the verify call: the account to delete and its proof of ownership.
 */
public class VerifyUserRequest {
    private String access_token;
    private String email;
    private String password;
    private String username;
    private String platform;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
