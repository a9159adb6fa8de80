/*
 * Repository for device records. Each operation asks the inherited data-store factory for a device
 * data source and returns that source's Observable unchanged, with no scheduler or mapping added.
 * The factory is always given a freshly built, empty DeviceEntity, so the caller's entity and
 * extra strings go only to the data-source call. The class also exposes an action that records a
 * device in the cached current-uid entry, and it keeps the context so that action can open the
 * cache when it runs.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.cache.impl.EntityCacheImpl;
import com.cyrero.movebond.data.datasource.IDeviceDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceIdTypeEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.repository.IDeviceRepository;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.data.uiEntity.Device;

import rx.Observable;
import rx.functions.Action1;

public class DeviceRepositoryImpl extends DataRepositoryImpl<DeviceEntity> implements IDeviceRepository {
    /**
     * Kept for saveUidToCacheAction, which builds a new entity cache from this context each time
     * it is called.
     */
    private Context mContext;

    public DeviceRepositoryImpl(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity entity, String... extra) {
        DeviceEntity deviceEntity = new DeviceEntity();
        // The cast assumes the factory returns an IDeviceDataSource for a DeviceEntity; any other
        // type fails here with ClassCastException.
        IDeviceDataSource deviceDataSource = (IDeviceDataSource) dataStoreFactory.create(deviceEntity);

        Observable<HaveRegisterEntity> observable = deviceDataSource.checkDeviceIsExist(entity, extra);
        return observable;
    }

    @Override
    public Observable<NetStatus> bindDevice(ContactEntity contactEntity, String... extra) {
        DeviceEntity deviceEntity = new DeviceEntity();
        IDeviceDataSource deviceDataSource = (IDeviceDataSource) dataStoreFactory.create(deviceEntity);

        Observable<NetStatus> observable = deviceDataSource.bindDevice(contactEntity, extra);
        return observable;
    }

	@Override
	public Observable<NetStatus> deleteDeviceBinded(DeviceEntity entity, String... extra) {
		DeviceEntity deviceEntity = new DeviceEntity();
		IDeviceDataSource deviceDataSource = (IDeviceDataSource) dataStoreFactory.create(deviceEntity);

		Observable<NetStatus> observable = deviceDataSource.deleteDeviceBinded(entity, extra);
		return observable;
	}

	@Override
	public Observable<NetStatus> transferDeviceAdmin(DeviceEntity entity, String... extra) {
		DeviceEntity deviceEntity = new DeviceEntity();
		IDeviceDataSource deviceDataSource = (IDeviceDataSource) dataStoreFactory.create(deviceEntity);

		Observable<NetStatus> observable = deviceDataSource.transferDeviceAdmin(entity, extra);
		return observable;
	}

    // Adds the device to the cached current uid's device list when it is not there yet
    public final Action1<Device> saveUidToCacheAction = new Action1<Device>() {
        @Override
        public void call(final Device device) {
            // A null device is ignored, and nothing is read or written.
            if (device != null) {
                // The cache is created before the model check and captured by the subscriber
                // below, which uses it only when a new device is added.
                final IEntityCache uidCache = new EntityCacheImpl<CurrentUidEntity>(mContext);
                // Without a model instance the action returns quietly.
                if(CurrentUidModel.getInstance() == null) return;
                // The cache update happens inside onNext, each time the model delivers a uid
                // through this subscriber.
                CurrentUidModel.getInstance().getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
                                          @Override
                                          public void onNext(CurrentUid currentUid) {
                                              super.onNext(currentUid);
                                              boolean isDeviceExist = false;

                                              // Ids are compared ignoring case, and the scan goes
                                              // on after a match; for example, a cached id "AB12"
                                              // matches a device id "ab12", so nothing is added or
                                              // written.
                                              for (DeviceIdTypeEntity item : currentUid.getDevice_id_list()) {
                                                  if (item.getDevice_id().equalsIgnoreCase(device.getDevice_id())) {
                                                      isDeviceExist = true;
                                                  }
                                              }
                                              if (!isDeviceExist) {
                                                  // The new entry takes its type from the account
                                                  // model's current device type, not from the device
                                                  // passed in.
                                                  DeviceIdTypeEntity deviceIdTypeEntity = new DeviceIdTypeEntity();
                                                  deviceIdTypeEntity.setDevice_id(device.getDevice_id());
                                                  deviceIdTypeEntity.setDevice_type(AccountModel.getInstance().getCurrentDeviceType().getValue());
                                                  // The device becomes current only when it is newly
                                                  // added; if it already exists, the current device
                                                  // stays as it was.
                                                  currentUid.setCurrent_device_id(deviceIdTypeEntity);
                                                  currentUid.getDevice_id_list().add(deviceIdTypeEntity);
                                                  // The whole updated CurrentUid, with its grown list,
                                                  // is stored through the cache under a new
                                                  // CurrentUidEntity key.
                                                  uidCache.put(new CurrentUidEntity(), currentUid, CurrentUid.class);
                                              }
                                          }

                                          @Override
                                          public void onError(Throwable e) {
                                              // Errors and completion only pass on to
                                              // DefaultSubscriber, so a failed lookup writes
                                              // nothing to the cache.
                                              super.onError(e);
                                          }

                                          @Override
                                          public void onCompleted() {
                                              super.onCompleted();
                                          }
                                      }
                );

            }
        }
    };
}
