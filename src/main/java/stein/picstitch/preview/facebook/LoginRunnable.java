/*
 * Holds the arguments of one feed post and, when run, passes them unchanged to the host's
 * postFeed. This lets the post be queued as a Runnable and carried out later, on whatever thread
 * runs it.
 */
package stein.picstitch.preview.facebook;

import android.app.Activity;

final class LoginRunnable
	implements Runnable
{
	final FacebookSharer host;
	private final Activity activity;
	private final String message;
	private final int flags;
	private final String caption;
	private final String description;
	private final String link;
	private final String picture;
	private final String source;

	LoginRunnable(FacebookSharer s, Activity af, String msg, int flgs, String cap, String desc, String lnk, String pict, String src)
	{
		host = s;
		activity = af;
		message = msg;
		flags = flgs;
		caption = cap;
		description = desc;
		link = lnk;
		picture = pict;
		source = src;
	}

	@Override
	public final void run()
	{
		// No argument is checked here; null values reach postFeed as they are.
		host.postFeed(activity, message, flags, caption, description, link,
				picture, source);
	}
}
