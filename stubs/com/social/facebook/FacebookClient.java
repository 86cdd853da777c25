// Stand-in for the social sign-in SDK's FacebookClient (the session): no network, no dialog on
// screen. Every answer goes, at once and on the caller's thread, to the listener the app passes.
//
// The user is signed out until a test signs in. TEST-ONLY members (the app never calls them):
//   FacebookClient.signInForTest(userJson)  the network now knows a signed-in user; userJson is the
//                                           answer to the "me" request, e.g.
//                                           {"id":"42","name":"Ann Lee","username":"ann.lee","picture":"http://..."}
//   FacebookClient.signOutForTest()         back to signed out (the default)
//   FacebookClient.posts                    the parameters of every dialog (feed post) completed while
//                                           signed in, each with its dialog name under "dialog"
//
// Answers:
//   authorize      signed in: onComplete(access_token, expires_in); signed out: onCancel()
//   request("me")  valid session: onComplete(userJson); otherwise onFacebookError
//   dialog         valid session: recorded in posts, onComplete(post_id); otherwise onCancel()
// A session restored from a stored token is valid only while the test's user is signed in.
package com.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FacebookClient {

    private static volatile String signedInUserJson;

    /** Test-only: the dialogs completed while signed in, in order. */
    public static final List<Bundle> posts = new ArrayList<Bundle>();

    /** Test-only: signs the stand-in user in; userJson is what the "me" request answers. */
    public static void signInForTest(String userJson) {
        signedInUserJson = userJson;
    }

    /** Test-only: signs the stand-in user out. */
    public static void signOutForTest() {
        signedInUserJson = null;
    }

    private String accessToken;
    private long accessExpires;

    public FacebookClient(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (signedInUserJson == null) {
            listener.onCancel();
            return;
        }
        accessToken = "stand-in-token";
        accessExpires = System.currentTimeMillis() + 3600000L;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "3600");
        listener.onComplete(values);
    }

    /** The stand-in opens no sign-in activity, so there is no result to take. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSessionValid() {
        return accessToken != null && signedInUserJson != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public void request(String graphPath, RequestListener listener) {
        if (!isSessionValid()) {
            listener.onFacebookError(new ApiError("not signed in"), null);
        } else if (!"me".equals(graphPath)) {
            listener.onFacebookError(new ApiError("unknown path " + graphPath), null);
        } else {
            listener.onComplete(signedInUserJson);
        }
    }

    public void dialog(Context context, String action, Bundle params, DialogListener listener) {
        if (!isSessionValid()) {
            listener.onCancel();
            return;
        }
        Bundle post = params == null ? new Bundle() : new Bundle(params);
        post.putString("dialog", action);
        Bundle values = new Bundle();
        synchronized (posts) {
            posts.add(post);
            values.putString("post_id", "stand-in-post-" + posts.size());
        }
        listener.onComplete(values);
    }
}
