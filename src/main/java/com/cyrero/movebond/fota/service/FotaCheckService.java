/*
 * Checks an update server for a firmware package, asks for its download details, saves a download
 * task and reports each outcome by broadcast. onHandleIntent screens the request (action, root
 * policy, connectivity, the saved task's state, and off-peak hours and roaming for type "1"), then
 * doHttpsCheck encodes the device parameters and httpsGetForCheck sends them over TLS, with a
 * trust store that holds the certificate from the ca.pem asset. On a 200 the response is parsed,
 * server policy items pass through mOnGotSpopsListener into preferences, and onCheckSuccess leads
 * to doAfterCheck, whose POST to download_request.php ends in onPreDownloadSuccess and
 * checkAutoDownload. A first 204 or 404 sets doMapCuCheck and repeats the check once with a mapped
 * curef. The whole chain runs synchronously on the worker thread and shares the static mBaseUrl,
 * mCeckType and isChecking plus the per-instance doMapCuCheck.
 */
package com.cyrero.movebond.fota.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.AndroidOServiceCatch;
import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.DownloadTask;
import com.cyrero.movebond.fota.listener.OnGotSpopsListener;
import com.cyrero.movebond.fota.misc.DownloadInfo;
import com.cyrero.movebond.fota.misc.Spop;
import com.cyrero.movebond.fota.misc.State;
import com.cyrero.movebond.fota.misc.UpdatePackageInfo;
import com.cyrero.movebond.fota.utils.FotaPref;
import com.cyrero.movebond.fota.utils.FotaUtil;
import com.cyrero.movebond.fota.utils.ResponseParser;
import com.cyrero.movebond.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Runs as an IntentService, so intents are handled one at a time on a worker thread and every
 * network call below blocks that thread until it returns; outcomes reach other components as
 * global broadcasts on ACTION_CHECK_FINISHED, ACTION_NETWORK_REQUIRED and ACTION_DEVICE_ROOTED.
 */
public class FotaCheckService extends IntentService{

    private static final String TAG = "FotaCheckService";

    /**
     * Built from the class's fully qualified name plus ".watch", so every action string below
     * shares that prefix; ACTION_CHECK, for example, ends in ".watch.action.CHECK".
     */
    private final static String ACTION = FotaCheckService.class.getName() + ".watch";

    /**
     * String extra read in onHandleIntent and sent to the server as cktp. Only the value "1" turns
     * on the isNeedCheck task test, the off-peak and roaming gates and the saving of the
     * last-check time. onHandleIntent calls equals on this value, so ACTION_CHECK intents must
     * carry it.
     */
    public final static String EXTRA_CHECK_TYPE = "check_type";

    /**
     * 包含更新信息的Intent
     */
    public final static String EXTRA_UPDATE_PACKAGE_INFO = "new_update_info";

    /**
     * 检查结果，对应以下的结果代码，Int
     */
    public final static String EXTRA_CHECK_RESULT = "check_result";

    /**
     * 成功找到新版本
     */
    public final static int RESULT_FOTA_CHECK_SUCCESS = 0;

    /**
     * 没有找到新版本
     */
    public final static int RESULT_FOTA_CHECK_NO_NEW_VERSION = 1;

    /**
     * 高级模式时没有找到合适的版本
     */
    public final static int RESULT_FOTA_CHECK_VERSION_NOT_FOUND = 2;

    /**
     * 检查新版本时发生错误
     */
    public final static int RESULT_FOTA_CHECK_ERROR = 3;

    /**
     * 使用数据网络时取消自动下载
     */
    public final static int RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_WIFIONLY = 4;

    /**
     * 手机在roaming时取消自动下载
     */
    public final static int RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_ROAMING = 5;
    /**
     * 移动网络超出尺寸限制时取消自动下载
     */
    public final static int RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_SIZELIMITITION = 6;


    /**
     * Indicates that the Intent action is to check for updates
     */
    public final static String ACTION_CHECK = ACTION + ".action.CHECK";

    /**
     * 取消正在执行的检查任务
     */
    public final static String ACTION_CANCEL_CHECK = ACTION + ".action.CANCEL_CHECK";

    /**
     * Broadcast that always carries EXTRA_CHECK_RESULT with one of the RESULT_ codes; on success
     * it also carries "download_task_id".
     */
    public final static String ACTION_CHECK_FINISHED = ACTION + ".action.UPDATE_CHECK_FINISHED";

    /**
     * Sent with no extras when FotaUtil.isOnline reports no connection, before any request is
     * made.
     */
    public final static String ACTION_NETWORK_REQUIRED = ACTION + ".action.NETWORK_REQUIRED";

    /**
     * Sent when the device is reported rooted and the server-provided root-update flag does not
     * allow checking.
     */
    public final static String ACTION_DEVICE_ROOTED = ACTION + ".action.DEVICE_ROOTED";

    /**
     * Public and static, so it is shared by every instance in the process. onHandleIntent sets it
     * before the type "1" gates and clears it on each exit after that point, including after the
     * whole request chain returns.
     */
    public static boolean isChecking = false;

    /**
     * Holds the check type of the request in progress so that the 204/404 retries and the cktp
     * field in doAfterCheck reuse it; doCheck and doHttpsCheck overwrite it on each call.
     */
    private static String mCeckType = "2";

    /**
     * Host name without scheme, used for every request URL. onCreate replaces it with
     * FotaUtil.getRandomUrl, and a connect timeout in httpGetForCheck replaces it again; being
     * static, the latest choice holds for all later requests in the process.
     */
    private static String mBaseUrl = "update-server.example";

    /**
     * Reset to false for every intent. Set to true just before the single retry after a 204 or
     * 404, which sends FotaUtil.getMapREF(REF()) as curef instead of REF(). generateVk and
     * doAfterCheck read it too, so the download request uses the same curef as the check that
     * succeeded; once true it also stops further retries.
     */
    private boolean doMapCuCheck = false;

    /**
     * Receives the policy items that ResponseParser.parseCheckResponse extracts from a check
     * response and stores each one according to its numeric type. Every setting has its own try
     * block, so a missing JSON field in one setting is logged and the others in the same item are
     * still stored. Items with a type not listed here are ignored.
     */
    private OnGotSpopsListener mOnGotSpopsListener = new OnGotSpopsListener()
    {

      // Obtained once per listener, which is created with the service instance, and bound to the
      // application context rather than the service.
      FotaPref mPref = FotaPref.getInstance(AndroidApplication.getInstance());

      @Override
      public void onGotSpops(List<Spop> spops)
      {
        for (Spop spop : spops)
        {
          // Items with null or empty data are skipped, so the parsers below never see empty input.
          if (TextUtils.isEmpty(spop.data))
          {
            continue;
          }

          switch (spop.type)
          {

            // Type 2 sets the auto-check frequency.
            case 2:
              FotaUtil.setCheckFrequency(getApplicationContext(), ResponseParser.parseCheckPeriod(spop.data));
              break;

            // Type 6 carries two flags, check over Wi-Fi only and download over Wi-Fi only; the
            // download flag is read later by checkAutoDownload.
            case 6:
              try
              {
                FotaUtil.setCheckWifiOnly(getApplicationContext(), ResponseParser.parseCheckWifiOnly(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }
              try
              {
                FotaUtil.setDownloadWifiOnly(getApplicationContext(), ResponseParser.parseDownloadWifiOnly(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }
              break;

            // Type 7 carries priority, auto-download and auto-install. The stored priority is
            // compared with 1 in httpsGetForCheck, and the auto-download flag decides whether
            // checkAutoDownload starts DownloadService.
            case 7:
              try
              {
                ResponseParser.parsePriority(spop.data);
                LogUtil.v(TAG, "Priority is:" + ResponseParser.parsePriority(spop.data));
                FotaUtil.setPriority(getApplicationContext(), ResponseParser.parsePriority(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }
              try
              {
                FotaUtil.setAutoDownload(getApplicationContext(), ResponseParser.parseAutoDownload(spop.data));
                LogUtil.v(TAG, "is auto dowload:" + ResponseParser.parseAutoDownload(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }
              try
              {
                mPref.setAutoInstall(ResponseParser.parseAutoInstall(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }
              break;
            // Type 8 sets the remind period through FotaPref.
            case 8:
              mPref.setRemindPeriod(ResponseParser.parseRemindPeriod(spop.data));
              break;

            // Type 9 stores the root-update flag that onHandleIntent consults before checking on a
            // rooted device.
            case 9:
              try
              {
                FotaUtil.setRootUpdate(getApplicationContext(), ResponseParser.parseRootUpdate(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }
              break;

            // Type 10 stores the off-peak start and end hours that isOnOffPeekTime compares with
            // the current hour for type "1" checks.
            case 10:
              try
              {
                ResponseParser.parseCheckTimeBegin(spop.data);
                FotaUtil.setOffPeakStartTime(getApplicationContext(), ResponseParser.parseCheckTimeBegin(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }

              try
              {
                ResponseParser.parseCheckTimeEnd(spop.data);
                FotaUtil.setOffPeakEndTime(getApplicationContext(), ResponseParser.parseCheckTimeEnd(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }
              break;

            // Type 11 stores a clear-status value through FotaPref.
            case 11:
              try
              {
                mPref.setClearStatus(ResponseParser.parseClearStatus(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }

              break;

            // Type 12 stores the size limit that checkAutoDownload applies when the device is not
            // on Wi-Fi; zero turns that limit off.
            case 12:
              try
              {
                ResponseParser.parseMaxWifiDownloadSize(spop.data);
                FotaUtil.setMaxWifiDownloadSize(ResponseParser.parseMaxWifiDownloadSize(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }

              break;

            // Type 13 stores the remind count as the maximum number of postpones.
            case 13:
              try
              {
                FotaUtil.setMaxPostponeTimes(getApplicationContext(), ResponseParser.parseRemindCount(spop.data));
              } catch (JSONException e)
              {
                LogUtil.v(TAG, e.toString());
              }
              break;

            // Type 14 is only logged; nothing is stored.
            case 14:
              try
              {
                LogUtil.d(TAG, "Log:" + ResponseParser.parseLogUpload(spop.data));
              } catch(JSONException e)
              {
                LogUtil.v(TAG, "Log:" + e.toString());
              }
              break;
          }
        }
      }
    };


    /**
     * The name given to IntentService becomes the name of its worker thread.
     */
    public FotaCheckService()
    {
        super("FotaCheckService");
    }


    @Override
    public void onCreate()
    {
        // Chooses the server host for this instance before the base class starts its worker, so no
        // intent is handled with the old host.
        mBaseUrl = FotaUtil.getRandomUrl();
        super.onCreate();
    }

    /**
     * Gates run in a fixed order: null intent or wrong action stop the service; a rooted device
     * without root-update permission sends ACTION_DEVICE_ROOTED; no network sends
     * ACTION_NETWORK_REQUIRED; then isNeedCheck and, for type "1", the off-peak and roaming tests
     * end quietly. Only the rooted and offline exits broadcast anything; the quiet exits send no
     * ACTION_CHECK_FINISHED.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        LogUtil.v(TAG, "onHandleIntent " + isChecking);
        Log.d(TAG, "onHandleIntent " + isChecking);

        if (intent == null) {
            stopSelf();
            return;
        }

        // Each intent starts with the unmapped curef; a value left over from an earlier intent
        // would skip the first attempt with REF().
        doMapCuCheck = false;
        LogUtil.d(TAG, "onHandleIntent intent.getAction()=" + intent.getAction());
        LogUtil.d(TAG, "ACTION_CHECK =" + ACTION_CHECK);
        if (!ACTION_CHECK.equals(intent.getAction())) {
            LogUtil.d(TAG, "do not equals ACTION_CHECK ");
            stopSelf();
            return;
        }

        String checkType = intent.getStringExtra(EXTRA_CHECK_TYPE);
        // Read here only to log an existing task for checks other than type "1"; isNeedCheck reads
        // the same key again on its own.
        String downloadId = FotaPref.getInstance(this).getString("download_id", "");
        if(!TextUtils.isEmpty(downloadId) && !checkType.equals("1"))
        {
            LogUtil.v(TAG, "Found downloadId " + downloadId);
        }

        // A rooted device continues only when the root-update flag stored from a type 9 item is
        // true.
        if(FotaUtil.isDeviceRooted()){
            if(!FotaUtil.getRootUpdate(this)) {
                LogUtil.v(TAG, "Device is rooted ,we do not support rooted device,so no need to go on checking");
                sendBroadcast(new Intent(ACTION_DEVICE_ROOTED));
                return;
            }
        }

        if (!FotaUtil.isOnline(this)) {
            LogUtil.v(TAG, "Could not check for updates. Not connected to the network.");
            sendBroadcast(new Intent(ACTION_NETWORK_REQUIRED));
            return;
        }

        // Always true for types other than "1"; for type "1" it is false while the saved task is
        // downloading or in any state after CHECKED.
        if(!isNeedCheck(checkType)){
            LogUtil.v(TAG, "current task is not idle or checked,no need check again");
            return;
        }

        // If isChecking is already set, no request is made and the flag is still cleared below.
        if (!isChecking) {
            isChecking = true;
            // For type "1" the check must fall inside the off-peak window and the device must not
            // be roaming; with a window from 1 to 5, a check at 14:00 returns here without a
            // request.
            if (checkType.equals("1")) {
                if (!isOnOffPeekTime(getApplicationContext())) {
                    LogUtil.v(TAG, "not no off-peek time, return");
                    isChecking = false;
                    return;
                }
                if (FotaUtil.isRoaming(getApplicationContext())) {
                    LogUtil.v(TAG, "auto check is not support on roaming, return");
                    isChecking = false;
                    return;
                }
            }
            // Everything that follows, retries and the download request included, finishes inside
            // this call before isChecking is cleared.
            doHttpsCheck(checkType);
        }
        isChecking = false;
    }

    /**
     * Reads Settings.Global.DEVICE_PROVISIONED with a default of 0, so a missing setting counts as
     * not provisioned and any nonzero value counts as provisioned.
     */
    private boolean isDeviceProvisioned(){
        return Settings.Global.getInt(getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    /**
     * Plain-HTTP version of doHttpsCheck with the same parameters. Its response goes to
     * httpGetForCheck, whose 204/404 retry calls back into this method and whose connect-timeout
     * branch moves to doHttpsCheck. For type "1" it logs the stored check interval and saves the
     * check time and boot_check_completed.
     */
    private void doCheck(String type) {
        mCeckType = type;
        if (type.equals("1")) {
            LogUtil.v(TAG, "doCheck FOTA_CHECK_TYPE_VALUE_AUTO "+ System.currentTimeMillis()
                    + ", frequency:"
                    + PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_update_check_interval",
                            FotaUtil.getDefaultAutoCheckVal()));
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong("pref_last_auto_update_check", System.currentTimeMillis())
                    .putBoolean("boot_check_completed", true)
                    .apply();
        }

        // LinkedList keeps insertion order, so the query string lists id, curef, fv, mode, type,
        // cltp and cktp in exactly this order.
        List<NameValuePair> d = new LinkedList<NameValuePair>();

        d.add(new BasicNameValuePair("id", FotaUtil.IMEI(getApplicationContext())));
        if (doMapCuCheck) {
            d.add(new BasicNameValuePair("curef", FotaUtil.getMapREF(FotaUtil.REF())));
        } else {
            d.add(new BasicNameValuePair("curef", FotaUtil.REF()));
        }
        d.add(new BasicNameValuePair("fv", FotaUtil.VERSION()));
        d.add(new BasicNameValuePair("mode", "1"));
        d.add(new BasicNameValuePair("type", "Firmware"));
        d.add(new BasicNameValuePair("cltp", "10"));
        d.add(new BasicNameValuePair("cktp", type));

        // URLEncodedUtils.format joins the pairs with '&' and form-encodes each name and value as
        // UTF-8; a value "A B" becomes "A+B".
        String param = URLEncodedUtils.format(d, "UTF-8");
        String url = "http://" + mBaseUrl + "/check.php";
        LogUtil.v(TAG, "httpsGetForCheck url   = " + mBaseUrl);
        httpGetForCheck(url + "?" + param);
    }


    /**
     * Also re-entered from the 204/404 branches with doMapCuCheck already true; for type "1" that
     * second pass saves the check time again.
     */
    private void doHttpsCheck(String type)
    {
        mCeckType = type;
        if (type.equals("1")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong("pref_last_auto_update_check", System.currentTimeMillis())
                    .putBoolean("boot_check_completed", true)
                    .apply();
        }

        List<NameValuePair> d = new LinkedList<NameValuePair>();

        d.add(new BasicNameValuePair("id", FotaUtil.IMEI(getApplicationContext())));
        if (doMapCuCheck)
        {
            d.add(new BasicNameValuePair("curef", FotaUtil.getMapREF(FotaUtil.REF())));
        }else
            {
            d.add(new BasicNameValuePair("curef", FotaUtil.REF()));
        }
        d.add(new BasicNameValuePair("fv", FotaUtil.VERSION()));
        LogUtil.i(TAG
                ,"MAC::"+FotaUtil.IMEI(getApplicationContext())+" COMREF::"+FotaUtil.REF()+" CURVER::"+FotaUtil.VERSION());
        d.add(new BasicNameValuePair("mode", "1"));
        d.add(new BasicNameValuePair("type", "Firmware"));
        d.add(new BasicNameValuePair("cltp", "10"));
        d.add(new BasicNameValuePair("cktp", type));

        String param = URLEncodedUtils.format(d, "UTF-8");
        // Same host and path as doCheck, but over HTTPS, so httpsGetForCheck applies the bundled
        // certificate.
        String url = "https://" + mBaseUrl + "/check.php";
        httpsGetForCheck(url + "?" + param);
    }

    /**
     * Sends the check request and turns the status code into a result. 200 goes to onCheckSuccess
     * unless the stored priority is 1; a first 204 or 404 retries once with the mapped curef;
     * later 404s and all other codes report not found or no new version depending on the
     * "userinadvancedmode" preference; exceptions report onError.
     */
    private void httpsGetForCheck(String url)
    {
        HttpsURLConnection urlConnection = null;
        BufferedInputStream in = null;
        int statusCode;

        URL mURL;
        InputStream caInput = null;

        try
        {
            mURL = new URL(url);

            // The certificate asset is read again on every call; if it cannot be opened or parsed,
            // the exception reaches the catch below and the check ends in onError.
            caInput = getAssets().open("ca.pem");
            Certificate ca;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(caInput);
            //创建一个默认类型的KeyStore，存储我们信任的证书
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null input creates an empty store, which must happen before an entry
            // can be added.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust managers come from a store holding just that one certificate, so the
            // SSLContext below accepts server chains that lead to it rather than to the platform's
            // default CA set.
            tmf.init(keyStore);

            //创建一个SSLContext，用我们创建的TrustManagers初始化
            SSLContext sslContext = SSLContext.getInstance("TLS");
            //用上面得到的trustManagers初始化SSLContext，这样sslContext就会信任keyStore中的证书
            sslContext.init(null, tmf.getTrustManagers(), null);

            urlConnection = (HttpsURLConnection)mURL.openConnection();
            // The custom factory applies to this connection alone; other HttpsURLConnection
            // instances keep the default one.
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(this));
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            // Read and connect timeouts are 25 seconds each; a timeout throws into the catch below
            // and becomes onError, with no change of host as in httpGetForCheck.
            urlConnection.setReadTimeout(25000);
            urlConnection.setConnectTimeout(25000);
            urlConnection.connect();

            // HttpURLConnection returns 4xx and 5xx codes here without throwing, so the switch
            // below sees 204, 404 and every other status.
            statusCode = urlConnection.getResponseCode();
            LogUtil.i(TAG, "httpsGetForCheck " + url + " statusCode   = "
                    + statusCode);

            switch (statusCode)
            {
                case 200:
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    // The listener passed here stores the server's policy items into preferences
                    // while the package details are returned as info.
                    UpdatePackageInfo info = ResponseParser.parseCheckResponse(in, mOnGotSpopsListener);
                    LogUtil.i(TAG, " httpsGetForCheck info  = " + info);

                    // priority 1 marks an optional package
                    if (FotaUtil.getPriority(getApplicationContext()) == 1)
                    {
                        LogUtil.v(TAG, "optional package, ignore it");
                        onNoNewVersion();
                    } else
                    {
                        // Any priority other than 1 goes on to onCheckSuccess, which still falls
                        // back to onNoNewVersion when info lacks a firmware id or versions.
                        onCheckSuccess(info);
                    }
                    break;

                // On the first 204 the nested doHttpsCheck sends its own result broadcast, so this
                // call sends none; because doMapCuCheck stays true, the nesting never goes more
                // than one level deep.
                case 204:
                    if (!doMapCuCheck)
                    {
                        doMapCuCheck = true;
                        doHttpsCheck(mCeckType);
                    } else
                    {
                        onNoNewVersion();
                    }
                    break;
                // A second 404 gives RESULT_FOTA_CHECK_VERSION_NOT_FOUND when the
                // "userinadvancedmode" preference is true and RESULT_FOTA_CHECK_NO_NEW_VERSION
                // otherwise.
                case 404:
                    if (!doMapCuCheck) {
                        doMapCuCheck = true;
                        doHttpsCheck(mCeckType);
                    }
                    else
                    {
                        LogUtil.i(TAG, "httpsGetForCheck onError default statusCode   = "
                                + statusCode);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        boolean test = sharedPreferences.getBoolean("userinadvancedmode", false);
                        if(test){
                            onVersionNotFound();
                        }else {
                            onNoNewVersion();
                        }
                    }
                    break;
                // Any other status, for example 500, gets no retry even on the first attempt and
                // is reported as not found or no new version rather than as an error.
                default:
                    LogUtil.i(TAG, "httpsGetForCheck onError default statusCode   = "
                            + statusCode);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    boolean test = sharedPreferences.getBoolean("userinadvancedmode", false);
                    if(test){
                        onVersionNotFound();
                    }else {
                        onNoNewVersion();
                    }
                    break;
            }
        } catch (Exception e)
        {
            // Catches failures in this request only; the nested retry and the download request
            // catch and report their own.
            LogUtil.i(TAG, "httpsGetForCheck error happened during check: " + e.toString());
            onError();
        } finally
        {
            // This connection stays open until any nested retry or download request has returned,
            // because it is released only here.
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
            if (caInput != null)
            {
                try
                {
                    caInput.close();
                } catch (Exception e) {
                    //ignore
                }
            }
            // in is set only on the 200 branch, so it is null for every other status.
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (Exception e)
                {
                    //ignore
                }
            }
        }
    }

    /**
     * HTTP twin of httpsGetForCheck with the same status handling, but without the bundled
     * certificate and without the priority test on 200.
     */
    private void httpGetForCheck(String url)
    {
        HttpURLConnection urlConnection = null;
        int statusCode;
        try
        {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(this));
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setReadTimeout(25000);
            urlConnection.setConnectTimeout(25000);
            urlConnection.connect();

            statusCode = urlConnection.getResponseCode();
            LogUtil.i(TAG, "httpGetForCheck " + url + " statusCode   = "
                    + statusCode);

            switch (statusCode)
            {
                case 200:
                    UpdatePackageInfo info = ResponseParser.parseCheckResponse(
                            new BufferedInputStream(urlConnection.getInputStream()), mOnGotSpopsListener);
                    LogUtil.v(TAG, "httpGetForCheck info  = " + info);
                    // No priority test here: any complete info goes on to doAfterCheck.
                    onCheckSuccess(info);
                    break;
                case 204:
                    if (!doMapCuCheck) {
                        doMapCuCheck = true;
                        doCheck(mCeckType);
                    } else
                    {
                        onNoNewVersion();
                    }
                    break;
                case 404:
                    if (!doMapCuCheck) {
                        doMapCuCheck = true;
                        doCheck(mCeckType);
                    } else
                    {
                        LogUtil.i(TAG, "httpGetForCheck onError default statusCode   = "
                                + statusCode);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        boolean test = sharedPreferences.getBoolean("userinadvancedmode", false);
                        if(test){
                            onVersionNotFound();
                        }else {
                            onNoNewVersion();
                        }
                    }
                    break;
                default:
                    LogUtil.i(TAG, "httpGetForCheck onError default statusCode   = "+ statusCode);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    boolean test = sharedPreferences.getBoolean("userinadvancedmode", false);
                    if(test){
                        onVersionNotFound();
                    }else {
                        onNoNewVersion();
                    }
                    break;
            }
        } catch (ConnectTimeoutException exception)
        {
            // retry over https on another server
            if (FotaUtil.isOnline(this))
            {
                // Picks a new host and repeats the check over HTTPS; because mBaseUrl is static,
                // the new host is also used by doAfterCheck and any later request.
                mBaseUrl = FotaUtil.getRandomUrl();
                doHttpsCheck(mCeckType);
            } else
            {
                onError();
            }
        } catch (Exception e)
        {
            LogUtil.i(TAG, "httpGetForCheck error happened during check: " + e.toString());
            onError();
        } finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Sends a GET through Apache DefaultHttpClient and logs the response body decoded as UTF-8;
     * every failure is only printed to the stack trace and nothing is broadcast.
     */
    public void testHttpGet(String url)
    {
        HttpGet httpRequest = new HttpGet(url);
        try
        {
            //发送请求并等待响应
            LogUtil.d(TAG, EntityUtils.toString(new DefaultHttpClient().execute(httpRequest).getEntity(), "UTF-8"));
        } catch (ClientProtocolException e)
        {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the download-request parameters as the body over plain HTTP. 200 parses the download
     * details and calls onPreDownloadSuccess, 204 reports no new version, and any other status or
     * exception reports onError.
     */
    private void httpPostForFurtherCheck(UpdatePackageInfo info, String url, String param)
    {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream os;
        int statusCode;
        try
        {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            // Chunk length 0 selects the default chunk size, so the body is streamed without a
            // Content-Length header.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(this));
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setReadTimeout(25000);
            urlConnection.setConnectTimeout(25000);

            os = new BufferedOutputStream(urlConnection.getOutputStream());
            LogUtil.i(TAG, "httpPost "+url+" info  = " + param);
            // getBytes uses the platform charset, but param is URL-encoded text made of ASCII
            // characters, so the bytes are the same under any ASCII-compatible charset.
            os.write(param.getBytes());

            os.flush();
            os.close();

            statusCode = urlConnection.getResponseCode();

            switch (statusCode)
            {
                case 200:
                    DownloadInfo downloadInfo = ResponseParser.parsePreDownloadResponse(
                            new BufferedInputStream(urlConnection.getInputStream()));
                    onPreDownloadSuccess(info, downloadInfo);
                    LogUtil.i(TAG, " httpPost info  = " + downloadInfo);
                    break;
                case 204:
                    onNoNewVersion();
                    break;
                default:
                    LogUtil.i(TAG, "httpPostForFurtherCheck onError default statusCode   = "
                            + statusCode);
                    onError();
                    break;
            }
        } catch (Exception e)
        {
            LogUtil.w(TAG, "httpPostForFurtherCheck error happened during check: " + e.toString());
            onError();
        } finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * HTTPS version of httpPostForFurtherCheck that uses the same ca.pem trust setup as
     * httpsGetForCheck; status handling is identical.
     */
    private void httpsPostForFurtherCheck(UpdatePackageInfo info, String url, String param)
    {
        HttpsURLConnection urlConnection = null;
        BufferedOutputStream os;
        int statusCode;

        URL mURL;
        InputStream caInput = null;
        try
        {
            mURL = new URL(url);
            // As in httpsGetForCheck, a missing or unreadable certificate asset ends the request
            // in onError before any connection is opened.
            caInput = getAssets().open("ca.pem");
            Certificate ca;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(caInput);
            //创建一个默认类型的KeyStore，存储我们信任的证书
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            //创建一个SSLContext，用我们创建的TrustManagers初始化
            SSLContext sslContext = SSLContext.getInstance("TLS");
            //用上面得到的trustManagers初始化SSLContext，这样sslContext就会信任keyStore中的证书
            sslContext.init(null, tmf.getTrustManagers(), null);

            urlConnection = (HttpsURLConnection) mURL.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestProperty("Accept", "*/*");
            urlConnection.setRequestProperty("User-Agent", FotaUtil.getUserAgentString(this));
            urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setReadTimeout(25000);
            urlConnection.setConnectTimeout(25000);
            // getOutputStream opens the connection itself, so no explicit connect call is needed
            // before writing the body.
            os = new BufferedOutputStream(urlConnection.getOutputStream());
            LogUtil.i(TAG, "httpsPost "+url+" info  = " + param);
            os.write(param.getBytes());

            os.flush();
            os.close();

            // The response code is read only after the body stream is closed, which completes the
            // chunked request.
            statusCode = urlConnection.getResponseCode();

            switch (statusCode)
            {
                case 200:
                    DownloadInfo downloadInfo = ResponseParser.parsePreDownloadResponse(
                            new BufferedInputStream(urlConnection.getInputStream()));
                    onPreDownloadSuccess(info, downloadInfo);
                    LogUtil.i(TAG, "httpsPost info  = " + downloadInfo);
                    break;
                case 204:
                    onNoNewVersion();
                    break;
                default:
                    LogUtil.i(TAG, "httpsPostForFurtherCheck onError default statusCode   = "
                            + statusCode);
                    onError();
                    break;
            }
        } catch (Exception e)
        {
            LogUtil.w(TAG, "httpsPostForFurtherCheck error happened during check: " + e.toString());
            onError();
        } finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
            if (caInput != null)
            {
                try
                {
                    caInput.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Builds its own parameter list, with salt, tv and fw_id but no cktp, form-encodes it and
     * hashes it with FotaUtil.SHA1. The hash depends on the exact order and spelling of these
     * pairs, so changing either one changes vk. The caller must send the same salt in the request.
     */
    private String generateVk(UpdatePackageInfo info, String salt)
    {
        List<NameValuePair> d = new LinkedList<NameValuePair>();
        d.add(new BasicNameValuePair("id", FotaUtil.IMEI(getApplicationContext())));
        d.add(new BasicNameValuePair("salt", salt));
        if (doMapCuCheck)
        {
            d.add(new BasicNameValuePair("curef", FotaUtil.getMapREF(FotaUtil.REF())));
        } else
        {
            d.add(new BasicNameValuePair("curef", FotaUtil.REF()));
        }
        d.add(new BasicNameValuePair("fv", info.mFv));
        d.add(new BasicNameValuePair("tv", info.mTv));
        d.add(new BasicNameValuePair("type", "Firmware"));
        d.add(new BasicNameValuePair("fw_id", info.mFirmwareId));
        d.add(new BasicNameValuePair("mode", "1"));
        // The tail from FotaUtil.appendTail is added only to this hash input; the request in
        // doAfterCheck sends cltp as plain "10".
        d.add(new BasicNameValuePair("cltp", "10" + FotaUtil.appendTail()));

        String value = URLEncodedUtils.format(d, "UTF-8");
        String sha1 = FotaUtil.SHA1(value);
        return sha1;
    }

    /**
     * Builds the download request for a package found by the check and posts it over HTTPS to
     * download_request.php on the current mBaseUrl. Because curef follows doMapCuCheck, a package
     * found on the mapped retry is requested with the mapped value.
     */
    private void doAfterCheck(UpdatePackageInfo info)
    {
        LogUtil.v(TAG, "doAfterCheck");

        // One salt is generated per request and used both in the vk hash and as the salt field;
        // calling FotaUtil.salt twice would make the two differ.
        String salt = FotaUtil.salt();

        List<NameValuePair> d = new LinkedList<NameValuePair>();
        d.add(new BasicNameValuePair("id", FotaUtil.IMEI(getApplicationContext())));
        if (doMapCuCheck)
        {
            d.add(new BasicNameValuePair("curef", FotaUtil.getMapREF(FotaUtil.REF())));
        } else
        {
            d.add(new BasicNameValuePair("curef", FotaUtil.REF()));
        }
        d.add(new BasicNameValuePair("vk", generateVk(info, salt)));
        d.add(new BasicNameValuePair("fw_id", info.mFirmwareId));
        d.add(new BasicNameValuePair("fv", info.mFv));
        d.add(new BasicNameValuePair("tv", info.mTv));
        d.add(new BasicNameValuePair("type", "Firmware"));
        d.add(new BasicNameValuePair("mode", "1"));
        d.add(new BasicNameValuePair("cltp", "10"));
        // Taken from the static mCeckType, which doHttpsCheck set on the way into this chain.
        d.add(new BasicNameValuePair("cktp", mCeckType));
        d.add(new BasicNameValuePair("salt", salt));

        String param = URLEncodedUtils.format(d, "UTF-8");
        LogUtil.v(TAG, " doAfterCheck param  = " + param);
        String url = "https://" + mBaseUrl + "/download_request.php";
        LogUtil.v(TAG, "httpsgetForCheck url   = " + mBaseUrl);
        httpsPostForFurtherCheck(info, url, param);
    }


    /**
     * Saves a DownloadTask in state CHECKED, with a new id from FotaUtil.salt and the update and
     * download details as JSON. It stores the id under "download_id", where isNeedCheck finds it
     * on the next type "1" check. The success broadcast goes out before checkAutoDownload, so
     * receivers see RESULT_FOTA_CHECK_SUCCESS before any auto-download cancellation result.
     */
    private void onPreDownloadSuccess(UpdatePackageInfo info, DownloadInfo downloadInfo)
    {
        Intent intent = new Intent(ACTION_CHECK_FINISHED);
        intent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_SUCCESS);
        DownloadTask task = new DownloadTask();
        task.setId(FotaUtil.salt());
        task.setUpdateInfoJson(info.toJson());
        task.setDownlaodInfoJson(downloadInfo.toJson());

        task.setState(State.CHECKED.name());

        //Calculate total byte to be downloaded
        long totalBytes = 0;
        // Sums the sizes of the first mFileCount entries, so mFiles must hold at least that many;
        // two files of 100 and 250 bytes give a total of 350.
        for(int i=0; i<info.mFileCount; ++i){
            totalBytes += info.mFiles.get(i).mFileSize;
        }
        task.setTotalBytes(totalBytes);

        //Save the task
        DownloadEngine engine = DownloadEngine.getInstance();
        // The engine is initialised with this context before saving, in the same way isNeedCheck
        // initialises it before lookups.
        engine.init(this);
        engine.saveDownloadTask(task);

        //Attach the task id to the result
        intent.putExtra("download_task_id", task.getId());

        //Save task id to shared preference
        FotaPref.getInstance(this).setString("download_id", task.getId());
        //Broadcast the check result
        sendBroadcast(intent);

        // Runs after the task is saved and announced, so a cancelled auto-download still leaves a
        // CHECKED task in place.
        checkAutoDownload(task);
    }

    /**
     * Check if the local saved task need to be check new available update
     * @param type check type
     * @return whether need or not
     */
    private boolean isNeedCheck(String type){
        LogUtil.v(TAG, "isNeedCheck ,checkType " + type);
        // Checks other than type "1" skip all task tests.
        if(!type.equals("1"))return true;
        String downloadId = FotaPref.getInstance(this).getString("download_id", "");
        DownloadEngine engine = DownloadEngine.getInstance();
        engine.init(this);
        // A task found in the engine's cache counts as running and stops the check before its
        // stored state is read.
        boolean taskRunning = engine.checkDownloadTaskByTaskIdInCache(downloadId);
        LogUtil.v(TAG, "isNeedCheck ,taskRunning " + taskRunning + ",downloadId " + downloadId);
        //if the download task is running,give up checking
        if(taskRunning)return false;

        // With no saved task, including an empty "download_id", the check proceeds. Otherwise it
        // proceeds only in IDLE or CHECKED. The stored state must be the name of a State constant,
        // because State.valueOf throws for any other string.
        DownloadTask task = engine.findDownloadTaskByTaskId(downloadId);
        if(task != null){
            LogUtil.v(TAG, "isNeedCheck ,currentTask state " + task.getState());
            return State.valueOf(task.getState()) == State.IDLE
                    || State.valueOf(task.getState()) == State.CHECKED;
        }
        return true;
    }

    /**
     * 成功收到升级Package的信息
     */
    private void onCheckSuccess(UpdatePackageInfo info)
    {
        // An incomplete response counts as no new version rather than an error; all of info,
        // firmware id, fv and tv must be present to request the download.
        if (info == null || info.mFirmwareId == null || info.mFv == null || info.mTv == null)
        {
            onNoNewVersion();
        } else
        {
            doAfterCheck(info);
        }
    }

    /**
     * 已经是最新版本
     */
    private void onNoNewVersion()
    {
        // Unlike sendLocalBroadCast, these result methods use the global sendBroadcast, so
        // receivers outside the app's local broadcast manager also get them.
        Intent intent = new Intent(ACTION_CHECK_FINISHED);
        intent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_NO_NEW_VERSION);
        sendBroadcast(intent);
    }

    /**
     * 没有找到正确的版本
     */
    private void onVersionNotFound()
    {
        Intent intent = new Intent(ACTION_CHECK_FINISHED);
        intent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_VERSION_NOT_FOUND);
        sendBroadcast(intent);
    }

    /**
     * 检查新版本时发生错误
     */
    private void onError()
    {
        // Reports RESULT_FOTA_CHECK_ERROR, which the check and download-request paths use for
        // exceptions and for unexpected download-request status codes.
        Intent intent = new Intent(ACTION_CHECK_FINISHED);
        intent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_ERROR);
        sendBroadcast(intent);
    }

    /**
     * FotaUtil.chooseSaveLocation returns either a path or one of three marker strings; any marker
     * returns false before anything is stored. On success it saves the path under
     * "path_saving_update_package", creates the folder and then deletes existing update files.
     */
    private boolean createUpdateFile(DownloadTask task, long length)
    {
        LogUtil.v(TAG, "createUpdateFile  = " + length);
        String saveLocation = FotaUtil.chooseSaveLocation(
                getApplicationContext(), task);

        if (saveLocation.equals("no_available_storage"))
        {
            return false;
        }

        if ("storage_not_available".equals(saveLocation))
        {
            return false;
        }

        if ("storage_space_not_enough".equals(saveLocation))
        {
            return false;
        }

        FotaPref.getInstance(getApplicationContext()).setString("path_saving_update_package", saveLocation);
        FotaUtil.makeUpdateFolder(saveLocation);
        FotaUtil.deleteUpdateFiles();
        return true;
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers registered with it in this process
     * get the intent.
     */
    private void sendLocalBroadCast(String action)
    {
        sendLocalBroadCast(new Intent(action));
    }

    private void sendLocalBroadCast(Intent intent)
    {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Compares the current HOUR_OF_DAY, 0 to 23, with the stored start and end hours. Equal hours
     * or any hour outside 0 to 24 count as always off-peak. A start below the end gives the window
     * [start, end): from 1 to 5, 4:59 is inside and 5:00 is not. A start above the end wraps past
     * midnight: from 22 to 6, hours 23 and 3 are inside and 12 is not.
     */
    private boolean isOnOffPeekTime(Context context)
    {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int offPeakFrom = FotaUtil.getOffPeakStartTime(getApplicationContext());
        int offPeakTill = FotaUtil.getOffPeakEndTime(getApplicationContext());
        Log.d(TAG, "isOnOffPeekTime : off-peek from=" + offPeakFrom + " off-peek to=" + offPeakTill);

        if (offPeakFrom == offPeakTill)
        { //if start time == end time, we should be in off-peek at any time
            return true;
        }

        // Values such as -1 or 25 disable the window instead of blocking every check.
        if (offPeakFrom < 0 || offPeakFrom > 24 || offPeakTill < 0 || offPeakTill > 24)
        {
            return true; //hours out of range, skip off-peek check
        }

        if (offPeakFrom < offPeakTill)
        {
            if (h >= offPeakFrom && h < offPeakTill)
            {
                return true;
            }
        } else if (offPeakFrom > offPeakTill)
        {
            if (h >= offPeakFrom && h <= 24) {
                return true;
            } else{
                return h >= 0 && h < offPeakTill;
            }
        } else
        {//equals
            return false;
        }

        return false;
    }

    /**
     * Uses the stored auto-download flag and clears it before any other test, so a cancelled
     * auto-download is tried again only after a later type 7 item stores true again. It cancels
     * when the device is online but not on Wi-Fi while the download-Wi-Fi-only flag is set, or
     * when it is off Wi-Fi and a nonzero size limit is below the package size; otherwise it starts
     * DownloadService with ACTION_START_DOWNLOAD.
     */
    private void checkAutoDownload(DownloadTask task)
    {
        Intent intent = new Intent(ACTION_CHECK_FINISHED);
        if (FotaUtil.isAutoDownload(getApplicationContext()))
        {
            FotaUtil.setAutoDownload(getApplicationContext(), false);
            if (FotaUtil.isOnline(this) && FotaUtil.isDownloadWifiOnly(this) && !FotaUtil.isWifiOnline(this))
            {
                LogUtil.v(TAG, "Auto download cancel by wifi-only");
                intent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_WIFIONLY);
                sendBroadcast(intent);
                return;
            }

            // A stored limit of 0 turns the size test off; with a limit of 100 and a package size
            // of 150 the auto-download is cancelled with the size-limit result.
            if(!FotaUtil.isWifiOnline(getApplicationContext()) && FotaUtil.getMaxWifiDownloadSize() != 0){
                if(FotaUtil.getMaxWifiDownloadSize() < ((int)FotaUtil.getPackageSize())){
                    LogUtil.v(TAG, "onStartDownload size exceed,must enable wifi ");
                    intent.putExtra(EXTRA_CHECK_RESULT, RESULT_FOTA_CHECK_AUTODWONLOAD_CANCELED_BY_SIZELIMITITION);
                    sendBroadcast(intent);
                    return;
                }
            }

            Intent download = new Intent(FotaCheckService.this, DownloadService.class);
            download.setAction(DownloadService.ACTION_START_DOWNLOAD);
            AndroidOServiceCatch.startService(FotaCheckService.this, download);
        } else
        {
            if (FotaUtil.getPriority(this) == 1 && mCeckType.equals("1"))
            {
            }
        }
    }
}
