/*
 * Debug toast that shows the latitude and longitude stored in wikiApplication.lastCoordinates,
 * formatted with the shared locale decimal format.
 */
package stein.picstitch.preview.location;

import android.widget.Toast;

import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.wikiApplication;

final class CoordinatesToast implements Runnable
{
	final LocationResultHandler resultHandler;

	CoordinatesToast(LocationResultHandler locationResultHandler)
	{
		resultHandler = locationResultHandler;
	}

	@Override
	public final void run()
	{
		// Duration 0 is Toast.LENGTH_SHORT. The array is read when the toast runs, not when it is
		// posted.
		Toast.makeText(resultHandler.activity, "LocationResultHandler.gotLocation(): Lat: " +
				LocaleFormats.decimalFormat.format(wikiApplication.lastCoordinates[0]) + " Lon: " +
				LocaleFormats.decimalFormat.format(wikiApplication.lastCoordinates[1]), 0).show();
	}
}
