/*
 * Keeps the band's settings in step with the phone and records what the band reports back. run()
 * pushes the time, step goal and user profile, then asks for the battery level and main-code
 * version. Replies arrive through RxBus subscriptions set up in onCreate, which store them in
 * SyncSettingsDataPreference and send result broadcasts. Two broadcast receivers turn system time
 * changes, profile changes, sync requests and UI requests for the goal, rename, reset and debug
 * into BLE commands. onCreate must run before run() and the receivers, because it sets
 * mPlanPreference. onDestroy undoes the registrations, and mSetTimeUpdate, shared by a receiver
 * and a delayed runnable, limits how often the time is pushed.
 */
package com.cyrero.movebond.bleTask.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommand;
import com.cyrero.movebond.ble.JRDCommand.CMDEnum;
import com.cyrero.movebond.ble.JRDCommand.IReceiveCallback;
import com.cyrero.movebond.ble.Task;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.ble.bleEntity.BaseBleEntity;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity.BatteryEntity;
import com.cyrero.movebond.ble.bleEntity.SettingsBleEntity.VersionEntity;
import com.cyrero.movebond.ble.model.BleDefaultSubscriber;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.bleTask.sport.SyncDataFromBondTask;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RxBus;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.cyrero.movebond.util.CommonUtil;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingTask extends Task {
    
    private static final String TAG = "SettingTask";
    public static final String DEBUGFILENAME = "GetDebug.txt";


    private final BleCmdManager bleCmdManager = BleCmdManager.getBleCmdManager();
    private String defautSerialVersion = "000000000000000";
    
	private static final int HOURS_1 = 60 * 60 * 1000;
	/**
	 * These are kept as fields so that onDestroy can unregister the same observable instances from
	 * RxBus.
	 */
	Observable<SettingsBleEntity> mGetVersionObservable,mGetBatteryObservable,mGetDebugObservable;

    
    /**
     * In onCreate, each of these commands gets a reply callback that broadcasts success with that
     * command's key.
     */
    private final JRDCommand.CMDEnum[] mSettingKey = {
        JRDCommand.CMDEnum.SET_TIME,
        JRDCommand.CMDEnum.GET_MAINCODE_VERSION,
        JRDCommand.CMDEnum.GET_BATTERY_LEVEL,
        JRDCommand.CMDEnum.SET_PROFILE,
    };
    
    
    private PlanPreference mPlanPreference; 
    
    /**
     * Reset to null whenever a bind succeeds.
     */
    private String fotaVersion = null;
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Handles sync-profile requests, time and time-zone changes, profile changes and
        // connection-status updates.
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.v(TAG, "====> intent: " + intent);
            
            final String action = intent.getAction();
            if (BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE.equals(action)) {
            	// This check only writes a log line; the profile push below runs whether or not it
            	// passes.
            	if (AccountModel.getInstance().isLogin() && ProfilePreference.getInstance(context).isSetProfile()){
            		if(true == CloudLoginStatePreference.getInstance(context).getProfileSettingsStateIsSync())
            		{
            			LogUtil.i(TAG, "settng task sync to cloud");
            		}
            		
            	}
            	
            	
                final int skey = intent.getIntExtra("extra.sync.event.id", 0);
             
                LogUtil.i(TAG, "key = " + skey);

                // Builds the profile from the logged-in user's preferences, or from the visitor
                // preferences when logged out, pushes it, then asks for the battery and version,
                // whose answers come back through the RxBus subscriptions.
                SettingsBleEntity setting = new SettingsBleEntity();
                ProfilePreference preference = ProfilePreference.getInstance(mContext);
                ProfileVisitorPreference visitorPreference =  ProfileVisitorPreference
    					.getInstance(mContext);
				setting.setProfileEntity(AccountModel.getInstance().isLogin() ?
						setting.new ProfileEntity(preference) : setting.new ProfileEntity(visitorPreference));
                SettingsBleModel.getInstance().bleSetProfile(setting, new BleDefaultSubscriber<BaseBleEntity>());
                SettingsBleModel.getInstance().bleGetBattery(setting, new BleDefaultSubscriber<BaseBleEntity>());
                SettingsBleModel.getInstance().bleGetMainCodeVersion(setting, new BleDefaultSubscriber<BaseBleEntity>());
                // The time is pushed only when the requested key is SET_TIME, more than 1 s of
                // uptime has passed since the last push and the wall clock is after
                // TimeUtil.getTimeInMillisStart(); with the last push at uptime 10,000 ms, a
                // request at 10,800 ms is skipped.
                if (skey == CMDEnum.SET_TIME.mKey) {
                           if (Math.abs(SystemClock.uptimeMillis() - mSetTimeUpdate) > 1000 &&
                        		   System.currentTimeMillis() > TimeUtil.getTimeInMillisStart()) {
                               setting = new SettingsBleEntity();
                               SettingsBleModel.getInstance().bleSetTime(setting, new BleDefaultSubscriber<BaseBleEntity>() {
								   @Override
								   public void onNext(BaseBleEntity baseBleEntity) {
									   super.onNext(baseBleEntity);
								   }

								   @Override
								   public void onError(Throwable e) {
									   super.onError(e);
								   }
							   });
                               // Recording the push uptime is what limits later requests and
                               // time-change events.
                               mSetTimeUpdate = SystemClock.uptimeMillis();
                           }
                    }
            } else if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                       Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // After a quiet period of more than 3 s, the time is pushed at once; otherwise the
                // push is deferred.
                if (Math.abs(SystemClock.uptimeMillis() - mSetTimeUpdate) > 3000) {
                    // If the phone clock is not past the start time returned by TimeUtil, nothing
                    // is sent and mSetTimeUpdate stays as it was.
                    if (System.currentTimeMillis() > TimeUtil.getTimeInMillisStart()) {
                        SettingsBleEntity setting = new SettingsBleEntity();                            
                        SettingsBleModel.getInstance().bleSetTime(setting, new BleDefaultSubscriber<BaseBleEntity>() {
							@Override
							public void onNext(BaseBleEntity baseBleEntity) {
								super.onNext(baseBleEntity);
							}

							@Override
							public void onError(Throwable e) {
								super.onError(e);
							}
						});
                        mSetTimeUpdate = SystemClock.uptimeMillis();
                    }
                }
                else {
                    // In a burst of time changes each event moves the window forward, and removing
                    // any pending runnable before posting means only one delayed push runs, 3 s
                    // after the last event.
                    mSetTimeUpdate = SystemClock.uptimeMillis();
                    handlerRemove(setTimeRunnable);                    
                    handlerPostDealyed(setTimeRunnable, 3000);
                }
            } else if (Constants.ACTION_PROFILE_CHANGE_INTENT.equals(action)) {
                SettingsBleEntity setting = new SettingsBleEntity();
                ProfilePreference preference = ProfilePreference.getInstance(mContext);
                ProfileVisitorPreference visitorPreference =  ProfileVisitorPreference
    					.getInstance(mContext);
				setting.setProfileEntity(AccountModel.getInstance().isLogin() ?
						setting.new ProfileEntity(preference) : setting.new ProfileEntity(visitorPreference));
                // Only after the band acknowledges the new profile is ALLOW_SYNC_DATA broadcast,
                // so data sync waits for the profile.
                SettingsBleModel.getInstance().bleSetProfile(setting, new BleDefaultSubscriber<BaseBleEntity>() {
					@Override
					public void onNext(BaseBleEntity baseBleEntity) {
						super.onNext(baseBleEntity);
		                Intent wakeIntent = new Intent(SyncDataFromBondTask.ALLOW_SYNC_DATA);
		                mContext.sendBroadcast(wakeIntent);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
					}
				});
            } else if (action.equals(BluetoothState.ACTION_BLE_CONNECT_STATUS)) {
                // -1 when the extra is missing; only status 12 leads to anything more, and that is
                // only logging the reason, which defaults to 16.
                int status = intent.getIntExtra("extra.connect.status", -1);
                LogUtil.d(TAG, "ble_status: " + status);
				if (12 == status) {
					int rssonCode = intent.getIntExtra(
							"extra.connect.reason",
							16);
					LogUtil.d(TAG, "reason: " + rssonCode);
				}
            }
        }
    };
    
    /**
     * One receiver instance is registered with four separate filters and decides what to do by
     * comparing the action string.
     */
    private BroadcastReceiver mSetTargetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            if (intent.getAction().equals("set_target_action")) {
                SettingsBleEntity setting = new SettingsBleEntity();
                // If the intent carries no value, the goal falls back to 8000 steps.
                int target = intent.getIntExtra("set_target_value", 8000);
                setting.setTarget(target);
                SettingsBleModel.getInstance().bleSetTarget(setting, new BleDefaultSubscriber<BaseBleEntity>() {
					@Override
					public void onNext(BaseBleEntity baseBleEntity) {
						super.onNext(baseBleEntity);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
					}
				});

            }
            else if (intent.getAction().equals("com.cyrero.movebond.models.moveband.renameactivity.renamechange")) {
            	String rename = intent.getStringExtra("name");
				final SettingsBleEntity setting = new SettingsBleEntity();
				setting.setRename(rename);
				LogUtil.d(TAG, "send rename"+rename);
				// The outcome is reported to the UI through a renamesuccess broadcast on
				// acknowledgement or a renamefail broadcast on error.
				SettingsBleModel.getInstance().bleSetRename(setting, new BleDefaultSubscriber<BaseBleEntity>() {
					@Override
					public void onNext(BaseBleEntity baseBleEntity) {
						LogUtil.i(TAG, "send rename : onNext()");
						super.onNext(baseBleEntity);
					    mContext.sendBroadcast(new Intent("com.cyrero.movebond.models.moveband.movebandsetting.renamesuccess"));
					}

					@Override
					public void onError(Throwable e) {
						LogUtil.i(TAG, "send rename : onError()");
						super.onError(e);
						mContext.sendBroadcast(new Intent("com.cyrero.movebond.models.moveband.movebandsetting.renamefail"));
					}
				});
            }
            else if (intent.getAction().equals("com.cyrero.movebond.models.moveband.movebandsetting.resetband")) {
					SettingsBleEntity setting = new SettingsBleEntity();
					// Once the band acknowledges the reset, a connect-command broadcast with
					// command value 8 is sent to the BLE connection layer.
					SettingsBleModel.getInstance().bleResetBand(setting, new BleDefaultSubscriber<BaseBleEntity>() {
						@Override
						public void onNext(BaseBleEntity baseBleEntity) {
							super.onNext(baseBleEntity);
							Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
							intent.putExtra("extra.connect.command", 8);
							mContext.sendBroadcast(intent);
						}

						@Override
						public void onError(Throwable e) {
							super.onError(e);
						}
					});
            }else if (intent.getAction().equals("com.cyrero.movebond.models.activity.debugactivity.senddebug")) {
				SettingsBleEntity settingsBleEntity = new SettingsBleEntity();
				// Only sends the request; the debug content comes back through the SET_DEBUG
				// subscription set up in onCreate.
				SettingsBleModel.getInstance().bleDebugBand(settingsBleEntity, new BleDefaultSubscriber<BaseBleEntity>() {
					@Override
					public void onNext(BaseBleEntity baseBleEntity) {
						super.onNext(baseBleEntity);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
					}
				});
            }
        }
    };


    /**
     * Deferred time push posted by the time-change branch; it has the same wall-clock check and
     * records the uptime of the push.
     */
    private Runnable setTimeRunnable = new Runnable() {
        @Override
        public void run() {
        	if (System.currentTimeMillis() > TimeUtil.getTimeInMillisStart()) {
	            SettingsBleEntity setting = new SettingsBleEntity();
                SettingsBleModel.getInstance().bleSetTime(setting, new BleDefaultSubscriber<BaseBleEntity>() {
					@Override
					public void onNext(BaseBleEntity baseBleEntity) {
						super.onNext(baseBleEntity);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
					}
				});
                mSetTimeUpdate = SystemClock.uptimeMillis();
        	}
        }
    };
    
    /**
     * Uptime in milliseconds of the last time push or deferred time change, shared by mReceiver
     * and setTimeRunnable; it starts at 0, so the first check compares against uptime since boot.
     */
    private long mSetTimeUpdate;
    
	@Override
	public void onCreate(final Context context) {
		super.onCreate(context);
		// run() reads the step goal from this, so run() depends on onCreate having been called
		// first.
		mPlanPreference = PlanPreference.getInstance(mContext);
        for(int i=0; i<mSettingKey.length; i++) {
            final CMDEnum keyEnum = mSettingKey[i];
            final int key = keyEnum.mKey;
            LogUtil.i(TAG, "ready to register keyEnum.name = "+keyEnum.name());
            // Every acknowledged command in mSettingKey produces a success broadcast carrying its
            // key, without looking at the returned bytes.
            keyEnum.registerCallback(new IReceiveCallback() {
				@Override
				public boolean run(long timestamp, int action, byte[] value) {
					 broadcastSuccess(key, true);
					return false;
				}
            });
        }
		// Schedulers.immediate makes each reply handler run on whatever thread RxBus posts from.
		mGetVersionObservable = RxBus.get().register(CMDEnum.GET_MAINCODE_VERSION.name(),SettingsBleEntity.class);
		mGetVersionObservable.observeOn(Schedulers.immediate()).subscribe(new Action1<SettingsBleEntity>() {
			@Override
			public void call(SettingsBleEntity settingsBleEntity) {
				 initVersion(settingsBleEntity.getVersionEntity());
			}
		});
		
		// Passes the band's debug text and raw bytes on to the debug screen as extras.
		mGetDebugObservable = RxBus.get().register(CMDEnum.SET_DEBUG.name(),SettingsBleEntity.class);
		mGetDebugObservable.observeOn(Schedulers.immediate()).subscribe(new Action1<SettingsBleEntity>() {
			@Override
			public void call(SettingsBleEntity settingsBleEntity) {
			LogUtil.d(TAG, "get debug"+settingsBleEntity.getDebugContent());
				Intent intent = new Intent("com.cyrero.movebond.models.activity.debugactivity.senddebug.content");
				intent.putExtra("content", settingsBleEntity.getDebugContent());
				intent.putExtra("content_bytes", settingsBleEntity.getDebugContentBytes());
				mContext.sendBroadcast(intent);
					
			}
		});
		
		// A reply with no battery entity is ignored, and no broadcast is sent for it.
		mGetBatteryObservable = RxBus.get().register(CMDEnum.GET_BATTERY_LEVEL.name(),SettingsBleEntity.class);
		mGetBatteryObservable.observeOn(Schedulers.immediate()).subscribe(new Action1<SettingsBleEntity>() {
			@Override
			public void call(SettingsBleEntity settingsBleEntity) {
				if(settingsBleEntity.getBatteryEntity() != null){
					BatteryEntity batteryEntity = settingsBleEntity.getBatteryEntity();
					SyncSettingsDataPreference syncSettingsDataPreference = SyncSettingsDataPreference
							.getInstance(mContext);
					syncSettingsDataPreference.setBatteryLevel(batteryEntity.level);
					// The progress value is capped at 100 while the raw level is stored unchanged;
					// a level of 120 stores 120 and a progress of 100.
					syncSettingsDataPreference.setBatteryProgress(batteryEntity.level <= 100 ?
							batteryEntity.level : 100);
					syncSettingsDataPreference.setBatteryChargingStatus(batteryEntity.isCharging);
					LogUtil.i("BatteryEntity", "BatteryEntity dateNum:"+batteryEntity.dateNum);
					
				/**
					* if dateNum == 0, battery time is set to 0
					* only for battery level <= 10%
				*/
					if (batteryEntity.dateNum > 0 && batteryEntity.dateNum<=30) {
						long batteryTime = batteryEntity.dateNum * 24 * 3600;
						if(batteryTime >= 0)
						{
						syncSettingsDataPreference.setBatteryTime(batteryTime);
						}
					}else if((0 == batteryEntity.dateNum) && (batteryEntity.level <= 10 && batteryEntity.level >= 0)){
						syncSettingsDataPreference.setBatteryTime(0);
						}
					broadcastSuccess(CMDEnum.GET_BATTERY_LEVEL.mKey, true);
				}
			}
		});
        // The receivers are registered only when mContext is set, which matches the null check in
        // onDestroy.
        if (mContext != null) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Constants.ACTION_PROFILE_CHANGE_INTENT);
        filter.addAction(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE);
        filter.addAction(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        registerPrivateReceiver(context, mReceiver, filter);
        
        final IntentFilter setTargetFilter = new IntentFilter("set_target_action");
        final IntentFilter renameFilter = new IntentFilter("com.cyrero.movebond.models.moveband.renameactivity.renamechange");
        final IntentFilter resetBandFilter = new IntentFilter("com.cyrero.movebond.models.moveband.movebandsetting.resetband");
        final IntentFilter debugFilter = new IntentFilter("com.cyrero.movebond.models.activity.debugactivity.senddebug");
        // The same receiver is registered once for each of the four UI actions.
        registerPrivateReceiver(context, mSetTargetReceiver, setTargetFilter);
        registerPrivateReceiver(context, mSetTargetReceiver, renameFilter);
        registerPrivateReceiver(context, mSetTargetReceiver, resetBandFilter);
        registerPrivateReceiver(context, mSetTargetReceiver, debugFilter);
        }
	}

	/**
	 * On API 33 and later the receiver is marked not exported; on older versions senders must hold
	 * ApkConfig.BROADCAST_PERMISSION.
	 */
	private void registerPrivateReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, ApkConfig.BROADCAST_PERMISSION, null);
		}
	}
	
	/**
	 * When the file is missing, this call only creates it and writes nothing; when it exists, the
	 * message is appended in the platform default charset with ";" after it, and the stream is
	 * closed in every case.
	 */
	public void writeDebugFileData(String fileName,String message){
		byte[] buf; 
		File dir=new File(mContext.getFilesDir(), fileName);
		if(!dir.exists()){
			try {
				dir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			FileOutputStream fout = null;
			try { 
					fout =mContext.openFileOutput(fileName, Context.MODE_APPEND);
					message += ";";
					buf = message.getBytes();
					fout.write(buf); 
	
			} catch (Exception e) { 
				e.printStackTrace(); 
			} finally {
				CommonUtil.closeQuietly(fout);
			}
		}
		
	}


	/**
	 * Unregisters the receivers using mContext, the context they were registered against when it
	 * was set.
	 */
	@Override
	public void onDestroy() {
		if (mContext != null) {
        mContext.unregisterReceiver(mReceiver);
        // A single unregister call removes mSetTargetReceiver from all four of its filters.
        mContext.unregisterReceiver(mSetTargetReceiver);
        }
		// RxBus gets back the same observable instances it handed out in onCreate.
		RxBus.get().unregister(CMDEnum.GET_MAINCODE_VERSION.name(),mGetVersionObservable);
		RxBus.get().unregister(CMDEnum.GET_BATTERY_LEVEL.name(),mGetBatteryObservable);
		RxBus.get().unregister(CMDEnum.SET_DEBUG.name(),mGetDebugObservable);
		super.onDestroy();
	}

	/**
	 * On every new connection the ROM-check flag is cleared.
	 */
	@Override
    public void onConnect() {
        super.onConnect();    
		VersionUtil.setFlagCheckRom(false);
     }

	
    /**
     * Update flags are reset, the stored charging status is cleared and the FOTA buffer is emptied
     * before the base class handles the disconnect.
     */
    @Override
    public void onDisconnect() {
        VersionUtil.setFlagCheckRom(false);
        VersionUtil.setRomCanUpdate(false);
        SyncSettingsDataPreference syncSettingsDataPreference = SyncSettingsDataPreference
				.getInstance(mContext);
        syncSettingsDataPreference.setBatteryChargingStatus(false);
        FotaManager.getInstance().clearBuffer();
		super.onDisconnect();

    }

    /**
     * Sends SUCCESS or FAIL with the event id as an extra, and does nothing when there is no
     * context; every call in this class passes true.
     */
    private void broadcastSuccess(int key, boolean success) {
    	if (mContext == null) {
            return;
        }
        final Intent intent;
        if (success) {
        	LogUtil.d(TAG, "broadcastSuccess==true");
            intent = new Intent(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_SUCCESS);
        }
        else {
            intent = new Intent(BluetoothState.ACTION_BLE_SYNC_SETTINGS_PROFILE_FAIL);
        }
        intent.putExtra("extra.sync.event.id", key);
        mContext.sendBroadcast(intent);
        LogUtil.d(TAG, "broadcastSuccess " + key +" ,"+ intent.toString());
    }
	

    /**
     * update() runs first; one entity then carries both the profile and the step goal, and the
     * commands are issued in order: time, goal, profile, battery query and version query.
     */
    @Override
    public void run() {
        update();
            SettingsBleEntity setting = new SettingsBleEntity();
            ProfilePreference preference = ProfilePreference.getInstance(mContext);
            ProfileVisitorPreference visitorPreference =  ProfileVisitorPreference
					.getInstance(mContext);
			setting.setProfileEntity(AccountModel.getInstance().isLogin() ?
					setting.new ProfileEntity(preference) : setting.new ProfileEntity(visitorPreference));
            setting.setTarget(mPlanPreference.getGoalSteps());
            SettingsBleModel.getInstance().bleSetTime(setting, new BleDefaultSubscriber<BaseBleEntity>());
            SettingsBleModel.getInstance().bleSetTarget(setting, new BleDefaultSubscriber<BaseBleEntity>());
            SettingsBleModel.getInstance().bleSetProfile(setting, new BleDefaultSubscriber<BaseBleEntity>());
            SettingsBleModel.getInstance().bleGetBattery(setting, new BleDefaultSubscriber<BaseBleEntity>());
            SettingsBleModel.getInstance().bleGetMainCodeVersion(setting, new BleDefaultSubscriber<BaseBleEntity>());
    }
    
    /**
     * 处理设备返回的版本信息
     * */
    private void initVersion(VersionEntity versionEntity){
    	// Processes the CU reference first, then the main-code version, then the serial number,
    	// each stored in SyncSettingsDataPreference.
    	LogUtil.i(TAG, "version=" + versionEntity.toString());
		initCurefVersion(versionEntity.cuVersion);
		initMaincodeVersion(versionEntity.mainCodeVersion);
		initSerialVersion(versionEntity.serialVersion);
    }
    
    
    /**
     * A null or blank value is stored as an empty string; a new value is trimmed and compared with
     * the stored one, so " ABC " against a stored "ABC" counts as unchanged.
     */
    private void initCurefVersion(String newCurefVersion){
    	final SyncSettingsDataPreference syncSettingsDataPreference =
    	        SyncSettingsDataPreference.getInstance(mContext);
    	if (newCurefVersion == null || TextUtil.isBlank(newCurefVersion)) {
    			syncSettingsDataPreference.setRomCUREFData("");
			} else {
				if (!newCurefVersion.trim().equals(syncSettingsDataPreference.getRomCUREFData())) {
					// When the reference has changed, the downloaded FOTA file and the update
					// flags are cleared; a download is then needed only when the protocol version
					// reported by Tracker is below 1.
					FotaManager.getInstance().deleteFotaFile();
					VersionUtil.setRomNeedUpdate(false);
					VersionUtil.setRomCanUpdate(false);
				    //retrieve the protocol version by Tracker
					int  mProtocolVersion = Tracker.getProtocolVersionCheck(mContext);
					
					if (mProtocolVersion < 1) {
						VersionUtil.setNeedDownload(true);
					}else{
						VersionUtil.setNeedDownload(false);
					}
				}
				// The trimmed value is stored even when it matches, so the stored copy always
				// holds the last non-blank report.
				syncSettingsDataPreference.setRomCUREFData(newCurefVersion.trim());
			}
    	
    }
    
    private void initMaincodeVersion(String newMainCodeVersion){
    	  final SyncSettingsDataPreference syncSettingsDataPreference =
    		        SyncSettingsDataPreference.getInstance(mContext);
    	
    		 // A null or empty version is skipped completely, leaving the stored version as it was
    		 // and sending no update broadcast.
    		 if( newMainCodeVersion != null  && ! newMainCodeVersion.equals(""))
    	    	{
    	    		 syncSettingsDataPreference.setRomVersion(newMainCodeVersion);

    	    		 Intent updateVersionBroadcast = new Intent("com.cyrero.movebond.models.fragment.updateversion");
    	    		 mContext.sendBroadcast(updateVersionBroadcast);
    	    		 LogUtil.i(TAG, "ACTION_ROM_VERSION_CHANGE " + syncSettingsDataPreference.getRomVersion() +" => " + newMainCodeVersion);

    	    	}
    	
    }
    private void initSerialVersion(String newSerialVersion){
  	  final SyncSettingsDataPreference syncSettingsDataPreference =
  		        SyncSettingsDataPreference.getInstance(mContext);
  	
  		
  		// A null serial is stored as an empty string; any other value is stored trimmed.
  		if (newSerialVersion != null ) {
  			syncSettingsDataPreference.setSerialVersion(newSerialVersion.trim());
  		} else {
  			syncSettingsDataPreference.setSerialVersion("");
  		}
  	
    }
    
	/**
	 * After a bind succeeds, the stored FOTA version, the OTA state, the downloaded OTA version
	 * and fotaVersion are all reset.
	 */
	@Override
	public void onBindSuccess() {
		super.onBindSuccess();

    	final SyncSettingsDataPreference syncSettingsDataPreference =
    	        SyncSettingsDataPreference.getInstance(mContext);
		syncSettingsDataPreference.setFotaVersion("");
		
        VersionUtil.setOtaState(0);
        VersionUtil.setOtaDownLoadedVersion("");
        this.fotaVersion = null;
	}

    
}
