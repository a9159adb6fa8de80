/*
 * Persists app and band settings in one named SharedPreferences file through a lazily created
 * process-wide singleton. getInstance builds the instance once, opening the file named
 * "settings_sync_" plus Tracker.getName() and holding a single editor for all writes. Each getter
 * reads a fixed key with a fallback default, and each setter puts a value on that shared editor
 * and commits it at once. Binding state, device name, MAC, first-sync flag and paired-device list
 * use keys prefixed with CloudURL.USER_ID(), so each id keeps its own values. The MAC and paired
 * list are also served from a static cache, which clear() empties together with the file.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.processSync.CloudURL;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SyncSettingsDataPreference {

	private static final String TAG = "SyncSettingsDataPre";

	/**
	 * These four constants are suffixes, not full keys: the stored key is CloudURL.USER_ID()
	 * followed by the constant, so each id reads and writes its own entry in the same file.
	 */
	private static final String DEVICE_BAND = "device_first_bind";
	private static final String DEVICE_BAND_MAC = "device_bind_mac";
	private static final String DEVICE_BAND_NAME = "device_band_name";
	private static final String IS_FRIST_SYNC_DEVICE_LIST = "is_frist_sync_device_list";
	private static final String KEY_IS_HAVE_NEW_APP_VERSION = "is_have_new_app_version";
	private static  final String GESTURE_SWITCH = "gesture_switch";
	private static final String CONNECT_BLE_DEVICE_TYPE = "connect_ble_device_type";
	private static final String NOTI_BLE_PAIR = "noti_ble_pair"; // ble connect or pair
	private static final String NOTI_SENDED_SNS = "noti_sended_sns"; // send sns
	private static final String DEBUGMESSAGE = "debug_message";

	public static final String NAME_ = "@name_";
	public static final String NUMBER_ = "@number_";
	/**
	 * Read once when the class loads, so the fallback for the watch and phone language keys stays
	 * at the locale of that moment even if the device locale changes later.
	 */
	private static final String DEFAULT_LANGUAGE = LocalUtils.getLocal().getLanguage();

	private volatile static SyncSettingsDataPreference instance;
	private  SettingSharedPreferences mPreferences;
	/**
	 * One editor is kept for the instance's lifetime and shared by every setter; each setter
	 * commits right after its put, so the value is on disk before the setter returns.
	 */
	private  SharedPreferences.Editor mEditor;
	private SyncSettingsDataPreference(Context context){
		// The file name is fixed when the singleton is built, so a later change in what
		// Tracker.getName() returns does not switch this instance to another file.
		mPreferences = new SettingSharedPreferences(context,
				"settings_sync_" + Tracker.getName());
		mEditor = mPreferences.edit();
	}

	/**
	 * Static cache for the per-user MAC and paired-device list. Keys include the user id, so each
	 * user gets their own entry. ConcurrentHashMap rejects null values, so caching a null throws.
	 * clear() also empties this map.
	 */
	private static volatile Map<String, Object> cacheMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see a fully built
	 * instance, and the lock ensures only one thread constructs it; the instance is built from the
	 * application context.
	 */
	public static SyncSettingsDataPreference getInstance(Context context) {
		if (instance == null) {
			synchronized (SyncSettingsDataPreference.class) {
				if (instance == null) {
					instance = new SyncSettingsDataPreference(
							AndroidApplication.getInstance().getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * clear current sharepreferences data
	 *
	 * @return
	 */
	public boolean clear() {
		// Clears every key in the file, including the per-id keys of all ids, and reports whether
		// the commit succeeded; the cache is emptied as well so cached MAC and paired-list values
		// cannot outlive the cleared file.
		boolean committed = mEditor.clear().commit();
		cacheMap.clear();
		return committed;
	}

	/**
	 * Get the battery power percentage
	 *
	 * @return
	 */
	public int getBatteryProgress() {
		// Defaults to 100 when no percentage has been saved, while getBatteryLevel defaults to 0
		// and getBatteryTime to 0.
		return mPreferences.getInt("key_setting_battery_progress", 100);
	}

	/**
	 * Set the battery power percentage
	 *
	 * @param progress
	 */
	public void setBatteryProgress(int progress) {
		mEditor.putInt("key_setting_battery_progress", progress);
		// commit() writes synchronously and returns a success flag, which this and most other
		// setters here discard.
		mEditor.commit();
	}

	/**
	 * Get the battery power time update time
	 *
	 * @return
	 */
	public long getBatteryTime() {
		return mPreferences.getLong("key_setting_battery_time", 0);
	}

	/**
	 * Set the battery power time update time
	 *
	 * @param time
	 */
	public void setBatteryTime(long time) {
		mEditor.putLong("key_setting_battery_time", time);
		mEditor.commit();
	}

	public int getBatteryLevel() {
		return mPreferences.getInt("key_setting_battery_level", 0);
	}

	public void setBatteryLevel(int batteryLevel) {
		mEditor.putInt("key_setting_battery_level", batteryLevel);
		mEditor.commit();
	}

	public void setConnectBleDeviceType(boolean isGoogleType){
		mEditor.putBoolean(CONNECT_BLE_DEVICE_TYPE,isGoogleType);
		mEditor.commit();
	}

	public boolean getConnectBleDeviceType(boolean isGoogleType){
		return mPreferences.getBoolean(CONNECT_BLE_DEVICE_TYPE,false);
	}

	/**
	 * Get the battery power charge Saved to the watch for
	 *
	 * @return
	 */
	public boolean getBatteryChargingStatus() {
		return mPreferences.getBoolean("key_setting_battery_charging_status",
				false);
	}

	/**
	 * Set the battery charging status
	 */
	public void setBatteryChargingStatus(boolean status) {
		mEditor.putBoolean("key_setting_battery_charging_status", status);
		mEditor.commit();
	}

	public String getRomAllVersion() {
		// Joins seven ROM component versions in a fixed order (main code, Uboot, bootloader, CSR,
		// RS0, RS1, RS2) with newlines; missing entries become empty lines, so the result always
		// holds six line breaks, e.g. with only the main code set to "1.0" it is "1.0" followed by
		// six newlines. Hardware and serial versions are not included.
		StringBuilder sb = new StringBuilder();
		sb.append(mPreferences.getString("key_setting_rom_main_code_version", ""))
				.append("\n");
		sb.append(mPreferences.getString("key_setting_rom_Uboot_version", ""))
				.append("\n");
		sb.append(mPreferences.getString("key_setting_rom_bootloader_version", ""))
				.append("\n");
		sb.append(mPreferences.getString("key_setting_rom_csr_version", ""))
				.append("\n");
		sb.append(mPreferences.getString("key_setting_rom_rs0_version", ""))
				.append("\n");
		sb.append(mPreferences.getString("key_setting_rom_rs1_version", ""))
				.append("\n");
		sb.append(mPreferences.getString("key_setting_rom_rs2_version", ""));

		return sb.toString();
	}

	public String getCurrentDownloadVersion() {
		return mPreferences.getString("key_setting_current_download_version",
				"");
	}

	public void setCurrentDownloadVersion(String version) {
		mEditor.putString("key_setting_current_download_version", version);
		mEditor.commit();
	}

	public String getRomVersion() {
		// Shares its key with the first line that getRomAllVersion builds.
		return mPreferences.getString("key_setting_rom_main_code_version", "");
	}

	public void setRomVersion(String version) {
		mEditor.putString("key_setting_rom_main_code_version",
				version);
		mEditor.commit();
	}

	public  boolean getGestrue(){
		return mPreferences.getBoolean(GESTURE_SWITCH,false);
	}

	public void setGestrue(boolean isOpen){
		mEditor.putBoolean(GESTURE_SWITCH,isOpen);
		mEditor.commit();
	}

	public String getRomUBootVersion() {
		return mPreferences
				.getString("key_setting_rom_Uboot_version", "");
	}

	public void setRomUBootVersion(String version) {
		mEditor.putString("key_setting_rom_Uboot_version",
				version);
		mEditor.commit();
	}

	public boolean isFristSyncDeviceList(){
		// Defaults to true, so an id that has never stored the flag is treated as not yet having
		// done its first device-list sync.
		return mPreferences.getBoolean(CloudURL.USER_ID() + IS_FRIST_SYNC_DEVICE_LIST, true);
	}

	public void setIsFristSyncDeviceList(boolean isFristSyncDeviceList){
		mEditor.putBoolean(CloudURL.USER_ID() + IS_FRIST_SYNC_DEVICE_LIST,isFristSyncDeviceList);
		mEditor.commit();
	}

	public String getRomBootLoaderVersion() {
		return mPreferences.getString(
				"key_setting_rom_bootloader_version", "");
	}

	public void setRomBootLoaderVersion(String version) {
		mEditor.putString("key_setting_rom_bootloader_version", version);
		mEditor.commit();
	}

	public String getRomCSRVersion() {
		return mPreferences
				.getString("key_setting_rom_csr_version", "");
	}

	public void setRomCSRVersion(String version) {
		mEditor.putString("key_setting_rom_csr_version", version);
		mEditor.commit();
	}

	public Boolean hasNewAPPVersion() {
		return mPreferences.getBoolean(KEY_IS_HAVE_NEW_APP_VERSION,false);
	}

	public void setHasNewAPPVersion(boolean flag){
		mEditor.putBoolean(KEY_IS_HAVE_NEW_APP_VERSION,flag);
		mEditor.commit();
	}

	public String getRomRS2Version() {
		return mPreferences.getString("key_setting_rom_rs2_version", "");
	}

	public void setRomRS2Version(String version) {
		mEditor.putString("key_setting_rom_rs2_version", version);
		mEditor.commit();
	}

	public String getRomHwVersion() {
		return mPreferences.getString("key_setting_rom_hw_version", "");
	}

	public void setRomHwVersion(String version) {
		mEditor.putString("key_setting_rom_hw_version", version);
		mEditor.commit();
	}

	public String getRomRS1Version() {
		return mPreferences.getString("key_setting_rom_rs1_version", "");
	}

	public void setRomRS1Version(String version) {
		mEditor.putString("key_setting_rom_rs1_version", version);
		mEditor.commit();
	}

	public String getSerialVersion() {
		return mPreferences.getString("key_setting_serial_version", "");
	}

	public void setSerialVersion(String version) {
		mEditor.putString("key_setting_serial_version", version);
		mEditor.commit();
	}

	public String getRomRS0Version() {
		return mPreferences.getString("key_setting_rom_rs0_version", "");
	}

	public void setRomRS0Version(String version) {
		mEditor.putString("key_setting_rom_rs0_version", version);
		mEditor.commit();
	}

	/**
	 * Get whether the alarm enabled status
	 *
	 * return ture: The enabled status, fasle:is not enabled
	 */
	public boolean getAlarmEnabled() {
		// Defaults to true when unset; the camera reminder also defaults to true, while music
		// control defaults to false.
		return mPreferences.getBoolean("key_setting_alarm", true);
	}

	/**
	 * Set whether the alarm enabled status
	 *
	 * @param alarmEnabled
	 */
	public void setAlarmEnabled(boolean alarmEnabled) {
		mEditor.putBoolean("key_setting_alarm", alarmEnabled);
		mEditor.commit();
	}

	/**
	 * Get the camera reminder enabled status
	 *
	 * return true The enabled status, false not working
	 */
	public boolean getCameraControlEnabled() {
		return mPreferences.getBoolean("moveband_key_setting_camera_reminder",
				true);
	}

	/**
	 * set camera control
	 *
	 * @param cameraControlEnabled
	 */
	public void setCameraControlEnabled(boolean cameraControlEnabled) {
		mEditor.putBoolean("moveband_key_setting_camera_reminder",
				cameraControlEnabled).commit();
	}

	/**
	 * Get the music remote control whether eables status
	 *
	 * @return
	 */
	public boolean getMusicControlEnabled() {
		return mPreferences.getBoolean("moveband_key_setting_music_reminder",
				false);
	}

	/**
	 * set music control
	 *
	 * @param musicControlEnabled
	 */
	public void setMusicControlEnabled(boolean musicControlEnabled) {
		mEditor.putBoolean("moveband_key_setting_music_reminder",
				musicControlEnabled).commit();
	}

	/**
	 * Get the user select Applicatons
	 *
	 * @return
	 */
	public Set<String> getApplicatonsSelectIDs() {
		// Returns null, not an empty set, until a selection has been saved, so callers must check
		// for null.
		return mPreferences.getStringSet("moveband_key_notifications_applications_ids", null);
	}

	/**
	 * 保存应用的id标识
	 * @param selected
	 */
	public void setApplicatonsSelectIDs(Set<String> selected) {
		// The old set is removed in its own commit before the new one is put, so the selection is
		// written as a fresh entry; each call therefore costs two disk writes.
		mEditor.remove("moveband_key_notifications_applications_ids");
		mEditor.commit();
		mEditor.putStringSet("moveband_key_notifications_applications_ids", selected).commit();
	}

	/**
	 * Get Notifications controll eables status
	 *
	 * @return
	 */
	public boolean getNofiticationsControlEnabled() {
		return mPreferences.getBoolean("moveband_key_setting_notification_reminder",
				false);
	}

	/**
	 * set Notification control
	 *
	 * @param nofiticationsControlEnabled
	 */
	public void setNofiticationsControlEnabled(boolean nofiticationsControlEnabled) {
		mEditor.putBoolean("moveband_key_setting_notification_reminder", nofiticationsControlEnabled).commit();
	}

	/**
	 * Get incoming call on watch
	 *
	 * return ture:enbled, fasle:is disable
	 */
	public boolean getIncomingCallOnWatch() {
		return mPreferences.getBoolean("moveband_key_setting_calling_alarm_switch",
				false);
	}

	/**
	 * set incoming call attr
	 */
	public void setIncomingCallOnWatch(boolean incomingCallOnWatch) {
		mEditor.putBoolean("moveband_key_setting_calling_alarm_switch",
				incomingCallOnWatch).commit();
	}

	/**
	 * Get message on watch
	 *
	 * return ture:enbled, fasle:is disable
	 */
	public boolean getMessageOnWatch() {
		// Defaults to true, unlike the incoming-call and notification switches, which default to
		// false.
		return mPreferences.getBoolean("key_setting_sns_reminder",
				true);
	}

	/**
	 * set message attr
	 */
	public void setMessageOnWatch(boolean messageOnWatch) {
		Log.i("messagelog", "setMessageOnWatch = " + messageOnWatch);
		mEditor.putBoolean("key_setting_sns_reminder", messageOnWatch).commit();
	}

	/**
	 * set message on watch view state
	 * @param messageOnWatch
	 */
	public void setMessageOnWatchView(boolean messageOnWatch) {
		Log.i("messagelog", "setMessageOnWatchView = " + messageOnWatch);
		// Writes "key_setting_message", a key separate from the one setMessageOnWatch writes and
		// getMessageOnWatch reads.
		mEditor.putBoolean("key_setting_message", messageOnWatch).commit();
	}

	/**
	 * Get Current Watch Language
	 *
	 * @return
	 */
	public String getWatchLanguage() {
		// Falls back to the load-time locale language when nothing is stored; saveLanguageList
		// overwrites this key from the first entry it parses.
		return mPreferences.getString("language_settings_watch", DEFAULT_LANGUAGE);
	}

	public void setWatchLanguage(String language){
		mEditor.putString("language_settings_watch", language).commit();
	}

	/**
	 * Get Current Phone Language.
	 *
	 * @return
	 */
	public String getPhoneLanguage() {
		return mPreferences.getString("language_settings_phone", DEFAULT_LANGUAGE);
	}

	/**
	 * Set Current Phone Language
	 */
	public void setPhoneLanguage(String language) {
		mEditor.putString("language_settings_phone", language).commit();
	}

	/**
	 * Get Current Phone Abbreviation Language
	 *
	 * @return
	 */
	public String getPhoneAbbreviationLanguage() {
		// Reads the current locale language at every call rather than the value stored by
		// setPhoneAbbreviationLanguage.
		return LocalUtils.getLocal().getLanguage();
	}

	/**
	 * Set Current Phone Abbreviation Language
	 */
	public void setPhoneAbbreviationLanguage(String language) {
		mEditor.putString("language_settings_abb_phone", language).commit();
	}

	/**
	 * Splits value into consecutive 7-byte entries, decodes each with the platform default
	 * charset, and commits them as one string set under "language_list".
	 */
	public void saveLanguageList(byte[] value) {
		Set<String> languagelist=new HashSet<String>();
		// Integer division drops any trailing remainder: for 23 bytes, size is 3 and bytes 21 and
		// 22 are never read; an empty array gives 0 entries and an empty set is still committed.
		int size=value.length/7;
		for(int i=0;i<size;i++){
			//取出 每一个对象
			byte[] entry=new byte[7];
			for(int j=0;j<7;j++){
				entry[j]=value[i*7+j];
			}

			String languagestring =  new String(entry);
			// Only the first entry is mapped through LanguageUtil.getLanguagefromcode and
			// committed as the watch language, before the remaining entries are parsed.
			if (i==0){
				String currentLanguage = LanguageUtil.getLanguagefromcode(languagestring);
				setWatchLanguage(currentLanguage);
			}
			//将得到的每个对象set进set中
			Log.d(TAG, "languagestring: " + languagestring);
			// A HashSet drops repeated entries and keeps no order, so the logged size can be
			// smaller than the entry count and the first entry's position is not preserved in the
			// saved set.
			languagelist.add(languagestring);
		}
		Log.d(TAG, "languagelist.size: " + languagelist.size());
		mEditor.putStringSet("language_list", languagelist).commit();
	}

	public Set<String> getLanguageList() {
		// Returns null until saveLanguageList has stored a set.
		return mPreferences.getStringSet("language_list", null);
	}

	public String getRomCUREFData() {
		return mPreferences.getString("key_setting_rom_CUREF_DATA", "");
	}

	public void setRomCUREFData(String romCUREFData) {
		mEditor.putString("key_setting_rom_CUREF_DATA", romCUREFData).commit();
	}


	public String getFotaVersion() {
		return mPreferences.getString("key_setting_rom_fota_version", "");
	}

	public void setFotaVersion(String fotaVersion) {
		mEditor.putString("key_setting_rom_fota_version", fotaVersion).commit();
	}

	public String getFotaChecksum() {
		return mPreferences.getString("key_setting_rom_fota_checksum", "");
	}

	public void setFotaChecksum(String fotaChecksum) {
		mEditor.putString("key_setting_rom_fota_checksum", fotaChecksum).commit();
	}

	/**
	 * 设备绑定后的记录，意味着设备初始化也已经完成
	 *
	 * @param isBind
	 */
	public void setDeviceBind(boolean isBind){
		LogUtil.d(TAG, "Device bind has set :" + isBind);
		// The flag is stored under the current id's key, so isSetDeviceBind reads false for any id
		// that has not set it.
		mEditor.putBoolean(CloudURL.USER_ID() + DEVICE_BAND, isBind).commit();
	}

	public String getDeviceBandMac(){
		String key=CloudURL.USER_ID() + DEVICE_BAND_MAC;
		String value;
		// A cache hit needs an entry that is a String; otherwise the file is read with "" as
		// fallback and that value is cached, so an unsaved MAC is cached as "" and later calls
		// skip the file until setDeviceBandMac or clear() changes the cache.
		if (cacheMap.containsKey(key) && cacheMap.get(key) instanceof String) {
			value = (String) cacheMap.get(key);
		} else {
			value = mPreferences.getString(key, "");
			cacheMap.put(key, value);
		}
		return value;
	}

	public void setDeviceBandMac(String mac){
		String key=CloudURL.USER_ID() + DEVICE_BAND_MAC;
		// The cache is updated before the commit; a null mac throws at the cache put, so in that
		// case nothing reaches the file.
		cacheMap.put(key, mac);
		mEditor.putString(key, mac).commit();
	}

	/**
	 * 设备名称
	 */
	public String getDeviceBandName(){
		// A missing name and a stored blank name such as "  " both yield "Moveband", so callers
		// never receive an empty name.
		String name=mPreferences.getString(CloudURL.USER_ID() + DEVICE_BAND_NAME,"Moveband");
		if(!TextUtil.isBlank(name)){
			return name;
		}else{
			return "Moveband";
		}
	}

	public void setDeviceBandName(String name){
		// Null or blank names are ignored and the previous name stays, so this setter cannot clear
		// the stored name.
		if(TextUtil.isBlank(name)){
			return;
		}
		mEditor.putString(CloudURL.USER_ID() + DEVICE_BAND_NAME,name).commit();
	}

	public boolean isSetDeviceBind(){
		return mPreferences.getBoolean(CloudURL.USER_ID() + DEVICE_BAND, false);
	}

	public String getDownloadCUREFData() {
		return mPreferences.getString("key_setting_OTA_CUREF_DATA", "");
	}

	public void setDownloadCUREFData(String romCUREFData) {
		mEditor.putString("key_setting_OTA_CUREF_DATA", romCUREFData).commit();
	}

	public String getNotificationAppInfo() {
		return mPreferences.getString("key_setting_notificaiton_app_info",
				"");
	}

	public void setNotificationAppInfo(String appInfo) {
		mEditor.putString("key_setting_notificaiton_app_info", appInfo).commit();
	}

	/**
	 * ble connected or paired notify ui status
	 * @param isNoti
	 */
	public boolean setNotiBlePair(boolean isNoti){
		// Returns the commit result so callers can tell whether the flag was written.
		return mEditor.putBoolean(NOTI_BLE_PAIR, isNoti).commit();
	}


	/**
	 * sended sns message notify ui status
	 */
	public Set<String> getSendedNotifiSns() {
		// Returns null until setSendedNotifiSns has stored a set.
		return mPreferences.getStringSet(NOTI_SENDED_SNS, null);
	}

	public boolean setSendedNotifiSns(Set<String> sendlist){
		return mEditor.putStringSet(NOTI_SENDED_SNS, sendlist).commit();
	}

	/**
	 * Whether the app runs in the foreground
	 */
	public boolean getIsAppRunInFront() {
		return mPreferences.getBoolean("com.cyrero.movebond.smartings.data.app.front.run",false);
	}

	public void setIsAppRunInFront(boolean isRunInFront){
		mEditor.putBoolean("com.cyrero.movebond.smartings.data.app.front.run",isRunInFront);
		mEditor.commit();
	}

	public boolean getIsAppInResumeStatus(){
		return mPreferences.getBoolean("com.cyrero.movebond.smartings.data.app.run.status",false);
	}

	public void setIsAppInResumeStatus(boolean status){
		mEditor.putBoolean("com.cyrero.movebond.smartings.data.app.run.status",status);
		mEditor.commit();
	}

	/**
	 * Get the gesture animation whether eables status
	 *
	 * @return
	 */
	public boolean getGestureAnimation() {
		return mPreferences.getBoolean("moveband_key_gesture_animation",
				true);
	}

	/**
	 * set gesture animation
	 *
	 * @param enabled
	 */
	public void setGestureAnimation(boolean enabled) {
		mEditor.putBoolean("moveband_key_gesture_animation",
				enabled);
		mEditor.commit();
	}

	public boolean getIsSetLanguage(){
		return false;
	}

	/**
	 * save cloud auto sync data with wifi
	 */
	public void saveSyncDataTCloudWithWifi(boolean autoSyWithWifi) {
		// Wi-Fi auto-sync defaults to enabled when unset, while the GPRS switch below defaults to
		// disabled.
		mEditor.putBoolean("sync_data_master_wifi_control", autoSyWithWifi).commit();
	};

	/**
	 * get cloud auto sync data with wifi
	 * @return true default, false close
	 */
	public boolean getSyncDataTCloudWithWifi() {
		return mPreferences.getBoolean("sync_data_master_wifi_control", true);
	};

	/**
	 * save cloud auto sync data with wap or gprs
	 * @param autoSyWithGprs  true open, false close
	 */
	public void saveSyncDataTCloudWithGprs(boolean autoSyWithGprs) {
		mEditor.putBoolean("sync_data_master_gprs_control", autoSyWithGprs).commit();
	};

	/**
	 * get current set cloud auto sync data with wap or gprs
	 * @return false default, true open
	 */
	public boolean getSyncDataTCloudWithGprs() {
		return mPreferences.getBoolean("sync_data_master_gprs_control", false);
	};

	/**
	 * save data time
	 * @param lasttime
	 */
	public void saveSyncDataLasttime(long lasttime) {
		mEditor.putLong("sync_data_lasttime", lasttime).commit();
	};

	/**
	 * the last sync time
	 * @return 0 default
	 */
	public long getSyncDataLasttime() {
		// A result of 0 means no sync time has been saved yet.
		return mPreferences.getLong("sync_data_lasttime", 0);
	};

	public boolean getCloudAutoSyncDataFlag(){
		return mPreferences.getBoolean("cloudAutoSyncDataFlag",false);
	}

	public void setCloudAutoSyncDataFlag(boolean cloudAutoSyncDataFlag) {
		mEditor.putBoolean("cloudAutoSyncDataFlag", cloudAutoSyncDataFlag).commit();
	}

	public void savePairedDeviceList(String json) {
		// Uses the same per-id key scheme and cache as the MAC; a null json throws at the cache
		// put before anything is committed.
		String key=CloudURL.USER_ID() + "key_paired_device_list";
		cacheMap.put(key, json);
		mEditor.putString(key, json).commit();
	}

	public String getPairedDeviceList() {
		String key=CloudURL.USER_ID() + "key_paired_device_list";
		String value;
		// Mirrors getDeviceBandMac: an absent list is read as "" and cached, so that "" is served
		// until savePairedDeviceList or clear() replaces the cache entry.
		if (cacheMap.containsKey(key) && cacheMap.get(key) instanceof String) {
			value = (String) cacheMap.get(key);
		} else {
			value = mPreferences.getString(key, "");
			cacheMap.put(key, value);
		}
		return value;
	}

	public void setLastCalAchievmentTime(long time) {
		mEditor.putLong("key_last_cal_achievement_time", time).commit();
	}
	public long getLastCalAchievmentTime() {
		return mPreferences.getLong("key_last_cal_achievement_time", 0);
	}


	/**
	 * 判断是否是第一次跳转页面到设置连接界面
	 * @return true 默认
	 */
	public boolean getSettingsFirstGoConnect(){
		// Defaults to true, so it reads true until setSettingsFirstGoConnect stores a value.
		return mPreferences.getBoolean("key_setting_first_go_connect", true);
	}

	/**
	 * 只有当用户跳转界面到连接（SettingConnect.class）发生变化
	 * @param effect void
	 */
	public void setSettingsFirstGoConnect(boolean effect){
		mEditor.putBoolean("key_setting_first_go_connect", effect).commit();
	}

	public void saveDeviceModelName(String model) {
		mEditor.putString("key_device_info_model_num", model).commit();
	}

	public String getDeviceModelName(){
		// Returns "mb12" until saveDeviceModelName stores a model.
		return mPreferences.getString("key_device_info_model_num", "mb12");
	}

	public static void close() {
	}

}
