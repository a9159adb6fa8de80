/*
 * Repository for FenceEntity, with only the generic IDataRepository calls.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.FenceEntity;

public interface IFenceRepository extends IDataRepository<FenceEntity> {
}
