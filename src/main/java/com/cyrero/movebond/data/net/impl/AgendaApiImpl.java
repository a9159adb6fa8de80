/*
 * Holds the REST access for agenda entities; the class only passes a context and an AgendaEntity
 * mapper to RestApiImpl and adds no requests of its own.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.net.IAgendaApi;

public class AgendaApiImpl extends RestApiImpl<AgendaEntity> implements IAgendaApi  {


    public AgendaApiImpl(Context mContext, EntityJsonMapper<AgendaEntity> entityJsonMapper) {
        super(mContext, entityJsonMapper);
    }


}
