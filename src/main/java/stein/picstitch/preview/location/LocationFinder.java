package stein.picstitch.preview.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

/**
 * This class will find current location (or at least last known location) of the user
 */
public final class LocationFinder
{
	LocationManager locationManager;
	boolean gpsEnabled = false;
	boolean networkEnabled = false;
	LocationListener gpsListener; 
	LocationListener networkListener;
	LocationResultReceiver resultReceiver;
	Timer timer;

	public LocationFinder()
	{
		gpsListener = new GpsLocationListener(this);
		networkListener = new NetworkLocationListener(this);
	}

	/**
	 * @return Whether an enabled location provider was found and updates were requested
	 */
	public final boolean startLocating(Context context, LocationResultReceiver locationResultReceiver)
	{
		resultReceiver = locationResultReceiver;
		// Looked up once and reused when the same instance is started again.
		if (locationManager == null)
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// If the provider check throws, networkEnabled keeps its previous value, which is false on
		// a new instance.
		try
		{
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception ex)
		{
		}
		// Returning false starts neither the listeners nor the timer.
		if (!gpsEnabled && !networkEnabled)
			return false;

		if (gpsEnabled)
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		if (networkEnabled)
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);

		// Fall back to the last known location if no update arrives in time
		timer = new Timer();
		// Timeout in ms: 20000 when gpsEnabled, otherwise 5000; the first listener update cancels
		// it.
		timer.schedule(new LastKnownLocationTask(this), gpsEnabled ? 20000 : 5000);
		return true;
	}
}
