/*
 * Account operations for the app layer. Login, registration, password, token and id lookups all
 * emit the ui model Account. Logout and the local update report only a NetStatus. The registration
 * check takes a bare email-or-phone string and emits a HaveRegisterEntity.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.Account;

import rx.Observable;

/**
 * Account repository. The local calls work on the cached account only.
 */
public interface IAccountDataRepository extends IDataRepository<AccountEntity> {

    Observable<Account> getAccountIdById(AccountEntity accountEntity);

    Observable<Account> login(AccountEntity accountEntity);

    Observable<Account> loginCheck(AccountEntity accountEntity);

    Observable<NetStatus> logout(AccountEntity accountEntity);

    Observable<Account> loginByOtherPlatform(AccountEntity accountEntity);

    Observable<Account> FindPassword(AccountEntity accountEntity);

    Observable<Account> register(AccountEntity accountEntity);

    Observable<Account> getAccessToken(AccountEntity accountEntity);

    Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String emailOrPhone);

    Observable<NetStatus> updateLocalAccount(AccountEntity accountEntity);

    /**
     * The uid is passed as a bare string, not inside an AccountEntity like the other calls.
     */
    Observable<Account> getLocalAccountById(String uid);
}
