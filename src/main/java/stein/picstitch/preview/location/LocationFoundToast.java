/*
 * Short toast with the location-found string, posted once a Near me request has a location and its
 * list refresh is queued.
 */
package stein.picstitch.preview.location;

import android.widget.Toast;

import stein.picstitch.preview.StringIds;

final class LocationFoundToast implements Runnable
{
	final LocationResultHandler resultHandler;

	LocationFoundToast(LocationResultHandler locationResultHandler)
	{
		resultHandler = locationResultHandler;
	}

	@Override
	public final void run()
	{
		Toast.makeText(resultHandler.activity, StringIds.locationFound, Toast.LENGTH_SHORT).show();
	}
}
