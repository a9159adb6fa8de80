/*
 * Repository for AgendaEntity, with only the generic IDataRepository calls.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.AgendaEntity;

public interface IAgendaRepository extends IDataRepository<AgendaEntity> {
}
