/*
 * Repository for ContactEntity, with only the generic IDataRepository calls.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.ContactEntity;

public interface IContactRepository extends IDataRepository<ContactEntity> {
}
