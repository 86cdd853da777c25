/*
 * Finishes a logout on the handler thread. It shows a success toast, wipes the private
 * "facebook-session" preferences where LoginListener stored the token and expiry, then logs an
 * analytics event.
 */
package stein.picstitch.preview.facebook;

import android.app.Activity;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;

final class LogoutRunnable
	implements Runnable
{
	final LogoutListener listener;

	LogoutRunnable(LogoutListener listener1)
	{
		listener = listener1;
	}

	@Override
	public final void run()
	{
		Activity af = listener.host.activityRef.get();
		android.widget.Toast.makeText(af, af.getString(StringIds.logoutSuccess), android.widget.Toast.LENGTH_SHORT).show();

		// Drop the stored session
		android.content.SharedPreferences.Editor editor = af.getSharedPreferences("facebook-session", android.content.Context.MODE_PRIVATE).edit();
		// clear() removes every key in this file, not only access_token and expires_in.
		editor.clear();
		editor.commit();

		wikiApplication.analyticsTracker.trackEvent("FB_Main", "LogoutRequestListener.onComplete", listener.host.userId, 0);
	}
}
