/*
 * Keeps one lazily created model that sends settings commands to the band and turns the band's
 * replies into bus events. Each outgoing ble method builds a payload from a SettingsBleEntity, or
 * passes null when the command needs none, and hands it with a command enum to JRDCommandManager.
 * The caller's subscriber is then attached, with the work on the io scheduler and the results
 * delivered on the Android main thread. Incoming replies enter through dispatchCommand, which
 * picks a private handler by numeric type; the handler parses the bytes into a new entity and
 * posts it on RxBus under a command enum's name. initModel must run before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity;
import com.cyrero.movebond.util.RxBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** 
 *
 * model for Settings
 */ 
public class SettingsBleModel extends BaseBleModel{
	private static final String TAG = "SettingsBleModel";
	//singleton instance
	private static SettingsBleModel dataModel;
	
	/**
	 * Never creates the instance itself, so calling this before initModel throws
	 * UnsupportedOperationException.
	 */
	public static SettingsBleModel getInstance() {
		if (dataModel != null) {
			return dataModel;
		} else {
			throw new UnsupportedOperationException(
					"Didn't finish the SettingsBleModel initialization");
		}
	}
	
	/**
	 * Only the first call builds the model; later calls return early and the Context they pass is
	 * not used.
	 */
	public static void initModel(Context context) {
		if (dataModel != null) {
			return;
		} else {
			dataModel = new SettingsBleModel(context);
		}
	}
	
	/**
	 * Private, so initModel is the only way to obtain an instance.
	 */
	private SettingsBleModel(Context context) {
		super(context);
	}

	//BaseBleModel

	@Override
	public void dispatchCommand(int type, long timeStamp, byte[] data) {
		// command type codes as sent by the band
		switch (type) {	
        case 4:		
            broadcastSetTimeResponse(data);	
        	break;
        case 114:
        	// Reply type 114 is posted under GET_MAINCODE_VERSION and type 8 under
        	// GET_BATTERY_LEVEL, so listeners must register by the get command's name.
        	broadcastSetMainCodeVersionResponse(data);
        	break;
        case 8:
        	broadcastSetBatteryResponse(data);
    	    break;	
        case 10:
        	broadcastSetTargetResponse(data);
    	    break;
        case 155:
        	broadcaseSetDebugResponse(data);
    	    break;    	    
        // Any type not listed above is dropped without a log, and timeStamp is not read in any
        // branch.
        default:
        	break;
        }		
	}
	
	/** 
     * set Time
     */
	public void bleSetTime(SettingsBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		Log.d(TAG, "bleSetTime entity :"+entity);
		byte[] cmd = entity.makeSetTimeCommand();
		// The protocol version from Tracker picks the command: 0 sends SET_TIME, while 1 or higher
		// sends SET_NEW_TIME with the same payload. The type 4 reply is posted under SET_TIME in
		// both cases.
		if(Tracker.getProtocolVersionCheck(AndroidApplication.getInstance())<1){			
			JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SET_TIME, cmd,entity)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(subscriber);	
		}else{
			JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SET_NEW_TIME, cmd,entity)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(subscriber);
		}
	}	
	
	public void bleSetProfile(SettingsBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		Log.d(TAG, "bleSetProfile entity :"+entity);
		byte[] cmd = entity.makeSetProfileCommand();
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SET_PROFILE, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);

	}
	
	public void bleSetTarget(SettingsBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		Log.d(TAG, "bleSetTime entity :"+entity);
		byte[] cmd = entity.makeSetTargetCommand();
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SET_TARGET, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);

	}
	
	/** 
     * get Battery
     */
	public void bleGetBattery(SettingsBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		// Battery level needs no payload, so null is sent; the level comes back later as reply
		// type 8 through dispatchCommand.
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.GET_BATTERY_LEVEL, null,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}	
	
	/** 
     * get MainCodeVersion
     */
	public void bleGetMainCodeVersion(SettingsBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.GET_MAINCODE_VERSION, null,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}	
		
	/** 
     * set Rename
     */
	public void bleSetRename(SettingsBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		Log.d(TAG, "bleSetRename entity :"+entity);
		byte[] cmd = entity.makeSetRenameCommand();
		// The same payload goes out twice, first as SET_RENAME and then as SET_RENAME_DUPULICATE.
		// The same subscriber is attached to both, and the second subscribe does not wait for the
		// first to finish.
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SET_RENAME, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);		
		
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SET_RENAME_DUPULICATE, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);			

	}	
	
	/** 
     * reset Band
     */
	public void bleResetBand(SettingsBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		// The factory reset carries no payload; only the command enum selects the action.
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SYNC_SETTINGS_FACTORY_RESET, null,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);		
	}	
	
	/** 
     * debug Band
     */
	public void bleDebugBand(SettingsBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber){
		JRDCommandManager.getInstance().sendCommandToBle(CMDEnum.SET_DEBUG, null,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);		
	}	
	
	//broadcase	
	
	/** 
     * broadcastSetTimeResponse
     */
	private void broadcastSetTimeResponse(byte[] data) {
		// Each reply gets a new entity, so an object posted earlier is never overwritten by a
		// later packet.
		SettingsBleEntity entity = new SettingsBleEntity();
		entity.parseSetTimeByte(data);
		// The bus tag is the enum's name string, so receivers must subscribe with exactly that
		// string to get the entity.
		RxBus.get().post(CMDEnum.SET_TIME.name(),entity);
	}
	
	/** 
     * broadcastSetMainCodeVersionResponse
     */
	private void broadcastSetMainCodeVersionResponse(byte[] data) {
		SettingsBleEntity entity = new SettingsBleEntity();
		entity.parseSetMainCodeVersionByte(data);
		 RxBus.get().post(CMDEnum.GET_MAINCODE_VERSION.name(),entity);
	}
	
	/** 
     * broadcastSetBatteryResponse
     */
	private void broadcastSetBatteryResponse(byte[] data) {
		SettingsBleEntity entity = new SettingsBleEntity();
		entity.parseSetBatteryByte(data);
		 RxBus.get().post(CMDEnum.GET_BATTERY_LEVEL.name(),entity);
	}
	
		/** 
     * broadcastSetTargetResponse
     */
	private void broadcastSetTargetResponse(byte[] data) {
		SettingsBleEntity entity = new SettingsBleEntity();
		entity.parseSetTargetCommand(data);
		 RxBus.get().post(CMDEnum.SET_TARGET.name(),entity);
	}	
	
	private void broadcaseSetDebugResponse(byte[] data){
		SettingsBleEntity entity = new SettingsBleEntity();
		entity.parseSetDebugCommand(data);
		 RxBus.get().post(CMDEnum.SET_DEBUG.name(),entity);
	}
}
