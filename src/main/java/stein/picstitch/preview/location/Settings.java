package stein.picstitch.preview.location;

import android.app.Activity;
import android.app.AlertDialog;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.activity.wiki_NearMe;

public final class Settings
{
	public static boolean noProviders = false;
	/**
	 * -98 marks that no request is pending; gotLocation and the cancel button both reset it to
	 * this value.
	 */
	public static int pendingRequest = -98;
	public static AlertDialog dialog = null;
	static String providerMessage = null;
	static wiki_NearMe nearMeActivity = null;

	/**
	 * Starts locating unless a request is already pending (-98 means none).
	 */
	public static void requestLocation(Activity activity, int requestId, boolean showLocatingDialog)
	{
		if (pendingRequest != -98)
			 return;

		pendingRequest = requestId;
		LocationResultReceiver locationResultHandler = new LocationResultHandler(activity);
		LocationFinder locationFinder = new LocationFinder();
		// True when startLocating found no enabled provider; in that case no listener or timer is
		// started.
		noProviders = !locationFinder.startLocating(activity, locationResultHandler);
		if (noProviders)
			pendingRequest = -98;
		if (showLocatingDialog)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setMessage(StringIds.locatingMessage)
				.setCancelable(true)
				.setNegativeButton(StringIds.cancelLabel, new DialogCancelListener());
			dialog = alertDialogBuilder.create();
			dialog.show();
		}
	}
}
