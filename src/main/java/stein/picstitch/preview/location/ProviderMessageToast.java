/*
 * Debug toast that shows Settings.providerMessage, read when the toast runs rather than when it is
 * posted.
 */
package stein.picstitch.preview.location;

import android.widget.Toast;

final class ProviderMessageToast implements Runnable
{
	final LocationResultHandler resultHandler;

	ProviderMessageToast(LocationResultHandler locationResultHandler)
	{
		resultHandler = locationResultHandler;
	}

	@Override
	public final void run()
	{
		Toast.makeText(resultHandler.activity, Settings.providerMessage, Toast.LENGTH_SHORT).show();
	}
}
