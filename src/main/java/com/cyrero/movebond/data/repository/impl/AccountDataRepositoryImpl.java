/*
 * Implements account operations by casting the store chosen by the inherited factory to
 * IAccountDataSource and delegating each call to it. Login, login check, third-party login,
 * registration and online token fetch subscribe on the IO scheduler. For each Account they emit,
 * they first merge the uid into the cached CurrentUid, then publish the token and uid to
 * ApiConnection. Logout and password recovery skip both side effects, and the lookup and local
 * methods add no scheduler. A store that doesn't implement IAccountDataSource makes the cast throw
 * ClassCastException.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.cache.impl.EntityCacheImpl;
import com.cyrero.movebond.data.datasource.IAccountDataSource;
import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.repository.IAccountDataRepository;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.util.TextUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * {@link IAccountDataRepository} for retrieving account data.
 */
public class AccountDataRepositoryImpl extends DataRepositoryImpl<AccountEntity> implements IAccountDataRepository {
    /**
     * Kept so that the cache side effect can build an EntityCacheImpl for each emitted account.
     */
    private Context mContext;

    /**
     * Publishes credentials globally only when both the token and the uid are non-blank. A null
     * account, or either value blank, leaves ApiConnection unchanged. This check does not look at
     * the error id.
     */
    private final Action1<Account> saveAccessToken = new Action1<Account>() {
        @Override
        public void call(Account account) {
            if (account != null) {
                if (!TextUtil.isBlank(account.getAccess_token()) && !TextUtil.isBlank(account.getUid())) {

                    ApiConnection.setAccessToken(account.getAccess_token());
                    ApiConnection.setCurrent_uid(account.getUid());
                }
            }
        }
    };

    /**
     * Merges a successful account's uid into the cached CurrentUid record. It returns early for a
     * null account, a blank uid, a nonzero error id, or a missing CurrentUidModel instance.
     */
    private final Action1<Account> saveUidToCacheAction = new Action1<Account>() {
        @Override
        public void call(Account account) {
            if (account != null && !TextUtil.isBlank(account.getUid())) {
                if (account.getError_id() != 0) {
                    return;
                }
                // A new cache object is built on every call, bound to the context given to the
                // constructor.
                final IEntityCache uidCache = new EntityCacheImpl(mContext);
                if (CurrentUidModel.getInstance() == null) {
                    return;
                }
                // This subscription is separate from the account stream, so an error while reading
                // the cache goes to this subscriber's DefaultSubscriber handling and never to the
                // login subscriber.
                CurrentUidModel.getInstance().getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
                    @Override
                    public void onNext(CurrentUid currentUid) {
                        super.onNext(currentUid);
                        // the temporary uid is never stored as the current user
                        if (!"tmpUid".equals(account.getUid())) {
                            currentUid.setUid(account.getUid());
                            currentUid.setToken(account.getAccess_token());

                            // The contains check keeps repeats out of uid_list. For example, with
                            // [a], logging in as b gives [a, b]; logging in as a again leaves [a,
                            // b] and only sets the current uid to a.
                            if (!currentUid.getUid_list().contains(account.getUid())) {
                                currentUid.getUid_list().add(account.getUid());
                            }
                            // Writes the changed record back, using a fresh CurrentUidEntity as
                            // the key and CurrentUid as the stored class.
                            uidCache.put(new CurrentUidEntity(), currentUid, CurrentUid.class);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                });
            }
        }
    };

    public AccountDataRepositoryImpl(Context context) {
        super(context);

        this.mContext = context;
    }

    @Override
    public Observable<Account> getAccountIdById(AccountEntity accountEntity) {
        // Uses the factory's general create method and sets no scheduler, so the caller decides
        // the thread.
        return ((IAccountDataSource) this.dataStoreFactory.create(accountEntity)).getAccountById(accountEntity);
    }

    @Override
    public Observable<Account> login(AccountEntity accountEntity) {
        // The two doOnNext steps run in this order for each Account, so the uid cache is updated
        // before the token reaches ApiConnection.
        return ((IAccountDataSource) this.dataStoreFactory.createCloudDataStore(accountEntity))
                .login(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(this.saveUidToCacheAction)
                .doOnNext(this.saveAccessToken);
    }

    @Override
    public Observable<Account> loginCheck(AccountEntity accountEntity) {
        return ((IAccountDataSource) this.dataStoreFactory.createCloudDataStore(accountEntity))
                .loginCheck(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(this.saveUidToCacheAction)
                .doOnNext(this.saveAccessToken);
    }

    @Override
    public Observable<NetStatus> logout(AccountEntity accountEntity) {
        // Emits only a NetStatus; this method leaves the cached uid and the ApiConnection
        // credentials untouched.
        return ((IAccountDataSource) this.dataStoreFactory.createCloudDataStore(accountEntity))
                .logout(accountEntity)
                .subscribeOn(Schedulers.io());

    }

    @Override
    public Observable<Account> loginByOtherPlatform(AccountEntity accountEntity) {
        return ((IAccountDataSource) this.dataStoreFactory.createCloudDataStore(accountEntity))
                .loginByOtherPlatform(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(this.saveUidToCacheAction)
                .doOnNext(this.saveAccessToken);
    }

    @Override
    public Observable<Account> FindPassword(AccountEntity accountEntity) {
        // Unlike login, the recovered Account passes through without updating the cache or
        // ApiConnection.
        return ((IAccountDataSource) this.dataStoreFactory.createCloudDataStore(accountEntity))
                .FindPassword(accountEntity)
                .subscribeOn(Schedulers.io());

    }

    @Override
    public Observable<Account> register(AccountEntity accountEntity) {
        return ((IAccountDataSource) this.dataStoreFactory.createCloudDataStore(accountEntity))
                .register(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(this.saveUidToCacheAction)
                .doOnNext(this.saveAccessToken);

    }

    @Override
    public Observable<Account> getAccessToken(AccountEntity accountEntity) {
        //用于无网自动登陆
        if (isThereInternetConnection()) {
            // With a connection, the token comes from the cloud store and both side effects run.
            // Offline, the factory's general create method serves the request, with no side
            // effects and no IO scheduler.
            return ((IAccountDataSource) this.dataStoreFactory.createCloudDataStore(accountEntity))
                    .getAccessToken(accountEntity)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(this.saveUidToCacheAction)
                    .doOnNext(this.saveAccessToken);
        } else {
            return ((IAccountDataSource) this.dataStoreFactory.create(accountEntity)).getAccessToken(accountEntity);
        }
    }

    @Override
    public Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String emailOrPhoneRegister) {
        // The empty AccountEntity serves only to select the cloud store; the email or phone string
        // is passed to the store separately.
        AccountEntity tmpAccount = new AccountEntity();
        return ((IAccountDataSource) this.dataStoreFactory.createCloudDataStore(tmpAccount)).checkEmailOrPhoneRegister(emailOrPhoneRegister);
    }

    @Override
    public Observable<NetStatus> updateLocalAccount(AccountEntity accountEntity) {
        return ((IAccountDataSource) this.dataStoreFactory.createLocalDataStore(accountEntity))
                .updateLocalAccount(accountEntity);
    }

    @Override
    public Observable<Account> getLocalAccountById(String id) {
        // A blank AccountEntity selects the local store, and the id is passed on its own.
        return ((IAccountDataSource) this.dataStoreFactory.createLocalDataStore(new AccountEntity()))
                .getLocalAccountById(id);
    }
}
