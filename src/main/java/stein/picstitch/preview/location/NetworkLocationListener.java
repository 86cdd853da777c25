/*
 * Receives network updates for a LocationFinder and passes each fix to the result receiver after
 * cancelling the fallback timer.
 */
package stein.picstitch.preview.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener 
{
	final LocationFinder finder;

	NetworkLocationListener(LocationFinder locationFinder)
	{
		finder = locationFinder;
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		finder.timer.cancel();
		finder.resultReceiver.gotLocation(location, "from Network onLocationChanged");
		// Only this listener is removed. GPS updates stay requested, so a later GPS fix still
		// reports again.
		finder.locationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
	}
}
