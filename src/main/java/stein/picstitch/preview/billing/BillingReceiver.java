package stein.picstitch.preview.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the store's broadcasts and hands them to BillingService: a response code and a purchase
 * report go as they are; a purchase notification becomes a request for its purchase report.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent serviceIntent;
		// A notification carries only its id, so the service is asked to fetch the full purchase
		// report for it.
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			serviceIntent = new Intent("com.wikilibs.android_wiki2_library.GET_PURCHASE_INFORMATION");
			// Only the notification id is carried over; the broadcast's other extras are dropped.
			serviceIntent.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)
				|| "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			serviceIntent = new Intent(action);
			// Every extra is copied, so the service sees the keys exactly as the store sent them.
			serviceIntent.putExtras(intent);
		} else {
			Log.w("BillingReceiver", "unexpected action: " + action);
			return;
		}
		// setClass makes the intent explicit, so only BillingService receives it, whatever its
		// action.
		serviceIntent.setClass(context, BillingService.class);
		context.startService(serviceIntent);
	}
}
