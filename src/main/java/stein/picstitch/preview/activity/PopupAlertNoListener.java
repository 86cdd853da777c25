/*
 * No button of a popup alert: records an analytics event with the alert's text and id, cancels the
 * dialog and finishes the alert activity.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

import stein.picstitch.preview.wikiApplication;

final class PopupAlertNoListener implements
		DialogInterface.OnClickListener {
	final wiki_PopupAlert alert;
	PopupAlertNoListener(wiki_PopupAlert popupAlert) {
		super();
		alert = popupAlert;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		wikiApplication.analyticsTracker.trackEvent("App", "NotificationTrayAlertService PopupAlert No", alert.dialogText, alert.alertId);
		dialog.cancel();
		alert.finish();
	}
}
