/*
 * Only a constructor; every operation is inherited from DataRepositoryImpl typed to
 * SportDataTimeStampEntity.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.repository.ISportDataTimeStampRepository;

public class SportDataTimeStampRepositoryImpl extends DataRepositoryImpl<SportDataTimeStampEntity> implements ISportDataTimeStampRepository {

    public SportDataTimeStampRepositoryImpl(Context context) {
        super(context);
    }
}
