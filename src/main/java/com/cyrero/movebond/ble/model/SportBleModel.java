/*
 * Keeps one lazily created model that starts sensor transfers on the band and turns the band's
 * sensor packets into bus events. Outgoing, the caller chooses the command enum, and the entity
 * builds the payload. Incoming, dispatchCommand routes by type. Type 2 realtime data is checked
 * for whole 8-byte blocks and posted as SYNC_SPORT_DATA. Types 33 and 39 are history data, parsed
 * into entity lists wrapped in HistoryDataList and posted under SYNC_SEND_DATA or
 * SYNC_NEW_SEND_DATA. Type 34 marks the end of a sync and is posted as SYNC_END_DATA. initModel
 * must run before getInstance.
 */
package com.cyrero.movebond.ble.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** 
 *
 * model for Sport
 */ 
public class SportBleModel extends BaseBleModel{
	private static final String TAG = "SportBleModel";
	//singleton instance
	private static SportBleModel dataModel;
	
	/**
	 * Throws instead of creating the model, so initModel has to be called first.
	 */
	public static SportBleModel getInstance() {
		if (dataModel != null) {
			return dataModel;
		} else {
			throw new UnsupportedOperationException(
					"Didn't finish the SportBleModel initialization");
		}
	}
	
	public static void initModel(Context context) {
		if (dataModel != null) {
			return;
		} else {
			dataModel = new SportBleModel(context);
		}
	}
	
	private SportBleModel(Context context) {
		super(context);
	}

	//BaseBleModel
 
	@Override
	public void dispatchCommand(int type, long timeStamp, byte[] data) {
		// command type codes as sent by the band
		switch (type) {		
			
		case 2:		
			broadcastSensorRealtimeResponse(data);
			break;
		case 33:
			broadcastSensorReceivingResponse(data);
			break;
        // Type 39 differs from 33 only in the parse flag passed to parseSensorHistoryByte and in
        // the bus tag it is posted under.
        case 39:	
        	broadcastSensorNewReceivingResponse(data);
        	break;
        case 34:
        	broadcastSyncEndResponse(data);
    		break;
	        			
        default:
        	break;
        }		

	}
	
	/** 
     * switch on/off SENSOR_REALTIME
     */
	public void bleSensorRealtime(SportBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber,JRDCommand.CMDEnum commandEnum){
		Log.d(TAG, "bleSensorRealtime entity :"+entity);
		byte[] cmd = entity.makeSensorRealtimeSwtchCommand();
		// The caller passes the command enum, so this one payload builder serves whichever command
		// the caller names.
		JRDCommandManager.getInstance().sendCommandToBle(commandEnum, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);
	}	
	
	/** 
     * switch on/off SENSOR_BEGIN_SEND
     */
	public void bleSensorBeginSend(SportBleEntity entity,BleDefaultSubscriber<BaseBleEntity> subscriber,JRDCommand.CMDEnum commandEnum,
			boolean isOnlytime){
		// isOnlytime goes straight to the payload builder and does not change which command is
		// sent.
		byte[] cmd = entity.makeSensorBeginSendCommand(isOnlytime);
		JRDCommandManager.getInstance().sendCommandToBle(commandEnum, cmd,entity)
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(subscriber);		
	}
	
	//broadcase	
	
	/** 
     * SportRealtime
     */
	private void broadcastSensorRealtimeResponse(byte[] data) {
		if (data == null){
			LogUtil.i(TAG, "broadcastSensorRealtimeResponse" 
					+ "no more data to post");
			return;			
		}
		// realtime data comes in 8-byte blocks
		int length = data.length % 8;
		// 16 bytes pass (16 % 8 = 0) and 12 bytes are dropped (12 % 8 = 4). An empty array also
		// passes, since 0 % 8 = 0, and reaches the parser.
		if(length != 0)  {
			LogUtil.w(TAG, "broadcastSensorRealtimeResponse" 
					+ "realTime sportData buf.length is not match " + data.length);
			return;
		}

		SportBleEntity entity = new SportBleEntity().parseSensorRealtimeByte(data);
		LogUtil.i(TAG, "entity = " + entity);
		// The parser can return null, and in that case nothing is posted.
		if (entity != null){
			RxBus.get().post(CMDEnum.SYNC_SPORT_DATA.name(), entity);
		}
			      		
	}
	
		/** 
     * SportReceivingResponse
     */
	 private void broadcastSensorReceivingResponse(byte[] data) {     	 
		 if (null == data){
				LogUtil.i(TAG, "no more data to post  broadcastSensorReceivingResponse");
				return;			
			} 
		 
		 List<SportBleEntity> entityList = new SportBleEntity().parseSensorHistoryByte(data);
		 // A null list is dropped, but an empty list is still wrapped and posted.
		 if (null == entityList){
				return;			
			}
		 // Wrapping the list means each history packet produces one bus event carrying all of its
		 // entries.
		 HistoryDataList historyDataList = new HistoryDataList();
		 historyDataList.setEntities(entityList);
		 RxBus.get().post(CMDEnum.SYNC_SEND_DATA.name(), historyDataList);
		 
	 } 
	 
	 		/** 
     * broadcastSensorNewReceivingResponse
     */
	 private void broadcastSensorNewReceivingResponse(byte[] data) {     	 
		 if (null == data){
				LogUtil.i(TAG, "no more data to post  broadcastSensorReceivingResponse");
				return;			
			} 
		 
		 List<SportBleEntity> entityList = new SportBleEntity().parseSensorHistoryByte(data,true);
		 if (null == entityList){
				return;			
			}
		 HistoryDataList historyDataList = new HistoryDataList();
		 historyDataList.setEntities(entityList);
		 RxBus.get().post(CMDEnum.SYNC_NEW_SEND_DATA.name(), historyDataList);
		 
	 } 
		
			/** 
     * broadcastSyncEndResponse
     */
	 private void broadcastSyncEndResponse(byte[] data) {     	 
		 // Unlike the history handlers, this one also rejects an empty array before parsing.
		 if ((null == data)||(data.length == 0)){
				LogUtil.i(TAG, "no more data to post  broadcastSyncEndResponse");
				return;			
			}
				SportBleEntity entity = new SportBleEntity();
				entity.parseSensorSyncEndByte(data);		
				RxBus.get().post(CMDEnum.SYNC_END_DATA.name(), entity);
	 } 
}
