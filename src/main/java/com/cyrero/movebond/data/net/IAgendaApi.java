package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.AgendaEntity;

/**
 * Generic IRestApi calls typed to AgendaEntity, with no extra operations.
 */
public interface IAgendaApi extends IRestApi<AgendaEntity> {
}
