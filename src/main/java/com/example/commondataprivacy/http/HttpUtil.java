package com.example.commondataprivacy.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The account deletion service. Every call goes to the base URL the caller gives (it must end with
 * "/"), carries the caller's client id and access token as headers and the user id in the path,
 * and answers on the main thread.
 */
public class HttpUtil {

    private interface DataPrivacyApi {
        @POST("privacy/users/{userId}/verify")
        Call<VerifyUserResponse> verifyUser(@Header("Client-Id") int clientId, @Header("Authorization") String token,
                                            @Path("userId") String userId, @Body VerifyUserRequest request);

        @POST("privacy/users/{userId}/delete")
        Call<DeleteUserResponse> deleteUser(@Header("Client-Id") int clientId, @Header("Authorization") String token,
                                            @Path("userId") String userId, @Body DeleteUserRequest request);

        @POST("privacy/users/{userId}/reactivate")
        Call<DeleteUserResponse> reactivateUser(@Header("Client-Id") int clientId, @Header("Authorization") String token,
                                                @Path("userId") String userId, @Body DeleteUserRequest request);
    }

    /**
     * Retrofit calls back on the main thread only where it detects Android itself, so the main
     * thread is named here.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private static DataPrivacyApi getApi(String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        return retrofit.create(DataPrivacyApi.class);
    }

    /**
     * Checks the account and has the server mail a verification code; the answer carries its sid.
     */
    public static void verifyUser(String url, int clientId, String token, String userId,
                                  VerifyUserRequest request, HttpResponse<VerifyUserResponse> response) {
        enqueue(getApi(url).verifyUser(clientId, token, userId, request), response);
    }

    /**
     * Schedules the account for deletion, with the mailed code and its sid.
     */
    public static void deleteUser(String url, int clientId, String token, String userId,
                                  DeleteUserRequest request, HttpResponse<DeleteUserResponse> response) {
        enqueue(getApi(url).deleteUser(clientId, token, userId, request), response);
    }

    /**
     * Takes back a scheduled deletion of the account.
     */
    public static void reactivateUser(String url, int clientId, String token, String userId,
                                      DeleteUserRequest request, HttpResponse<DeleteUserResponse> response) {
        enqueue(getApi(url).reactivateUser(clientId, token, userId, request), response);
    }

    private static <T> void enqueue(Call<T> call, final HttpResponse<T> response) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> result) {
                response.onSuccess(result);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                response.onFailed(t);
            }
        });
    }
}
