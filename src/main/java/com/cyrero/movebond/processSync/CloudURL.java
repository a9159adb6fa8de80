/*
 * Holds the cloud user id and device id that API calls use in each process, and loads them from
 * account, preference and cache sources. loadUserID points ApiConnection at the stored domain,
 * then takes either the logged-in path (initUserData) or the visitor path (initVisitor). Both
 * paths may finish asynchronously, and both feed updateUserInfo, which sets USER_ID, persists it
 * and installs the access token. changeCurrentDeviceID writes the chosen device to preferences and
 * tells both sync services to reload it through loadDeviceId. The USER_ID() and DEVICE_ID()
 * accessors reload on first use in a process, or while the values still hold their initial
 * markers.
 */
package com.cyrero.movebond.processSync;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.util.DataConstants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MultProcessPrefrecenSharedUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CloudURL {
    private static String TAG = "CloudURL";
    /**
     * USER_ID() treats the initial value "1" as not yet loaded.
     */
    private static String USER_ID = "1";
    /**
     * "not init" is the unloaded marker that DEVICE_ID() checks for.
     */
    private static String DEVICE_ID = "not init";
    /**
     * Pid of the process that last ran loadUserID or changeCurrentDeviceID. Statics are per
     * process, so -1 or a different pid tells the accessors that this process has not loaded its
     * ids yet.
     */
    private static int myPID = -1;
    public static long mLastSportUpdateTime;
    public static long mLastSleepUpdateTime;

    /**
     * Synchronized on the class, so concurrent callers run the synchronous part one at a time. The
     * return value says whether the account is logged in, not whether loading has finished; either
     * path may still be running asynchronously when this returns.
     */
    public static synchronized boolean loadUserID(Context context, boolean forceUpdate) {
        LogUtil.i(TAG, "loadUserID--> forceUpdate:" + forceUpdate);
        boolean isLogin = AccountModel.getInstance().isLogin();
        myPID = android.os.Process.myPid();
        // Read from a preference on every call, so a domain saved since the last call is picked up
        // here.
        String domain = MultProcessPrefrecenSharedUtil.read(AndroidApplication.getContext(), DataConstants.PREFERENCE_CURRENT_DOMAIN, "www.wearable-cloud.example");
        ApiConnection.setApiBaseUrl(domain);
        if (isLogin) {
            LogUtil.d(TAG, "loadUserID isLogin :true");
            initUserData(forceUpdate);
            return true;
        } else {
            initVisitor(forceUpdate);
            LogUtil.d(TAG, "loadUserID isLogin :false");
            LogUtil.i(TAG, "setIsLoginCloud:" + AccountModel.getInstance().isLogin());
            return false;
        }

    }

    /**
     * Order matters here. The id is written to SyncSettingsDataPreference before the two services
     * are started, because their handlers call loadDeviceId, which reads the id back from those
     * preferences.
     */
    public static synchronized void changeCurrentDeviceID(Context context, Device device, boolean forceUpdate) {
        LogUtil.i(TAG, "changeCurrentDeviceID--> device:" + device);
        // A blank device id is ignored unless forceUpdate is set; with forceUpdate, a blank id is
        // stored as well.
        if (!forceUpdate && TextUtil.isBlank(device.getDevice_id())) {
            return;
        }
        AccountModel.getInstance().isLogin();
        myPID = android.os.Process.myPid();
        DeviceModel.getInstance().setCurrDevice(device);
        DEVICE_ID = device.getDevice_id();
        SyncSettingsDataPreference.getInstance(context).setDeviceBandMac(device.getDevice_id());
        SyncSettingsDataPreference.getInstance(context).setDeviceBandName(device.getDevice_model());
        ServiceDataSyncService.startActionChangeCurrentId(context);
        CloudDataSyncService.startActionChangeCurrentId(context);
    }


    private static void initVisitor(boolean forceUpdate) {
        // Runs only when no uid is cached or a reload is forced; otherwise the current visitor
        // state is left as it is.
        if (TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getUid()) || forceUpdate) {
            // A fixed visitor id is set straight away and stays until updateUserInfo replaces it
            // with a non-blank uid from the local account.
            USER_ID = "00000000000000000000000000000000";
            AccountModel.getInstance().getLocalAccountAndSyncCurrentAccount(new DefaultSubscriber<Account>() {
                @Override
                public void onNext(Account account) {
                    super.onNext(account);
                    LogUtil.d(TAG, "initUserData initVisitor account :" + account.toString());
                    LogUtil.i(TAG, "initUserData initVisitor uid :" + account.getUid() + " hasToken :" + !TextUtil.isBlank(account.getAccess_token()));
                    // The token is cleared first; updateUserInfo then installs one again only if
                    // the local account still carries a non-blank token.
                    ApiConnection.setAccessToken("");
                    CloudURL.updateUserInfo(account);
                    initDeviceData();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

    public static void setmLastSportUpdateTime(long mLastSportUpdateTime) {
        CloudURL.mLastSportUpdateTime = mLastSportUpdateTime;
    }

    public static long getmLastSportUpdateTime() {
        return mLastSportUpdateTime;
    }


    public static String getTAG() {

        return TAG;
    }


    public static void setTAG(String TAG) {
        CloudURL.TAG = TAG;
    }


    public static long getmLastSleepUpdateTime() {
        return mLastSleepUpdateTime;
    }


    public static void setmLastSleepUpdateTime(long mLastSleepUpdateTime) {
        CloudURL.mLastSleepUpdateTime = mLastSleepUpdateTime;
    }


    private static void initUserData(boolean forceUpdate) {
        LogUtil.i(TAG, "initUserData--> " + "   hasAccess_token :" + !TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getAccess_token()));
        // The full reload runs when forced, or when any of the uid, the token or the selected
        // device id is missing. Otherwise the cached account is applied synchronously in the else
        // branch.
        if (forceUpdate ||
                TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getUid())
                || TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getAccess_token())
                || TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDevice_id())) {

            // observeOn(Schedulers.io()) moves the account lookup onto an RxJava io thread instead
            // of running it inside the synchronized caller.
            Observable.just(forceUpdate).observeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean forceUpdateL) {
                    AccountModel.getInstance().getLocalAccountAndSyncCurrentAccount(new DefaultSubscriber<Account>() {
                        @Override
                        public void onNext(Account account) {
                            super.onNext(account);
                            LogUtil.d(TAG, "initUserData account :" + account.toString());
                            LogUtil.i(TAG, "initUserData uid :" + account.getUid() + " hasToken :" + !TextUtil.isBlank(account.getAccess_token()));
                            // With no local uid or token, the account is fetched through
                            // getAccount before updateUserInfo runs; initDeviceData is not called
                            // in this branch.
                            if (TextUtil.isBlank(account.getUid()) || TextUtil.isBlank(account.getAccess_token())) {
                                AccountModel.getInstance().getAccount(account, new DefaultSubscriber<Account>() {
                                    @Override
                                    public void onNext(Account account) {
                                        super.onNext(account);
                                        updateUserInfo(account);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                    }
                                });
                            } else {
                                updateUserInfo(account);
                                // The local uid and token are applied at once. A missing email
                                // triggers a getAccount fetch, and its result is applied only if
                                // it brings an email.
                                if (TextUtil.isBlank(account.getEmail())) {
                                    AccountModel.getInstance().getAccount(account, new DefaultSubscriber<Account>() {
                                        @Override
                                        public void onNext(Account account) {
                                            super.onNext(account);
                                            if (!TextUtil.isBlank(account.getEmail())) {
                                                updateUserInfo(account);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                        }
                                    });
                                }
                                initDeviceData();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtil.d(TAG, "onError :" + e.getMessage());
                            super.onError(e);
                        }
                    });

                }
            });
        } else {
            LogUtil.d(TAG, "AccountModel.getInstance().getCurrentAccount() :" + AccountModel.getInstance().getCurrentAccount());
            updateUserInfo(AccountModel.getInstance().getCurrentAccount());
        }
    }

    /**
     * A blank uid leaves everything unchanged. A blank token keeps whatever token ApiConnection
     * already has, so this method never erases a working token for a uid-only account.
     */
    private static void updateUserInfo(Account account) {
        if (TextUtil.isBlank(account.getUid())) {
            return;
        }
        // Persisted so that USER_ID() can recover the id from preferences, for example in a
        // process where the async load has not finished.
        CloudLoginStatePreference.getInstance(AndroidApplication.getInstance()).saveSyncDataTCloudUserId(account.getUid());
        USER_ID = account.getUid();
        if (!TextUtil.isBlank(account.getAccess_token())) {
            ApiConnection.setAccessToken(account.getAccess_token());
        }
    }


    private static void initDeviceData() {
        CurrentUidModel.getInstance().getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
            @Override
            public void onNext(CurrentUid currentUid) {
                super.onNext(currentUid);
                LogUtil.i(TAG, "initUserData initDeviceData :" + currentUid);
                String deviceId = AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDevice_id();
                // The cached current device is used only when the account has no selected device
                // and the cache holds a non-blank id; the new Device carries only that id.
                if (TextUtil.isBlank(deviceId)) {
                    if (currentUid.getCurrent_device_id() != null && !TextUtil.isBlank(currentUid.getCurrent_device_id().getDevice_id())) {
                        deviceId = currentUid.getCurrent_device_id().getDevice_id();
                        Device device = new Device();
                        device.setDevice_id(deviceId);
                        DeviceModel.getInstance().setCurrDevice(device);
                        LogUtil.d(TAG, "initUserData initDeviceData deviceId=" + deviceId);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });

    }


    /**
     * @return return the current user id.
     */
    public static String USER_ID() {
        // Example: in a fresh process myPID is -1, so loadUserID runs first. If USER_ID is still
        // "1" afterwards, because the login path is asynchronous, the id persisted by
        // updateUserInfo is used instead, and "1" is restored only if nothing was ever persisted.
        if (myPID != android.os.Process.myPid()) {
            loadUserID(null, false);
        }
        if (TextUtil.isBlank(USER_ID) || "1".equals(USER_ID)) {
            loadUserID(AndroidApplication.getInstance(), false);
            USER_ID = CloudLoginStatePreference.getInstance(AndroidApplication.getInstance()).getSyncDataTCloudUserId();
            if (TextUtil.isBlank(USER_ID)) {
                USER_ID = "1";
            }
        }
        Log.d(TAG, "USER_ID :" + USER_ID);
        return USER_ID;
    }


    public static void loadDeviceId() {
        // The preferences written by changeCurrentDeviceID are the first source, and the uid cache
        // is the fallback.
        DEVICE_ID = SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).getDeviceBandMac();
        String bandName = SyncSettingsDataPreference.getInstance(AndroidApplication.getInstance()).getDeviceBandName();
        if (TextUtil.isBlank(DEVICE_ID)) {
            // The cached id only reaches DeviceModel below if this callback has already run when
            // the checks after it execute.
            CurrentUidModel.getInstance().getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
                @Override
                public void onNext(CurrentUid currentUid) {
                    super.onNext(currentUid);
                    if (currentUid != null) {
                        if (currentUid.getCurrent_device_id() != null && !TextUtil.isBlank(currentUid.getCurrent_device_id().getDevice_id())) {
                            DEVICE_ID = currentUid.getCurrent_device_id().getDevice_id();
                        }
                    }
                }
            });
        }
        if(!TextUtil.isBlank(DEVICE_ID))
            DeviceModel.getInstance().getCurrDevice().setDevice_id(DEVICE_ID);
        if(!TextUtil.isBlank(bandName))
            DeviceModel.getInstance().getCurrDevice().setDevice_model(bandName);
    }


    /**
     * @return return current equipment id.
     */
    public static String DEVICE_ID() {
        // A pid mismatch reloads the user state first, as USER_ID() does; the device id itself
        // comes from loadDeviceId below.
        if (myPID != android.os.Process.myPid()) {
            loadUserID(null, false);
        }
        // Example: in a process that never ran changeCurrentDeviceID, DEVICE_ID is still "not
        // init", so loadDeviceId fills it from preferences or from the cache.
        if (TextUtil.isBlank(DEVICE_ID) || "not init".equals(DEVICE_ID)) {
            loadDeviceId();
        }
        Log.d(TAG, "DEVICE_ID :" + DEVICE_ID);
        return DEVICE_ID;
    }

}
