/*
 * Process-wide model that loads, changes and caches watch devices for the signed-in account. It
 * turns UI Device objects into DeviceEntity requests sent through the device repository, runs each
 * request on the io scheduler and reports to the caller's subscriber on the Android main thread.
 * The cached device list and the selected device live on the current account in AccountModel, not
 * here. After a device or the list is fetched, getDeviceEager picks a per-type loader: wifi
 * watches get only the settings model, while kid and connect watches chain the contact, settings,
 * agenda, fence and location models to fill in each cached device. initModel must run before
 * getInstance, and the other models must be ready before any eager load.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.entity.tmp.AgendaListEntity;
import com.cyrero.movebond.data.entity.tmp.ContactListEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceListEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceType;
import com.cyrero.movebond.data.entity.tmp.FenceListEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DataCallback;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.DeviceDataMapper;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IDeviceRepository;
import com.cyrero.movebond.data.repository.impl.DeviceRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Agenda;
import com.cyrero.movebond.data.uiEntity.Contact;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;
import com.cyrero.movebond.data.uiEntity.Fence;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceModel extends BaseModel {
    private static final String TAG = "DeviceModel";
    /**
     * Shared by this class and FencesModel to guard the scratch device-id fields of ContactModel,
     * AgendaModel and FencesModel. Each writer sets the field and calls the matching save action
     * inside one synchronized block, so two loads for different devices on io threads cannot swap
     * ids between the set and the save.
     */
    static final Object tmpIdLock = new Object();
    /**
     * The single instance, created by the first initModel call; later initModel calls keep that
     * instance and its context.
     */
    private static DeviceModel dataModel = null;
    IDeviceRepository deviceRepository;

    /**
     * Private so the only instance comes from initModel; the repository is built from the given
     * context.
     */
    private DeviceModel(Context context) {
        super();

        deviceRepository = new DeviceRepositoryImpl(context);
    }

    /**
     * Throws UnsupportedOperationException until initModel has run, so startup must call initModel
     * first.
     */
    public static DeviceModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the DeviceModel initialization");
        }
        return dataModel;
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new DeviceModel(context);
        }
    }

    /**
     * A null device returns without a request, so the subscriber gets no callback at all. On
     * success saveDevice runs on the io thread before the device reaches the subscriber on the
     * main thread.
     */
    public void getDevice(Device device, DefaultSubscriber<Device> defaultSubscriber) {
        if (device == null) {
            return;
        }

        DeviceEntity deviceEntity = new DeviceEntity();
        NetUtil.copyPriperties(device, deviceEntity);

        deviceRepository.getT(deviceEntity, DeviceEntity.class, Device.class, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .doOnNext(saveDevice)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * Runs on each fetched device. It first caches the id if this is the selected device. Matching
     * ids case-insensitively, it eager-loads the already cached instance if one exists, or else
     * appends the fetched one to the account's list and eager-loads that. When a match exists the
     * fetched object itself is not put in the list.
     */
    Action1<Device> saveDevice = (device -> {
        saveCurrentDeviceIdToCache(device);


        for (Device deviceUI : getAllDeviceList()) {
            if (device.getDevice_id().equalsIgnoreCase(deviceUI.getDevice_id())) {
                //update exsit device
                getDeviceEager(deviceUI);
                return;
            }
        }

        getAllDeviceList().add(device);
        getDeviceEager(device);
    });

    /**
     * Fetches every device and, on the io thread, replaces the account's list with a copy of the
     * result, then starts an eager load for each device with the same callbacks. An empty result
     * leaves the cached list untouched and starts no loads. The subscriber gets the list without
     * waiting for the eager loads, which run as separate chains.
     */
    public void getDeviceListEager(DefaultSubscriber<List<Device>> defaultSubscriber, DataCallback<Device>... callback) {
        deviceRepository.getWrapListT(
                new DeviceEntity()
                , DeviceListEntity.class, Device.class)
                .doOnNext(uiEntities -> {
                    if (!uiEntities.isEmpty()) {
                        setAllDeviceList(new ArrayList<>(uiEntities));
                        for (Device d : getAllDeviceList()) {
                            getDeviceEager(d, callback);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * Fetches the list without eager loading, and an empty result leaves the cache untouched. With
     * 3 devices cached, a reply of 3 is merged by id through setAllDeviceByLazy and a reply of 4
     * replaces the cache. Only the counts are compared, so 3 entirely different devices would
     * still go through the merge.
     */
    public void getDeviceList(DefaultSubscriber<List<Device>> defaultSubscriber) {
        deviceRepository.getWrapListT(new DeviceEntity(), DeviceListEntity.class, Device.class)
                .subscribeOn(Schedulers.io())
                .doOnNext((list) -> {
                    if (!list.isEmpty()) {
                        if (list.size() == getAllDeviceList().size()) {
                            setAllDeviceByLazy(list);
                        } else {
                            setAllDeviceList(list);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * The model is set to MOVEBOND2 first, and the properties are copied from device after it.
     */
    public void addDevice(Device device, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (device == null) {
            return;
        }

        DeviceEntity deviceEntity = new DeviceEntity();
        deviceEntity.setDevice_model(DeviceType.MOVEBOND2.name());
        NetUtil.copyPriperties(device, deviceEntity);

        deviceRepository.addT(deviceEntity, DeviceEntity.class, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * The uid is sent both inside the entity and as the request key.
     */
    public void checkDeviceIsExist(String uid, DefaultSubscriber<HaveRegisterEntity> defaultSubscriber) {
        DeviceEntity uiEntity = new DeviceEntity();
        uiEntity.setDevice_id(uid);

        deviceRepository.checkDeviceIsExist(uiEntity, uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * pwd is written into the caller's Contact as its device id before the copy, so the passed
     * contact keeps that value after the call; pwd is also the request key.
     */
    public void bindDevice(Contact contact, String pwd, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (contact == null) {
            return;
        }

        contact.setDevice_id(pwd);

        ContactEntity contactEntity = new ContactEntity();
        NetUtil.copyPriperties(contact, contactEntity);

        deviceRepository.bindDevice(contactEntity, pwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    public void updateDevice(Device device, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (device == null) {
            return;
        }

        DeviceEntity deviceEntity = new DeviceEntity();
        NetUtil.copyPriperties(device, deviceEntity);

        deviceRepository.updateT(deviceEntity, DeviceEntity.class, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    public void deleteDevice(Device device, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (device == null) {
            return;
        }

        DeviceEntity deviceEntity = new DeviceEntity();
        NetUtil.copyPriperties(device, deviceEntity);
        Log.d(TAG, "api deleteDevice deviceEntity=" + deviceEntity);

        // Set after the copy so the current account's uid replaces any last_uid carried by device;
        // the log above shows the entity before this change.
        deviceEntity.setLast_uid(AccountModel.getInstance().getCurrentAccount().getUid());

        deviceRepository.deleteT(deviceEntity, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * Same request as deleteDevice, but last_uid comes from the uid argument instead of the
     * current account.
     */
    public void deleteDeviceByToken(Device device, String uid, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (device == null) {
            return;
        }

        DeviceEntity deviceEntity = new DeviceEntity();
        NetUtil.copyPriperties(device, deviceEntity);
        deviceEntity.setLast_uid(uid);

        deviceRepository.deleteT(deviceEntity, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    public void deleteDeviceBinded(Device device, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (device == null) {
            return;
        }

        DeviceEntity deviceEntity = new DeviceEntity();
        NetUtil.copyPriperties(device, deviceEntity);

        deviceRepository.deleteDeviceBinded(deviceEntity, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    public void transferDeviceAdmin(Device device, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (device == null) {
            return;
        }

        DeviceEntity deviceEntity = new DeviceEntity();
        NetUtil.copyPriperties(device, deviceEntity);

        deviceRepository.transferDeviceAdmin(deviceEntity, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);
    }

    /**
     * The list lives on the current account in AccountModel. saveDevice appends to the returned
     * list directly, and the settings and fence save actions update its entries in place.
     */
    public List<Device> getAllDeviceList() {
        return AccountModel.getInstance().getCurrentAccount().getAllDeviceList();
    }

    private void setAllDeviceList(List<Device> allDeviceList) {
        AccountModel.getInstance().getCurrentAccount().setAllDeviceList(allDeviceList);
    }

    private Device newDevice;

    /**
     * A snapshot of the old list is taken before the account's list is replaced, so the old Device
     * objects stay reachable. Each new device is paired with the first old device whose id matches
     * ignoring case, and both are handed to DeviceDataMapper.transformDeviceOnlyRef; a new device
     * with no match is kept as received.
     */
    private void setAllDeviceByLazy(List<Device> allDeviceList) {
        List<Device> oldDeviceListByCache = new ArrayList<>(AccountModel.getInstance().getCurrentAccount().getAllDeviceList());
        AccountModel.getInstance().getCurrentAccount().setAllDeviceList(allDeviceList);
        for (Device newDevice : allDeviceList) {
            for (Device oldDevice : oldDeviceListByCache) {
                if (newDevice.getDevice_id().equalsIgnoreCase(oldDevice.getDevice_id())) {
                    //copy old device with new devices info
                    DeviceDataMapper.transformDeviceOnlyRef(oldDevice, newDevice);
                    break;
                }
            }
        }

    }

    public String getCurrentDeviceId() {
        return (AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDevice_id());
    }

    public Device getCurrDevice() {
        return AccountModel.getInstance().getCurrentAccount().getSelectDevice();
    }

    /**
     * Sets the selection first because the cache step only writes when the device's id matches the
     * selected device from AccountModel, then eager-loads the device with the optional callbacks.
     */
    public void setCurrDevice(Device currDevice, DataCallback<Device>... callback) {
        Log.d(TAG, "setCurrDevice device description :" + currDevice);
        AccountModel.getInstance().getCurrentAccount().setSelectDevice(currDevice);

        saveCurrentDeviceIdToCache(currDevice);

        getDeviceEager(currDevice, callback);

    }

    /**
     * Writes only when the repository is a DeviceRepositoryImpl and the device's id equals,
     * ignoring case, the id of AccountModel's selected device; for any other device it does
     * nothing.
     */
    private void saveCurrentDeviceIdToCache(Device currDevice) {
        if (deviceRepository != null
                && deviceRepository instanceof DeviceRepositoryImpl
                && currDevice.getDevice_id().equalsIgnoreCase(AccountModel.getInstance().getSelectDevice().getDevice_id())) {
            ((DeviceRepositoryImpl) deviceRepository).saveUidToCacheAction.call(currDevice);
        }
    }

    /**
     * Chooses the loader from the current account's device type in AccountModel, not from the
     * passed device. KID_WATCH and CONNECT_WATCH both use the full chain, and WIFI_WATCH uses the
     * settings-only chain. For any other type nothing is loaded and no callback is called.
     */
    public void getDeviceEager(Device currDevice, DataCallback<Device>... callback) {
        if (AccountModel.getInstance().getCurrentDeviceType() == DeviceType.KID_WATCH) {
            getDeviceKidWatchEager(currDevice, callback);
        } else if (AccountModel.getInstance().getCurrentDeviceType() == DeviceType.CONNECT_WATCH) {
            getDeviceKidWatchEager(currDevice, callback);
        } else if (AccountModel.getInstance().getCurrentDeviceType() == DeviceType.WIFI_WATCH) {
            getDeviceWifiWatchEager(currDevice, callback);
        } else if (AccountModel.getInstance().getCurrentDeviceType() == DeviceType.MOVEBOND2) {

        }
    }

    /**
     * Only the first callback is used, and on success or failure it receives the account's
     * selected device, not currDevice.
     */
    public void getDeviceWifiWatchEager(Device currDevice, DataCallback<Device>... callback) {
        Log.d(TAG, "deviceSettingsRepository.getT deviceId" + currDevice.getDevice_id());
        Observable.just(currDevice)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Device, Observable<DeviceSettings>>() {
                    @Override
                    public Observable<DeviceSettings> call(Device device) {

                        DeviceSettingsEntity deviceSettingsEntity = new DeviceSettingsEntity();
                        deviceSettingsEntity.setDevice_id(currDevice.getDevice_id());

                        // saveDeviceSettings runs on the io thread before the main-thread onNext
                        // below, so the cached devices already hold the settings when the callback
                        // fires.
                        return DeviceSettingsModel.getInstance().deviceSettingsRepository.getT(deviceSettingsEntity, DeviceSettingsEntity.class, DeviceSettings.class, deviceSettingsEntity.getDevice_id())
                                .doOnNext(DeviceSettingsModel.getInstance().saveDeviceSettings);
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<DeviceSettings>() {
                    @Override
                    public void onNext(DeviceSettings deviceSettings) {
                        super.onNext(deviceSettings);
                        // Only the first cached device whose id matches currDevice ignoring case
                        // is passed, with currDevice, to
                        // DeviceDataMapper.transformDeviceWithoutRef; later duplicates are
                        // skipped.
                        for (Device device : getAllDeviceList()) {
                            if (currDevice.getDevice_id().equalsIgnoreCase(device.getDevice_id())) {
                                //distinct repeat reference
                                DeviceDataMapper.transformDeviceWithoutRef(device, currDevice);
                                break;
                            }

                        }
                        // A null or empty callback array means no notice is sent.
                        if (callback != null && callback.length > 0) {
                            callback[0].success(AccountModel.getInstance().getCurrentAccount().getSelectDevice());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null && callback.length > 0) {
                            callback[0].failed(AccountModel.getInstance().getCurrentAccount().getSelectDevice());
                        }
                    }
                });
    }


    /**
     * Runs a strict sequence: contacts, settings, agenda, fences, then the latest location. Each
     * request starts only after the previous one emits, and each save action stores its result on
     * the io thread. Any error stops the chain and reaches onError. A step that completes without
     * emitting skips every later step and calls neither callback.
     */
    public void getDeviceKidWatchEager(Device currDevice, DataCallback<Device>... callback) {
        Log.d(TAG, "getDeviceKidWatchEager deviceId" + currDevice.getDevice_id());
        Observable.just(currDevice)
                .subscribeOn(Schedulers.io())
                //get contacts
                .flatMap(new Func1<Device, Observable<List<Contact>>>() {
                    @Override
                    public Observable<List<Contact>> call(Device baseEntity) {
                        // The request key is the id of the emitted device, which is currDevice
                        // itself.
                        return ContactModel.getInstance().contactRepository.getWrapListT(new ContactEntity(), ContactListEntity.class, Contact.class, baseEntity.getDevice_id())
                                .doOnNext(contacts -> {
                                    synchronized (tmpIdLock) {
                                        ContactModel.getInstance().tmpDeviceId = baseEntity.getDevice_id();
                                        ContactModel.getInstance().saveContacts.call(contacts);
                                    }
                                });
                    }
                })
                //get dev settings
                .flatMap(new Func1<List<Contact>, Observable<DeviceSettings>>() {
                    @Override
                    public Observable<DeviceSettings> call(List<Contact> contacts) {
                        // The contacts list is not used here; it only orders this request after
                        // the contacts save.
                        DeviceSettingsEntity deviceSettingsEntity = new DeviceSettingsEntity();
                        deviceSettingsEntity.setDevice_id(currDevice.getDevice_id());

                        Log.d(TAG, "deviceSettingsRepository.getT deviceId" + currDevice.getDevice_id());
                        return DeviceSettingsModel.getInstance().deviceSettingsRepository.getT(deviceSettingsEntity, DeviceSettingsEntity.class, DeviceSettings.class, deviceSettingsEntity.getDevice_id())
                                .doOnNext(DeviceSettingsModel.getInstance().saveDeviceSettings);
                    }

                })
                //get agenda
                .flatMap(new Func1<DeviceSettings, Observable<List<Agenda>>>() {
                    @Override
                    public Observable<List<Agenda>> call(DeviceSettings deviceSettings) {
                        // The settings value is unused; the agenda request only waits for it.
                        return AgendaModel.getInstance().repository.getWrapListT(new AgendaEntity(), AgendaListEntity.class, Agenda.class, currDevice.getDevice_id())
                                .doOnNext(agendaList -> {
                                    synchronized (tmpIdLock) {
                                        AgendaModel.getInstance().deviceIdTmp = currDevice.getDevice_id();
                                        AgendaModel.getInstance().saveAgendaList.call(agendaList);
                                    }
                                });
                    }
                })
                //get fences
                .flatMap(new Func1<List<Agenda>, Observable<List<Fence>>>() {
                    @Override
                    public Observable<List<Fence>> call(List<Agenda> agendas) {
                        // saveFenceList tags the fences with deviceIdTmp when the list arrives, so
                        // the field is set together with the save under the same lock.
                        return FencesModel.getInstance().fenceRepository.getWrapListT(new FenceEntity(), FenceListEntity.class, Fence.class, currDevice.getDevice_id())
                                .doOnNext(fenceList -> {
                                    synchronized (tmpIdLock) {
                                        FencesModel.getInstance().deviceIdTmp = currDevice.getDevice_id();
                                        FencesModel.getInstance().saveFenceList.call(fenceList);
                                    }
                                });
                    }
                })
                //get history location
                .flatMap(new Func1<List<Fence>, Observable<Lbs>>() {
                    @Override
                    public Observable<Lbs> call(List<Fence> fences) {
                        // Location is the last step, and its result is what onNext receives.
                        LbsEntity lbsEntity = new LbsEntity();
                        lbsEntity.setDevice_id(currDevice.getDevice_id());
                        return LbsModel.getInstance().lbsRepository.getT(lbsEntity, LbsEntity.class, Lbs.class, lbsEntity.getDevice_id())
                                .doOnNext(LbsModel.getInstance().saveRecentlyLocation);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Lbs>() {
                    @Override
                    public void onNext(Lbs lbs) {
                        super.onNext(lbs);
                        // Calls NetUtil.copyPriperties from currDevice onto every cached device
                        // with the same id that is a different object. Unlike the wifi loader, it
                        // does not stop at the first match.
                        for (Device device : getAllDeviceList()) {
                            if (currDevice.getDevice_id().equalsIgnoreCase(device.getDevice_id())) {
                                //distinct repeat reference
                                if (currDevice != device) {
                                    NetUtil.copyPriperties(currDevice, device);
                                }
                            }

                        }
                        // As in the wifi loader, only callback[0] is told, and it gets the
                        // account's selected device.
                        if (callback != null && callback.length > 0) {
                            callback[0].success(AccountModel.getInstance().getCurrentAccount().getSelectDevice());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null && callback.length > 0) {
                            callback[0].failed(AccountModel.getInstance().getCurrentAccount().getSelectDevice());
                        }
                    }
                });
    }

    /**
     * A null device returns without a request or any callback.
     */
    public void deleteDeviceDatas(Device device, DefaultSubscriber<NetStatus> defaultSubscriber) {
        if (device == null) {
            return;
        }

        DeviceEntity deviceEntity = new DeviceEntity();
        NetUtil.copyPriperties(device, deviceEntity);

        deviceRepository.transferDeviceAdmin(deviceEntity, deviceEntity.getDevice_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(defaultSubscriber);

    }
}
