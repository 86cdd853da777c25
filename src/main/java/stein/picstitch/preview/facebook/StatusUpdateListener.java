/*
 * Reports the result of a status-update dialog as toasts on the host's activity and logs an
 * analytics event for each outcome. Whether the returned bundle carries a post_id decides between
 * the success text and the no-id text. Cancels and API errors get their own toasts, while dialog
 * errors fall through to the inherited final onError, which only prints the trace.
 */
package stein.picstitch.preview.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.social.facebook.ApiError;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;

final class StatusUpdateListener extends DialogListenerAdapter{
	final FacebookSharer host;
	
	private StatusUpdateListener(FacebookSharer s) {
		super();
		host = s;
	}
	
	StatusUpdateListener(FacebookSharer s, byte b) {
		this(s);
	}
	
	@Override
	public final void onCancel() {
		Activity af = host.activityRef.get();
		Toast.makeText(af, af.getString(StringIds.postCancelled),
				Toast.LENGTH_SHORT).show();
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"UpdateStatusListener.onCancel", host.userId, 0);
	}
	
	@Override
	public final void onComplete(Bundle values) {
		Activity af = host.activityRef.get();
		String s = values.getString("post_id");
		// Any non-null post_id, even an empty one, counts as success.
		if(s != null) {
			Toast.makeText(af, af.getString(StringIds.postSuccess),
				Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(af, af.getString(StringIds.postNoId),
				Toast.LENGTH_SHORT).show();
		}
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"UpdateStatusListener.onComplete", host.userId, 0);
	}
	
	@Override
	public final void onFacebookError(ApiError error) {
		// This fully replaces the inherited handler, so no stack trace is printed. The prefix is a
		// literal here rather than a string resource.
		Toast.makeText(host.activityRef.get(), "Facebook Error: " + error.getMessage(),
				Toast.LENGTH_LONG).show();
		wikiApplication.analyticsTracker.trackEvent("FB_Main",
				"UpdateStatusListener.onFacebookError", host.userId, 0);
	}

}
