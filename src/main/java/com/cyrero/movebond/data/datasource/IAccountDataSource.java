/*
 * Declares the account calls a data source must offer on top of the generic AccountEntity
 * contract. Most take a request AccountEntity and answer through an RxJava Observable of the
 * uiEntity Account. Logout and the local update answer with a NetStatus instead. The register
 * check takes a bare string.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.Account;

import rx.Observable;

/**
 * Account operations on top of the generic entity contract. The local calls read and write the
 * cached account.
 */
public interface IAccountDataSource extends IEntityDataSource<AccountEntity> {

    Observable<Account> getAccountById(AccountEntity accountEntity);

    Observable<Account> login(AccountEntity accountEntity);

    Observable<Account> loginCheck(AccountEntity accountEntity);

    /**
     * Yields only a NetStatus, not an Account, so a caller learns the outcome but gets no account
     * data back.
     */
    Observable<NetStatus> logout(AccountEntity accountEntity);

    Observable<Account> loginByOtherPlatform(AccountEntity accountEntity);

    Observable<Account> FindPassword(AccountEntity accountEntity);

    Observable<Account> register(AccountEntity accountEntity);

    Observable<Account> getAccessToken(AccountEntity accountEntity);

    /**
     * Takes the raw email or phone text instead of an entity and answers with a
     * HaveRegisterEntity.
     */
    Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String emailOrPhone);

    /**
     * Keyed by the uid string, the same value AccountEntity.getEntityId returns.
     */
    Observable<Account> getLocalAccountById(String uid);

    Observable<NetStatus> updateLocalAccount(AccountEntity accountEntity);
}
