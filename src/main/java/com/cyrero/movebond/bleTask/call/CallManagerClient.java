/*
 * Phone-side call control for the call task: muting ringer and vibration for an incoming call and
 * restoring them, ending the current call, and collecting unread missed calls from the call log as
 * JSON bytes. onIncomingCallToMute and onResetIncomingCallMode work as a pair through
 * nNeedResetVibrate, so vibration is switched back on only when the mute step turned it off. The
 * audio and telephony managers are fetched once in the constructor from the given context.
 */
package com.cyrero.movebond.bleTask.call;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.cyrero.movebond.util.LogUtil;
import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class CallManagerClient {
	private static final String TAG = "CallManagerClient" ;
    Context mContext;
    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyManager ;
    Bundle mInMissCallInfor = null ;
    boolean nNeedResetVibrate = false ;
	private static final int TIMEOUT = 5;
	private static final int SEND_SAVE_CONTACT_SUCCESS = 1;
	private static final int SEND_SAVE_CONTACT_FAILED = 2;
	private static final int SEND_DELETE_CONTACT_SUCCESS = 3;
	private static final int SEND_DELETE_CONTACT_FAILED = 4;
	private int sendSuccessTime = 0;
	private boolean isSendFailed = false;


    public CallManagerClient(Context context){
    	mContext = context ;
    	mAudioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
    	mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) ;
    }

    public void onIncomingCallToMute(){
    	mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
    	// Vibration is switched off only if it was on, and the flag records that this class made
    	// the change.
    	if(mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON)
    	{
    		mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
    		nNeedResetVibrate = true ;
    	}
    }

    public void onResetIncomingCallMode(){
    	// The ring stream is unmuted in every case; vibration is restored only when the mute step
    	// turned it off, and clearing the flag keeps a second reset from touching it.
    	mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
    	if(nNeedResetVibrate)
        {
        	mAudioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
        	nNeedResetVibrate = false;
        }
    }

    /**
     * Ends the current call: through the telecom service since Android 9, which has no
     * ITelephony.endCall; before it through the hidden ITelephony interface, whose TelephonyManager
     * accessor is tried first. If it throws, the binder from ServiceManager is used instead. Failures are
     * only logged.
     */
    public void onIncomingCallToReject(){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    		((TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
    		return;
    	}
    	// Set only after the first endCall returns, so the ServiceManager path runs only when the
    	// reflective lookup or the call threw.
    	boolean bFlag = false ;
		try {
			Method getITelephonyMethod =TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
			getITelephonyMethod.setAccessible(true);
			ITelephony iTelephony =  (ITelephony) getITelephonyMethod.invoke(mTelephonyManager, (Object[]) null);
			iTelephony.endCall();
			bFlag = true ;
			LogUtil.i(TAG, "endCall......");
		} catch (Exception e) {
			LogUtil.e(TAG, "endCallError", e);
		}
		if(!bFlag)
		{
			try {
				ITelephony localITelephony = null;
				// Fetches the telephony binder by service name through the hidden ServiceManager
				// and wraps it with ITelephony.Stub.
				Class clazz = Class.forName("android.os.ServiceManager");
				Method method = clazz.getDeclaredMethod("getService",(new Class[] {String.class}));
				IBinder object = (IBinder) method.invoke(null,(new Object[] { Context.TELEPHONY_SERVICE }));
				localITelephony = ITelephony.Stub.asInterface(object);
				localITelephony.endCall();
				LogUtil.i(TAG, "isAllow = false endCall......");
			} catch (Exception e) {
				LogUtil.e(TAG, "isAllow = false endCallError", e);
			}
		}
    }

    public byte[] getMissCallInforData() {
        // Stays null unless at least one new missed call is found.
        byte[] data = null;
        boolean haveNewMissedCall = false ;
        Cursor cursor = null;
        JSONObject json = new JSONObject();
        try{
	        // Reads the whole call log in its default order and filters rows in Java instead of
	        // with a selection.
	        cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,null,null, CallLog.Calls.DEFAULT_SORT_ORDER);
	        while(cursor.moveToNext()){
		        String strCallLogID = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID)) ;
		        String strCallNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)) ;
		        String strCallDate = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)) ;
		        String strCallType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE)) ;
		        String strIsCallNew = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NEW)) ;
		        // A row counts when TYPE is MISSED_TYPE and NEW is above zero; each is stored
		        // under its call-log id, e.g. ids 12 and 15 give an object with keys "12" and
		        // "15", each holding number, date, type and new flag. A null or non-numeric column
		        // throws and is caught below.
		        if(Integer.parseInt(strCallType) == CallLog.Calls.MISSED_TYPE && Integer.parseInt(strIsCallNew) > 0){
		        	LogUtil.v(TAG, "Missed Call Found: " + strCallNumber);
		        	JSONObject missCallItem = new JSONObject() ;
		        	missCallItem.put("callLogID", strCallLogID);
		        	missCallItem.put("callNumber", strCallNumber);
		        	missCallItem.put("callDate", strCallDate);
		        	missCallItem.put("callType", strCallType);
		        	missCallItem.put("isCallNew", strIsCallNew);
		        	json.put(strCallLogID, missCallItem );
		        	haveNewMissedCall = true ;
		        }
	        }
		} catch (Exception e) {
			// Any failure, including a null cursor, is only logged; items collected before it are
			// still returned.
			LogUtil.e(TAG, "ERROR: " + e.toString());
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		if(haveNewMissedCall)
		    data = json.toString().getBytes();
		return data ;
    }

}
