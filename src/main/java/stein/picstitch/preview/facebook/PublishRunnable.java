/*
 * Stores the arguments of one performAction call so the call can be queued as a Runnable and later
 * made on the host with the same activity, flags, title, message and link.
 */
package stein.picstitch.preview.facebook;

import android.app.Activity;

final class PublishRunnable
	implements Runnable
{
	final FacebookSharer host;
	private final Activity activity;
	private final int flags;
	private final String title;
	private final String message;
	private final String link;

	PublishRunnable(FacebookSharer s, Activity af, int flgs, String ttl, String mg, String lnk)
	{
		host = s;
		activity = af;
		flags = flgs;
		title = ttl;
		message = mg;
		link = lnk;
	}

	@Override
	public final void run()
	{
		host.performAction(activity, flags, title, message, link);
	}
}
