package com.cyrero.movebond.data.uiEntity;

/**
 * A verification code request: where to send it (to), what for (type 0 register, 1 find password),
 * and the code the user typed (vcode) for the sid the server returned.
 */
public class Vcs extends BaseUiEntity {
    private String sid;
    private String vcode;
    private String to;
    private int type;
    private String language;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
