// Stand-in for the social sign-in SDK's FacebookClient (the session): no network, no dialog on
// screen. Every answer goes, at once and on the caller's thread, to the listener the app passes
// (a sign-in while signed out: once the sign-in screen's result comes back).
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
//   authorize      signed in: onComplete(access_token, expires_in); signed out: opens the sign-in screen
//                  (SIGN_IN intent, for a result under the app's activityCode) and waits for its result:
//   authorizeCallback  RESULT_OK while the test's user is signed in: onComplete as above; else onCancel()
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

    /** The action of the intent that opens the sign-in screen (nothing on this machine answers it). */
    public static final String SIGN_IN = "com.social.facebook.SIGN_IN";

    private DialogListener pendingSignIn;

    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        if (signedInUserJson == null) {
            pendingSignIn = listener;
            activity.startActivityForResult(new Intent(SIGN_IN), activityCode);
            return;
        }
        signedIn(listener);
    }

    /** The sign-in screen's result. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        DialogListener listener = pendingSignIn;
        pendingSignIn = null;
        if (listener == null) return;
        if (resultCode == Activity.RESULT_OK && signedInUserJson != null) signedIn(listener);
        else listener.onCancel();
    }

    private void signedIn(DialogListener listener) {
        accessToken = "stand-in-token";
        accessExpires = System.currentTimeMillis() + 3600000L;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "3600");
        listener.onComplete(values);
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
