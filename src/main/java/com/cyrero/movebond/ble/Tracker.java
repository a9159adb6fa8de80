/*
 * Persists the bound watch's identity and related flags in a preference store named "tracker", and
 * saves or restores the watch's BluetoothDevice as marshalled Parcel bytes in a private file.
 * Every static accessor opens the store afresh and writes with commit(), which blocks until the
 * value is written. setTracker ties these together: binding records the name and address, and
 * unbinding with an empty address clears the preferences, resets the stored ROM version strings
 * and deletes the device file. Tracker instances are a separate Parcelable value that carries four
 * strings.
 */
package com.cyrero.movebond.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.VersionUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tracker implements Parcelable {

    /**
     * The empty string marks "no tracker" and is the default for the string keys, so an unbound or
     * never-set address reads as empty.
     */
    public static final String TRACKER_NONE = "";
    public static final String MODEL_APP="App";
    public static final String FUNCTION_STEP_DETECTOR="StepDetector";
    public static final String MODEL_HANDRING="BoomBand";
    public static final String FUNCTION_SLEEP_MONITOR="SleepMonitor";


    private static final String OTA_PAUSE="ota_pause";

    /**
     * These constants are the stored key names. Renaming one makes previously saved values
     * unreadable under the new key.
     */
    private static final String TRACKER         		= "tracker";
    private static final String TRACKER_NAME    		= "tracker_name";
    private static final String TRACKER_ADDRESS 		= "tracker_address";
    private static final String TRACKER_LOGIN_NAME		= "str_login_name";
    private static final String TRACKER_SENSOR_DATA_DEBUG_SWITCH  = "sensor_debug_switch";
    private static final String TRACKER_SPEED_MODE_SWITCH  = "speed_mode_switch_default_open";
    private static final String TRACKER_PROTOCOL_VERSION_CHECK  = "Int_protocol";
    private static final String KEY_OTA_RUNING  = "mOtaRunning";

    private static final String TAG   			= "TrackerTag";

    public Tracker(){
    }

    public Tracker(String function, String manufacturer, String model, String id) {
        this.function = function;
        this.manufacturer = manufacturer;
        this.model = model;
        this.id = id;
    }

    public String function;
    public String manufacturer;
    public String model;
    public String id;

    private static final String ROM_UPDATE_REMINDER		= "romUpdateReminder";
    private static final String UPLOAD_USER_INFORMATION_REMINDER = "uploadUserInformation";
    private static final String THE_PREV_WATCH_MACADDRESS_REMINDER = "thePrevWatchMACAddress";

    /**
     * A new SettingSharedPreferences wrapper over the "tracker" store is built on every call, and
     * nothing is cached.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return new SettingSharedPreferences(
                context, TRACKER);
    }

    /**
     * Per-device names are stored with the address itself as the key. The passed deviceName is
     * returned when no entry exists for that address.
     */
    public static String getDeviceNameByAddress(Context context, String deviceName, String address) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        deviceName = sharedPreferences.getString(address, deviceName);
        return deviceName;
    }

    public static void setDeviceNameByAddress(Context context, String deviceName, String address) {
        // A null or empty address is ignored, so no name is ever stored under the empty key.
        if (address == null || address.equals(TRACKER_NONE)) {
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(address, deviceName);
        editor.commit();

    }

    public static String getTrackerAddress(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String address = sharedPreferences.getString(TRACKER_ADDRESS, TRACKER_NONE);
        return address;
    }

    /**
     * Check whether the current tracker bind device or not
     */
    public static boolean hasTracker(Context context) {
        // Relies on the stored address defaulting to the empty string, so a store that was never
        // written counts as unbound.
        return getTrackerAddress(context).length() > 0;
    }

    public static String getTrackerDeviceName(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String name = sharedPreferences.getString(TRACKER_NAME, TRACKER_NONE);
        return name;
    }


    public static void setTracker(Context context, String deviceName, String address) {
        LogUtil.d(TAG, "setTracker address=" + address
                + "; deviceName=" + deviceName);
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Unbinding clears the name, address, OTA pause flag and protocol check, then resets the
        // ROM version strings and the ROM-needs-update flag. Deleting the device file makes
        // loadDevice return null afterwards, because opening the file throws
        // FileNotFoundException.
        if (TRACKER_NONE.equals(address)) {
            editor.putString(TRACKER_NAME, TRACKER_NONE);
            editor.putString(TRACKER_ADDRESS, TRACKER_NONE);
            editor.putBoolean(OTA_PAUSE, false);
            editor.putInt(TRACKER_PROTOCOL_VERSION_CHECK, 0);
            editor.commit();

            SyncSettingsDataPreference pref = SyncSettingsDataPreference.getInstance(context);
            VersionUtil.setRomNeedUpdate(false);
            pref.setRomRS1Version(TRACKER_NONE);
            pref.setRomRS2Version(TRACKER_NONE);
            pref.setRomBootLoaderVersion(TRACKER_NONE);
            pref.setRomUBootVersion(TRACKER_NONE);
            pref.setRomCSRVersion(TRACKER_NONE);
            pref.setRomVersion(TRACKER_NONE);

            setProtocolVersionCheck(context, 0);

            context.deleteFile(BT_DEVICE_FILE_NAME);
        } else {
            // The ROM reminder is reset only when the watch changes. For example, with "A" stored,
            // binding "B" sets it to 0, while re-binding "A" keeps the old timestamp. A null
            // address skips the reset.
            if (address != null && !address.equals(sharedPreferences.getString(TRACKER_ADDRESS, TRACKER_NONE)))
                editor.putLong(ROM_UPDATE_REMINDER, 0l);
            editor.putString(TRACKER_NAME, deviceName);
            editor.putString(TRACKER_ADDRESS, address);
            editor.commit();
        }
    }

    /**
     * Stores the current time in milliseconds. getRomUpdateReminder returns 0 when it was never
     * set or after a different watch was bound.
     */
    public static void setRomUpdateReminder(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(ROM_UPDATE_REMINDER, System.currentTimeMillis());
        editor.commit();
    }

    public static long getRomUpdateReminder(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        long timeStamp = sharedPreferences.getLong(ROM_UPDATE_REMINDER, 0l);
        return timeStamp;
    }

    /**
     * Stores the current time in milliseconds, which the getter returns, or 0 if it was never set.
     */
    public static void setUploadUserInformationReminder(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(UPLOAD_USER_INFORMATION_REMINDER, System.currentTimeMillis());
        editor.commit();
    }

    public static long getUploadUserInformationReminder(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        long timeStamp = sharedPreferences.getLong(UPLOAD_USER_INFORMATION_REMINDER, 0l);
        return timeStamp;
    }

    public static void setThePrevWatchMACAddressReminder(Context context, String macaddress) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(THE_PREV_WATCH_MACADDRESS_REMINDER, macaddress);
        editor.commit();
    }

    public static String getThePrevWatchMACAddressReminder(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String mMacString = sharedPreferences.getString(THE_PREV_WATCH_MACADDRESS_REMINDER, TRACKER_NONE);
        return mMacString;
    }

    /**
     * Persisted so it survives restarts. setTracker resets it to false on unbind.
     */
    public static void setOtaPause(Context context, boolean flag){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(OTA_PAUSE, flag);
        editor.commit();
    }

    public static boolean getOtaPause(Context context){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(OTA_PAUSE,false);
    }

    /**
     * Built once and then reused. When nothing is stored, the phone's Bluetooth address,
     * Build.DEVICE and Build.SERIAL are joined, and only the last 32 characters are kept and
     * saved. Later calls return the saved value even if those inputs change. For example, 17 + 10
     * + 12 = 39 characters gives substring(7).
     */
    public static String getLoginName(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        String mUserName = sharedPreferences.getString(TRACKER_LOGIN_NAME, TRACKER_NONE);
        if(mUserName.equals(TRACKER_NONE))
        {
            mUserName =  BluetoothAdapter.getDefaultAdapter().getAddress()
                    + android.os.Build.DEVICE
                    + android.os.Build.SERIAL;

            LogUtil.d(TAG, "mUserName ==> phone mac:"
                    +BluetoothAdapter.getDefaultAdapter().getAddress()
                    + " device name:"
                    + android.os.Build.DEVICE
                    + " Build.SERIAL:"
                    + android.os.Build.SERIAL);

            if(mUserName.length()>32)
            {
                // Keeps the tail because the trailing parts (device and serial) are the ones kept
                // when the string is too long.
                mUserName = mUserName.substring(mUserName.length()-32);
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(TRACKER_LOGIN_NAME, mUserName);
            editor.commit();

        }
        return mUserName;
    }

    /**
     * Uses the same last-32-characters rule as getLoginName, but leaves out the Bluetooth address
     * and is recomputed on every call without being stored.
     */
    public static String getName() {
        String mName = android.os.Build.DEVICE
                + android.os.Build.SERIAL;

        if(mName.length()>32)
        {
            mName = mName.substring(mName.length()-32);
        }
        return mName;
    }

    public static void setSensorDebugSwitch(Context context,boolean isOpened)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TRACKER_SENSOR_DATA_DEBUG_SWITCH, isOpened);
        editor.commit();
    }

    public static boolean getSensorDebugSwitch(Context context)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(TRACKER_SENSOR_DATA_DEBUG_SWITCH,false);
    }

    public static void setSpeedModeSwitch(Context context,boolean isOpened)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TRACKER_SPEED_MODE_SWITCH, isOpened);
        editor.commit();
    }

    public static boolean getSpeedModeSwitch(Context context)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Defaults to true, so speed mode counts as on until it is explicitly turned off.
        return sharedPreferences.getBoolean(TRACKER_SPEED_MODE_SWITCH,true);
    }

    public static void setProtocolVersionCheck(Context context,int version)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TRACKER_PROTOCOL_VERSION_CHECK, version);
        editor.commit();
    }

    /**
     * Returns 0 when the value was never set or after an unbind, because setTracker writes 0.
     */
    public static int getProtocolVersionCheck(Context context)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        int version  = sharedPreferences.getInt(TRACKER_PROTOCOL_VERSION_CHECK,0);
        return version;
    }

    /**
     * Lives in the app's private files directory. It is written by saveDevice, read by loadDevice
     * and deleted by setTracker on unbind.
     */
    private static final String BT_DEVICE_FILE_NAME = "bt_device.bin";

    /**
     * Opening the file with MODE_PRIVATE replaces its earlier contents. When the file cannot be
     * opened, the method logs and returns without writing.
     */
    public static void saveDevice(Context context, BluetoothDevice lastAddr) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(BT_DEVICE_FILE_NAME, Context.MODE_PRIVATE);

        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.toString(), e);
            return;
        }

        try {

            Parcel p = Parcel.obtain();
            lastAddr.writeToParcel(p, 0);
            // The bytes are copied out before recycle(), so returning the Parcel to its pool does
            // not affect what gets written.
            byte[] bytes = p.marshall();
            p.recycle();
            LogUtil.dumpHex(TAG, bytes);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString(), e);
        }catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * Reads the whole file into a buffer sized by available(), rebuilds a Parcel from it and
     * decodes a BluetoothDevice. Returns null if the file is missing, reading fails, or decoding
     * throws IllegalArgumentException.
     */
    public static BluetoothDevice loadDevice(Context context) {

        FileInputStream in = null;
        try {
            in = context.openFileInput(BT_DEVICE_FILE_NAME);
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.toString(), e);
            return null;
        }

        byte[] bytes;
        int len;
        try {
            len = in.available();
            bytes = new byte[len];
            in.read(bytes);
            in.close();
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.toString(), e);
            return null;
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString(), e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e.toString(), e);
            }
        }

        Parcel p = Parcel.obtain();
        p.unmarshall(bytes, 0, len);
        // unmarshall leaves the read position at the end of the data. Without rewinding to 0,
        // createFromParcel would start reading past the saved bytes.
        p.setDataPosition(0);
        LogUtil.dumpHex(TAG, bytes);
        try {
            BluetoothDevice bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(p);

            p.recycle();
            return bluetoothDevice;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.toString(), e);
            return null;
        }
    }


    /**
     * Lets the platform rebuild Tracker objects and arrays of them from a Parcel through the
     * Parcel constructor below.
     */
    public static final Creator<Tracker> CREATOR = new Creator<Tracker>() {

        @Override
        public Tracker[] newArray(int size) {
            return new Tracker[size];

        }

        @Override
        public Tracker createFromParcel(Parcel source) {
            return new Tracker(source);
        }
    };

    /**
     * Reads the four strings in exactly the order writeToParcel writes them, so the two methods
     * must change together.
     */
    public Tracker(Parcel source) {
        this.function = source.readString();
        this.manufacturer = source.readString();
        this.model = source.readString();
        this.id = source.readString();

    }

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.function);
        dest.writeString(this.manufacturer);
        dest.writeString(this.model);
        dest.writeString(this.id);
    }

    /**
     * Uses the application context from the app singleton, so callers need no Context. It reads
     * and writes the same "tracker" store as the other accessors.
     */
    public static boolean getOtaRunning(){
        Context context = AndroidApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return sharedPreferences.getBoolean(KEY_OTA_RUNING,false);
    }

    public static void setOtaRunning(boolean value){
        Context context = AndroidApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_OTA_RUNING, value);
        editor.commit();
    }
}
