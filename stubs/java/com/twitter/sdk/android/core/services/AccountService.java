// Stands in for Twitter Kit's AccountService: verify_credentials answers with the local identity (system properties movebond.signin.id/name/email/photo) when the session is that identity's.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Answers on the main thread, as the kit delivers its callbacks.
     */
    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, final Callback<User> cb) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id = System.getProperty("movebond.signin.id");
            if (session == null || id == null || !id.equals(session.getUserId())) {
                cb.failure(new TwitterException("Invalid or expired token."));
                return;
            }
            cb.success(new Result<User>(new User(id, System.getProperty("movebond.signin.name", id),
                    session.getUserName(), System.getProperty("movebond.signin.email"),
                    System.getProperty("movebond.signin.photo"), null, null, "", 0)));
        });
    }
}
