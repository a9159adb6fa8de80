package com.cyrero.movebond.data.net;

import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceType;
import com.cyrero.movebond.util.DataConstants;
import com.cyrero.movebond.util.MultProcessPrefrecenSharedUtil;
import com.cyrero.movebond.util.TextUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls to the cloud over OkHttp. Every request carries the access token, the
 * current uid, the language and the API key set here; the reply body comes back as a String.
 * <p>
 * The cloud address is the domain kept in the preferences ("https://" + domain + "/"). A run
 * points the app elsewhere, e.g. at this machine, with the system property movebond.cloud.url
 * (a full base URL such as http://127.0.0.1:8080/); movebond.delete.url does the same for the
 * account deletion service and defaults to the cloud address.
 */
public class ApiConnection {
    private static final String TAG = "ApiConnection";

    private static final String CLOUD_URL_PROPERTY = "movebond.cloud.url";
    private static final String DELETE_URL_PROPERTY = "movebond.delete.url";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_CURRENT_UID = "Current-Uid";
    private static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
    private static final String HEADER_API_KEY = "Api-Key";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static String API_BASE_URL = System.getProperty(CLOUD_URL_PROPERTY);
    public static String DELETE_API_BASE_URL = System.getProperty(DELETE_URL_PROPERTY, API_BASE_URL);

    private static OkHttpClient okHttpClient;
    private static String accessToken = "";
    private static String current_uid = "";
    private static String acceptLanguage = "";
    // one key per kind of device, kid watch until the current device type is known
    private static String apiKey = DeviceType.KID_WATCH.name();

    private final URL url;
    private final String jsonBody;

    private ApiConnection(String url, String jsonBody) throws MalformedURLException {
        this.url = new URL(url.contains("://") ? url : API_BASE_URL + url);
        this.jsonBody = jsonBody;
    }

    public static ApiConnection create(String url) throws MalformedURLException {
        return new ApiConnection(url, null);
    }

    public static ApiConnection create(String url, String jsonBody) throws MalformedURLException {
        return new ApiConnection(url, jsonBody);
    }

    public static void initHttp() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * @param domain host (and port) of the cloud, without scheme
     */
    public static void setApiBaseUrl(String domain) {
        API_BASE_URL = System.getProperty(CLOUD_URL_PROPERTY, "https://" + domain + "/");
        DELETE_API_BASE_URL = System.getProperty(DELETE_URL_PROPERTY, API_BASE_URL);
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void setCurrent_uid(String uid) {
        current_uid = uid;
    }

    public static void setHeaderAcceptLanguage(String language) {
        acceptLanguage = language;
    }

    /**
     * @param deviceType value of a {@link DeviceType}
     */
    public static void switchApikey(Integer deviceType) {
        apiKey = DeviceType.lookup(deviceType).name();
    }

    public String requestSyncGetCall() {
        return requestSyncCall(newRequestBuilder().get());
    }

    public String requestSyncPostCall() {
        return requestSyncCall(newRequestBuilder().post(jsonRequestBody()));
    }

    public String requestSyncPutCall() {
        return requestSyncCall(newRequestBuilder().put(jsonRequestBody()));
    }

    public String requestSyncPatchCall() {
        return requestSyncCall(newRequestBuilder().patch(jsonRequestBody()));
    }

    public String requestSyncDeleteCall() {
        Request.Builder builder = newRequestBuilder();
        return requestSyncCall(jsonBody == null ? builder.delete() : builder.delete(jsonRequestBody()));
    }

    /**
     * Posts the file of fileEntity as the multipart part "file".
     */
    public String requestSyncUploadPostCall(FileEntity fileEntity) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileEntity.getFile().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), fileEntity.getFile()))
                .build();
        return requestSyncCall(newRequestBuilder().post(body));
    }

    /**
     * @return the open response, whose body the caller reads and closes; null when the call fails.
     */
    public Response requestSyncDownloadGetCall() {
        try {
            return client().newCall(newRequestBuilder().get().build()).execute();
        } catch (IOException e) {
            Log.e(TAG, "download " + url + " failed: " + e);
            return null;
        }
    }

    /**
     * Asks the cloud which domain keeps the account of this e-mail or user name and points the
     * app at it. The domain is kept in the preferences for the next start and the other processes.
     */
    public void resetDomain(String emailOrUsername) throws MalformedURLException {
        DomainQuery query = new DomainQuery();
        query.username = emailOrUsername;
        applyDomain(query);
    }

    /**
     * Same as {@link #resetDomain(String)} for an account of another platform.
     */
    public void resetDomainTpLogin(String platform, String openid, String secret)
            throws MalformedURLException {
        DomainQuery query = new DomainQuery();
        query.platform = platform;
        query.openid = openid;
        query.secret = secret;
        applyDomain(query);
    }

    private void applyDomain(DomainQuery query) throws MalformedURLException {
        Gson gson = new Gson();
        String response = new ApiConnection(NetUtil.insertParamsIntoURL("account/domain"), gson.toJson(query))
                .requestSyncPostCall();
        try {
            DomainReply reply = gson.fromJson(response, DomainReply.class);
            // On any failure the current domain stays.
            if (reply != null && reply.error_id == 0 && !TextUtil.isBlank(reply.domain)) {
                MultProcessPrefrecenSharedUtil.write(AndroidApplication.getContext(),
                        DataConstants.PREFERENCE_CURRENT_DOMAIN, reply.domain);
                setApiBaseUrl(reply.domain);
            }
        } catch (JsonParseException e) {
            Log.w(TAG, "resetDomain: no domain in reply");
        }
    }

    private RequestBody jsonRequestBody() {
        return RequestBody.create(JSON, jsonBody == null ? "" : jsonBody);
    }

    private Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder().url(url).header(HEADER_API_KEY, apiKey);
        if (!TextUtil.isEmpty(accessToken)) {
            builder.header(HEADER_AUTHORIZATION, accessToken);
        }
        if (!TextUtil.isEmpty(current_uid)) {
            builder.header(HEADER_CURRENT_UID, current_uid);
        }
        if (!TextUtil.isEmpty(acceptLanguage)) {
            builder.header(HEADER_ACCEPT_LANGUAGE, acceptLanguage);
        }
        return builder;
    }

    /**
     * @return the reply body whatever the HTTP status, or null when the call fails.
     */
    private String requestSyncCall(Request.Builder builder) {
        Request request = builder.build();
        try (Response response = client().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            Log.e(TAG, request.method() + " " + url + " failed: " + e);
            return null;
        }
    }

    private static OkHttpClient client() {
        if (okHttpClient == null) {
            initHttp();
        }
        return okHttpClient;
    }

    private static class DomainQuery {
        String username;
        String platform;
        String openid;
        String secret;
    }

    private static class DomainReply {
        int error_id;
        String domain;
    }
}
