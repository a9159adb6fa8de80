package com.cyrero.movebond.data.uiEntity;

/**
 * Base of the models the UI works with. error_id and error_msg carry the server's reply status;
 * they are copied over from the entity by field name.
 */
public class BaseUiEntity {
    private int error_id;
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

    public BaseUiEntity() {
    }
}
