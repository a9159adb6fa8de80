/*
 * Binds the generic entity data source contract to ContactEntity and adds no calls of its own.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.ContactEntity;

public interface IContactDataSource extends IEntityDataSource<ContactEntity> {
}
