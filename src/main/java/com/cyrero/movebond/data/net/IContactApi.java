package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.ContactEntity;

/**
 * Generic IRestApi calls typed to ContactEntity, with no extra operations.
 */
public interface IContactApi extends IRestApi<ContactEntity> {
}
