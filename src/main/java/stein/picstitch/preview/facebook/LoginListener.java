/*
 * Handles the outcome of the login dialog for a FacebookSharer host. On success it saves the
 * session's access token and expiry to the private "facebook-session" preferences, shows a toast
 * and asks the host for user data. On cancel or either error it clears the host's pending login
 * callback, so the deferred action is dropped. Every path logs an analytics event labelled with
 * the host's current userId.
 */
package stein.picstitch.preview.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.social.facebook.ApiError;
import com.social.facebook.DialogError;
import com.social.facebook.FacebookClient;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;

final class LoginListener
	implements com.social.facebook.DialogListener
{
	final FacebookSharer host;

	private LoginListener(FacebookSharer s)
	{
		host = s;
	}

	/**
	 * The byte parameter is unused; this constructor only forwards to the private one.
	 */
	LoginListener(FacebookSharer s, byte byte0)
	{
		this(s);
	}

	@Override
	public final void onCancel()
	{
		FacebookSharer.clearLoginCallback(host);
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"LoginDialogListener.onCancel", host.userId, 0);
	}

	@Override
	public final void onComplete(Bundle bundle)
	{
		Activity af = host.activityRef.get();
		FacebookClient sessionstore = host.session;
		// Persist the session token so it survives restarts
		android.content.SharedPreferences.Editor editor = af.getSharedPreferences("facebook-session", android.content.Context.MODE_PRIVATE).edit();
		// These keys sit in the same preferences file that LogoutRunnable wipes entirely on
		// logout.
		editor.putString("access_token", sessionstore.getAccessToken());
		editor.putLong("expires_in", sessionstore.getAccessExpires());
		// commit() writes synchronously, so the token is on disk before user data is requested.
		editor.commit();
		android.widget.Toast.makeText(af, af.getString(StringIds.loginSuccess), android.widget.Toast.LENGTH_SHORT).show();
		// Unlike the failure paths, this one keeps the pending login callback, so it can still run
		// once user data arrives.
		host.requestUserData();
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"LoginDialogListener.onComplete", host.userId, 0);
	}

	@Override
	public final void onFacebookError(ApiError fbError)
	{
		Activity af = host.activityRef.get();
		android.widget.Toast.makeText(af, af.getString(StringIds.errorPrefix) + fbError, android.widget.Toast.LENGTH_LONG).show();
		FacebookSharer.clearLoginCallback(host);
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"LoginDialogListener.onFacebookError", host.userId, 0);
	}

	@Override
	public final void onError(DialogError dialogError)
	{
		Activity af = host.activityRef.get();
		android.widget.Toast.makeText(af, af.getString(StringIds.errorPrefix) + dialogError, android.widget.Toast.LENGTH_LONG).show();
		FacebookSharer.clearLoginCallback(host);
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"LoginDialogListener.onError", host.userId, 0);
	}
}
