/*
 * Wraps a message repository in a process-wide CmsModel that sends messages, pages through
 * messages and notifications, and deletes them; initModel is required before getInstance stops
 * throwing. Each method copies the UI Cms into a CmsEntity or fills a CmsListEntity, runs the
 * repository call on the io scheduler and delivers to the subscriber on the Android main thread.
 * Messages and notifications share the same delete paths and are told apart only by the cms type
 * set on the entity: 1 for messages and 2 for notifications.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ICmsRepository;
import com.cyrero.movebond.data.repository.impl.CmsRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CmsModel extends BaseModel {
	private static CmsModel dataModel;
	private CmsModel(Context context){
		repository = new CmsRepositoryImpl(context);
	}
	public static CmsModel getInstance(){
		if(dataModel!=null) return dataModel;
		throw new UnsupportedOperationException("Didn't finish the VcsModel initialization");
	}
	public static void initModel(Context context){
		if(dataModel==null)
			dataModel = new CmsModel(context);
	}

	ICmsRepository repository;

	public void sendCms(Cms cms, DefaultSubscriber<Cms> subscriber) {
		// A null cms returns without notifying the subscriber.
		if (cms == null)
			return;
		CmsEntity cmsEntity = new CmsEntity();
		NetUtil.copyPriperties(cms, cmsEntity);
		repository.sendCms(cmsEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

	public void getMessageList(String deviceId, boolean isNext, String msgId, int count, DefaultSubscriber<List<Cms>> subscriber){
		// Invalid paging input makes the call return silently, leaving the subscriber without any
		// event.
		if (deviceId == null || "".equals(deviceId) || count == 0 || msgId == null) {
            return;
        }
        CmsListEntity cmsListEntity = new CmsListEntity();
        cmsListEntity.setUid(deviceId);
        cmsListEntity.setCount(count);
        cmsListEntity.setToNext(isNext);
        // isNext chooses which cursor field holds msgId: for example, isNext true, msgId m5 and
        // count 20 give toNext true, next m5 and prev unset.
        if (isNext) {
            cmsListEntity.setNext(msgId);
        } else {
            cmsListEntity.setPrev(msgId);
        }
        repository.getCmsListMessage(cmsListEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
	}

	public void getNotificationList(String deviceId, boolean isNext, String msgId, int count, DefaultSubscriber<List<Cms>> subscriber){
		// Unlike getMessageList, msgId is not checked here, so a null cursor can be sent.
		if (deviceId == null || "".equals(deviceId) || count == 0 ) {
            return;
        }
        CmsListEntity cmsListEntity = new CmsListEntity();
        cmsListEntity.setUid(deviceId);
        cmsListEntity.setCount(count);
        cmsListEntity.setToNext(isNext);
        if (isNext) {
            cmsListEntity.setNext(msgId);
        } else {
            cmsListEntity.setPrev(msgId);
        }
        repository.getCmsListNotification(cmsListEntity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                	.subscribe(subscriber);
	}

	public void deleteMessage(Cms cms, String deviceId,DefaultSubscriber<NetStatus> subscriber){
		CmsEntity cmsEntity = new CmsEntity();
		NetUtil.copyPriperties(cms,cmsEntity);
		// Type 1 routes the delete to messages; deleteNotification uses 2.
		cmsEntity.setCmsType(1);
        repository.deleteT(cmsEntity, deviceId,cmsEntity.getMsg_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                	.subscribe(subscriber);
	}

	public void deleteAllMessage(String deviceId,DefaultSubscriber<NetStatus> subscriber){
		CmsEntity cmsEntity = new CmsEntity();
		cmsEntity.setCmsType(1);
		// The id argument is read from a fresh entity that only has its type set, so no message id
		// copied from a Cms is involved.
		repository.deleteTList(cmsEntity, deviceId,cmsEntity.getMsg_id())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	public void deleteNotification(Cms cms, String deviceId,DefaultSubscriber<NetStatus> subscriber){
		CmsEntity cmsEntity = new CmsEntity();
		NetUtil.copyPriperties(cms,cmsEntity);
		cmsEntity.setCmsType(2);
		repository.deleteT(cmsEntity, deviceId,cmsEntity.getMsg_id())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
}
