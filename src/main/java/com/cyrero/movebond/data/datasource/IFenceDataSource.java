/*
 * Binds the generic entity data source contract to FenceEntity and adds no calls of its own.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.FenceEntity;

public interface IFenceDataSource extends IEntityDataSource<FenceEntity> {
}
