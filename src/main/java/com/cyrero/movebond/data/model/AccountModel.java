/*
 * Holds the process-wide state of the signed-in account and routes account operations to the
 * account repository. initModel creates a single instance and getInstance returns it. The instance
 * keeps the current Account in memory and mirrors the login flag and device type in multi-process
 * preferences. Network calls run on the io scheduler and deliver results on the Android main
 * thread. Login, register, token refresh and local loading first pass each emitted Account through
 * saveCurrentAccount, which copies its value fields into currentAccount before the subscriber sees
 * it.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceType;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.AccountDataMapper;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IAccountDataRepository;
import com.cyrero.movebond.data.repository.impl.AccountDataRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.util.DataConstants;
import com.cyrero.movebond.util.MultProcessPrefrecenSharedUtil;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountModel extends BaseModel {
    /**
     * Preference key for the cloud login flag; it is stored in multi-process preferences so every
     * process reads the same value.
     */
    public static final String CURRENT_ACCOUNT_LOGIN_STATUS = "com.cyrero.smartings.data.entity.current.LOGIN_STATUS";
    private final static String TAG = "AccountModel";
    private static AccountModel dataModel;
    private Context mContext;
    private DeviceType currentDeviceType;
    private boolean isLoginCloud = false;
    /**
     * Updated by copying fields into it rather than by replacement, so a reference obtained from
     * getCurrentAccount keeps seeing new values.
     */
    private Account currentAccount = new Account();
    IAccountDataRepository accountRepository;


    public static String ACTION_TOKEN_INVALID = "com.cyrero.movebond.account.TOKEN_INVALID";
    public Context getAccountContext(){
        return mContext;
    }
    /**
     * Loads the device type from preferences on first use, with a default stored value of 0 when
     * nothing has been written, then caches it in the field.
     */
    public DeviceType getCurrentDeviceType(){
        if(this.currentDeviceType == null){
            this.currentDeviceType = DeviceType.lookup(MultProcessPrefrecenSharedUtil.read(mContext, DataConstants.PREFERENCE_CURRENT_DEVICE_TYPE,0));
        }
        return this.currentDeviceType;
    }
    /**
     * The value is persisted first, then the API key is switched for this type, then the cache is
     * updated, so later requests and other processes agree. deviceType must be non-null because
     * its value is dereferenced.
     */
    public void setCurrentDeviceType(DeviceType deviceType){
        MultProcessPrefrecenSharedUtil.write(mContext,DataConstants.PREFERENCE_CURRENT_DEVICE_TYPE, deviceType.getValue().intValue());
        ApiConnection.switchApikey(deviceType.getValue());
        this.currentDeviceType = deviceType;
    }
    public boolean isVisitor(){
        // visitor accounts use an all-zero uid
        if("00000000000000000000000000000000".equals(this.currentAccount.getUid())){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Re-reads the preference on every call, using the last in-memory value as the default, so a
     * change written by another process is picked up.
     */
    public boolean isLogin(){
        this.isLoginCloud = MultProcessPrefrecenSharedUtil.read(mContext, CURRENT_ACCOUNT_LOGIN_STATUS,isLoginCloud);
        return this .isLoginCloud;
    }
    /**
     * Writes the preference before the field so the two stay in step.
     */
    public void setIsLoginCloud(boolean login){
        MultProcessPrefrecenSharedUtil.write(mContext, CURRENT_ACCOUNT_LOGIN_STATUS , login);
        this .isLoginCloud = login;
    }

    public String getUserName(){
        if(currentAccount==null){
            return null;
        }
        return currentAccount.getUsername();
    }

    public Device getSelectDevice(){
        if(currentAccount==null){
            Log.e(TAG,"the current account is none");
            return null;
        }else {
            Log.d(TAG,"currentAccount getSelectDevice() device_id:"+currentAccount.getSelectDevice().getDevice_id());
            return currentAccount.getSelectDevice();
        }

    }


    /**
     * Never returns null: a null current account is replaced with an empty Account.
     */
    public Account getCurrentAccount() {
        if(currentAccount == null){

            currentAccount = new Account();
        }
        return currentAccount;
    }

    /**
     * Must run before getInstance. Later calls are ignored, so the Context from the first call is
     * the one kept.
     */
    public static void initModel(Context context) {
        if (dataModel == null){
            dataModel = new AccountModel(context);

        }
    }

    public static AccountModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the AccountModel initialization");
        } else {
            return dataModel;
        }
    }


    /**
     * private  constructor for single instance
     *
     * @param context
     */
    private AccountModel(Context context) {
        accountRepository =  new AccountDataRepositoryImpl(context);
        mContext = context;
    }

    /**
     * Shared doOnNext step. Only an Account with a non-blank uid and error_id 0 is copied into
     * currentAccount, so a failed response reaches the subscriber without changing the stored
     * account. Only value fields are copied, so the selected device, device list and location stay
     * as they were.
     */
    private Action1 saveCurrentAccount = new Action1<Account>() {
        @Override
        public void call(Account account) {
            if(account != null&& !TextUtil.isBlank(account.getUid())&& account.getError_id()==0){
                Log.d(TAG,"initUserData :"+account.toString());
                AccountDataMapper.transformAccountWithoutRef(account,currentAccount);
            }
        }
    };
    /**
     * The Gson TypeToken keeps the generic List<Account> element type, which erasure would
     * otherwise lose, so the repository can deserialize the list.
     */
    private void getListAccount(DefaultSubscriber<List<Account>> subscriber) {
        Type listT = new TypeToken<List<Account>>() {
        }.getType();
        accountRepository.getListT(new AccountEntity(), listT, Account.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * A null account returns without subscribing, so the subscriber receives no callbacks.
     */
    public void getAccount(Account account,DefaultSubscriber<Account> subscriber) {
        if(account== null){
            return;
        }
        accountRepository.getAccountIdById(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Account>() {
                              @Override
                              public void call(Account account) {

                                  // With no current account, the fetched one becomes current.
                                  // Otherwise a result with a different uid still reaches the
                                  // subscriber but is not stored; for example, fetching another
                                  // user's profile leaves the signed-in account unchanged. The
                                  // fetched uid must be non-null for the comparison.
                                  if(account != null){
                                      if(currentAccount == null){
                                          currentAccount = account;
                                      }
                                      if(!account.getUid().equals(currentAccount.getUid())){
                                          return;
                                      }
                                      AccountDataMapper.transformAccountWithoutRef(account,currentAccount);

                                  }

                              }})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches by uid only and leaves currentAccount unchanged.
     */
    public void getAccountByIdPreferCache(String id,DefaultSubscriber<Account> subscriber){
        AccountEntity entity = new AccountEntity();
        Log.d(TAG,"getAccountByIdPreferCache id :"+id);
        entity.setUid(id);
        this.accountRepository
                .getAccountIdById(entity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * On success, currentAccount is updated on the io thread before onNext runs on the main
     * thread.
     */
    public void login(Account account, DefaultSubscriber<Account> subscriber) {
        if(account== null){
            return;
        }
        accountRepository.login(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .doOnNext(saveCurrentAccount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    public void loginCheck(Account account, DefaultSubscriber<Account> subscriber) {
        if(account== null){
            return;
        }
        accountRepository.loginCheck(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .doOnNext(saveCurrentAccount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Once the logout response arrives, four steps run on the io thread before the subscriber is
     * notified. The API access token is cleared, the login flag is set false in preferences, the
     * current account's token is blanked, and that account is written to the local store.
     */
    public void logout(Account account, DefaultSubscriber<NetStatus> subscriber) {
        if(account== null){
            Log.e(TAG,"Error account is null");
            return;
        }
        accountRepository.logout(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .doOnNext(netStatus -> {

                ApiConnection.setAccessToken("");
                setIsLoginCloud(false);
                AccountModel.getInstance().getCurrentAccount().setAccess_token("");
                // updateLocalAccount uses the immediate scheduler, so the local write finishes
                // inside this callback, before the logout result is delivered.
                updateLocalAccount(AccountModel.getInstance().getCurrentAccount(),new DefaultSubscriber<NetStatus>(){
                    @Override
                    public void onNext(NetStatus status){
                        super.onNext(status);
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void FindPassword(Account account, DefaultSubscriber<Account> subscriber) {
        if(account== null){
            return;
        }
        accountRepository.FindPassword(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    public void loginByOtherPlatform(Account account, DefaultSubscriber<Account> subscriber) {
        if(account== null){
            return;
        }
        accountRepository.loginByOtherPlatform(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .doOnNext(saveCurrentAccount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Unlike the other entry points, there is no null check, so account must be non-null.
     */
    public void register(Account account, DefaultSubscriber<Account> subscriber) {
        accountRepository.register(account.toAccountEntity())
                .subscribeOn(Schedulers.io())
                .doOnNext(saveCurrentAccount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Sends an empty AccountEntity, so the request carries no fields from this model. A valid
     * result refreshes currentAccount through saveCurrentAccount.
     */
    public void getRefreshToken(DefaultSubscriber<Account> subscriber) {
        AccountEntity entity = new AccountEntity();
        accountRepository.getAccessToken(entity)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveCurrentAccount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Reads the cached current uid, loads the local account with that uid, and copies it into
     * currentAccount. With the immediate scheduler the chain runs on the calling thread, and
     * CurrentUidModel must already be initialized.
     */
    public void getLocalAccountAndSyncCurrentAccount(DefaultSubscriber<Account> subscriber) {

        CurrentUidModel.getInstance().currentUidRepository.getCurrentUidByCache(new CurrentUidEntity())
                .subscribeOn(Schedulers.immediate())
                .flatMap(uid -> accountRepository.getLocalAccountById(uid.getUid()))
                .doOnNext(saveCurrentAccount)
                .observeOn(Schedulers.immediate())
                .subscribe(subscriber);

    }


    /**
     * Runs on the calling thread. A null account logs an error and returns without notifying the
     * subscriber.
     */
    public void updateLocalAccount(Account account, DefaultSubscriber<NetStatus> subscriber) {
        if(account== null){
            Log.e(TAG,"Error account is null");
            return;
        }
        accountRepository.updateLocalAccount(account.toAccountEntity())
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(subscriber);
    }

    /**
     * Reads the local store on the io scheduler and does not update currentAccount.
     */
    public void getLocalAccount(String uid, DefaultSubscriber<Account> subscriber){
        accountRepository.getLocalAccountById(uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void checkEmailOrPhoneRegister(String emailorphone, DefaultSubscriber<HaveRegisterEntity> subscriber) {
        accountRepository.checkEmailOrPhoneRegister(emailorphone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Copies the Account into a new AccountEntity and passes it to updateTByPatch, with its uid as
     * the key. currentAccount is not changed here.
     */
    public void setUserInfo(Account account, DefaultSubscriber<NetStatus> subscriber) {
        if(account== null){
            return;
        }
        AccountEntity accountEntity = new AccountEntity();
        NetUtil.copyPriperties(account,accountEntity);
        accountRepository.updateTByPatch(accountEntity,AccountEntity.class,accountEntity.getUid())
        .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Reads the in-memory account only, not preferences or the store.
     */
    public String getLoginAccountId(){
        return this.currentAccount.getUid();
    }
}
