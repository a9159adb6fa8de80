/*
 * Adds nothing of its own; all behaviour is inherited from DataRepositoryImpl typed to
 * FenceEntity.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.repository.IFenceRepository;

public class FenceRepositoryImpl extends DataRepositoryImpl<FenceEntity> implements IFenceRepository {

    public FenceRepositoryImpl(Context context) {
        super(context);
    }


}
