/*
 * Keeps the bookkeeping for firmware over-the-air updates: it parses and compares ROM version
 * strings, inspects image files in the FotaManager download folder, reads an OTA XML config, and
 * stores update flags in a preference store. Each static accessor builds a throwaway VersionUtil
 * whose constructor opens the same class-named store, and each setter commits right after its put.
 * readOtaConfig fills the shared sBaseMap that checkCanUpdate reads, and saves the format settings
 * that getFormatEnable reads; both hold mConfigXMlLock. The reminder path runs
 * addCheckRomRunnable, which registers CheckRomRunnable as a resume callback, then checkRomVersion
 * for the foreground activity, and setFlagCheckRom gates that path.
 */
package com.cyrero.movebond.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.android.fota.jni.FotaManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every method is static; instances only exist briefly to reach the preference store and its
 * editor.
 */
public class VersionUtil {
    public static final String TAG = "VersionUtil";
    private Context mContext;
    /**
     * The store is named after this class, so every short-lived instance reads and writes the same
     * values.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    //***begin OTA***//
    public static final String MAIN_STR = "M1";
    public static final String RESOURCE1_STR = "S1";
    public static final String RESOURCE2_STR = "Q1";
    public static final String CSR_STR = "C1";
    public static final int	BIN_NUM = 3;
    public static final byte MAIN_CODE = 0;
    public static final String BASE_UBOOT = "uboot";
    public static final String BASE_BOOTLOAD = "bootload";
    /**
     * One size slot per firmware binary, BIN_NUM in all; clearFirmwareBinSize zeroes every slot.
     */
    public static int[] sCodeSize = new int[BIN_NUM];
    /**
     * Maps a check_bin name from the OTA config to its base version; readOtaConfig adds entries
     * but never clears the map, so names from an earlier config stay until the same name is parsed
     * again.
     */
    public static Map<String, String> sBaseMap = new HashMap<String, String>();
    // Sting "O/MMM/YYYYXXX" means rom version; O means other version; MMM means smart version; YYYY means network version; O is shown is APP
    public static String defaultDeviceVersion = "V0.0.1";
    /**
     * Keys into the preference store opened by the constructor.
     */
    private static final String KEY_sNeedDownload = "boolean_sNeedDownload";
    private static final String KEY_updateVersion = "s_updateVersion";
    private static final String KEY_mOtaState = "int_mOtaState";
    private static final String KEY_OtaDownLoadedVersion = "s_OtaDownLoadedVersion";
    private static final String KEY_sNeedUpdate = "int_sNeedUpdate";
    private static final String KEY_sCanUpdate = "boolean_sCanUpdate";
    private static final String KEY_AppNeedDownload = "boolean_AppNeedDownload";
    private static final String KEY_sDebugFormatEnable = "boolean_sDebugFormatEnable";
    private static final String KEY_sDebugFormatFlagUse = "boolean_DebugFormatFlagUse";
    private static final String KEY_sFormatEnable = "boolean_sFormatEnable";
    private static final String KEY_sFormatBaseVersion = "String_sFormatBaseVersion";
    private static final String KEY_sFlagCheckRomOK = "boolean_sFlagCheckRomOK";
    /**
     * getFirmwareVersion reads this many header bytes.
     */
    public static final int ROM_VER_LEN = 20; //the first 20 bytes of the rom file are the rom version
    private static final String OTA_DIR = "ota";
    private static final String OTA_CONFIG_FILE_SUFFIX = ".xml";
    /**
     * Held by readOtaConfig while it writes the format flag and base version, and by
     * getFormatEnable while it reads them, so a reader never sees one value from a new config and
     * the other from an old one.
     */
    private static Object mConfigXMlLock = new Object();
    public static final String OTA_DOWNLOAD_FILE_SUFFIX = ".img";
    private static final String OTA_FILE_SUFFIX = ".ota";
    /**
     * Two-character prefix that compareVersion and isSameFlashVersion treat as never matching a
     * different prefix.
     */
    public static final String SMALL_VER_PRE = "13";

    /**
     * Values for the state saved by setOtaState; getOtaState returns 0, the same as
     * OTA_NO_PACKAGE, when nothing has been saved.
     */
    public static final int OTA_NO_PACKAGE = 0;               /*No ota package.*/
    public static final int OTA_DOWNLOADING = 1;              /*Version downloading.*/
    public static final int OTA_DOWNLOADED = 2;           /*Version has been downloaded.*/
    public static final int OTB_WAITE_TO_INSTALL = 3;  /*Version waiting to be installed.*/

    //***end OTA***//


    VersionUtil(){
        // Takes the application context, so an instance holds no activity reference.
        mContext = AndroidApplication.getInstance().getApplicationContext();
        mPreferences = new SettingSharedPreferences(mContext,VersionUtil.class.getName());
        mEditor = mPreferences.edit();
    }

    /**
     * Stores the full version string; getUpdateVersion hands back only its getRomVer part.
     */
    private static void setUpdateVersion(String version){
        VersionUtil mVersionUtil = new VersionUtil();
        mVersionUtil.mEditor.putString(KEY_updateVersion,version).commit();
    }

    public static String getUpdateVersion(){
        VersionUtil mVersionUtil = new VersionUtil();
        // For example, a stored "SMCa67001020" comes back as "Ca6", and an unset key comes back as
        // "".
        return getRomVer(mVersionUtil.mPreferences.getString(KEY_updateVersion,""));
    }

    /**
     * Read real file to make sure the ota image file is correct
     * @param context
     * @return
     */
    public static boolean readRealOtaFile(Context context){
        // The result is true only when FotaManager reports a finished download and the folder also
        // holds a .img file of nonzero length.
        boolean isAlreadyDownload = FotaManager.getInstance().isAlreadyDownload();
        if(!isAlreadyDownload){
            LogUtil.i(TAG,"readRealOtaFile isAlreadyDownload false");
            return false;
        }

		String version = getDownloadedFileVersion(context);

        if (version == null || getDownloadedFileLength(context) == 0) {
            LogUtil.i(TAG,"readRealOtaFile mFileStream == null");
            return false;
        }

        LogUtil.i(TAG,"readRealOtaFile return true");
        return true;
    }

    /**
     * Every file in the folder is checked, so when several .img files exist the last one in
     * listFiles order wins, and File.listFiles gives no fixed order.
     */
    public static String getDownloadedFileVersion(Context context){
        String version = defaultDeviceVersion;
        int i = 0;
		File file = FotaManager.getInstance().getDownloadFolder();
		LogUtil.d(TAG, "file path=" + file.getPath());
        if(file!=null && file.listFiles() != null){
			File[] fileList = file.listFiles();
			for (int count = 0; count < fileList.length; count++) {
				String fileName = "";
	            if (fileList[count].getName().endsWith(OTA_DOWNLOAD_FILE_SUFFIX)) {
	                 fileName = fileList[count].getName();
	                 version = fileName;
					 // The version runs from the last 'V' (or the last 'v' if there is no 'V') up
					 // to ".img"; "fw_V1.2.3.img" gives "V1.2.3". If neither letter occurs, the
					 // whole file name, suffix included, is returned.
					 i = fileName.lastIndexOf("V");
					 if (i == -1)
					 {
						 i = fileName.lastIndexOf("v");
					 }
	                 if(i!=-1 && fileName.indexOf(OTA_DOWNLOAD_FILE_SUFFIX)!=-1){
	                     version = fileName.substring(i,fileName.indexOf(OTA_DOWNLOAD_FILE_SUFFIX));
		                        LogUtil.d(TAG, "Local version=" + version);
		                    }
                }
              }
		}
        return version;
    }


    /**
     * Returns the length of the last .img file in listing order, or 0 when the folder can't be
     * listed or has no .img file.
     */
    public static long getDownloadedFileLength(Context context){

        long fileLength = 0;
		File file = FotaManager.getInstance().getDownloadFolder();
		LogUtil.d(TAG, "file path=" + file.getPath());
		File[] fileList = file.listFiles();
		if (fileList == null) {
			return fileLength;
		}

		for (int count = 0; count < fileList.length; count++) {
			if (fileList[count].getName().endsWith(OTA_DOWNLOAD_FILE_SUFFIX)) {
				file = fileList[count];
				fileLength = file.length();
				LogUtil.d(TAG,"fileLength" + fileLength);
			}
		}
        return fileLength;
    }

    /**
     * Deletes every regular file in the download folder, not only .img files; subfolders are left
     * in place.
     */
    public static void deleteDownloadedFileVersion(Context context){
		File file = FotaManager.getInstance().getDownloadFolder();
		if(file!=null && file.isDirectory()) {
			File[] fileList = file.listFiles();
			for (int count = 0; fileList != null && count < fileList.length; count++) {
				if (fileList[count].isFile()) {
					String fileName = fileList[count].getName();
					fileList[count].delete();
					LogUtil.d(TAG,"deleteFotaFile " + fileList[count].getPath() + " FileName="+ fileName);
				}
			}
		} else if (!file.isDirectory()) {
			LogUtil.d(TAG,"isDirectory= "+ file.isDirectory());
		}
    }

    public static void clearFirmwareBinSize(){
        for(int i = 0;i<sCodeSize.length;i++){
            sCodeSize[i] = 0;
        }
    }
    /**
     * compare rom version only when project number and do not reach to the end;CXXXXXXXXX
     * C represent own product, XXXXXXXXX represent rom versions like :SMCa67001020/SMCa61011020/MMM7111002 etc.
     * X shown above will be compared when C is same between local and device;
     * @param localVersion   local version which may be updated
     * @param deviceVersion  new version get from ota file header
     * @return 0:don't need update;1:must be forced update;-1:need update but not must be forced
     */
    public static int RomVersionCompare(String localVersion,String deviceVersion){
        // A null local version gives -1, and a null device version or one under 12 characters
        // gives 1. Otherwise the result is 0 unless the two strings differ and the first
        // characters of their getRomVer parts match, in which case it is compareVersion's value,
        // which can be any int that String.compareTo yields.
        String tmpVerLoc = null;
        String tmpVerDev = null;
        int result = 0;//0 means don't update,1 means force update,-1 means update but don't force
        LogUtil.i(TAG,"RomVersionCompare: Local(" + localVersion + "),Device:(" + deviceVersion + ")");
        if(localVersion==null)
        {
            result = -1;
            return result;
        }
        if(deviceVersion == null || deviceVersion.length()<12)
        {
            result = 1;
            return result;
        }
        // Only characters 2 to 4 take part: "SMCa67001020" and "SMCa61011020" both reduce to
        // "Ca6", so compareVersion gives 0 and no update is reported.
        tmpVerLoc = VersionUtil.getRomVer(localVersion);
        tmpVerDev = VersionUtil.getRomVer(deviceVersion);
        if(!localVersion.equals(deviceVersion)&&VersionUtil.getRomVerNum(tmpVerLoc).equals(VersionUtil.getRomVerNum(tmpVerDev)))
            result = compareVersion(tmpVerLoc,tmpVerDev);
        LogUtil.i(TAG, "result:" + result);
        return result;
    }

    /**
     * The result is -1 when Key has no base in sBaseMap or the first characters differ; otherwise
     * it is the String.compareTo of the new version's getRomVer part against the stored base. For
     * example, "SMCa67001020" gives "Ca6", and against a base of "Ca5" the result is 1.
     */
    public static int checkCanUpdate(String Key,String Ver){
        int ret = -1 ;
        try{
            String NewBase = VersionUtil.getRomVer(Ver);
            String DownloadBase = sBaseMap.get(Key);
            if(DownloadBase != null && NewBase != null)
                if(VersionUtil.getRomVerNum(DownloadBase).equals(VersionUtil.getRomVerNum(NewBase)))
                    ret = NewBase.compareTo(sBaseMap.get(Key));
            LogUtil.i(TAG,DownloadBase + " compare with " + Ver + " =" + ret);
        }catch (NullPointerException e){
            LogUtil.w(TAG,"",e);

        }
        return ret;
    }
    /**
     * get the subString charAt index  0 from version
     * @param version  default is deviceVersion
     * @return  the first character of the version, or null if the version is empty
     */
    public static String getRomVerNum(String version){
        // An empty string makes substring throw, and the method then returns null; only the index
        // exception is caught.
        String result = null;
        try{
            result = version.substring(0,1);

        }catch (StringIndexOutOfBoundsException e){
            LogUtil.w(TAG,"",e);
        }
        return result;
    }

    /**
     * get the subString charAt index  2-5 from version
     * @param version  default is deviceVersion
     * @return  "MMM"
     */
    public static String getRomVer(String version){
        // Null or inputs under five characters give ""; otherwise characters 2 to 4, so
        // "SMCa67001020" gives "Ca6".
        String result = "";
        try{
            if(version == null || version.length()<5){
                return result;
            }
            result = version.substring(2,5);

        }catch (StringIndexOutOfBoundsException e){
            LogUtil.w(TAG,"",e);
        }
        return result;
    }

    /**
     * get the firmware version from file's first 20 bytes;
     * @param stream
     * @return
     */
    public static String getFirmwareVersion(InputStream stream){
        String version = "";
        if(null == stream){
            return version;
        }

        // The buffer starts zero-filled, so after a short read the trailing zero bytes are removed
        // by trim(), since they sort below space.
        byte[] tmpByte = new byte[ROM_VER_LEN];

        try{
            // A single read advances the caller's stream past the header, and the bytes are
            // decoded with the platform default charset.
            stream.read(tmpByte,0,ROM_VER_LEN);
            version = new String(tmpByte).trim();
            LogUtil.i(TAG,"getFirmwareVersion from file: " + version);
        }catch (IOException e){
            LogUtil.w(TAG,"",e);
        }
        return version;
    }

    public static void setNeedDownload(boolean sNeedDownload){
        VersionUtil mVersionUtil = new VersionUtil();
        mVersionUtil.mEditor.putBoolean(KEY_sNeedDownload,sNeedDownload).commit();
    }

    public static boolean getNeedDownload(){
        VersionUtil mVersionUtil = new VersionUtil();
        return mVersionUtil.mPreferences.getBoolean(KEY_sNeedDownload,false);
    }

    public static void setAppNeedDownload(boolean sNeedDownload){
        VersionUtil mVersionUtil = new VersionUtil();
        mVersionUtil.mEditor.putBoolean(KEY_AppNeedDownload,sNeedDownload).commit();
    }

    public static boolean getAppNeedDownload(){
        VersionUtil mVersionUtil = new VersionUtil();
        return mVersionUtil.mPreferences.getBoolean(KEY_AppNeedDownload,false);
    }

    /**
     * Each index owns one bit of a stored int. Setting index 2 on 0b001 gives 0b101, and clearing
     * it gives 0b001 again; Java uses only the low five bits of the shift count, so index 32 acts
     * as index 0.
     */
    public static void setRomNeedUpdate(boolean sNeedUpdate,int CodeIndx) {
        VersionUtil mVersionUtil = new VersionUtil();
        int tmp = mVersionUtil.mPreferences.getInt(KEY_sNeedUpdate,0);
        if(sNeedUpdate){
            mVersionUtil.mEditor.putInt(KEY_sNeedUpdate, tmp | (1 << CodeIndx)).commit();
        }else{
            mVersionUtil.mEditor.putInt(KEY_sNeedUpdate,tmp&(~(1 << CodeIndx))).commit();
        }
    }

    public static void setRomNeedUpdate(boolean sNeedUpdate) {
        VersionUtil mVersionUtil = new VersionUtil();
        if (sNeedUpdate) {
            // 0xff sets bits 0 to 7, so getRomNeedUpdate(i) becomes true for every index from 0 to
            // 7.
            mVersionUtil.mEditor.putInt(KEY_sNeedUpdate, 0xff).commit();
        } else {
            mVersionUtil.mEditor.putInt(KEY_sNeedUpdate, 0x00).commit();
        }
    }

    public static boolean getRomNeedUpdate(int btyeIdx) {
        VersionUtil mVersionUtil = new VersionUtil();
        int tmp = mVersionUtil.mPreferences.getInt(KEY_sNeedUpdate, 0);
        return (tmp&(1<<btyeIdx)) != 0;
    }

    public static boolean getRomNeedUpdate() {
        VersionUtil mVersionUtil = new VersionUtil();
        int tmp = mVersionUtil.mPreferences.getInt(KEY_sNeedUpdate, 0);
        // True when any per-index bit is set.
        return tmp != 0;
    }

    /**
     * Only written here; no method shown reads KEY_sCanUpdate.
     */
    public static void setRomCanUpdate(boolean sCanUpdate){
        LogUtil.i(TAG, "sCanUpdate = " + sCanUpdate);
        VersionUtil mVersionUtil = new VersionUtil();
        mVersionUtil.mEditor.putBoolean(KEY_sCanUpdate, sCanUpdate).commit();
    }

    /**
     * Reads format_flag, format_base_version and check_bin blocks that hold name then base pairs.
     * When the config has no format_flag it counts as enabled; any text other than "1" or "true"
     * disables it. The base version is saved as null when its element is missing.
     */
    public static void readOtaConfig(InputStream input) throws Exception {
        //make sure FORMAT_BASE_VERSION parse success;
        synchronized (mConfigXMlLock) {
            XmlPullParser parser = Xml.newPullParser();
            String FORMAT_BASE_VERSION = null;
            String checkBinNameTmp = null;
            boolean checkBinFlag = false;
            boolean formatFlag = true;//format enabled when the config has no format_flag;
            parser.setInput(input, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String node = parser.getName();

                        if ("root".equals(node)) {
                            int attributeCount = parser.getAttributeCount();

                            for (int i = 0; i < attributeCount; i++) {
                                Log.d(TAG, parser.getAttributeName(i) + ":" + parser.getAttributeValue(i));
                            }
                        } else if ("format_flag".equals(node)) {
                            // nextText moves the parser onto the element's END_TAG, so the
                            // parser.next() at the bottom of the loop goes on with the following
                            // element.
                            String text = parser.nextText();
                            if (text != null) {
                                formatFlag = text.equals("1") || text.equals("true");
                                LogUtil.i(TAG, "read OTA format flag :" + formatFlag);
                            }
                        } else if ("format_base_version".equals(node)) {
                            String text = parser.nextText();
                            if (text != null) {
                                FORMAT_BASE_VERSION = text;
                                LogUtil.i(TAG, "read OTA format_base_version :" + text + " format flag=" + formatFlag);

                            }
                        } else if ("check_bin".equals(node)) {
                            checkBinFlag = true;
                        } else if(checkBinFlag){
                            if("name".equals(node)){
                                checkBinNameTmp = parser.nextText();
                            }else if("base".equals(node) && checkBinNameTmp != null){
                                String baseVersion = parser.nextText();
                                sBaseMap.put(checkBinNameTmp,baseVersion);
                                LogUtil.i(TAG, "sBaseMap key=  "+checkBinNameTmp + " Text = "+sBaseMap.get(checkBinNameTmp));
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        String tag = parser.getName();
                        // Clearing the name here keeps a name from one check_bin block from
                        // pairing with a base in the next.
                        if("check_bin".equals(tag)) {
                            checkBinFlag = false;
                            checkBinNameTmp = null;
                        }
                        break;
                    default:
                        break;

                }
                eventType = parser.next();
            }
            Log.v(TAG, "sBaseMap:" + sBaseMap.toString());
            // Both values are committed while the lock is still held, so getFormatEnable sees them
            // as a pair.
            VersionUtil mVersionUtil = new VersionUtil();
            mVersionUtil.mEditor.putBoolean(KEY_sFormatEnable, formatFlag).commit();
            mVersionUtil.mEditor.putString(KEY_sFormatBaseVersion, FORMAT_BASE_VERSION).commit();
        }
    }

    //getApkVersionName
    public static String getApkVersionName(Context ctx)
    {
        // Cuts the version name at the first '-', or at an earlier NUL character if one comes
        // before it. "2.1.3-beta" gives "2.1.3"; a name without '-' is returned whole; an unknown
        // package gives "".
        String versionName = null;

        try {
            String strPackageName = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(strPackageName,0);

            int nSep=pi.versionName.indexOf('-');
            int nSepZ=pi.versionName.indexOf(0);
            Log.d(TAG, "getApkVersionName strPackageName :" + strPackageName);
            Log.d(TAG, "getApkVersionName nSep=" + nSep + ", nSepZ=" + nSepZ + " versionName :" + pi.versionName);
            if(nSep!=-1){
                if(nSepZ!=-1){
                    nSep=nSep>nSepZ?nSepZ:nSep;
                }
                versionName = pi.versionName.substring(0, nSep);
            }else{
                versionName = pi.versionName;
            }


        }  catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        return versionName;
    }

    public static String getApkVersionNameForInsider(Context ctx)
    {
        // Cuts at whichever comes later, the first '-' or the last digit '0', and appends "test"
        // if a '-' remains. "2.1-rc0" has '-' at index 3 and '0' at index 6, so it becomes
        // "2.1-rc" and then "2.1-rctest"; "2.0.10-beta" cuts at index 6 and gives "2.0.10".
        String strVer = null;

        try {
            String strPackageName = ctx.getPackageName();
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(strPackageName,0);

            int nSep=pi.versionName.indexOf('-');
            int nSepZ=pi.versionName.lastIndexOf('0');
            Log.d(TAG, "getApkVersionName nSep=" + nSep + ", nSepZ=" + nSepZ);
            if(nSep!=-1){
                if(nSepZ!=-1){
                    nSep=nSep>nSepZ? nSep : nSepZ;
                }
                strVer = pi.versionName.substring(0, nSep);
            }else{
                strVer = pi.versionName;
            }

            if(strVer.contains("-"))
                strVer = strVer + "test";

        }  catch (PackageManager.NameNotFoundException e) {
            strVer = "";
        }
        return strVer;
    }

    /**
     * Returns null until addCheckRomRunnable has been called once.
     */
    public static Runnable getcheckRomRunnable() {
        return checkRomRunnable;
    }

    public static void dismissRomAlertDialog() {
        // The reference is cleared even when the dialog was not showing, so the next
        // checkRomVersion builds a new dialog.
        if (mRomAlertDialog != null) {
            if (mRomAlertDialog.isShowing()) {
                mRomAlertDialog.dismiss();
            }
            mRomAlertDialog = null;
        }
    }

    /**
     * Runs only while an activity is in the foreground. It passes newTask as false and uses the
     * adapter state being STATE_ON as the bleConnected argument.
     */
    private static class CheckRomRunnable implements Runnable {
        @Override
        public void run() {
            AppManager appManager = AppManager.getAppManager();
            boolean isForeground = appManager.isActivityForeground();
            Activity activity = appManager.currentActivity();
            if (isForeground && activity != null) {
                checkRomVersion(false, activity, BluetoothState.getInstance().getBleState() == BluetoothAdapter.STATE_ON);
            }
        }
    }

    private static Runnable checkRomRunnable = null;

    /**
     * A single reminder dialog is shared by all activities; checkRomVersion refuses to build a
     * second one while this one is showing.
     */
    private static CustomDialog mRomAlertDialog;

    /**
     * Returns true only when it has just shown the reminder dialog; on every false path where the
     * preconditions fail, any old dialog is dismissed.
     */
    public static boolean checkRomVersion(final boolean newTask, final Activity context, boolean bleConnected) {
        boolean mFlagCheckRomOK = new VersionUtil().mPreferences.getBoolean(KEY_sFlagCheckRomOK, false);
        LogUtil.i(TAG, "checkRomVersion sFlagCheckRomOK =" + mFlagCheckRomOK + " " + context + " " + bleConnected + " " + mRomAlertDialog);
        if (!mFlagCheckRomOK || context == null || !bleConnected) {
            dismissRomAlertDialog();
            return false;
        }
        boolean canShow = false;
        Class c = context.getClass();
        // Matching is by exact class, so a subclass of a listed activity does not qualify.
        for (Class activityClass : mCheckRomActivityList) {
            if (activityClass.equals(c)) {
                canShow = true;
                break;
            }
        }
        if (!canShow || context.isDestroyed()) {
            dismissRomAlertDialog();
            return false;
        }

        boolean ret = false;
        // A nonzero protocol check skips the daily limit. At zero, the stored reminder time must
        // be more than one day old.
        int version = Tracker.getProtocolVersionCheck(context);
        if (version != 0) {
            ret = true;
        } else {
            // remind at most once a day
            long lastShow = Tracker.getRomUpdateReminder(context);
            ret = TimeUtil.isMoreThanOneDay(lastShow, System.currentTimeMillis());
        }
        LogUtil.i(TAG, "checkRomVersion " + ret);
        if (!ret) {
            return false;
        }
        if (mRomAlertDialog != null && mRomAlertDialog.isShowing()) {
            return false;
        }
        CustomDialog.Builder mBuilder = new CustomDialog.Builder(context);
        // While an OTA transfer or download is running, no dialog is shown, but the reminder time
        // is still stamped, so at protocol check 0 the next reminder waits another day.
        boolean mOtaState = BluetoothState.getInstance().isOtaRunning() || FotaManager.getInstance().isDownloading();
        if (!mOtaState) {
            boolean mNeedDownload = getNeedDownload() || getRomNeedUpdate();
            if (mNeedDownload) {
                // A negative check value only logs a warning: no dialog is shown and no reminder
                // time is stamped.
                if (Tracker.getProtocolVersionCheck(context) >= 0) {
                    mBuilder.setTitle("").setMessage(R.string.ble_rom_version_older);
                    mBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, MovebandSettingActivity.class);
                            // Callers whose context needs a new task ask for it with newTask.
                            if (newTask) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    });
                    mBuilder.setNegativeButton(android.R.string.cancel, null);
                    mRomAlertDialog = mBuilder.createIsBind();
                    mRomAlertDialog.show();
                    LogUtil.i(TAG, "checkRomVersion mRomAlertDialog.show()");
                    // The reminder time is stamped only after the dialog is shown, so the daily
                    // limit counts from the last reminder actually shown.
                    Tracker.setRomUpdateReminder(context);
                    return true;
                }
                LogUtil.w(TAG, "checkRomVersion getProtocolVersionCheck = " + Tracker.getProtocolVersionCheck(context));
            }
        } else {
            Tracker.setRomUpdateReminder(context);
            LogUtil.i(TAG, "checkRomVersion isOtaRunning or isDownloading");
        }
        return false;
    }

    /**
     * The runnable is created and registered as a resume callback only once; it is posted at once
     * only when the check-ROM flag is already set.
     */
    public static void addCheckRomRunnable() {
        boolean mFlagCheckRomOK = new VersionUtil().mPreferences.getBoolean(KEY_sFlagCheckRomOK, false);
        if (checkRomRunnable == null) {
            checkRomRunnable = new CheckRomRunnable();
            AppManager.getAppManager().addResumeCallback(checkRomRunnable);
        }
        if (mFlagCheckRomOK) {
            AppManager.getAppManager().post(checkRomRunnable);
        }
    }

    private static final Class[] mCheckRomActivityList = {
    };

    /**
     * Stores the gate that checkRomVersion and addCheckRomRunnable read, and broadcasts
     * "check_rom_ok" only when it is set to true.
     */
    public static void setFlagCheckRom(boolean isOK){
        new VersionUtil().mEditor.putBoolean(KEY_sFlagCheckRomOK,isOK).commit();
        if (isOK) {
            AppManager.getAppManager().sendBroadcast(new Intent("check_rom_ok"));
        }
    }
    /**
     * Turns the debug override on with the given value, so getFormatEnable returns that value
     * until setDebugFormatMode(false) is called.
     */
    public static void setDebugFormat(boolean sFlagDebugformatUse) {
        VersionUtil mVersionUtil = new VersionUtil();
        mVersionUtil.mEditor.putBoolean(KEY_sDebugFormatEnable, sFlagDebugformatUse);
        mVersionUtil.mEditor.putBoolean(KEY_sDebugFormatFlagUse, true);
        mVersionUtil.mEditor.commit();

    }

    /**
     * Leaving debug mode also forces the stored debug value to false, while entering it keeps the
     * earlier value.
     */
    public static void setDebugFormatMode(boolean InDebugMode) {
        VersionUtil mVersionUtil = new VersionUtil();
        boolean mEnable = mVersionUtil.mPreferences.getBoolean(KEY_sDebugFormatEnable,false);
        if (!InDebugMode) {
            mEnable = false;
        }
        mVersionUtil.mEditor.putBoolean(KEY_sDebugFormatEnable, mEnable).commit();
        mVersionUtil.mEditor.putBoolean(KEY_sDebugFormatFlagUse, InDebugMode).commit();
    }

    /**
     * Reports whether the debug override is active, not the debug format value.
     */
    public static boolean getFormatDebugEnable(){
        VersionUtil mVersionUtil = new VersionUtil();
        return mVersionUtil.mPreferences.getBoolean(KEY_sDebugFormatFlagUse, false);
    }

    /**
     * The debug override is checked first, then a non-empty base version from the config, and last
     * the config's format flag, which defaults to true.
     */
    public static boolean getFormatEnable(Context context) {
        synchronized (mConfigXMlLock) {
            boolean ret = false;
            VersionUtil mVersionUtil = new VersionUtil();
            boolean mDebugFormatFlag = mVersionUtil.mPreferences.getBoolean(KEY_sDebugFormatEnable, false);
            boolean mFlagDebugformatUse = mVersionUtil.mPreferences.getBoolean(KEY_sDebugFormatFlagUse, false);
            String mFormatBaseVersion = mVersionUtil.mPreferences.getString(KEY_sFormatBaseVersion, "");
            boolean mFlagFormatEnable = mVersionUtil.mPreferences.getBoolean(KEY_sFormatEnable, true);
            if (mFlagDebugformatUse) {
                LogUtil.i(TAG, "getFormatEnable in DebugFormatFlagUse, sDebugFormatEnable=" + mDebugFormatFlag);
                return mDebugFormatFlag;
            }
            if (mFormatBaseVersion != null && !mFormatBaseVersion.isEmpty()) {
                SyncSettingsDataPreference prefs = SyncSettingsDataPreference.getInstance(context);
                String mWatchVersion = getRomVer(prefs.getRomVersion());
                // For example, a watch ROM "SMCa67001020" gives "Ca6"; against a base of "Ca7" the
                // compare gives -1, so format is enabled. With no stored ROM version getRomVer
                // gives "", compareVersion returns -1, and format is also enabled.
                if (VersionUtil.compareVersion(mWatchVersion, mFormatBaseVersion) < 0) {
                    ret = true;
                } else {
                    ret = false;
                }
                LogUtil.i(TAG, "getFormatEnable sFormatBaseVersion=" + mFormatBaseVersion + " watchVersion= " + mWatchVersion + " ret=" + ret);
            } else {
                ret = mFlagFormatEnable;
                LogUtil.i(TAG, "getFormatEnable sFormatEnable=" + ret);
            }
            return ret;
        }
    }

    public static int getOtaState(){
        VersionUtil mVersionUtil = new VersionUtil();
        return mVersionUtil.mPreferences.getInt(KEY_mOtaState, 0);
    }

    public static String getOtaDownLoadedVersion(){
        VersionUtil mVersionUtil = new VersionUtil();
        return mVersionUtil.mPreferences.getString(KEY_OtaDownLoadedVersion, "");
    }

    public static void setOtaState(int state){
        VersionUtil mVersionUtil = new VersionUtil();
        mVersionUtil.mEditor.putInt(KEY_mOtaState,state).commit();
        LogUtil.v(TAG,"setOtaState:"+state);
    }

    public static void setOtaDownLoadedVersion(String targetVersion){
        VersionUtil mVersionUtil = new VersionUtil();
        mVersionUtil.mEditor.putString(KEY_OtaDownLoadedVersion,targetVersion).commit();
        LogUtil.v(TAG,"setOtaDownLoadedVersion:"+targetVersion);
    }

    /**
     * compareVersion
     * @param presentVersion
     * @param targetVersion
     * @return negative means targetVersion greater than presentVersion, 0 means targetVersion equals presentVersion, positive means presentVersion greater than targetVersion
     */

    public static int compareVersion(String presentVersion,String targetVersion){


        // An invalid present version gives -1 even when the target is invalid too. Otherwise an
        // invalid target gives 1, different first characters give -1, and equal first two
        // characters give String.compareTo.
        if (presentVersion != null && !presentVersion.isEmpty() && presentVersion.length() >= 3) {

        } else {
            return -1;
        }

        if (targetVersion != null && !targetVersion.isEmpty() && targetVersion.length() >= 3) {

        } else {
            return 1;
        }

        if(presentVersion.substring(0,1).equals(targetVersion.substring(0,1))) {
            if(presentVersion.substring(0, 2).equals(targetVersion.substring(0, 2))){
                return presentVersion.compareTo(targetVersion);
            } else if (presentVersion.substring(0, 2).equals(SMALL_VER_PRE)
                    || targetVersion.substring(0, 2).equals(SMALL_VER_PRE)) {
                return -1;
            }else
            {
                return presentVersion.compareTo(targetVersion);
            }
        }else
        {
            return -1;
        }
    }

    /**
     * Follows compareVersion's branches: true where compareVersion would use compareTo, false
     * where it returns a fixed -1. An invalid present version gives false, and an invalid target
     * alone gives true.
     */
    public static boolean isSameFlashVersion(String presentVersion,String targetVersion){

        if (presentVersion != null && !presentVersion.isEmpty() && presentVersion.length() >= 3) {

        } else {
            return false;
        }

        if (targetVersion != null && !targetVersion.isEmpty() && targetVersion.length() >= 3) {

        } else {
            return true;
        }

        if(presentVersion.substring(0,1).equals(targetVersion.substring(0,1))) {
            if(presentVersion.substring(0, 2).equals(targetVersion.substring(0, 2))){
                return true;
            } else if (presentVersion.substring(0, 2).equals(SMALL_VER_PRE)
                    || targetVersion.substring(0, 2).equals(SMALL_VER_PRE)) {
                return false;
            }else
            {
                return true;
            }
        }else
        {
            return false;
        }
    }

    /**
     * Returns 1 when the downloaded reference equals the watch reference, and 0 when they differ
     * or the downloaded one is empty.
     */
    public static int isSameCUReference(Context context) {
        SyncSettingsDataPreference prefs = SyncSettingsDataPreference.getInstance(context);
        String watchCUReference = prefs.getRomCUREFData().trim();
        String downloadCUReference = prefs.getDownloadCUREFData().trim();
        LogUtil.i(TAG, "isSameCUReference: watchCUReference = " + watchCUReference + " downloadCUReference = " + downloadCUReference);
        if(watchCUReference == null)
            return -1;
        if((null == downloadCUReference)||(downloadCUReference.equals("")))
            return 0;
        // A watch reference not starting with "SM02" or "SM03" is swapped for a fixed reference
        // chosen by the leading characters of getRomVer of the stored ROM version; if no prefix
        // matches, the original is kept.
        if(!watchCUReference.startsWith("SM02") && !watchCUReference.startsWith("SM03"))
        {
                // derive the reference from the rom version prefix
                if (VersionUtil.getRomVer(prefs.getRomVersion()).startsWith("13")) {
                    watchCUReference = "SM02-2ASMALL";
                } else if (VersionUtil.getRomVer(prefs.getRomVersion()).startsWith("1")) {
                    watchCUReference = "SM02-2AALBIG";
                } else if (VersionUtil.getRomVer(prefs.getRomVersion()).startsWith("2")) {
                    watchCUReference = "SM02-2AALBIG2";
                } else if (VersionUtil.getRomVer(prefs.getRomVersion()).startsWith("3")) {
                    watchCUReference = "MT10G-2AALEU1";
                } else if (VersionUtil.getRomVer(prefs.getRomVersion()).startsWith("0")) {
                    watchCUReference = "MT10G-2AALEU1";
                }
        }
        if(downloadCUReference.equals(watchCUReference))
            return 1;
        return 0;
    }
}
