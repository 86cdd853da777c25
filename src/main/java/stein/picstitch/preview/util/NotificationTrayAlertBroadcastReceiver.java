package stein.picstitch.preview.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import stein.picstitch.preview.activity.wiki_PopupAlert;

/**
 * Receives the app's popup-alert broadcasts (action ACTION) and opens wiki_PopupAlert with the
 * broadcast's extras: "id" (int), "dialogText" ("revmob" or "chartboost" for an ad popup, else the
 * dialog's message), "dialogYes", "dialogNo", "url" (opened by Yes), "extraString1" and
 * "extraString2" (the ad network's app id and signature).
 */
public final class NotificationTrayAlertBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION = "stein.picstitch.preview.NOTIFICATION_TRAY_ALERT";

	/**
	 * One receiver per process; while it is set, register does nothing.
	 */
	static NotificationTrayAlertBroadcastReceiver receiver;

	/**
	 * Registers the receiver with the given (application) context; later calls do nothing.
	 */
	public static synchronized void register(Context context) {
		if (receiver != null) return;
		receiver = new NotificationTrayAlertBroadcastReceiver();
		// The registration lasts only as long as the context it was made on, which is why the
		// application context is expected.
		context.registerReceiver(receiver, new IntentFilter(ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every extra of the broadcast is copied, so the alert screen reads the same keys.
		Intent popup = new Intent(context, wiki_PopupAlert.class);
		popup.putExtras(intent);
		// A running alert screen takes the new alert through onNewIntent.
		popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK is required because a receiver's context is not an activity; without it
		// startActivity throws.
		context.startActivity(popup);
	}
}
