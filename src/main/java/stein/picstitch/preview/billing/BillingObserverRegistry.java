/*
 * Relays billing callbacks from the service side to one registered ResponseHandler, and drops each
 * event while no handler is registered. Purchase-state changes take a different path: each one
 * goes to a new thread running PurchaseStateTask, so the caller does not wait for the listener.
 */
package stein.picstitch.preview.billing;

import android.app.PendingIntent;
import android.content.Intent;

public class BillingObserverRegistry {
	
	static ResponseHandler listener;
	
	public static void onIntentSent(PendingIntent pendingIntent, Intent intent) {
		if (listener != null) {
			listener.onIntentSent(pendingIntent, intent);
		}
	}
	
	public static void onResponseCode(ResponseCode responseCode) {
		if (listener != null) {
			listener.onResponseCode(responseCode);
		}
	}
	
	public static void postPurchaseState(PurchaseState state, String productId, long time, String orderId) {
		Thread task = new Thread(new PurchaseStateTask(state, productId, time, orderId));
		task.start();
	}
	
	/**
	 * Replaces any earlier listener, and passing null stops delivery. The lock is the class
	 * itself, the same one PurchaseStateTask holds.
	 */
	public static synchronized void register(ResponseHandler newListener) {
		BillingObserverRegistry.listener = newListener;
	}
	
	public static void onBillingSupported(boolean supported) {
		if (listener != null) {
			listener.onBillingSupported(supported);
		}
	}
	
	/**
	 * Passes the response to a restore transactions request to the listener.
	 * 
	 * @param responseCode a response code from Market
	 */
	public static void onRestoreTransactionsResponse(ResponseCode responseCode) {
		if (listener != null) {
			listener.onRestoreTransactionsResponse(responseCode);
		}
	}
}
