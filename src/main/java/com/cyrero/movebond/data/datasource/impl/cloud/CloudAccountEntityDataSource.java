/*
 * Account calls against the server, with successful account results copied into the entity cache
 * as a side effect. Login, login check, third-party login, register and fetch-by-id pipe their
 * result through saveToCacheAction; logout, password recovery, access token and the registration
 * check return the API's Observable untouched. The two local lookups are not served by this
 * source.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import android.util.Log;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IAccountDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IAccountApi;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.util.TextUtil;

import rx.Observable;
import rx.functions.Action1;

public class CloudAccountEntityDataSource extends CloudEntityDataSource<AccountEntity> implements IAccountDataSource {
    /**
     * Same object passed to super as restApi, held with the account-specific interface.
     */
    private final IAccountApi mApi;
    /**
     * Stores only accounts that are non-null, have a non-blank uid and have an error_id of 0, so a
     * response carrying an error code leaves the cache as it was. The key is a new AccountEntity
     * holding just the uid, not the request entity, so the key carries the uid and nothing else
     * from the request.
     */
    private final Action1<Account> saveToCacheAction = accountEntity -> {
        if (accountEntity != null && !TextUtil.isBlank(accountEntity.getUid()) && accountEntity.getError_id() == 0) {
            Log.d("CloudAccountEntityDS","saveToCacheAction account :"+accountEntity);
            AccountEntity entity = new AccountEntity();
            entity.setUid(accountEntity.getUid());
            tEntityCache.put(entity,accountEntity,Account.class);
        }
    };

    public CloudAccountEntityDataSource(IAccountApi api, IEntityCache<AccountEntity> entityCacheFactory) {
        super(api, entityCacheFactory);
        this.mApi = api;
    }

    @Override
    public Observable<Account> getAccountById(AccountEntity tThrizyEntity) {
        return mApi.getAccountById(tThrizyEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Account> login(AccountEntity tThrizyEntity) {
        return mApi.login(tThrizyEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Account> loginCheck(AccountEntity tThrizyEntity) {
        return mApi.loginCheck(tThrizyEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<NetStatus> logout(AccountEntity tThrizyEntity) {
        return mApi.logout(tThrizyEntity);
    }

    @Override
    public Observable<Account> loginByOtherPlatform(AccountEntity tThrizyEntity) {
        return mApi.loginByOtherPlatform(tThrizyEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Account> FindPassword(AccountEntity tThrizyEntity) {
        return mApi.FindPassword(tThrizyEntity);
    }

    @Override
    public Observable<Account> register(AccountEntity tThrizyEntity) {
        return mApi.register(tThrizyEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Account> getAccessToken(AccountEntity tThrizyEntity) {
        return mApi.getAccessToken(tThrizyEntity);
    }

    @Override
    public Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String tThrizyEntity) {
        return mApi.checkEmailOrPhoneRegister(tThrizyEntity);
    }

    /**
     * Returns null, not an empty Observable, so a caller must check before subscribing;
     * updateLocalAccount below does the same.
     */
    @Override
    public Observable<Account> getLocalAccountById(String accountId) {
        return null;
    }  


    @Override
    public Observable<NetStatus> updateLocalAccount(AccountEntity tThrizyEntity) {
        return null;
    }

}
