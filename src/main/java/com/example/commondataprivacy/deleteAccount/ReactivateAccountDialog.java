/*
 * Builds the dialog in its constructor and shows it at once, so creating the object is the whole
 * call sequence for the caller. The url, client id, token, uid and request are kept only to be
 * passed unchanged to HttpUtil.reactivateUser when the positive button is tapped. Results arrive
 * on the main thread, and the outcome goes to the caller's DialogListener. One AlertDialog
 * instance serves every attempt, so a retry reopens the same window.
 */
package com.example.commondataprivacy.deleteAccount;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.example.commondataprivacy.R;
import com.example.commondataprivacy.http.DeleteUserRequest;
import com.example.commondataprivacy.http.DeleteUserResponse;
import com.example.commondataprivacy.http.HttpResponse;
import com.example.commondataprivacy.http.HttpUtil;

import retrofit2.Response;

/**
 * Shown at login when the account is scheduled for deletion. Reactivate asks the server to take
 * the deletion back and reports reactivate() once it has; cancel reports cancel(). A failed call
 * shows the dialog again.
 */
public class ReactivateAccountDialog {

    private Activity activity;
    private String url;
    private int clientId;
    private String token;
    private String uid;
    private DeleteUserRequest request;
    private DialogListener listener;
    /**
     * Built once; the failure path calls show() on this same instance instead of building a new
     * dialog.
     */
    private AlertDialog dialog;

    public interface DialogListener {
        void reactivate();

        void cancel();
    }

    public ReactivateAccountDialog(Activity activity, String url, int clientId, String token, String uid,
                                   DeleteUserRequest request, DialogListener listener) {
        this.activity = activity;
        this.url = url;
        this.clientId = clientId;
        this.token = token;
        this.uid = uid;
        this.request = request;
        this.listener = listener;
        // Not cancelable: the login waits for one of the two answers.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.reactivate_account_title)
                .setMessage(R.string.reactivate_account_message)
                .setCancelable(false)
                .setPositiveButton(R.string.reactivate_account_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        reactivate();
                    }
                })
                .setNegativeButton(R.string.reactivate_account_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // No server call on this path; the caller alone decides what declining
                        // means.
                        ReactivateAccountDialog.this.listener.cancel();
                    }
                })
                .create();
        dialog.show();
    }

    private void reactivate() {
        HttpUtil.reactivateUser(url, clientId, token, uid, request, new HttpResponse<DeleteUserResponse>() {
            @Override
            public void onSuccess(Response<DeleteUserResponse> response) {
                // Success needs a body and errorId 0. A null body (HTTP error) or a non-zero
                // errorId, e.g. 3, goes to onFailed(null), so both cases get the same toast and
                // retry.
                if (response.body() != null && response.body().getErrorId() == 0) {
                    listener.reactivate();
                } else {
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(Throwable t) {
                // Shows no toast and no dialog over an activity that is closing.
                if (activity.isFinishing()) {
                    return;
                }
                Toast.makeText(activity, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                // The button press dismissed the dialog, so reshowing it gives the user another
                // choice of reactivate or cancel.
                dialog.show();
            }
        });
    }
}
