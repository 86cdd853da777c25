package stein.picstitch.preview.location;

import android.widget.Toast;

/**
 * Debug toast, posted when gotLocation receives a null location and the GPS debug flag is set.
 */
final class NoLocationToast implements Runnable
{
	final LocationResultHandler resultHandler;

	NoLocationToast(LocationResultHandler locationResultHandler)
	{
		resultHandler = locationResultHandler;
	}

	@Override
	public final void run()
	{
		Toast.makeText(resultHandler.activity, "LocationResultHandler.gotLocation(): No location returned", Toast.LENGTH_SHORT).show();
	}
}
