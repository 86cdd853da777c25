/*
 * Yes button of a popup alert: records an analytics event with the alert's text and id, then opens
 * the alert's URL with ACTION_VIEW.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import stein.picstitch.preview.wikiApplication;

final class PopupAlertYesListener implements
		DialogInterface.OnClickListener {
	final wiki_PopupAlert alert;
	PopupAlertYesListener(wiki_PopupAlert popupAlert) {
		super();
		alert = popupAlert;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		wikiApplication.analyticsTracker.trackEvent("App", "NotificationTrayAlertService PopupAlert Yes", alert.dialogText, alert.alertId);
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(alert.alertUrl));
		// NEW_TASK and MULTIPLE_TASK open the URL in a separate task, while NO_HISTORY and
		// EXCLUDE_FROM_RECENTS keep it out of the back stack and recents; unlike the No button,
		// neither the dialog nor the alert activity is closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		alert.startActivityForResult(intent, 0);

	}
}
