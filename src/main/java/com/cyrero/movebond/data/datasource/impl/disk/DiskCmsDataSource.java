/*
 * Local cache counterpart of the Cms data source in which every operation, the send and both list
 * reads, throws UnsupportedOperationException when called. Callers get no Observable back, and
 * nothing touches the cache.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ICmsDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

/**
 * Api in disk file system cache
 */
public class DiskCmsDataSource extends DiskEntityDataSource<CmsEntity> implements ICmsDataSource {
    public DiskCmsDataSource(IEntityCache<CmsEntity> diskCache) {
        super(diskCache);
    }

    @Override
    public Observable<Cms> sendCms(CmsEntity cmsEntity) {
        // The exception is thrown synchronously, so placing the call inside an Observable chain
        // does not turn it into an onError signal.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsListEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsListEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
