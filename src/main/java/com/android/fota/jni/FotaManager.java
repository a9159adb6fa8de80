/*
 * Coordinates firmware-over-the-air work for a paired watch: looking up an available firmware
 * version, downloading the package, checking the downloaded files and reporting results. It is a
 * process-wide singleton. Blocking calls start FotaCheckService or DownloadService and then poll
 * volatile flags, which the inner Receiver updates when those services broadcast results. The
 * version check is serialized by a lock and cached for a minute. Downloads are serialized on the
 * instance monitor and end through downloaded(), downloadfail() or stopDownload(). Watch identity
 * (CUREF, ROM version, MAC) is read from SyncSettingsDataPreference and Tracker.
 */
package com.android.fota.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.DownloadTask;
import com.cyrero.movebond.fota.misc.FotaConstants;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;
import com.cyrero.movebond.fota.service.DownloadService;
import com.cyrero.movebond.fota.service.FotaCheckService;
import com.cyrero.movebond.fota.utils.FotaPref;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.fota.utils.ReportUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.VersionUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FotaManager {
    public final static String TEST_CUR_VER = "12D";
    public final static String TEST_COM_REF = "STARTBAND2-TEST";
    public final static String TEST_MAC = "666666666666667";
    
    private static final String TAG = "FotaManager";
    
    /**
     * Free-space threshold in bytes: 1 * 1024 * 1024 = 1048576.
     */
    private static final long WATCH_DOWNLOAD_SUCCESS_FREE_SPACE_LIMIT = 1 * 1024 * 1024; // 1MB
    
    /**
     * Volatile because the broadcast receiver, stopDownload() and the polling loop in
     * downloadFotaVersion() touch these flags from different threads.
     */
    private volatile boolean stopDownload;
    private volatile boolean isDownloading;
    private String comRef;
    private String curVer;
    private String macAdd;
    private String description;
    private boolean isUsing;
    private String fotaVersion;
    private int downloadPercent;
    private FotaFile[] fotaFiles;
    
    public static final String CU_REF_PRE = "SM02";
    public static final String GW_CU_REF_PRE = "SM03";
    public static final String MB02_CU_REF_PRE = "MB02";
    
    public static final String SMALL_VER_PRE = "13";
    public static final String BIG_VER_PRE = "1";
    public static final String BIG_VER_PRE2 = "2";
    public static final String GW_VER_PRE = "3";
	public static final String WIFIWATCH_VER_PRE = "0";
    
    public static final String SM02_2ASMALL_REF = CU_REF_PRE + "-2ASMALL";
    public static final String SM02_2AALBIG_REF = CU_REF_PRE + "-2AALBIG";
    public static final String SM02_2AALBIG_REF2 = CU_REF_PRE + "-2AALBIG2";
    public static final String SM03_2AALBIG_REF3 = "SM03-2AALBIG3";
	public static final String SM03_2AALBIG_REF3_WIFI_WATCH = "MT10G-2AALEU1";
    
    public final static String MAC_PRE = "SM2";
    
    private Context context;
    private static FotaManager instance;

    public int mFotaStatus;
    /**
     * True while getFotaVersion() waits for a check result; setFotaVersion() or stopDownload()
     * clears it to end that wait.
     */
    private volatile boolean mChecking;
    
    private File sessionFolder;
    private File logFolder;
    private Receiver mReceiver;

    public boolean downloadSuccess;
    
    /**
     * Time of the last check result, used for the 60-second cache in getFotaVersion();
     * clearBuffer() resets it to 0 so the next call checks again.
     */
    private long lastCheckTime;
    
    private final int CLIENT_TYPE = 10;
    
    private final String SW_MODEL = "Firmware";
        
    /**
     * Lets only one version check run at a time; a second caller waits up to 120 seconds for it.
     */
    private Lock mFotaVersionLock = new ReentrantLock();

    private static final boolean OFF = false;
    
    /**
     * With a null context, construction stops early and leaves every field unset. getInstance()
     * always passes the application context, so that path is not taken there. Packages go to a
     * folder on external storage, and the upload information file sits in files/fota inside app
     * storage.
     */
    private FotaManager(Context context) {
        if(context==null){
            return;
        }
        this.context = context;
        sessionFolder = new File(Environment.getExternalStorageDirectory()
                + File.separator + FotaConstants.UPDATE_FILE_DIR_OTA);
        logFolder = new File(context.getFilesDir() + File.separator + "fota");
        if (!sessionFolder.isDirectory()) {
            LogUtil.d(TAG, "sessionFolder ="+sessionFolder.toString());
            sessionFolder.mkdirs();
        }
        if (!logFolder.isDirectory()) {
            logFolder.mkdirs();
        }
        // Must run after the context field is set, because the Receiver constructor registers
        // itself through the outer context.
        mReceiver = new Receiver();
    }

    public static FotaManager getInstance() {
        return getInstance(null);
    }
    
    /**
     * Tears down the singleton so the next getInstance() builds a fresh one. Nothing changes
     * unless the instance, its receiver and its context are all non-null.
     */
    public synchronized static void close(){
        if(instance!=null&&instance.mReceiver!=null&&instance.context!=null){
            instance.context.unregisterReceiver(instance.mReceiver);
            instance.mReceiver=null;
            instance.context=null;
            instance=null;
        }
    }
    
    /**
     * The context argument is ignored; the first call always builds the instance from the
     * application context, and later calls return that same instance.
     */
    public synchronized static FotaManager getInstance(Context context) {
        if (instance == null) {
            instance = new FotaManager(AndroidApplication.getInstance()
                    .getApplicationContext());
        }
        return instance;
    }
    
    public File getSessionFolder() {
        Log.d(TAG, sessionFolder.toString());
        return sessionFolder;
    }
    
    /**
     * Returns the stored CUREF when it starts with SM02 or SM03; otherwise it is derived from the
     * ROM version prefix, and if no prefix matches, the trimmed stored value is kept.
     */
    public String getWatchCuref() {
        SyncSettingsDataPreference syncSettingsDataPreference = SyncSettingsDataPreference
                .getInstance(context);
        String cuRef = syncSettingsDataPreference.getRomCUREFData();
        cuRef = cuRef.trim();
        String versionNumber = VersionUtil.getRomVer(syncSettingsDataPreference
                .getRomVersion());
        boolean isRef = true;
        
        if (cuRef.startsWith(CU_REF_PRE) || cuRef.startsWith(GW_CU_REF_PRE)) {
            isRef = true;
        } else {
            isRef = false;
        }
        
        // Derive the CUREF from the ROM version when the stored one is not a watch reference
        if (!isRef) {
            // "13" must be tested before "1", because a version such as "13x" also starts with
            // "1". Examples: "13x" gives SM02-2ASMALL, "1x" gives SM02-2AALBIG, "2x" gives
            // SM02-2AALBIG2, and "3x" or "0x" gives MT10G-2AALEU1.
            if (versionNumber.startsWith(SMALL_VER_PRE)) {
                cuRef = SM02_2ASMALL_REF;
            } else if (versionNumber.startsWith(BIG_VER_PRE)) {
                cuRef = SM02_2AALBIG_REF;
            } else if (versionNumber.startsWith(BIG_VER_PRE2)) {
                cuRef = SM02_2AALBIG_REF2;
            } else if (versionNumber.startsWith(GW_VER_PRE) || versionNumber.startsWith(WIFIWATCH_VER_PRE)) {
                cuRef = SM03_2AALBIG_REF3_WIFI_WATCH;
            }
        }
        LogUtil.i(TAG, "getWatchCuref ="+cuRef + " CURVER="+ versionNumber + " "+isRef);

        return cuRef;
    }
    
    /**
     * Blocks the caller for up to about 121 seconds, plus up to 120 more while waiting for the
     * lock. The result arrives through the Receiver, which was registered without a handler and so
     * runs on the main thread. This method therefore has to be called from another thread, or the
     * broadcast cannot be delivered while it waits.
     */
    public String getFotaVersion() {
        String cuRef = getWatchCuref();
        LogUtil.i(TAG, "getFotaVersion "+" isUsing = " + isUsing);
        isUsing = true;
        // Cache hit: a non-empty version from under 60 seconds ago, when the current CUREF equals
        // the comRef last loaded by getCuref() or fetchInfo().
        if (fotaVersion != null && !fotaVersion.isEmpty() && (System.currentTimeMillis() - lastCheckTime) < 60 * 1000l
                && cuRef.equals(comRef)) {
            LogUtil.i(TAG, "getFotaVersion " + fotaVersion);
            return fotaVersion;
        }
        
        boolean isLock;
        try {
            // Returns null when the lock cannot be taken or the wait is interrupted.
            isLock = mFotaVersionLock.tryLock(120, TimeUnit.SECONDS);
        } catch (InterruptedException e1) {
            LogUtil.w(TAG, "" + e1);
            return null;
        }
        if (!isLock) {
            LogUtil.w(TAG, "mFotaVersionLock tryLock false");
            return null;
        }
        try {
            // Clears the old result first, so a timeout or a failed check returns null rather than
            // a stale version.
            fotaVersion = null;
            mChecking = true;
            Intent i = new Intent(context, FotaCheckService.class);
            i.setAction(FotaCheckService.ACTION_CHECK);
            i.putExtra("check_type", "2");
            AndroidOServiceCatch.startService(context, i);
            ReportUtil.sendUserOperation(context, "50", "999");

            LogUtil.i(TAG, "fire checking service ");
            // Wait for the check result broadcast
            int timeout = 0;
            // Polls once per second. timeout runs from 1 to 121 before the loop gives up, so the
            // longest wait is about 121 seconds. An interrupt ends the wait early.
            while (mChecking && timeout <= 120) {
                timeout++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        } finally {
            mFotaVersionLock.unlock();
        }
        LogUtil.i(TAG, "getFotaVersion "+ fotaVersion);
        return fotaVersion;
    }
    
    /**
     * Called from the Receiver with the checked version, or with null when the check fails. It
     * wakes the getFotaVersion() loop, saves the version (null is stored as ""), and starts the
     * 60-second cache window.
     */
    public void setFotaVersion(String versionName) {
        fotaVersion = versionName;
        mChecking = false;
        SyncSettingsDataPreference settings = SyncSettingsDataPreference
                .getInstance(context);
        settings.setFotaVersion(versionName == null ? ""
                : versionName);
        lastCheckTime = System.currentTimeMillis();
    }

    public void setFotaDescription(String desc) {
        description = desc;
    }
    
    /**
     * Counts as downloaded only when the version parsed from the downloaded file equals the last
     * saved check result and the session files pass checksum validation.
     */
    public boolean isAlreadyDownload() {
        SyncSettingsDataPreference settings = SyncSettingsDataPreference
                .getInstance(context);
        String fotaVersion = settings.getFotaVersion();
        String curVersion = VersionUtil
                .getRomVer(VersionUtil.getDownloadedFileVersion(context));
        boolean alreadyDownloaded = curVersion != null
                && curVersion.equals(fotaVersion) && validateSessionFiles();
        LogUtil.i(TAG,
                "isAlreadyDownload = "
                        + alreadyDownloaded
                        + " " + fotaVersion + " " + curVersion
                        + " downloadSuccess = " + downloadSuccess);
        return alreadyDownloaded;
    }
    
    /**
     * Runs on the instance monitor, so only one download can run at a time. It blocks until the
     * Receiver or stopDownload() clears isDownloading, or until stopDownload is set.
     */
    public boolean downloadFotaVersion() {
        synchronized (this) {
            LogUtil.i(TAG, "downloadFotaVersion "+" isUsing = " + isUsing);
            isUsing = true;
            stopDownload = false;
            downloadSuccess = false;
            isDownloading = true;
            // Earlier package files are deleted before the service starts, so the later checks
            // only see files from this download.
            deleteFotaFile();
            Intent i = new Intent(context, DownloadService.class);
            i.setAction(DownloadService.ACTION_START_DOWNLOAD);
            AndroidOServiceCatch.startService(context, i);
            // Polls every 3 seconds. An interrupt only logs and keeps waiting; only the two flags
            // end the loop.
            while (isDownloading) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (stopDownload) {
                    break;
                }
            }
            isDownloading = false;
            // The final result comes from reading the package file. It replaces whatever
            // downloaded() or downloadfail() had set.
            downloadSuccess = VersionUtil.readRealOtaFile(context);
            LogUtil.i(TAG, "downloadFotaVersion "+" downloadSuccess = " + downloadSuccess);
            return downloadSuccess;
        }
    }
    
    /**
     * Asks the service to reset only while a download is running. It then clears the state, which
     * releases both waiting loops on their next poll.
     */
    public boolean stopDownload() {
        if (context != null && isDownloading) {
            Intent i = new Intent(context, DownloadService.class);
            i.setAction(DownloadService.ACTION_RESET_STATUS);
            AndroidOServiceCatch.startService(context, i);
        }
        isDownloading = false;
        stopDownload = true;
        // Clearing mChecking also ends a pending getFotaVersion() wait, which then returns null
        // unless a result has already arrived.
        mChecking = false;
        downloadPercent = 0;
        LogUtil.i(TAG, "stopDownload ");
        return true;
    }

    public boolean getStopDownloadparameter() {
        return stopDownload;
    }

    public int getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(int downloadProgress) {
        downloadPercent = downloadProgress;
    }

    public boolean isDownloading() {
        return isDownloading;
    }
    
    public File getDownloadFolder() {
        return sessionFolder;
    }
    
    public void clearBuffer() {
        lastCheckTime = 0l;
    }
    
    private class FotaFile {
        private String checksum;
        private long size;

        private String name;
        private File file;

        public FotaFile(String name, long size, String checksum) {
            this.name = name;
            this.size = size;
            this.checksum = checksum;
        }

        /**
         * Valid only when a file is attached and exists. Its SHA-1 string must equal the expected
         * checksum with leading zeros removed; for example, "00ab12" is compared as "ab12".
         */
        public boolean isValid() {
            if (file != null && file.isFile()) {
                String recvChecksum = getFileChecksumString(file);
                // Compare against the expected checksum without its leading zeros
                String expChecksum = checksum;
                while (expChecksum.startsWith("0"))
                    expChecksum = expChecksum.substring(1);
                if (expChecksum.equals(recvChecksum)) {
                    LogUtil.i(TAG, "isValid " +"File is Valid Name:  " + name
                            + " ACT checksum:" + recvChecksum
                            + " EXP checksum:" + checksum);
                    return true;
                }
                LogUtil.i(TAG,
                        "isValid "+"File is not Valid Name:  " + name + " ACT checksum:"
                                + recvChecksum + " EXP checksum:" + checksum);
            }
            return false;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name + " " + size + " " + checksum;
        }

    }
    
    private void shutdown() {
        LogUtil.i(TAG, "otu_shutdown");
        isUsing = false;
    }
    
    public String getDescription() {
        LogUtil.i(
                TAG,
                "languageDefault: "
                        + Locale.getDefault().getLanguage() + " " + description
                );
        // Uses the description from the last successful check. If there is none, the firmware
        // popup string is formatted with the cached version.
        return !TextUtils.isEmpty(description) ? description
                : String.format(
                        context.getString(R.string.string_firmware_download_popup_content),
                        fotaVersion);
    }
        
    /**
     * Saves comRef as the download CUREF. A value shorter than 12 characters is replaced by the
     * 12-character "MB12-2AALEU0", and a null comRef is saved as null.
     */
    private void setDownloadFileCUReference() {

        SyncSettingsDataPreference settings = SyncSettingsDataPreference
                .getInstance(context);
        LogUtil.i(TAG, "setDownloadFileCUReference " + "this.comRef = " + this.comRef);
        if (this.comRef != null) {

            if (this.comRef.length() < 12) {
                this.comRef = "MB12-2AALEU0";
            }
            settings.setDownloadCUREFData(this.comRef);
        } else {
            settings.setDownloadCUREFData(null);
        }
    }
    
    /**
     * Loads the stored CUREF into comRef, which getFotaVersion() compares against. The fallback
     * applies when the value is shorter than 12 characters; for example, "SM02-2A" has 7 and
     * becomes "MB12-2AALEU0". It also applies when the value is blank.
     */
    public String getCuref() {
        SyncSettingsDataPreference settings = SyncSettingsDataPreference
                .getInstance(context);
        comRef = settings.getRomCUREFData();
        if (comRef.length() < 12) {
            comRef = "MB12-2AALEU0";
        }
        if (TextUtil.isBlank(comRef)) {
            comRef = "MB12-2AALEU0";
            return comRef;
        }
        return comRef;
    }

    /**
     * Removes every "V" and "M" from the stored ROM version; for example, "V1.2M" becomes "1.2".
     */
    public String getVersion() {
        SyncSettingsDataPreference settings = SyncSettingsDataPreference
                .getInstance(context);
        curVer = settings.getRomVersion();
        curVer = curVer.replace("V", "");
        curVer = curVer.replace("M", "");
        return curVer;
    }

    /**
     * Removes the colons from the tracker address and upper-cases it; for example,
     * "a1:b2:c3:d4:e5:f6" becomes "A1B2C3D4E5F6".
     */
    public String getMacAdd() {
        macAdd = Tracker.getTrackerAddress(context);
        macAdd = macAdd.replace(":", "");
        macAdd = macAdd.toUpperCase();
        return macAdd;
    }

    /**
     * Loads MAC, CUREF and ROM version into the fields. It returns true only when these are
     * present and the CUREF starts with SM02, SM03 or MB02.
     */
    private boolean fetchInfo() {
        boolean ret = false;
        SyncSettingsDataPreference settings = SyncSettingsDataPreference
                .getInstance(context);
        this.macAdd = Tracker.getTrackerAddress(context);
        this.macAdd = this.macAdd.replace(":", "");
        this.macAdd = this.macAdd.toUpperCase();
        
        this.comRef = settings.getRomCUREFData();
        
        this.curVer = settings.getRomVersion();
        LogUtil.i(TAG, "MAC::" + this.macAdd + " COMREF::" + this.comRef
                + " CURVER::" + this.curVer);

        if (this.macAdd != null && this.macAdd != ""
                && this.comRef != null && this.curVer != null
                && this.curVer != ""
                && (this.comRef.startsWith(CU_REF_PRE) || this.comRef.startsWith(GW_CU_REF_PRE) || 
                        this.comRef.startsWith(MB02_CU_REF_PRE))) {
            ret= true;
        }
        
        return ret;
    }

    /**
     * Called from the Receiver on failure, pause or reset. Clearing isDownloading ends the polling
     * loop in downloadFotaVersion().
     */
    public void downloadfail() {
        isDownloading = false;
        downloadSuccess = false;
    }

    /**
     * Called from the Receiver on completion. Progress is reset to 0 for the next download.
     */
    public void downloaded() {
        isDownloading = false;
        downloadSuccess = true;
        downloadPercent = 0;
    }
    
    /**
     * Checks the files in the session folder against the saved checksum list. It returns false
     * when the folder is missing or empty, or when no checksums are saved.
     */
    private boolean validateSessionFiles() {
        if (sessionFolder == null || !sessionFolder.isDirectory())
            return false;
        File[] files = sessionFolder.listFiles();
        if (files == null || files.length == 0)
            return false;
        String checksumExpected = getValidInfo();
        if (checksumExpected == null || checksumExpected.isEmpty())
            return false;
        String checksumActual = "";
        // Joins the SHA-1 strings of all files in the folder into one string. Each expected
        // checksum only needs to appear somewhere in it, so the file order does not matter.
        for (File file : files) {
            checksumActual += getFileChecksumString(file);
        }
        // Expected checksums are separated by "/". Empty pieces are skipped, so "a//b" yields two
        // checks.
        String[] checksums = checksumExpected.split("/");
        boolean result = true;
        // Counts matched checksums. The result is true only if no expected checksum is missing and
        // at least 4 were matched; for example, "a/b/c" fails even when all three are found.
        int checksumCheckedCount = 0;
        for(String singleChecksum:checksums){
            if(TextUtils.isEmpty(singleChecksum))
                continue;
            if(!checksumActual.contains(singleChecksum)){
                LogUtil.i(TAG, "validateSessionFiles "+"getValidInfo Checksums " + checksumActual
                        + " NOT EQU " + checksumExpected);
                return false;
            }
            checksumCheckedCount++;
        }
        // at least 4 checksums to check, all matched
        result = checksumCheckedCount >= 4 ? true:false;
        LogUtil.i(TAG, "validateSessionFiles "+"result = " +result);
        return result;
    }
    
    private String getValidInfo() {
        if (context == null)
            return null;
        return SyncSettingsDataPreference.getInstance(context)
                .getFotaChecksum();
    }
    
    private String getFileChecksumString(File file) {
        return FotaUtil.SHA1(file);
    }
    
    /**
     * Deletes only regular files directly inside the session folder; subfolders stay untouched.
     */
    public void deleteFotaFile() {
        if (sessionFolder != null && sessionFolder.isDirectory()) {
            File[] files = sessionFolder.listFiles();
            if (files == null)
                return;
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                    LogUtil.i(TAG, "deleteFotaFile "+file.getPath());
                }
            }
        }
    }
    
    /**
     * getRomAvailableSize() returns 5 * 1024 * 1024 = 5242880, which exceeds 1048576, so this
     * returns true.
     */
    public boolean isFreeSpaceForDownload() {
        if (getRomAvailableSize() > WATCH_DOWNLOAD_SUCCESS_FREE_SPACE_LIMIT) {
            return true;
        }
        LogUtil.i(TAG, "isFreeSpaceForDownload return false");
        return false;
    }

    /**
     * Reads files/fota/useinformation.xml, turns it into a string and sends it as the update
     * result. It holds the instance monitor, so it cannot overlap a download.
     */
    public boolean uploadInformation() {
        synchronized (this) {
            LogUtil.i(TAG, "uploadInformation "+ " isUsing = " + isUsing);
            isUsing = true;
            String data = null;
            try {
                File file = new File(context.getFilesDir() + File.separator
                        + "fota" + File.separator + "useinformation.xml");
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(file);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = null;
                transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "GB23121");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                transformer.transform(new DOMSource(doc), new StreamResult(bos));
                data = bos.toString();
                // Every space in the text is replaced by "-" before it is sent.
                data = data.replace(" ", "-");
                LogUtil.i(TAG, "uploadInformation "+"data =  " + data);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            // Sends even when parsing failed, in which case data is null. The method returns true
            // either way.
            ReportUtil.sendUpdateResult(context, "", data);
            return true;
        }
    }
    
    private long getRomAvailableSize() {
        long size = 5 * 1024 * 1024;
        return size;
    }
    
    /**
     * Turns service broadcasts into state changes on the outer manager; these changes wake the
     * blocking loops in getFotaVersion() and downloadFotaVersion().
     */
    private class Receiver extends BroadcastReceiver {

        /**
         * Registers once per action, each time with its own filter. Only senders that hold
         * ApkConfig.BROADCAST_PERMISSION can reach it.
         */
        Receiver() {
            registerAction(FotaCheckService.ACTION_CHECK_FINISHED);
            registerAction(DownloadService.ACTION_DOWNLOAD_COMPLETE);
            registerAction(DownloadService.ACTION_PUBLISH_PROGRESS);
            registerAction(DownloadService.ACTION_DOWNLOAD_FAILED);
            registerAction(DownloadService.ACTION_DOWNLOAD_FAILED_NETWORK_KO);
            registerAction(DownloadService.ACTION_DOWNLOAD_PAUSED);
            registerAction(DownloadService.ACTION_STATUS_RESET);
        }

        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(this, filter, ApkConfig.BROADCAST_PERMISSION, null);
        }
        
        @Override 
        public void onReceive(Context context,

        Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive "+ action);

            try {
                // A check_result of 0 means a package was found. Results 1, 2 and 3 report no
                // version. Any other value, including the default -1, leaves mChecking set, so
                // getFotaVersion() waits until its timeout.
                if (FotaCheckService.ACTION_CHECK_FINISHED.equals(action)) {
                    int result = intent.getIntExtra("check_result", -1);
                    if (result == 0) {
                        String downloadTaskId = intent
                                .getStringExtra("download_task_id");
                        DownloadTask task = DownloadEngine.getInstance()
                                .findDownloadTaskByTaskId(downloadTaskId);
                        // If the task id is unknown, the broadcast is dropped and the waiting
                        // check runs until it times out.
                        if (task == null)
                            return;
                        UpdatePackageInfo info = task.getUpdateInfo();
                        setFotaDescription(FotaPref.getInstance(
                                AndroidApplication.getInstance())
                                .getPackageDesc());
                        // The description must be set before the version, because setFotaVersion()
                        // releases the waiting caller, who may read the description next.
                        setFotaVersion(info.mTv);
                    } else if (result == 1 || result == 2 || result == 3) {
                        setFotaVersion(null);
                    }
                } else if (DownloadService.ACTION_PUBLISH_PROGRESS
                        .equals(action)) {
                    int progress = intent
                            .getIntExtra(
                                    "download_progress",
                                    0);
                    // Only the percentage is stored; the byte counts are logged.
                    setDownloadPercent(progress);
                    long downLoadSize = intent.getLongExtra(
                            "download_size", 0);
                    long totalSize = intent.getLongExtra(
                            "download_total_size", 0);
                    LogUtil.i(TAG, "Download Progress=" + progress + " downLoadSize="
                            + downLoadSize + " TotalSize=" + totalSize);
                } else if (DownloadService.ACTION_DOWNLOAD_COMPLETE
                        .equals(action)) {
                    downloaded();
                } else if (DownloadService.ACTION_DOWNLOAD_FAILED.equals(action)
                        || DownloadService.ACTION_DOWNLOAD_FAILED_NETWORK_KO
                                .equals(action)
                        || DownloadService.ACTION_DOWNLOAD_PAUSED.equals(action)
                        || DownloadService.ACTION_STATUS_RESET.equals(action)) {
                    downloadfail();
                }
            } catch (Exception e) {
                LogUtil.w(TAG, e.toString(), e);
            }
        }
    }
}
