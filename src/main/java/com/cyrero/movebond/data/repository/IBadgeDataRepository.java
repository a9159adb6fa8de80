/*
 * Repository for BadgeEntity, with only the generic IDataRepository calls.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.BadgeEntity;

public interface IBadgeDataRepository extends IDataRepository<BadgeEntity> {
}
