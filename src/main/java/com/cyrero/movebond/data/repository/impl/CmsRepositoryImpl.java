/*
 * Sends CMS messages and fetches message and notification lists by casting the store the factory
 * creates to ICmsDataSource.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.ICmsDataSource;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.repository.ICmsRepository;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

/**
 * {@link ICmsRepository} for retrieving CMS data.
 */
public class CmsRepositoryImpl extends DataRepositoryImpl<CmsEntity> implements ICmsRepository {

    public CmsRepositoryImpl(Context context) {
        super(context);
    }

    @Override
    public Observable<Cms> sendCms(CmsEntity cmsEntity) {
        // Each method passes a fresh empty CmsEntity to the factory, so store selection never
        // depends on the caller's argument, which goes only to the data source. No scheduler is
        // applied, so threading is left to the subscriber.
        return ((ICmsDataSource) this.dataStoreFactory.create(new CmsEntity())).sendCms(cmsEntity);
    }

    @Override
    public Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsListEntity) {
        return ((ICmsDataSource) this.dataStoreFactory.create(new CmsEntity())).getCmsListMessage(cmsListEntity);
    }

    @Override
    public Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsListEntity) {
        return ((ICmsDataSource) this.dataStoreFactory.create(new CmsEntity())).getCmsListNotification(cmsListEntity);
    }
}
