/*
 * Disk-side source for the sendVcode operation that only forwards its cache to
 * DiskEntityDataSource; the operation itself throws.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IVcsDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.uiEntity.Vcs;

import rx.Observable;

public class DiskVcsDataSource extends DiskEntityDataSource<VcsEntity> implements IVcsDataSource {

    public DiskVcsDataSource(IEntityCache<VcsEntity> entityCache) {
        super(entityCache);
    }

    @Override
    public Observable<Vcs> sendVcode(final VcsEntity vcsEntity, final Class<?> resultClass, final String... urlParams) {
        // Neither the entity, the resultClass nor the urlParams are read; the exception is raised
        // at call time.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
