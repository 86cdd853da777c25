package stein.picstitch.preview.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the store's answers; BillingObserverRegistry passes them on to the registered handler.
 * Purchase state changes arrive on a background thread and are passed to the UI thread through the
 * handler.
 */
public abstract class ResponseHandler {

	final Activity activity;
	final Handler handler;

	ResponseHandler(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onResponseCode(ResponseCode responseCode);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState);

	public abstract void onBillingSupported(boolean supported);

	public abstract void onRestoreTransactionsResponse(ResponseCode responseCode);

	/**
	 * Starts the store's checkout screen for a purchase request.
	 */
	public void onIntentSent(PendingIntent pendingIntent, Intent intent) {
		try {
			// Started from this activity with no flag changes (masks and values 0); a failure to
			// send is only logged.
			activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("wiki_Billing", "onIntentSent(): " + e);
		}
	}

	void postPurchaseState(PurchaseState state, String productId, long time, String orderId) {
		// Posting runs the notifier on the handler's thread, so the handler must belong to the UI
		// thread.
		handler.post(new PurchaseStateNotifier(this, state, productId, time, orderId));
	}
}
