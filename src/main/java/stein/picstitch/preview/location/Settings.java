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
	static LocationResultHandler handler = null;

	/**
	 * Starts locating unless a request is already pending (-98 means none). Near me (id 1) takes
	 * over the start-up look-up (id 0) while it runs: that look-up's result then goes to Near me.
	 */
	public static void requestLocation(Activity activity, int requestId, boolean showLocatingDialog)
	{
		boolean takeOver = pendingRequest == 0 && requestId == 1;
		if (pendingRequest != -98 && !takeOver)
			 return;

		pendingRequest = requestId;
		if (takeOver)
			handler.activity = activity;
		else
		{
			LocationResultReceiver locationResultHandler = handler = new LocationResultHandler(activity);
			LocationFinder locationFinder = new LocationFinder();
			// True when startLocating found no enabled provider; in that case no listener or timer
			// is started.
			noProviders = !locationFinder.startLocating(activity, locationResultHandler);
		}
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
