/*
 * Runs a five-page account deletion wizard in one container, swapping page fragments as the next
 * button moves currentPage forward. Page 2 collects the email and password, which
 * HttpUtil.verifyUser checks; a zero error id yields a sid and opens the code page. The code page
 * can call back through resend to repeat that same request. Page 3 keeps the typed code, and page
 * 5 sends it with the sid and email through HttpUtil.deleteUser. On success confirmCode is
 * returned as the result code and the activity finishes; a bodyless 500 sends the user back to the
 * code page, and a non-cancelable loading dialog covers each request.
 */
package com.example.commondataprivacy.deleteAccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.commondataprivacy.R;
import com.example.commondataprivacy.http.DeleteUserRequest;
import com.example.commondataprivacy.http.DeleteUserResponse;
import com.example.commondataprivacy.http.HttpResponse;
import com.example.commondataprivacy.http.HttpUtil;
import com.example.commondataprivacy.http.VerifyUserRequest;
import com.example.commondataprivacy.http.VerifyUserResponse;

import retrofit2.Response;

/**
 * Implements the resend callback so the code page can repeat the verify request without holding
 * the email and password itself.
 */
public class DeleteAccountActivity extends AppCompatActivity implements DeleteAccountFragment3.ResendEmailListener {
    private static final String TAG = "DeleteAccountActivity";
    /**
     * Extra keys shared by both launchers and initIntent; THIRD_LOGIN is also the argument key
     * DeleteAccountFragment2 reads.
     */
    public static final String USER_NAME = "user_name";
    public static final String THIRD_LOGIN = "third_login";
    public static final String URL = "url";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String USER_ID = "userId";
    public static final String THIRD_USER_ID = "thirdUserId";
    public static final String CLENT_ID = "client_id";
    public static final String REQUEST_CODE = "request_code";
    public static final String CONFIRM_CODE = "confirm_code";
    public static final String SID = "sid";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    /**
     * Page numbers compared with currentPage in deleteAccountClick; the wizard moves 1 to 5 in
     * order, but a failed delete can drop it from 5 back to 3.
     */
    private static final int DELETE_ACCOUNT_PAGE1 = 1;
    private static final int DELETE_ACCOUNT_PAGE2 = 2;
    private static final int DELETE_ACCOUNT_PAGE3 = 3;
    public static final int DELETE_ACCOUNT_PAGE4 = 4;
    public static final int DELETE_ACCOUNT_PAGE5 = 5;
    public static final String EMAIL_MATCH = "^\\w[\\w\\.\\-_]*\\w@\\w[\\w\\.\\-_]*\\w\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
    /**
     * 标记当前页码
     */
    private int currentPage = 1;
    /**
     * 判断是否是第三方用户登录
     */
    private boolean isThirdLogin;
    /**
     * 通过Intent传递过来的参数
     */
    private String userId;
    private String url;
    private String userName;
    private String accessToken;
    private String thirdUserId;
    private int clientId;
    private int requestCode;
    private int confirmCode;
    /**
     * Read from the code page on page 3 and kept for the delete request, so a later delete reuses
     * it even after that page is gone.
     */
    private String verifyCode;
    /**
     * Taken from a successful verify response and sent back with the delete request.
     */
    private String sid;
    /**
     * Cached from page 2 so a resend from page 3, when page 2 no longer exists, can send the same
     * values again.
     */
    private String email;
    private String password;
    private TextView mCancelTv;
    private TextView mNextTv;
    /**
     * Kept so the activity can check which page is visible and read its inputs.
     */
    private DeleteAccountFragment2 fragment2;
    private DeleteAccountFragment3 fragment3;
    private DeleteAccountFragment4 fragment4;
    private DeleteAccountFragment5 fragment5;
    /**
     * 加载弹窗
     */
    private AlertDialog dialog;

    /**
     * Activity跳转
     *
     * @param activity     上下文
     * @param url          请求域
     * @param userName     用户名
     * @param access_token Token
     * @param userId       用户Id
     * @param clientId     ClientId
     */
    public static void startActivityForResult(Activity activity, String url, String userName, String access_token, String userId, int clientId, String thirdUserId, boolean isThirdLogin, int requestCode, int confirmCode) {
        // requestCode is stored as an extra and also passed to startActivityForResult, so the
        // caller's onActivityResult sees it together with confirmCode as the result code on
        // success.
        Intent intent = new Intent(activity, DeleteAccountActivity.class);
        intent.putExtra(USER_NAME, userName);
        intent.putExtra(THIRD_LOGIN, isThirdLogin);
        intent.putExtra(URL, url);
        intent.putExtra(ACCESS_TOKEN, access_token);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(THIRD_USER_ID, thirdUserId);
        intent.putExtra(CLENT_ID, clientId);
        intent.putExtra(REQUEST_CODE, requestCode);
        intent.putExtra(CONFIRM_CODE, confirmCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 用于Fragment跳入
     *
     * @param fragment     上下文
     * @param url          请求域
     * @param userName     用户名
     * @param access_token Token
     * @param userId       用户Id
     * @param clientId     ClientId
     */
    public static void startActivityForResult(Fragment fragment, String url, String userName, String access_token, String userId, int clientId, String thirdUserId, boolean isThirdLogin, int requestCode, int confirmCode) {
        // Fragment variant: the result goes to this fragment's onActivityResult rather than the
        // host's, and getContext() must be non-null, so call it while the fragment is attached.
        Intent intent = new Intent(fragment.getContext(), DeleteAccountActivity.class);
        intent.putExtra(USER_NAME, userName);
        intent.putExtra(THIRD_LOGIN, isThirdLogin);
        intent.putExtra(URL, url);
        intent.putExtra(ACCESS_TOKEN, access_token);
        intent.putExtra(USER_ID, userId);
        intent.putExtra(THIRD_USER_ID, thirdUserId);
        intent.putExtra(CLENT_ID, clientId);
        intent.putExtra(REQUEST_CODE, requestCode);
        intent.putExtra(CONFIRM_CODE, confirmCode);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        // Must follow setContentView because it looks up the toolbar, fragment container and
        // buttons in that layout.
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //初始化Intent
        initIntent();
        //初始化Toolbar
        initTitle();
        //初始Fragment
        initFragment();

        // Looked up after the first page is shown; this holds only because gotoFragment1 does not
        // touch mNextTv, while every later goto sets its label.
        mNextTv = (TextView) findViewById(R.id.next_tv);
        mCancelTv = (TextView) findViewById(R.id.cancle_tv);
    }

    /**
     * Intent获取传值
     */
    private void initIntent() {
        // Missing string extras stay null, missing int extras become 0 and a missing third-login
        // flag becomes false.
        Intent intent = getIntent();
        userName = intent.getStringExtra(USER_NAME);
        isThirdLogin = intent.getBooleanExtra(THIRD_LOGIN, false);
        userId = intent.getStringExtra(USER_ID);
        url = intent.getStringExtra(URL);
        userName = intent.getStringExtra(USER_NAME);
        accessToken = intent.getStringExtra(ACCESS_TOKEN);
        thirdUserId = intent.getStringExtra(THIRD_USER_ID);
        clientId = intent.getIntExtra(CLENT_ID, 0);
        requestCode = intent.getIntExtra(REQUEST_CODE, 0);
        confirmCode = intent.getIntExtra(CONFIRM_CODE, 0);
    }

    private void initTitle() {
        Toolbar toolbar = findViewById(R.id.delete_account_toolbar);
        // Empty title so the toolbar shows only the layout's own views; the back image finishes
        // without setting a result, like cancel.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ImageView back_actionbar = findViewById(R.id.toolbar_back_button);
        back_actionbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        gotoFragment1();
    }

    /**
     * 根据不同的Fragment跳转不同页面
     *
     * @param toFragment 目标Fragment
     */
    private void goToFragment(Fragment toFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace drops whatever page is in delete_account_fl, so one page lives at a time;
        // nothing is added to the back stack, so Back closes the activity instead of stepping back
        // a page.
        transaction.replace(R.id.delete_account_fl, toFragment, null);
        transaction.commit();
    }

    /**
     * 下一步回调
     *
     * @param view 当前View
     */
    public void deleteAccountClick(View view) {
        // Pages 1 and 4 increment currentPage before switching, page 3 once its code check passes. Page 2 reaches page 3 only
        // through a successful verify request, which sets currentPage directly. Page 5 stays until
        // deletion succeeds.
        switch (currentPage) {
            case DELETE_ACCOUNT_PAGE1:
                currentPage++;
                gotoFragment2();
                break;
            case DELETE_ACCOUNT_PAGE2:
                sendEmail();
                break;
            case DELETE_ACCOUNT_PAGE3:
                gotoFragment4();
                break;
            case DELETE_ACCOUNT_PAGE4:
                currentPage++;
                gotoFragment5();
                break;
            case DELETE_ACCOUNT_PAGE5:
                // Each press sends a new delete request; a bodyless 500 moves back to page 3
                // instead of staying here.
                deleteAccount();
                break;
            default:
                break;
        }
    }

    /**
     * Fragment1
     */
    private void gotoFragment1() {
        DeleteAccountFragment1 fragment1 = new DeleteAccountFragment1();
        goToFragment(fragment1);
    }

    /**
     * Fragment2
     */
    private void gotoFragment2() {
        // Built fresh each time with the third-login flag as its argument, which the fragment uses
        // to hide the password field.
        fragment2 = new DeleteAccountFragment2();
        Bundle bundle = new Bundle();
        bundle.putBoolean(THIRD_LOGIN, isThirdLogin);
        fragment2.setArguments(bundle);
        goToFragment(fragment2);
        mNextTv.setText(getResources().getString(R.string.delete_account_next));
    }

    /**
     * Fragment3
     */
    private void gotoFragment3(boolean isRecount) {
        // If the code page is already showing (a resend from page 3), only its countdown restarts
        // and currentPage is untouched. isRecount is true after a verify and false after a failed
        // delete, so a new page counts down only when a code was just sent.
        if (fragment3 != null && fragment3.isVisible()) {
            fragment3.reCount();
        } else {
            // Set directly rather than incremented because this is reached both from page 2 and
            // from page 5.
            currentPage = 3;
            fragment3 = new DeleteAccountFragment3();
            Bundle bundle = new Bundle();
            bundle.putBoolean(DeleteAccountFragment3.IS_RECOUNT, isRecount);
            fragment3.setArguments(bundle);
            goToFragment(fragment3);
            mNextTv.setText(getResources().getString(R.string.delete_account_ok));
        }
    }

    /**
     * Fragment4 删除账号确认
     */
    private void gotoFragment4() {
        // The code is re-read only while page 3 is visible; otherwise the value kept from the last
        // read is checked.
        if (fragment3 != null && fragment3.isVisible()) {
            verifyCode = fragment3.getVerifyCode();
        }
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(this, getResources().getString(R.string.valid_code_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only length is checked: "12345" shows the code-error toast, while "123456" or longer
        // moves on to page 4; the content is judged only by the delete request.
        if (verifyCode.length() < 6) {
            Toast.makeText(this, getResources().getString(R.string.delete_account_vcode_error), Toast.LENGTH_SHORT).show();
            return;
        }
        currentPage++;
        fragment4 = new DeleteAccountFragment4();
        goToFragment(fragment4);
        mNextTv.setText(getResources().getString(R.string.delete_account_next));
    }

    /**
     * Fragment5 完成
     */
    private void gotoFragment5() {
        // The page is swapped only while page 4 is visible, but the label becomes Done either way.
        if (fragment4 != null && fragment4.isVisible()) {
            fragment5 = new DeleteAccountFragment5();
            goToFragment(fragment5);
        }
        mNextTv.setText(getResources().getString(R.string.delete_account_Done));
    }

    /**
     * 发送验证码请求
     */
    private void sendEmail() {
        // Inputs are re-read only while page 2 is visible; on a resend from page 3 the email and
        // password cached by the first attempt are sent again.
        if (fragment2 != null && fragment2.isVisible()) {
            email = fragment2.getEmail();
            password = fragment2.getPassword();
        }
        // Third-party users have no password field, so only they may send an empty password;
        // everyone needs an email.
        if (!isThirdLogin && TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.password_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        //邮箱合法性判断
        if (!email.matches(EMAIL_MATCH)) {
            Toast.makeText(this, getResources().getString(R.string.delete_account_email_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog cannot be cancelled, so it stays until one of the callbacks below dismisses
        // it.
        showDialog();

        VerifyUserRequest verifyUserRequest = new VerifyUserRequest();
        verifyUserRequest.setAccess_token(accessToken);
        verifyUserRequest.setEmail(email);
        verifyUserRequest.setPassword(password);
        verifyUserRequest.setUsername(userName);
        // thirdUserId goes into the platform field; the access token is set in the body and also
        // passed to HttpUtil.verifyUser along with url, clientId and userId.
        verifyUserRequest.setPlatform(thirdUserId);
        HttpUtil.verifyUser(url, clientId, accessToken, userId, verifyUserRequest, new HttpResponse<VerifyUserResponse>() {
            @Override
            public void onSuccess(Response<VerifyUserResponse> response) {
                disMissDialog();
                if (null != response && null != response.body()) {
                    Log.i(TAG, "onResponse: " + response.body().toString());
                    VerifyUserResponse verifyUserResponse = response.body();
                    // A nonzero error id only dismisses the dialog and leaves the page unchanged,
                    // with no toast.
                    if (verifyUserResponse.getErrorId() == 0) {
                        sid = verifyUserResponse.getSid();
                        gotoFragment3(true);
                    }
                } else {
                    // Without a body, status 500 is read as wrong credentials: third-party users
                    // see an email error, others a password-or-email error; any other code shows a
                    // network error.
                    if (response.code() == 500) {
                        if (isThirdLogin) {
                            Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_email_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_pw_error_email_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Called when no response arrives at all; the page does not change.
                disMissDialog();
                Log.i(TAG, "onFailure: " + t.getMessage());
                Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除账号请求
     */
    private void deleteAccount() {
        // Sends the stored code, sid and email with the fixed confirm value; all were set on pages
        // 2 and 3 and are reused if this page is submitted again.
        showDialog();
        DeleteUserRequest deleteUserRequest = new DeleteUserRequest();
        deleteUserRequest.setAccess_token(accessToken);
        deleteUserRequest.setCode(verifyCode);
        deleteUserRequest.setConfirm("confirm");
        deleteUserRequest.setEmail(email);
        deleteUserRequest.setSid(sid);
        HttpUtil.deleteUser(url, clientId, accessToken, userId, deleteUserRequest, new HttpResponse<DeleteUserResponse>() {
            @Override
            public void onSuccess(Response<DeleteUserResponse> response) {
                disMissDialog();
                if (null != response && null != response.body()) {
                    // Only a zero error id finishes the activity; a nonzero one just dismisses the
                    // dialog.
                    if (response.body().getErrorId() == 0) {
                        Log.i(TAG, "onResponse: " + response.body().toString());
                        gotoLoginActivity();
                    }
                } else {
                    // A bodyless 500 is treated as a wrong code: the user returns to page 3 with
                    // no countdown running, enters a new code, then passes pages 4 and 5 again.
                    if (response.code() == 500) {
                        Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_vcode_error, Toast.LENGTH_SHORT).show();
                        gotoFragment3(false);
                    } else {
                        Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailed(Throwable t) {
                disMissDialog();
                Toast.makeText(DeleteAccountActivity.this, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * 返回确认码并关闭页面
     */
    private void gotoLoginActivity() {
        // confirmCode from the launcher becomes the result code; cancel and back finish without
        // setResult, so the caller then gets Activity.RESULT_CANCELED.
        setResult(confirmCode);
        finish();
    }

    /**
     * 取消按钮回调
     *
     * @param view 当前View
     */
    public void deleteAccountCancel(View view) {
        finish();
    }

    /**
     * 弹出加载窗
     */
    private void showDialog() {
        // Built anew on each call after disMissDialog cleared it; the else branch runs only if
        // showDialog is called twice with no dismiss in between.
        if (null == dialog) {
            View view = LayoutInflater.from(DeleteAccountActivity.this).inflate(R.layout.loading_rl, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.loading_iv);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.load_animation);
            imageView.startAnimation(animation);
            dialog = new AlertDialog.Builder(this, R.style.loading_dialog).create();
            dialog.setCanceledOnTouchOutside(false);
            // Neither Back nor an outside touch closes it, so only the request callbacks dismiss
            // it.
            dialog.setCancelable(false);
            dialog.show();
            // setContentView comes after show() because AlertDialog installs its own layout when
            // first shown and would replace a view set earlier.
            dialog.setContentView(view);
        } else {
            dialog.show();
        }
    }

    /**
     * 取消加载窗
     */
    private void disMissDialog() {
        if (null != dialog)
            dialog.dismiss();
        // Cleared after dismiss so the next showDialog builds a new dialog.
        dialog = null;
    }

    @Override
    public void resend() {
        // Reuses the cached email and password; on success gotoFragment3 finds the code page
        // visible and only restarts its countdown.
        sendEmail();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
