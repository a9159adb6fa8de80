/*
 * Sends messages and loads message and notification lists through ICmsApi, returning each API
 * Observable unchanged and never writing the cache. The two list calls take a CmsListEntity
 * instead of a CmsEntity, so they are not bound to this class's entity type.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ICmsDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.net.ICmsApi;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

public class CloudCmsDataSource extends CloudEntityDataSource<CmsEntity> implements ICmsDataSource {

    /**
     * Same object as the inherited restApi, typed as ICmsApi for the message calls.
     */
    private final ICmsApi mApi;

    public CloudCmsDataSource(ICmsApi api, IEntityCache<CmsEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
        this.mApi = api;
    }

	@Override
	public Observable<Cms> sendCms(CmsEntity tThrizyEntity) {
		return mApi.sendCms(tThrizyEntity);
	}
	
	@Override
	public Observable<List<Cms>> getCmsListMessage(CmsListEntity tThrizyEntity){
		return mApi.getCmsListMessage(tThrizyEntity);
	}
	
	@Override
	public Observable<List<Cms>> getCmsListNotification(CmsListEntity tThrizyEntity) {		
		return mApi.getCmsListNotification(tThrizyEntity);
	}
}
