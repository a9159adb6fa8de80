// Stands in for the Facebook SDK's GraphRequest: answers GET "/me" for the signed-in user of the token (id and name, the Graph API's default fields).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * Answers on the main thread, as the SDK delivers its responses.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private JSONObject answer() {
        Profile profile = Profile.getCurrentProfile();
        if (httpMethod != HttpMethod.GET || !"/me".equals(graphPath) || accessToken == null
                || profile == null || !profile.getId().equals(accessToken.getUserId())) {
            return null;
        }
        try {
            return new JSONObject().put("id", profile.getId()).put("name", profile.getName());
        } catch (JSONException e) {
            return null;
        }
    }
}
