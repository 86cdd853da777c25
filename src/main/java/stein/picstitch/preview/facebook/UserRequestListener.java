/*
 * Handles the reply to the host's user-profile request. A JSON reply fills the host's picture,
 * name, account name and id fields, then posts a UserInfoRunnable to the handler so the deferred
 * login action runs. Unparseable text and each transport or API failure clear the host's pending
 * login callback instead, so that action is dropped, and the failures are also logged through the
 * base adapter. Each path records an analytics event.
 */
package stein.picstitch.preview.facebook;

import com.social.facebook.ApiError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import stein.picstitch.preview.wikiApplication;

public final class UserRequestListener extends RequestErrorAdapter {
	final FacebookSharer host;

	public UserRequestListener(FacebookSharer s) {
		host = s;
	}

	@Override
	public final void onFacebookError(ApiError fbError, Object obj) {
		// The base call logs and prints the error before the pending callback is cleared.
		super.onFacebookError(fbError, obj);
		FacebookSharer.clearLoginCallback(host);
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"UserRequestListener.onFacebookError", host.userId, 0);
	}

	@Override
	public final void onFileNotFoundException(
			FileNotFoundException fnfe, Object obj) {
		super.onFileNotFoundException(fnfe, obj);
		FacebookSharer.clearLoginCallback(host);
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"UserRequestListener.onFileNotFoundException", host.userId, 0);
	}

	@Override
	public final void onIOException(IOException ioe, Object obj) {
		super.onIOException(ioe, obj);
		FacebookSharer.clearLoginCallback(host);
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"UserRequestListener.onIOException", host.userId, 0);
	}

	@Override
	public final void onComplete(String responseText) {
		// Starts as null so that a parse failure is caught by the null check below, not inside the
		// catch.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(responseText);
		} catch (JSONException e) {
		}
		// Unparseable text leaves jsonObject null. The pending request is then cleared, and userId
		// keeps its old value; the toast is posted, as this runs on the network callback thread.
		if (jsonObject == null) {
			FacebookSharer.clearLoginCallback(host);
			// This event sends a null label instead of the host's userId.
			wikiApplication.analyticsTracker.trackEvent("FB_Main",
					"UserRequestListener.onComplete failed with null jsonObject", null, 0);
			host.handler.post(new ProfileErrorToast(host));
		} else {
			// Each field is optional; missing ones are skipped
			try {
				// These fields are written from the callback's thread, and UserInfoRunnable reads
				// userId later on the handler.
				host.userPicture = jsonObject.getString("picture");
			} catch (JSONException e) {
			}
			try {
				host.userName = jsonObject.getString("name");
			} catch (JSONException e) {
			}
			try {
				// The "username" field fills accountName, not userName.
				host.accountName = jsonObject.getString("username");
			} catch (JSONException e) {
			}
			try {
				// For example, a reply holding only "id" sets userId and leaves the other three
				// fields as they were.
				host.userId = jsonObject.getString("id");
			} catch (JSONException e) {
			}
			// Posted rather than run inline, so the login callback runs on the handler's thread.
			host.handler.post(new UserInfoRunnable(this));
		}
	}

	@Override
	public final void onMalformedURLException(
			MalformedURLException malformedURLException, Object obj) {
		super.onMalformedURLException(malformedURLException, obj);
		FacebookSharer.clearLoginCallback(host);
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"UserRequestListener.onMalformedURLException", host.userId, 0);
	}

}
