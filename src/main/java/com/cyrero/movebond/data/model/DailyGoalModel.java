/*
 * Reads and sets daily goals through a repository held by a process-wide DailyGoalModel, which
 * initModel creates once and getInstance throws for until then. Both calls run on the io scheduler
 * and deliver to the subscriber on the Android main thread.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IDailyGoalDataRepository;
import com.cyrero.movebond.data.repository.impl.DailyGoalDataRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DailyGoalModel extends BaseModel {
	private static DailyGoalModel dataModel;

	private DailyGoalModel(Context context){
		iDailyGoalRepository = new DailyGoalDataRepositoryImpl(context);
	}
	public static DailyGoalModel getInstance(){
		if(dataModel!=null) return dataModel;
		throw new UnsupportedOperationException("Didn't finish the ActInfoModel initialization");
	}
	public static void initModel(Context context){
		if(dataModel==null)
			dataModel = new DailyGoalModel(context);
	}
	IDailyGoalDataRepository iDailyGoalRepository;


	public void SetDailyGoal(DailyGoalInfo dailyGoalInfo,DefaultSubscriber<DailyGoalInfo>subscriber){
		// A null goal returns without any event for the subscriber.
		if(dailyGoalInfo == null)return;
		String uid = AccountModel.getInstance().getCurrentAccount().getUid();
		DailyGoalInfoEntity dailyGoalInfoEntity = new DailyGoalInfoEntity();
		NetUtil.copyPriperties(dailyGoalInfo,dailyGoalInfoEntity);
		// The user id always comes from the current account, overriding any copied value.
		dailyGoalInfoEntity.setUser_id(uid);
		iDailyGoalRepository.SetDailyGoal(dailyGoalInfoEntity).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	public void getDailyGoal(String deviceId,DefaultSubscriber<DailyGoalInfo> subscriber){
		// A null deviceId returns silently; an empty one is still sent.
		if(deviceId == null) return;
		DailyGoalInfoEntity dailyGoalInfoEntity = new DailyGoalInfoEntity();
		dailyGoalInfoEntity.setDevice_id(deviceId);

		// The id argument is the entity's own getEntityId value, read after the device id is set.
		iDailyGoalRepository.getT(dailyGoalInfoEntity, DailyGoalInfoEntity.class, DailyGoalInfo.class, dailyGoalInfoEntity.getEntityId())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
}
