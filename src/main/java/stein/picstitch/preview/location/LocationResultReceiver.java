package stein.picstitch.preview.location;

import android.location.Location;

/**
 * Callback for LocationFinder; location is null when nothing was found.
 */
public abstract class LocationResultReceiver
{
	/**
	 * @param providerMessage Debugging note on where the location came from
	 */
	public abstract void gotLocation(Location location, String providerMessage);
}
