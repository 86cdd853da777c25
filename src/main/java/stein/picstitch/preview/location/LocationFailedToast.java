/*
 * Posted on the UI thread when a Near me request (pending id 1) ends without a location. Shows the
 * location-failed string for the long duration.
 */
package stein.picstitch.preview.location;

import android.widget.Toast;

import stein.picstitch.preview.StringIds;

final class LocationFailedToast implements Runnable
{
	final LocationResultHandler resultHandler;

	LocationFailedToast(LocationResultHandler locationResultHandler)
	{
		resultHandler = locationResultHandler;
	}

	@Override
	public final void run()
	{
		Toast.makeText(resultHandler.activity, StringIds.locationFailed, Toast.LENGTH_LONG).show();
	}
}
