/*
 * Loads the stored current uid record at construction and uses it to restore the signed-in
 * account. It sets the API access token and the device type, and through AccountModel it sets the
 * current account fields and selected device. getCurrentUidFromCache and updateCurrentUid read and
 * write the record through a repository on Schedulers.immediate, so they subscribe on the calling
 * thread rather than the io scheduler used elsewhere. currentUidCache holds the last record read,
 * and getCurrentUidCache never returns null.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceIdTypeEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceType;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.AccountDataMapper;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ICurrentUidRepository;
import com.cyrero.movebond.data.repository.impl.CurrentUidRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.util.TextUtil;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CurrentUidModel extends BaseModel {
	private static CurrentUidModel dataModel;
	private CurrentUidModel(Context context){
		currentUidRepository = new CurrentUidRepositoryImpl(context);
		// Runs during initModel with no callback, and its handlers call AccountModel.getInstance,
		// so AccountModel must be usable once a cached record arrives.
		initLocalAccount(null);
	}
	public static CurrentUidModel getInstance(){
		if(dataModel!=null) return dataModel;
		throw new UnsupportedOperationException("Didn't finish the CurrentUidModel initialization");
	}
	public static void initModel(Context context){
		if(dataModel==null)
			dataModel = new CurrentUidModel(context);
	}
 	ICurrentUidRepository currentUidRepository;

	private CurrentUid currentUidCache;


	public void initLocalAccount(final Action1<Account> callback) {
		getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
			@Override
			public void onNext(CurrentUid currentUid) {
				super.onNext(currentUid);
				Log.d(CurrentUidModel.class.getSimpleName(), "CurrentUid :" + currentUid);
				if (currentUid != null) {
                    currentUidCache = currentUid;
                    DeviceIdTypeEntity lastSelect = currentUid.getCurrent_device_id();
                    // A blank token leaves the current access token as it was.
                    if(!TextUtil.isBlank(currentUid.getToken())){
                    	ApiConnection.setAccessToken(currentUid.getToken());
                    }
                    // Any cached record sets the device type, whatever device it names.
                    AccountModel.getInstance().setCurrentDeviceType(DeviceType.MOVEBOND2);
					AccountModel.getInstance().getLocalAccount(currentUid.getUid(), new DefaultSubscriber<Account>() {
						@Override
						public void onNext(Account account) {
							super.onNext(account);
							Log.d(CurrentUidModel.class.getSimpleName(), "api getLocalAccount account :" + account);
							// Account fields are copied in, and the token replaced, when the
							// cached uid equals this constant or when the current account lacks a
							// token that the loaded account has. Only this branch calls the
							// callback and may preselect a device.
							if(("00000000000000000000000000000000".equals(currentUid.getUid())) ||
									(TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getAccess_token())
									&& !TextUtil.isBlank(account.getAccess_token()))
									){
								ApiConnection.setAccessToken(account.getAccess_token());
								AccountDataMapper.transformAccountWithoutRef(account, AccountModel.getInstance().getCurrentAccount());
								if(callback!=null) callback.call(account);
								DeviceIdTypeEntity device_id = currentUid.getCurrent_device_id();
								if(device_id!=null){
									String id = device_id.getDevice_id();

									// The stored device id is used only when no device is selected
									// yet, so an existing selection is kept.
									if(!TextUtil.isBlank(id) && TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDevice_id())){
										AccountModel.getInstance().getCurrentAccount().getSelectDevice().setDevice_id(id);
									}
								}
							}
							else if(TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getUid()) &&
									!TextUtil.isBlank(account.getUid())){
								AccountDataMapper.transformAccountWithoutRef(account, AccountModel.getInstance().getCurrentAccount());
							}
						}
					});
                }
			}
		});
	}
	public void getCurrentUidFromCache(DefaultSubscriber<CurrentUid> subscriber) {

		CurrentUidEntity currentUidEntity = new CurrentUidEntity();

		currentUidRepository.getCurrentUidByCache(currentUidEntity).subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(subscriber);
	}
	public CurrentUid getCurrentUidCache(){
		if(currentUidCache==null){
			currentUidCache = new CurrentUid();
		}
		return currentUidCache;
	}

	public void updateCurrentUid(CurrentUid accessInfo, DefaultSubscriber<NetStatus> subscriber){
		CurrentUidEntity currentUidEntity = new CurrentUidEntity();
		// Properties are copied into a new entity; currentUidCache itself is not updated here.
		NetUtil.copyPriperties(accessInfo,currentUidEntity);
		currentUidRepository.updateCurrentUidByCache(currentUidEntity).subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(subscriber);
	}

}
