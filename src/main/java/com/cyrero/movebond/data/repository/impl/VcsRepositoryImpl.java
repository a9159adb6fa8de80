/*
 * Forwards sendVcode to a data source from the factory's cloud store, and passes the caller's
 * result class and extra strings on untouched.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IVcsDataSource;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.repository.IVcsRepository;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public class VcsRepositoryImpl extends DataRepositoryImpl<VcsEntity> implements IVcsRepository {
    public VcsRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<Vcs> sendVcode(VcsEntity vcsEntity, Class<?> tClass, String... extra) {
        IVcsDataSource iVcsDataSource = (IVcsDataSource) dataStoreFactory.createCloudDataStore(vcsEntity);
        // No scheduler is set, so the Observable runs on whatever thread the source or the
        // subscriber chooses.
        return iVcsDataSource.sendVcode(vcsEntity, tClass, extra);
    }
}
