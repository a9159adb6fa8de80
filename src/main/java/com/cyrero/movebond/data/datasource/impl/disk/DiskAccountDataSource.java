/*
 * Serves account data from the local entity cache. Lookups by id and token lookups go through the
 * superclass lookup, reads by uid go directly to the cache, and updateLocalAccount writes a copy
 * of an account entity into the cache. Network-style operations such as login, register and logout
 * throw UnsupportedOperationException as soon as they are called, so no Observable is ever
 * returned for them.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IAccountDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;

import rx.Observable;
import rx.Subscriber;

/**
 * Api in disk file system cache
 */

public class DiskAccountDataSource extends DiskEntityDataSource<AccountEntity> implements IAccountDataSource {
    public DiskAccountDataSource(IEntityCache<AccountEntity> diskCache) {
        super(diskCache);
    }

    @Override
    public Observable<Account> getAccountById(AccountEntity accountEntity) {
        // Delegates to the superclass lookup, naming the key entity class and the result class to
        // produce.
        return getEntityByIdT(accountEntity, AccountEntity.class, Account.class);
    }

    @Override
    public Observable<Account> login(AccountEntity accountEntity) {
        // The throw happens at the call itself, so it cannot be caught with an onError handler on
        // a returned stream.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<Account> loginCheck(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> logout(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<Account> loginByOtherPlatform(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<Account> register(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<Account> FindPassword(AccountEntity accountEntity) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }


    @Override
    public Observable<Account> getAccessToken(AccountEntity accountEntity) {
        // Performs exactly the same cache lookup as getAccountById, so the result is the cached
        // Account record.
        return getEntityByIdT(accountEntity, AccountEntity.class, Account.class);
    }

    @Override
    public Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String emailOrPhone) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> updateLocalAccount(final AccountEntity accountEntity) {
        // Nothing runs until subscription, and each further subscription copies and writes again.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                try {
                    Account account = new Account();
                    // Fields are copied from the entity into a new Account, which becomes the
                    // cached value; the entity itself serves as the cache key.
                    NetUtil.copyPriperties(accountEntity, account);
                    tEntityCache.put(accountEntity, account, Account.class);
                    // A fresh NetStatus is emitted as the success signal, and then the stream
                    // completes.
                    subscriber.onNext(new NetStatus());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // A failure in the copy or the write is reported as NotFoundTException, built
                    // from the caught exception itself.
                    subscriber.onError(new NotFoundTException(e));
                }
            }
        });
    }

    @Override
    public Observable<Account> getLocalAccountById(String uid) {
        // Builds a key entity holding only the uid and reads the cached Account straight from the
        // cache rather than through getEntityByIdT.
        AccountEntity accountEntity = new AccountEntity();
        accountEntity.setUid(uid);
        return tEntityCache.get(accountEntity, Account.class);
    }
}
