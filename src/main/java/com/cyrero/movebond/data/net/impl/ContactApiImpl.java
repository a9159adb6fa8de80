/*
 * Ties the contact API interface to the shared RestApiImpl base typed to ContactEntity; it
 * declares no requests of its own and only hands the context and mapper to the base constructor.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.net.IContactApi;

public class ContactApiImpl extends RestApiImpl<ContactEntity> implements IContactApi {
    public ContactApiImpl(Context context, EntityJsonMapper<ContactEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }
}
