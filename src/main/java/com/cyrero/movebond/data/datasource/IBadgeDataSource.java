/*
 * Binds the generic entity data source contract to BadgeEntity and adds no calls of its own.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.BadgeEntity;

public interface IBadgeDataSource extends IEntityDataSource<BadgeEntity> {
}
