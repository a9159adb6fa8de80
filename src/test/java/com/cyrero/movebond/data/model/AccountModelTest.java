/*
 * Exercises AccountModel and related models against the per-test cloud server of the Cloud rule:
 * sign-up with the code the server prints, password login, a wrong password, lost connectivity, a
 * rejected token, and account deletion through the data-privacy HTTP client. Model calls get a
 * Cloud.Answer subscriber. Its get waits on the main looper and turns an onError into an
 * AssertionError, so every failure the tests expect arrives as an error id in the reply. The one
 * exception is the network test, which calls await instead.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.util.TextUtil;
import com.example.commondataprivacy.http.DeleteUserRequest;
import com.example.commondataprivacy.http.DeleteUserResponse;
import com.example.commondataprivacy.http.HttpResponse;
import com.example.commondataprivacy.http.HttpUtil;
import com.example.commondataprivacy.http.VerifyUserRequest;
import com.example.commondataprivacy.http.VerifyUserResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AccountModelTest {

    @Rule
    public final Cloud cloud = new Cloud();

    // sign up with the mailed code: the new account is logged in and becomes the current one
    @Test
    public void signUpWithMailedCodeLogsIn() {
        Account account = Cloud.signUp("ann@example.com");

        // Registration returns a SUCCESS id and a non-blank token, and it also makes the new
        // account the model's current one.
        assertEquals(ErrorCode.SUCCESS.getValue(), account.getError_id());
        assertFalse(TextUtil.isBlank(account.getAccess_token()));
        assertEquals(account.getUid(), AccountModel.getInstance().getCurrentAccount().getUid());
    }

    @Test
    public void loginWithPasswordGetsToken() {
        String uid = Cloud.signUp("bob@example.com").getUid();
        // Clears the shared token left by sign-up, so the login below runs from a logged-out
        // state.
        ApiConnection.setAccessToken("");

        Account account = Cloud.login("bob@example.com", Cloud.PASSWORD);

        assertEquals(ErrorCode.SUCCESS.getValue(), account.getError_id());
        assertEquals(uid, account.getUid());
        assertFalse(TextUtil.isBlank(account.getAccess_token()));
    }

    @Test
    public void wrongPasswordGetsInvalid() {
        Cloud.signUp("cat@example.com");

        Account account = Cloud.login("cat@example.com", "not-it");

        // A wrong password comes back as a normal reply with the INVALID id; get would throw if it
        // came as an error.
        assertEquals(ErrorCode.INVALID.getValue(), account.getError_id());
    }

    @Test
    public void noNetworkGivesNetworkConnectionException() {
        // the connectivity the models' own context reports
        ConnectivityManager manager = (ConnectivityManager) AccountModel.getInstance().getAccountContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the finally block can put the connection back even when the assertion
        // fails.
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // A null active network is how the shadow reports no connection at all.
        connectivity.setActiveNetworkInfo(null);
        try {
            Account account = new Account();
            account.setUsername("dan@example.com");
            account.setPassword(Cloud.PASSWORD);
            Cloud.Answer<Account> answer = new Cloud.Answer<>();
            AccountModel.getInstance().login(account, answer);

            // Uses await rather than get, because get would throw on the very error expected here.
            assertTrue(answer.await().error instanceof NetworkConnectionException);
        } finally {
            connectivity.setActiveNetworkInfo(network);
        }
    }

    // a token the cloud no longer knows (error 10) sends the logged-in user to log in again
    @Test
    public void rejectedTokenBroadcastsTokenInvalid() {
        Cloud.signUp("eve@example.com");
        AccountModel.getInstance().setIsLoginCloud(true);
        // A token the server never issued, sent for a request that needs one.
        ApiConnection.setAccessToken("expired");

        Device band = new Device();
        band.setDevice_id("C0:FF:EE:00:00:05");
        Cloud.Answer<NetStatus> answer = new Cloud.Answer<>();
        DeviceModel.getInstance().addDevice(band, answer);

        // The rejection arrives through onNext with the UNAUTHORIZED id, so get returns it instead
        // of failing.
        assertEquals(ErrorCode.UNAUTHORIZED.getValue(), answer.get().getError_id());
        boolean sent = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // ORs over every broadcast sent so far, so the token-invalid one may appear anywhere
            // among them.
            sent |= AccountModel.ACTION_TOKEN_INVALID.equals(intent.getAction());
        }
        assertTrue(sent);
    }

    // deleting the account on the data-privacy service: once its grace period is over it can't log in
    @Test
    public void deletedAccountCannotLogIn() {
        // A zero-second grace period lets the deletion take effect at once; Cloud.after clears
        // this property.
        System.setProperty("stubs.cloud.delete.seconds", "0");
        Account account = Cloud.signUp("fay@example.com");
        String url = ApiConnection.DELETE_API_BASE_URL;

        VerifyUserRequest verify = new VerifyUserRequest();
        verify.setAccess_token(account.getAccess_token());
        verify.setEmail("fay@example.com");
        verify.setPassword(Cloud.PASSWORD);
        AtomicReference<Response<VerifyUserResponse>> verified = new AtomicReference<>();
        // Verification returns the sid that the delete request must carry.
        HttpUtil.verifyUser(url, 4, account.getAccess_token(), account.getUid(), verify, reply(verified));
        Cloud.await(() -> verified.get() != null);

        DeleteUserRequest delete = new DeleteUserRequest();
        delete.setAccess_token(account.getAccess_token());
        delete.setEmail("fay@example.com");
        delete.setConfirm("confirm");
        delete.setSid(verified.get().body().getSid());
        // mailedCode takes the last code printed for the address, so it is the newest one rather
        // than the sign-up code.
        delete.setCode(Cloud.mailedCode("fay@example.com"));
        AtomicReference<Response<DeleteUserResponse>> deleted = new AtomicReference<>();
        HttpUtil.deleteUser(url, 4, account.getAccess_token(), account.getUid(), delete, reply(deleted));
        Cloud.await(() -> deleted.get() != null);
        // errorId 0 means the deletion was accepted.
        assertEquals(0, deleted.get().body().getErrorId());

        // After deletion the same credentials are answered with NOT_FOUND, not INVALID.
        assertEquals(ErrorCode.NOT_FOUND.getValue(), Cloud.login("fay@example.com", Cloud.PASSWORD).getError_id());
    }

    /**
     * Adapts the privacy client's callback: a success fills the reference the test polls, and a
     * failure throws AssertionError from the callback. If nothing is stored, Cloud.await fails on
     * timeout.
     */
    private static <T> HttpResponse<T> reply(AtomicReference<Response<T>> into) {
        return new HttpResponse<T>() {
            @Override
            public void onSuccess(Response<T> response) {
                into.set(response);
            }

            @Override
            public void onFailed(Throwable t) {
                throw new AssertionError(t);
            }
        };
    }
}
