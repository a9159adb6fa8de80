/*
 * Runs a background service that periodically uploads pending data to the cloud on its own handler
 * thread. onCreate starts that thread, schedules the first check one minute later, and registers a
 * receiver that schedules another check ten seconds out whenever the app reports a resume. Each
 * check runs syncDataToCloudTask: when the account is logged in and a network is up,
 * controlSyncData counts the pending items and starts an upload through CloudSyncDataUtil, which
 * reports progress back as handler messages. Batch-success messages add to a sent count and
 * continue the upload until the count is reached. Completion, timeout and network-error messages
 * reset the counters and the static in-progress flag, then record the sync time.
 */
package com.cyrero.movebond.cloud;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.cyrero.movebond.ble.IBleDaemonService;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.DebugUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

public class CloudService extends Service {
    private static final String TAG = "CloudService";
    private CloudSyncDataUtil syncDataInstance;
    /**
     * True while an upload round is running; it is cleared by the terminal messages and by
     * onDestroy, and syncDataToCloudTask starts no new round while it is set.
     */
    public static boolean isSyncToCloudDoing = false;
    private HandlerThread mHandlerThread;
    private Handler mCloudHandler;
    
    /**
     * Not final: syncDataToCloudTask raises it to three minutes when the app is in front, and
     * since it is static that value stays for later scheduling.
     */
    private static long ONCE_SYNC_DATA_TIME_SPACING = 1000 * 60;// 每1分钟检查一次是否有同步数据
    private static final long ONCE_SYNC_CHECK_HAVE_MORE_DATA = 30 * 1000;// 同步数据时每30秒检查一次同步数据
    /**
     * Each batch start re-arms MSG_OUT_TIME_WHAT with this delay; if no continuation cancels it in
     * time, the round ends through the shared reset path with no success broadcast.
     */
    private static final long ONCE_SYNC_DATA_TIME_OUT = 1000 * 60 * 2;  // 本次同步时间如果超过该时间，则本次同步失败      

    public static final int SYNC_LIMIT_ITEM = 50;
    private static final int WHAT_SYNC_DATA_HANDLER_MSG = 34817;
    /**
     * The handler reads arg2 of this message as the number of items the finished batch sent.
     */
    public static final int WHAT_SYNC_DATA_BATCH_SUCCESS_MSG = 63744;
    /**
     * Progress of the current round: the total is read once in controlSyncData, and batch reports
     * add to the sent count; the terminal messages reset both to zero.
     */
    private int mTotalSyncDataItems = 0;
    private int mCurrentSendItems = 0;
    
    /**
     * 同步数据上网络超时
     */
    private static final int MSG_NETWORK_ERROR_WHAT = 0xf010;
    private static final int MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT = 0xf0f0;
    private static final int MSG_OUT_TIME_WHAT = 0xf011; /** 超时消息 **/
    private static final int MSG_CHECK_MOVE_DATA_WHAT = 0xf012;
    
	public static boolean getCloudAutoSyncDataFlag(){
		return SyncSettingsDataPreference.getInstance(null).getCloudAutoSyncDataFlag();
	}
    private Context mContext;
	private CldServiceConnection  mConnection;
	private CloudSyncReceiver mReceiver = new CloudSyncReceiver();
	
	// 记录启动app次数
	private static int countTimes = 1;
	
	private void saveSyncDataTime(Context context) {
		SyncSettingsDataPreference.getInstance(context).saveSyncDataLasttime(
				System.currentTimeMillis());
	}
    
    /**
     * 是否需要执行手动同步操作。
     * 
     * @return
     */
    private boolean getIsExecuseSyncDataOpration() {

        boolean b = false;
        SyncSettingsDataPreference preference = SyncSettingsDataPreference.getInstance(mContext);
        LogUtil.w(TAG, "isLogin?" + AccountModel.getInstance().isLogin() + "\n" +
                "CloudMannualSyncDataFlag()" + "\n"
                + "SyncDataTCloudWithWifi()" + preference.getSyncDataTCloudWithWifi());
        // The Wi-Fi preference is logged above but not consulted; the result depends only on login
        // state and connectivity.
        b = true == AccountModel.getInstance().isLogin()
                && NetworkUtil.checkNetworkConnection(mContext);
        return b;
    }

    @Override
    public void onCreate() {
      LogUtil.d(TAG, "onCreate");
      super.onCreate();
      CloudURL.loadUserID(this,false);
      mContext = this.getApplicationContext();
      // The auto-sync flag starts cleared and is set again only when a check actually proceeds.
      SyncSettingsDataPreference.getInstance(null).setCloudAutoSyncDataFlag(false);

      mHandlerThread = new HandlerThread("Cloud-Server");
      mHandlerThread.start();
      // Because the handler is bound to the background looper, every sync message and posted task
      // runs in order on one thread, off the main thread.
      mCloudHandler = new CloudHandler(mHandlerThread.getLooper());
      mCloudHandler.sendEmptyMessageDelayed(WHAT_SYNC_DATA_HANDLER_MSG, ONCE_SYNC_DATA_TIME_SPACING);
      IntentFilter filter = new IntentFilter("com.cyrero.movebond.smartings.data.app.run.status.CHANGE");
      // Registered with ApkConfig.BROADCAST_PERMISSION, so only senders holding that permission
      // reach the receiver.
      mContext.registerReceiver(mReceiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
      LogUtil.d(TAG, "onDestroy");
      unbindService();
      mContext.unregisterReceiver(mReceiver);
      // Pending messages are dropped before the looper quits so that no delayed check or timeout
      // fires after destruction.
      mCloudHandler.removeCallbacksAndMessages(null);
      mHandlerThread.quit();
      isSyncToCloudDoing = false;
      super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       LogUtil.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Tells the daemon to stop before unbinding, then clears the field so a second call does
     * nothing.
     */
    private void unbindService(){
    	if (null != mConnection) {
			mConnection.stop();
			unbindService(mConnection);
			mConnection = null;
		}
      
    }
    
    /**
     * A fresh CloudSyncDataUtil is created each round. For example, with 120 pending items the
     * upload starts and a two-minute timeout is armed; with 0 items a completion message goes out
     * at once, which still broadcasts success and saves the sync time.
     */
    private void controlSyncData(Context context, Handler handler) {
    	
    	
    	
		// A null context clears the auto-sync flag that syncDataToCloudTask has just set, so the
		// round is not left marked as started.
		if (context == null){
			SyncSettingsDataPreference.getInstance(null).setCloudAutoSyncDataFlag(false);
            return;
        }
		
        LogUtil.d(TAG, "controlSyncData");


        if (null != syncDataInstance) {
            syncDataInstance = null;
       }
       syncDataInstance = new CloudSyncDataUtil();
       mTotalSyncDataItems = syncDataInstance.getTotalSyncDataItems(mContext, true);
       LogUtil.d(TAG, "controlSyncData mTotalSyncDataItems=" + mTotalSyncDataItems);
       // A timeout left over from an earlier round is removed before the new round decides what to
       // do.
       handler.removeMessages(MSG_OUT_TIME_WHAT);
       if(mTotalSyncDataItems  > 0){
           isSyncToCloudDoing = true;
           syncDataInstance.syncDataTcloud(handler, context);
           handler.sendEmptyMessageDelayed(MSG_OUT_TIME_WHAT, ONCE_SYNC_DATA_TIME_OUT);
      }else{
    	  handler.sendEmptyMessage(MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT);
      }
    } 
    
	/**
	 * Example: with a total of 120 and batches reporting 50, 50 and 20, the sent count reaches 50
	 * and then 100 (both below 120, so a check message and a new timeout are sent), and finally
	 * 120, which ends the round.
	 */
	private void continueSyncData(Context context, Handler handler) {
		if (context == null)
			return;
		LogUtil.d(TAG, "CloudService>>>>>>>>>>>>>>>>>ContinueSyncData");
        handler.removeMessages(MSG_OUT_TIME_WHAT);
        // A completion message that is already queued is removed so it cannot end a round that
        // still has items to send.
        handler.removeMessages(MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT);
        LogUtil.d(TAG, "mTotalSyncDataItems>>>>>>>>>>>>>>>>>>" + mTotalSyncDataItems +
            "\nmCurrentSendItems  >>>>>>>>>>>>>>>>>>" + mCurrentSendItems);
        if (mCurrentSendItems >= mTotalSyncDataItems) {
            handler.sendEmptyMessage(MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT);
            mTotalSyncDataItems = 0;
            mCurrentSendItems = 0;
        } else {
            isSyncToCloudDoing = true;
            handler.sendEmptyMessage(MSG_CHECK_MOVE_DATA_WHAT);
            handler.sendEmptyMessageDelayed(MSG_OUT_TIME_WHAT, ONCE_SYNC_DATA_TIME_OUT);
        }
    }
    
    private class CloudHandler extends Handler {

        public CloudHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
        	LogUtil.i(TAG, "" + msg.what);
            switch(msg.what) {
                   
                case WHAT_SYNC_DATA_HANDLER_MSG:
                    // Duplicates are removed so that resume broadcasts and periodic scheduling do
                    // not stack checks; the task is then posted to run on this same thread.
                    mCloudHandler.removeMessages(WHAT_SYNC_DATA_HANDLER_MSG);
                    mCloudHandler.post(new syncDataToCloudTask());
                   break;

                case MSG_CHECK_MOVE_DATA_WHAT:
                    removeMessages(MSG_CHECK_MOVE_DATA_WHAT);
                    // Asks the util whether data is still pending instead of trusting the
                    // counters; when none is left, the round completes.
                    if (syncDataInstance.isHaveDataToSyncToCloud()) {
                        isSyncToCloudDoing = true;
                        syncDataInstance.syncDataTcloud(this, mContext);
                    } else {
                        sendEmptyMessage(MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT);
                    }
                 break;
                  
            case WHAT_SYNC_DATA_BATCH_SUCCESS_MSG:
                // A batch that reports zero items changes nothing, leaving the armed timeout to
                // end the round.
                if (msg.arg2 > 0) {
                     mCurrentSendItems += msg.arg2;
                     mCloudHandler.post(new continueSyncDataToCloud());
                }
                  break;
                
                case MSG_NETWORK_ERROR_WHAT:
                case MSG_OUT_TIME_WHAT:
                // Shared reset for all three terminal messages. Only the completion message
                // broadcasts success and pushes the last sync timestamp to the cloud.
                case MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT:
                    
                	LogUtil.i(TAG,"sync data return;");
                	SyncSettingsDataPreference.getInstance(null).setCloudAutoSyncDataFlag(false);
                    if (msg.what == MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT) {
            		  LogUtil.d(TAG,"MSG_SYNC_DATA_MANNUAL_COMPLETE_WHAT");
                      sendSyncDataSuccess(mContext);
                      if (syncDataInstance != null) {
                          syncDataInstance.updateLastSyncTimeStampToCloud(mCloudHandler,CloudService.this);
                      }
                       
                   }
                 
                    isSyncToCloudDoing = false;
                    saveSyncDataTime(mContext);
                    mTotalSyncDataItems = 0;
                    mCurrentSendItems = 0;
                  break;
            default:LogUtil.i(TAG,"return;");
                  break;
           }
           super.handleMessage(msg);
       }
   }
    
    private class syncDataToCloudTask implements Runnable{
        @Override
        public void run() {
        	 LogUtil.i(TAG, "syncDataToCloudTask --->run()   mContext== null " + (mContext == null ? "true" : "false") + "  IsExecuseSyncDataOpration ==" + getIsExecuseSyncDataOpration());
			if (mContext != null) {
				if (getIsExecuseSyncDataOpration()) {
					 LogUtil.d(TAG, " start sync data to Cloud isSyncToCloudDoing=" + isSyncToCloudDoing);
		            SyncSettingsDataPreference.getInstance(null).setCloudAutoSyncDataFlag(true);
					// 检测是否有同步相关换进行控制同步的逻辑
		            if (!isSyncToCloudDoing){
		            	controlSyncData(mContext, mCloudHandler);
		            }
						
				}
			}
			// A further periodic check is scheduled only while the app is in front or resumed;
			// otherwise the next check waits for a resume broadcast.
			if (AppManager.isAppRunInFront() || AppManager.isAppInResumeStatus()) {
				LogUtil.i(TAG, " isCurrentAppActive :true");
				ONCE_SYNC_DATA_TIME_SPACING = 1000 * 60 * 3;// 如果app运行在前台，延迟3分钟启动一次同步数据。
				mCloudHandler.sendEmptyMessageDelayed(WHAT_SYNC_DATA_HANDLER_MSG,
						ONCE_SYNC_DATA_TIME_SPACING);

			}
		}
    }
    
	private static void sendSyncDataSuccess(Context context) {
		LogUtil.i(TAG, "send msg sync success");
		Intent i = new Intent(Constants.ACTION_SYNC_TO_CLOUD_SUCCESS);
		context.sendBroadcast(i);
	}
    
	/**
	 * Reports status true to the bound BLE daemon on connect and false on stop; mStatus keeps the
	 * last value set by stop.
	 */
	class CldServiceConnection implements ServiceConnection {
		IBleDaemonService mService;
		boolean mStatus = true;

		public CldServiceConnection() {
		}

		public void stop() {
			try {
				mStatus = false;
				if (mService != null) {
					mService.setStatus(mStatus);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.i(TAG,"BleServiceConnection onServiceConnected");
			mService = IBleDaemonService.Stub.asInterface(service);
			try {
				mService.setStatus(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.i(TAG,"BleServiceConnection onServiceDisconnected");
			mService = null;
		}
	}
	
      class CloudSyncReceiver extends BroadcastReceiver {

          @Override
          public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();
              LogUtil.d(TAG,"CloudSyncReceiver onReceive action=" + action);
              DebugUtil.getAllStackTraces();
			// Reacts only when the app is in resume status. If onDestroy has already quit the
			// handler thread, a new thread and handler are created before the check is scheduled
			// ten seconds out.
			if(action.equals("com.cyrero.movebond.smartings.data.app.run.status.CHANGE") && AppManager.isAppInResumeStatus()){
				if(null != mCloudHandler && null != mHandlerThread){
					if(mHandlerThread.getState() == Thread.State.TERMINATED){
						mHandlerThread  = new HandlerThread("Cloud-Server");
		                mHandlerThread.start();
		                mCloudHandler = new CloudHandler(mHandlerThread.getLooper());
					}
					LogUtil.d(TAG,"app resume so go to sync to cloud");
					mCloudHandler.sendEmptyMessageDelayed(WHAT_SYNC_DATA_HANDLER_MSG, 1000*10);
					countTimes++;
					LogUtil.d(TAG,"countTimes="+countTimes);
					
				}
			}   
		 }
		}
	
	/**
	 * Posted after each successful batch. It repeats the login and network check, so if either has
	 * been lost nothing more is sent and the armed timeout ends the round.
	 */
	private class continueSyncDataToCloud implements Runnable {
		public void run() {
			LogUtil.i(TAG, getClass().getName());
			if (null != mContext && getIsExecuseSyncDataOpration()) {
				LogUtil.i(TAG, " CloudService continue sync data to Cloud");
				continueSyncData(mContext, mCloudHandler);
			}
		}
	}   
}
