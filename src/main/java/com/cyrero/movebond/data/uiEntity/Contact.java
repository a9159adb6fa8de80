/*
 * Holds a contact's ids, name and phone. Of these, only device_id has a setter and only uid has a
 * getter here.
 */
package com.cyrero.movebond.data.uiEntity;

/**
 * A contact of a kid watch.
 */
public class Contact extends BaseUiEntity {
    private String contact_id;
    private String device_id;
    private String uid;
    private String name;
    private String phone;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getUid() {
        return uid;
    }
}
