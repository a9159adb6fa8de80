/*
 * Repository for SportDataTimeStampEntity, with only the generic IDataRepository calls.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;

public interface ISportDataTimeStampRepository extends IDataRepository<SportDataTimeStampEntity> {
}
