/*
 * Takes each location result and stores its coordinates in wikiApplication. For a pending Near me
 * request it queues a list refresh and a toast on the activity's UI thread. After every result it
 * closes the shared dialog and resets the pending request to -98.
 */
package stein.picstitch.preview.location;

import android.app.Activity;
import android.location.Location;

import stein.picstitch.preview.activity.wiki_NearMe;
import stein.picstitch.preview.wikiApplication;

public final class LocationResultHandler extends LocationResultReceiver
{
	Activity activity;

	public LocationResultHandler(Activity theActivity)
	{
		activity = theActivity;
	}

	@Override
	public final void gotLocation(Location location, String providerMessage)
	{
		Settings.providerMessage = providerMessage;

		if (wikiApplication.debugGps)
			activity.runOnUiThread(new ProviderMessageToast(this));

		if (location != null)
		{
			wikiApplication.lastCoordinates = new double[2];
			wikiApplication.lastCoordinates[0] = location.getLatitude();
			wikiApplication.lastCoordinates[1] = location.getLongitude();
			if (wikiApplication.debugGps)
				activity.runOnUiThread(new CoordinatesToast(this));
		}
		else
		{
			if (wikiApplication.debugGps)
				activity.runOnUiThread(new NoLocationToast(this));
		}

		// Only request id 1 (Near me) has extra handling. Other ids go straight to the reset
		// below.
		switch (Settings.pendingRequest)
		{
		case 1:
			if (location == null)
				activity.runOnUiThread(new LocationFailedToast(this));
			else
			{
				Settings.nearMeActivity = (wiki_NearMe) activity;
				// If Near me lacks window focus and no dialog is shown, the refresh and toast are
				// skipped, but the reset below still runs.
				if (!Settings.nearMeActivity.hasWindowFocus() && Settings.dialog == null)
					break;

				wikiApplication.nearMePlace = null;
				activity.runOnUiThread(new NearMeRefreshTask(this));
				activity.runOnUiThread(new LocationFoundToast(this));
			}
			break;
		}
		if (Settings.dialog != null)
			Settings.dialog.cancel();
		Settings.dialog = null;
		Settings.pendingRequest = -98;
	}
}
