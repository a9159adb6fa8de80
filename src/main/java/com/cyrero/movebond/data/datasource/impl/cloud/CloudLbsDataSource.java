/*
 * Fetches location data from the remote API and writes each successful result into the entity
 * cache as it passes through the stream. History queries and device syncs share one caching
 * action, so both fill the same cache.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ILbsDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.net.ILbsApi;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * Api in network remote
 */
public class CloudLbsDataSource extends CloudEntityDataSource<LbsEntity> implements ILbsDataSource {
    /**
     * Kept with its specific interface type so the location endpoints can be called; the
     * superclass receives the same object.
     */
    private final ILbsApi mApi;

    public CloudLbsDataSource(ILbsApi api, IEntityCache<LbsEntity> entityCache) {
        super(api, entityCache);
        mApi = api;
    }

    @Override
    public Observable<Lbs> getHistoryLocation(LbsEntity lbsEntity) {
        return mApi.getHistoryLocation(lbsEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Lbs> syncDeviceLocation(List<Device> devices) {
        return mApi.syncDeviceLocation(devices).doOnNext(saveToCacheAction);
    }

    /**
     * Runs through doOnNext before subscribers see each item. Results that are null or carry a
     * nonzero error id still pass through, but they are not cached.
     */
    private final Action1<Lbs> saveToCacheAction = new Action1<Lbs>() {
        @Override
        public void call(final Lbs lbsTuple) {
            if (lbsTuple != null && lbsTuple.getError_id() == 0 /*success*/) {
                LbsEntity lbsEntity = new LbsEntity();
                // The key entity carries only the device id copied from the result.
                lbsEntity.setDevice_id(lbsTuple.getDevice_id());
                tEntityCache.put(lbsEntity, lbsTuple, Lbs.class);
            }
        }
    };


}
