/*
 * Binds the generic repository to ContactEntity with no extra methods, so contacts use the
 * inherited store selection and CRUD calls.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.repository.IContactRepository;

public class ContactRepositoryImpl extends DataRepositoryImpl<ContactEntity> implements IContactRepository {

    public ContactRepositoryImpl(Context context) {
        super(context);
    }

}
