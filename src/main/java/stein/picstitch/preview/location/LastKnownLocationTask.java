/*
 * Timer fallback for LocationFinder when no live update arrives in time. It stops both listeners
 * and reports the newest stored fix from the enabled providers, or null if neither has one.
 */
package stein.picstitch.preview.location;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

/**
 * Stops the location updates and reports the newest last known location instead
 */
final class LastKnownLocationTask extends TimerTask
{
	final LocationFinder finder;

	LastKnownLocationTask(LocationFinder locationFinder)
	{
		finder = locationFinder;
	}

	@Override
	public final void run()
	{
		// Ends the timer's thread once this fallback has run.
		finder.timer.cancel();
		finder.locationManager.removeUpdates(finder.gpsListener);
		finder.locationManager.removeUpdates(finder.networkListener);
		Location gpsLocation = null;
		Location networkLocation = null;
		// A provider is queried only if startLocating found it enabled, so a disabled provider
		// leaves its location null.
		if (finder.gpsEnabled)
			gpsLocation = finder.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (finder.networkEnabled)
			networkLocation = finder.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (gpsLocation != null && networkLocation != null)
		{
			// The later fix time wins and a tie goes to network; a GPS fix at 1000 ms against a
			// network fix at 900 ms reports GPS.
			if (gpsLocation.getTime() > networkLocation.getTime())
				finder.resultReceiver.gotLocation(gpsLocation, "from GPS timertask getLastKnownLocation (got both)");
			else
				finder.resultReceiver.gotLocation(networkLocation, "from Network timertask getLastKnownLocation (got both)");
			return;
		}
		if (gpsLocation != null)
		{
			finder.resultReceiver.gotLocation(gpsLocation, "from GPS timertask getLastKnownLocation");
			return;
		}
		if (networkLocation != null)
		{
			finder.resultReceiver.gotLocation(networkLocation, "from Network timertask getLastKnownLocation");
			return;
		}
		// With no stored fix at all, the receiver is still called with null, so a pending request
		// still ends.
		finder.resultReceiver.gotLocation(null, "from timertask");
	}
}
