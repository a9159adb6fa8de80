/*
 * Wraps the account endpoints of the REST service in RxJava 1 Observables, which emit an Account,
 * a NetStatus or a HaveRegisterEntity. Every public method returns Observable.create, so nothing
 * is sent until someone subscribes, the request runs on the subscribing thread, and each new
 * subscription repeats it. Each call takes the same path: check isThereInternetConnection from
 * RestApiImpl, serialise or format the input, and call a private helper that builds an
 * ApiConnection for one endpoint. It then rejects a blank body, parses the rest with the inherited
 * entityJsonMapper, and emits one item before completing. Failures reach the subscriber as onError
 * with NetworkConnectionException, NotFoundTException or InternalException.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.exception.NotFoundTException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.IAccountApi;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;

import java.net.MalformedURLException;

import rx.Observable;
import rx.Subscriber;

public class AccountApiImpl extends RestApiImpl<AccountEntity> implements IAccountApi {


    private static final String TAG = "AccountApiImpl";

    /**
     * Hands the context and the mapper to RestApiImpl; the mapper later serves as entityJsonMapper
     * and parses every response in this class, whatever the target class.
     */
    public AccountApiImpl(Context mContext, EntityJsonMapper<AccountEntity> entityJsonMapper) {
        super(mContext, entityJsonMapper);
    }

    /**
     * Loads one account by the entity id of the argument, using a GET on account/{id}. The
     * argument is changed along the way: the parsed AccountEntity and accountM go to
     * NetUtil.copyPriperties, then accountM and a new Account go to it again, and that Account is
     * the single item emitted.
     */
    @Override
    public Observable<Account> getAccountById(AccountEntity accountM) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                // Without a connection no request is made, and the subscriber gets only a
                // NetworkConnectionException.
                if (isThereInternetConnection()) {
                    try {
                        String account_entity_response = getAccountDetailsFromApi(accountM.getEntityId());
                        // A null or blank body never reaches the mapper; it becomes
                        // NotFoundTException, so an empty reply stays apart from parse failures,
                        // which end as InternalException.
                        if (!TextUtil.isBlank(account_entity_response)) {
                            // The cast follows from transformEntity taking the target class as an
                            // argument; any exception thrown while parsing lands in the catch
                            // below.
                            AccountEntity _entity = (AccountEntity) entityJsonMapper.transformEntity(account_entity_response, AccountEntity.class);
                            NetUtil.copyPriperties(_entity, accountM);
                            Account _uiEntity = new Account();
                            NetUtil.copyPriperties(accountM, _uiEntity);
                            Log.w(TAG, "account = " + _uiEntity.toString());
                            subscriber.onNext(_uiEntity);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getAccountById: Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        // The exception itself is passed on, so its message and cause are kept.
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }


    /**
     * Logs in with the given entity, which Gson serialises whole into the JSON body of a POST to
     * account/login. Before that, the connection built on API_BASE_URL gets resetDomain with a
     * value taken from the credentials. The reply is merged into _entity and then into a new
     * Account, the same way as in getAccountById.
     */
    @Override
    public Observable<Account> login(AccountEntity _entity) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {


                    try {


                        // Email takes precedence over username when both are filled; when both are
                        // blank, resetDomain is not called at all.
                        if (!TextUtil.isBlank(_entity.getEmail())) {
                            ApiConnection.create(ApiConnection.API_BASE_URL).resetDomain(_entity.getEmail());
                        } else if (!TextUtil.isBlank(_entity.getUsername())) {
                            ApiConnection.create(ApiConnection.API_BASE_URL).resetDomain(_entity.getUsername());
                        }


                        // A fresh Gson with default settings is used, so null fields of _entity
                        // are left out of the JSON.
                        String _entity_jsonString = new Gson().toJson(_entity);
                        String account_response = accountLoginApi(_entity_jsonString);
                        if (!TextUtil.isBlank(account_response)) {



                            AccountEntity accountEntity = (AccountEntity) entityJsonMapper.transformEntity(account_response, AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity, _entity);

                            Account _uiEntity = new Account();
                            NetUtil.copyPriperties(_entity, _uiEntity);
                            String access_token = _uiEntity.getAccess_token();

                            Log.w(TAG, "account = " + _uiEntity.toString());
                            // Only whether a token came back is logged, never its value.
                            Log.d(TAG, "login token :" + (access_token != null ? "<redacted>" : "null"));





                            subscriber.onNext(_uiEntity);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("login: Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }

                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Follows the same request and merge path as login, but posts to account/logininfo and makes
     * no resetDomain call first.
     */
    @Override
    public Observable<Account> loginCheck(AccountEntity _entity) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {
                    try {

                        String _entity_jsonString = new Gson().toJson(_entity);
                        String account_response = accountLoginCheckApi(_entity_jsonString);
                        if (!TextUtil.isBlank(account_response)) {



                            AccountEntity accountEntity = (AccountEntity) entityJsonMapper.transformEntity(account_response, AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity, _entity);

                            Account _uiEntity = new Account();
                            NetUtil.copyPriperties(_entity, _uiEntity);
                            Log.d(TAG, "login token :" + (_uiEntity.getAccess_token() != null ? "<redacted>" : "null"));





                            subscriber.onNext(_uiEntity);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("login: Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }

                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }


    /**
     * Posts the whole entity as JSON to account/logout and emits the parsed NetStatus as it is;
     * unlike the account calls, nothing is copied back into _entity.
     */
    @Override
    public Observable<NetStatus> logout(AccountEntity _entity) {
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                if (isThereInternetConnection()) {

                    try {

                        String verifyCode_jsonString = new Gson().toJson(_entity);
                        String account_response = accountLogoutApi(verifyCode_jsonString);
                        if (!TextUtil.isBlank(account_response)) {


                            // The mapper typed for AccountEntity can also yield a NetStatus
                            // because transformEntity is handed the target class; the cast follows
                            // from that.
                            NetStatus _netStatus = (NetStatus) entityJsonMapper.transformEntity(account_response, NetStatus.class);


                            subscriber.onNext(_netStatus);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("logout :Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Third-party login: posts accountM as JSON to account/tplogin, then merges the reply into
     * accountM and into a new Account, as login does.
     */
    @Override
    public Observable<Account> loginByOtherPlatform(AccountEntity accountM) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {
                    try {

                        // The tplogin domain reset needs all three of platform, openid and secret;
                        // if any one is blank, the request goes out with no resetDomainTpLogin
                        // call.
                        if (!TextUtil.isBlank(accountM.getPlatform()) && !TextUtil.isBlank(accountM.getOpenid()) && !TextUtil.isBlank(accountM.getSecret())) {
                            ApiConnection.create(ApiConnection.API_BASE_URL).resetDomainTpLogin(accountM.getPlatform(), accountM.getOpenid(), accountM.getSecret());
                        }

                        String _entity_jsonString = new Gson().toJson(accountM);
                        String account_response = accountLoginOtherPlatformApi(_entity_jsonString);
                        if (!TextUtil.isBlank(account_response)) {



                            AccountEntity accountEntity = (AccountEntity) entityJsonMapper.transformEntity(account_response, AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity, accountM);

                            Account _uiEntity = new Account();
                            NetUtil.copyPriperties(accountM, _uiEntity);



                            subscriber.onNext(_uiEntity);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("loginByOtherPlatform: Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }
                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * 调取接口，修改密码
     *
     * @param _entity 修改密码的相关数据的实体
     */
    @Override
    public Observable<Account> FindPassword(AccountEntity _entity) {
        // The body goes to account/modifypassword through accountChangePasswordApi; on a non-blank
        // reply, the result is merged back into _entity and into the emitted Account.
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {


                    try {
                        String _entity_jsonString = new Gson().toJson(_entity);
                        String account_response = accountChangePasswordApi(_entity_jsonString);
                        if (!TextUtil.isBlank(account_response)) {


                            AccountEntity accountEntity = (AccountEntity) entityJsonMapper.transformEntity(account_response, AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity, _entity);

                            Account account = new Account();
                            NetUtil.copyPriperties(_entity, account);

                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("FindPassword: Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }

                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * 调取接口，进行注册
     *
     * @param _entity 注册的相关数据的实体
     */
    @Override
    public Observable<Account> register(AccountEntity _entity) {
        // Posts _entity to account/register; a non-blank reply is merged back and emitted as a new
        // Account, while an empty reply becomes a NotFoundTException naming register.
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {


                    try {
                        String _entity_jsonString = new Gson().toJson(_entity);
                        String account_response = accountRegisterApi(_entity_jsonString);
                        if (!TextUtil.isBlank(account_response)) {


                            AccountEntity accountEntity = (AccountEntity) entityJsonMapper.transformEntity(account_response, AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity, _entity);

                            Account account = new Account();
                            NetUtil.copyPriperties(_entity, account);

                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("register: Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }

                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * accountM is not sent: the POST to account/refresh_token is built from the URL alone, and
     * accountM only receives the parsed reply before passing it on into the emitted Account.
     */
    @Override
    public Observable<Account> getAccessToken(AccountEntity accountM) {
        return Observable.create(new Observable.OnSubscribe<Account>() {
            @Override
            public void call(Subscriber<? super Account> subscriber) {
                if (isThereInternetConnection()) {


                    try {
                        String account_response = getDeviceTokenApi();
                        if (!TextUtil.isBlank(account_response)) {


                            AccountEntity accountEntity = (AccountEntity) entityJsonMapper.transformEntity(account_response, AccountEntity.class);
                            NetUtil.copyPriperties(accountEntity, accountM);

                            Account account = new Account();
                            NetUtil.copyPriperties(accountM, account);

                            subscriber.onNext(account);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("getAccessToken: Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }

                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }

    /**
     * Asks whether mInfo is already registered with a GET on account/{mInfo}/registered, and emits
     * the parsed HaveRegisterEntity directly, with no copy step and no Account.
     */
    @Override
    public Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String mInfo) {
        return Observable.create(new Observable.OnSubscribe<HaveRegisterEntity>() {
            @Override
            public void call(Subscriber<? super HaveRegisterEntity> subscriber) {
                if (isThereInternetConnection()) {
                    try {
                        String account_response = getCheckPhoneOrEmailApi(mInfo);
                        if (!TextUtil.isBlank(account_response)) {


                            HaveRegisterEntity accountEntity = (HaveRegisterEntity) entityJsonMapper.transformEntity(account_response, HaveRegisterEntity.class);

                            subscriber.onNext(accountEntity);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new NotFoundTException("checkEmailOrPhoneRegister: Response is empty!"));
                            return;
                        }
                    } catch (Exception e) {
                        subscriber.onError(new InternalException(e));
                    }

                } else {
                    subscriber.onError(new NetworkConnectionException());
                }
            }
        });
    }


    /**
     * Builds the GET path by giving NetUtil.insertParamsIntoURL the template account/{$1} and the
     * id for its {$1} slot; for example, id 42 gives account/42. Returns the body as text, which
     * the caller checks for blankness; a MalformedURLException propagates to the caller's catch.
     */
    private String getAccountDetailsFromApi(String acountId) throws MalformedURLException {
        String API_account = NetUtil.insertParamsIntoURL("account/{$1}", acountId);
        Log.d(TAG, "account  acountId: " + acountId);
        return ApiConnection.create(API_account).requestSyncGetCall();
    }

    /**
     * 修改密码
     */
    private String accountChangePasswordApi(String jsonParams) throws MalformedURLException {
        // Only the length of the JSON is logged, so the password fields in it are not written to
        // the log here.
        Log.d(TAG, "account Login jsonParams length: " + jsonParams.length());
        // The two-argument create carries the JSON body for the POST; getDeviceTokenApi is the one
        // POST here built without it.
        return ApiConnection.create("account/modifypassword", jsonParams).requestSyncPostCall();
    }



    /**
     * Posts the login JSON; like the other POST helpers, it logs only the body length.
     */
    private String accountLoginApi(String jsonParams) throws MalformedURLException {


        Log.d(TAG, "account Login jsonParams length: " + jsonParams.length());
        return ApiConnection.create("account/login", jsonParams).requestSyncPostCall();
    }

    /**
     * Same shape as accountLoginApi, aimed at account/logininfo.
     */
    private String accountLoginCheckApi(String jsonParams) throws MalformedURLException {
        Log.d(TAG, "account Login jsonParams length: " + jsonParams.length());
        return ApiConnection.create("account/logininfo", jsonParams).requestSyncPostCall();
    }


    private String accountLogoutApi(String jsonParams) throws MalformedURLException {
        Log.d(TAG, "account Login jsonParams length: " + jsonParams.length());
        return ApiConnection.create("account/logout", jsonParams).requestSyncPostCall();
    }


    /**
     * Third-party login helper for account/tplogin; it runs after any resetDomainTpLogin call made
     * in loginByOtherPlatform.
     */
    private String accountLoginOtherPlatformApi(String jsonParams) throws MalformedURLException {


        Log.d(TAG, "account Login jsonParams length :" + jsonParams.length());
        return ApiConnection.create("account/tplogin", jsonParams).requestSyncPostCall();
    }

    /**
     * Registration helper that posts to account/register.
     */
    private String accountRegisterApi(String jsonParams) throws MalformedURLException {


        Log.d(TAG, "account register jsonParams length: " + jsonParams.length());
        return ApiConnection.create("account/register", jsonParams).requestSyncPostCall();
    }



    /**
     * Posts to account/refresh_token with no JSON argument, so whatever the call sends comes from
     * ApiConnection itself; nothing is logged.
     */
    private String getDeviceTokenApi() throws MalformedURLException {


        return ApiConnection.create("account/refresh_token").requestSyncPostCall();

    }


    /**
     * Fills {$1} in account/{$1}/registered with the email or phone text as given; for example,
     * abc gives account/abc/registered. The raw value is written to the debug log.
     */
    private String getCheckPhoneOrEmailApi(String info) throws MalformedURLException {
        String API_CheckEmailOrPhone = NetUtil.insertParamsIntoURL("account/{$1}/registered", info);
        Log.d(TAG, "account  jsonParams: " + info);
        return ApiConnection.create(API_CheckEmailOrPhone).requestSyncGetCall();
    }


}
