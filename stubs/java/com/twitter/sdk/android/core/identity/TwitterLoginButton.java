// Stands in for Twitter Kit's TwitterLoginButton: a click starts the OAuth screen for a result, which comes back as the active session through the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    // request code of the OAuth screen
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;
    private OnClickListener onClickListener;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Twitter");
        }
        // Unlike Twitter Kit, which throws on a click when no callback is set, this starts the
        // OAuth screen anyway; a missing callback first shows in onActivityResult.
        super.setOnClickListener(v -> {
            Activity activity = activityOf(getContext());
            activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * The listener is called after the button has started the sign-in.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra(OAuthActivity.EXTRA_TOKEN),
                            data.getStringExtra(OAuthActivity.EXTRA_SECRET)),
                    data.getStringExtra(OAuthActivity.EXTRA_USER_ID),
                    data.getStringExtra(OAuthActivity.EXTRA_SCREEN_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session));
        } else {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
