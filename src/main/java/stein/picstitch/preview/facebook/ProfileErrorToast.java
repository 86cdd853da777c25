package stein.picstitch.preview.facebook;

import android.widget.Toast;

/**
 * Tells on the UI thread that the user's profile could not be read.
 */
final class ProfileErrorToast implements Runnable
{
	final FacebookSharer host;

	ProfileErrorToast(FacebookSharer sharer)
	{
		host = sharer;
	}

	@Override
	public final void run()
	{
		// Shows on whichever activity was remembered last, which may not be the one that started
		// the request.
		Toast.makeText(host.activityRef.get(), "jsonObject==null", Toast.LENGTH_LONG).show();
	}
}
