/*
 * Sends CONFIRM_NOTIFICATIONS with the given notification ids, and keeps the store's request id so
 * that the later response code can be matched to this request.
 */
package stein.picstitch.preview.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Tells the store that the purchase reports with these notification ids were received.
 */
final class ConfirmNotificationsRequest extends PendingRequest {

	private final String[] notificationIds;

	ConfirmNotificationsRequest(BillingService service, int startId, String[] notificationIds) {
		super(service, startId);
		this.notificationIds = notificationIds;
	}

	@Override
	final long run() throws RemoteException {
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notificationIds);
		Bundle response = BillingService.billingInterface.sendBillingRequest(request);
		// A reply without REQUEST_ID gives BillingState.defaultRequestId, and tryRun files only
		// ids of 0 or more in pendingByRequestId.
		return response.getLong("REQUEST_ID", BillingState.defaultRequestId);
	}
}
