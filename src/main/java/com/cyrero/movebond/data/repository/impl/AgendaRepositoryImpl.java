/*
 * Binds the generic repository to AgendaEntity and adds no methods, so every call goes through the
 * inherited data store logic.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.repository.IAgendaRepository;

public class AgendaRepositoryImpl extends DataRepositoryImpl<AgendaEntity> implements IAgendaRepository {

    public AgendaRepositoryImpl(Context context) {
        super(context);
    }
}
