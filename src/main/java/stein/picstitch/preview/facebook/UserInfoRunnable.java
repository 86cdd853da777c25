/*
 * Runs on the host's handler after a profile fetch succeeds. It logs an analytics event with the
 * freshly read userId, then runs the host's pending login callback once and clears it.
 */
package stein.picstitch.preview.facebook;

import stein.picstitch.preview.wikiApplication;

final class UserInfoRunnable
	implements Runnable
{
	final UserRequestListener listener;

	UserInfoRunnable(UserRequestListener in)
	{
		listener = in;
	}

	@Override
	public final void run()
	{
		wikiApplication.analyticsTracker.trackEvent("FB_Main", "UserRequestListener.onComplete", listener.host.userId, 0);
		// Resume the action that was waiting for login
		Runnable r = listener.host.loginCallback;
		if (r!=null) {
			listener.host.loginCallback.run();
			// Clearing after the run keeps a later profile fetch from repeating the same action.
			listener.host.clearLoginCallback(listener.host);
		}
		
	}
}
