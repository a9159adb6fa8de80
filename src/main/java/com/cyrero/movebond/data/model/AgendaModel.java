/*
 * Holds a process-wide AgendaModel that turns UI Agenda objects into AgendaEntity requests for an
 * agenda repository. Each request runs on the io scheduler and delivers its result to the
 * subscriber on the Android main thread. initModel must run before getInstance, which throws until
 * then, and later initModel calls keep the first instance. Fetched lists are stamped with their
 * device id and attached to matching devices in DeviceModel's device list, through the deviceIdTmp
 * field that the fetch and the save action share.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.tmp.AgendaListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IAgendaRepository;
import com.cyrero.movebond.data.repository.impl.AgendaRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Agenda;
import com.cyrero.movebond.data.uiEntity.Device;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AgendaModel extends BaseModel {
	private static AgendaModel dataModel;
	private AgendaModel(Context context){
		repository = new AgendaRepositoryImpl(context);
	}
	public static AgendaModel getInstance(){
		if(dataModel!=null) return dataModel;
		throw new UnsupportedOperationException("Didn't finish the AgendaModel initialization");
	}
	/**
	 * Creates the instance only once; the Context passed on later calls is ignored.
	 */
	public static void initModel(Context context){
		if(dataModel==null)
			dataModel = new AgendaModel(context);
	}

	IAgendaRepository repository;
	String deviceIdTmp;

	public void getAgendaList(String deviceId, DefaultSubscriber<List<Agenda>> subscriber){
		// saveAgendaList reads the device id from this field, so each request sets it together with
		// the save, under the lock DeviceModel's chain takes for the same fields.
		// doOnNext runs on the io thread before results move to the main thread, so the device's
		// agenda list is updated before the subscriber sees it.
		repository.getWrapListT(new AgendaEntity(),AgendaListEntity.class,Agenda.class,deviceId)
		.subscribeOn(Schedulers.io())
		.doOnNext(agendas -> {
			synchronized (DeviceModel.tmpIdLock) {
				deviceIdTmp = deviceId;
				saveAgendaList.call(agendas);
			}
		})
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);

	}
	/**
	 * Stamps every agenda with deviceIdTmp and hands the same list to each device in DeviceModel
	 * whose id equals it ignoring case; a null list leaves the devices untouched. deviceIdTmp must
	 * be non-null whenever any device exists, because equalsIgnoreCase is called on it.
	 */
	Action1<List<Agenda>> saveAgendaList =  new Action1<List<Agenda>>() {
		@Override
		public void call(List<Agenda> agendas) {
			if(agendas==null) return;
			for(Agenda agenda:agendas){
				agenda.setDevice_id(deviceIdTmp);
			}
            List<Device> deviceList = DeviceModel.getInstance().getAllDeviceList();
            for(Device d:deviceList){
            	if(deviceIdTmp.equalsIgnoreCase(d.getDevice_id())){
            		d.setAgendaList(agendas);
            	}
            }
		}
	};
	public void addAgenda(Agenda agenda,String deviceId, DefaultSubscriber<NetStatus> subscriber){
		// A null agenda returns at once, so the subscriber receives no event at all.
		if(agenda==null) return;
		AgendaEntity agendaEntity = new AgendaEntity();
		NetUtil.copyPriperties(agenda,agendaEntity);
		// Set after the property copy so the parameter overrides any device id carried over from
		// the agenda.
		agendaEntity.setDevice_id(deviceId);
		repository.addT(agendaEntity,AgendaEntity.class,deviceId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}
	public void updateAgenda(Agenda agenda,String deviceId, DefaultSubscriber<NetStatus> subscriber){
		if(agenda==null) return;
		AgendaEntity agendaEntity = new AgendaEntity();
		NetUtil.copyPriperties(agenda,agendaEntity);
		agendaEntity.setDevice_id(deviceId);
		repository.updateT(agendaEntity,AgendaEntity.class,deviceId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);

	}
	public void deleteAgenda(Agenda agenda,String deviceId, DefaultSubscriber<NetStatus> subscriber){
		if(agenda==null) return;
		AgendaEntity agendaEntity = new AgendaEntity();
		NetUtil.copyPriperties(agenda,agendaEntity);
		// Unlike add and update, the entity's device id here comes only from the copied agenda,
		// while deviceId is passed separately as the second argument.
		repository.deleteT(agendaEntity,deviceId,agendaEntity.getDevice_id())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);

	}
}
