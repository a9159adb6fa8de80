package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a contact of a kid watch. uid is the account the contact belongs to.
 */
public class ContactEntity extends BaseEntity {
    @SerializedName("contact_id")
    private String contact_id;
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;

    public String getContact_id() {
        return contact_id;
    }

    @Override
    public String getEntityId() {
        return contact_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return ContactEntity.class.getSimpleName();
    }

    /**
     * {$1} is the device id. An item that has its id addresses itself under the list.
     */
    @Override
    public String GetTURL() {
        if (contact_id != null) {
            return "device/{$1}/contacts/" + contact_id;
        }
        return "device/{$1}/contacts";
    }

    @Override
    public String GetListTURL() {
        return "device/{$1}/contacts";
    }
}
