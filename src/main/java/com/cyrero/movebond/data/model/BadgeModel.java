/*
 * Exposes a process-wide BadgeModel that reads and updates a device's badges through a badge
 * repository; initModel creates it once and getInstance throws until then. Each call builds a
 * BadgeEntity carrying the device id, subscribes on the io scheduler and delivers to the
 * subscriber on the Android main thread.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.tmp.BadgeListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IBadgeDataRepository;
import com.cyrero.movebond.data.repository.impl.BadgeRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Badge;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BadgeModel extends BaseModel {
	private static BadgeModel dataModel;
	private BadgeModel(Context context){
		repository = new BadgeRepositoryImpl(context);
	}
	public static BadgeModel getInstance(){
		if(dataModel!=null) return dataModel;
		throw new UnsupportedOperationException("Didn't finish the BadgeModel initialization");
	}
	public static void initModel(Context context){
		if(dataModel==null)
			dataModel = new BadgeModel(context);
	}

	IBadgeDataRepository repository;

	public void getBadgeList(String deviceId, DefaultSubscriber<List<Badge>> subscriber){
		BadgeEntity badgeEntity = new BadgeEntity();
		// The device id is put both on the query entity and in the id argument.
		badgeEntity.setDevice_id(deviceId);
		repository.getWrapListT(badgeEntity,BadgeListEntity.class,Badge.class, deviceId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	public void updateBadge(Badge badge,String deviceId, DefaultSubscriber<NetStatus> subscriber){
		// A null badge returns without any event reaching the subscriber.
		if(badge==null) return;
		BadgeEntity badgeEntity = new BadgeEntity();
		NetUtil.copyPriperties(badge,badgeEntity);
		// Applied after the copy so the deviceId parameter wins over a copied value.
		badgeEntity.setDevice_id(deviceId);
		repository.updateT(badgeEntity,BadgeEntity.class,deviceId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
}
