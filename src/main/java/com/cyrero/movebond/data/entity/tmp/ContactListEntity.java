package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for a reply whose list sits under "contacts"; getListT returns it to BaseListEntity
 * callers, or null if absent.
 */
public class ContactListEntity extends BaseListEntity<ContactEntity> {
    @SerializedName("contacts")
    private List<ContactEntity> contacts;

    @Override
    public List<ContactEntity> getListT() {
        return contacts;
    }
}
