/*
 * Receives GPS updates for a LocationFinder. It passes the first fix to the finder's result
 * receiver, then unregisters both the GPS and the network listener.
 */
package stein.picstitch.preview.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener
{
	final LocationFinder finder;

	GpsLocationListener(LocationFinder locationFinder)
	{
		finder = locationFinder;
	}

	@Override
	public final void onLocationChanged(Location location)
	{
		// Cancelling the timer first keeps the pending last-known-location fallback from also
		// reporting a result.
		finder.timer.cancel();
		finder.resultReceiver.gotLocation(location, "from GPS onLocationChanged");
		finder.locationManager.removeUpdates(this);
		finder.locationManager.removeUpdates(finder.networkListener);
	}

	@Override
	public final void onProviderDisabled(String provider) 
	{
	}

	@Override
	public final void onProviderEnabled(String provider) 
	{
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}
}
