/*
 * Binds the generic entity data source contract to AgendaEntity and adds no calls of its own.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.AgendaEntity;

public interface IAgendaDataSource extends IEntityDataSource<AgendaEntity> {
}
