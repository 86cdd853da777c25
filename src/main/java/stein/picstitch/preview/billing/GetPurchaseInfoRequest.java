package stein.picstitch.preview.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the store for the purchase reports behind these notification ids; the reports carry this
 * request's nonce.
 */
final class GetPurchaseInfoRequest extends PendingRequest {

	private final String[] notificationIds;

	GetPurchaseInfoRequest(BillingService service, int startId, String[] notificationIds) {
		super(service, startId);
		this.notificationIds = notificationIds;
	}

	@Override
	final long run() throws RemoteException {
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		// The nonce is registered before sending; verify accepts a report carrying it only once,
		// then forgets it.
		request.putLong("NONCE", PurchaseSignatureVerifier.generateNonce());
		request.putStringArray("NOTIFY_IDS", notificationIds);
		Bundle response = BillingService.billingInterface.sendBillingRequest(request);
		// Without REQUEST_ID the default id comes back, stored by tryRun only if not negative.
		return response.getLong("REQUEST_ID", BillingState.defaultRequestId);
	}
}
