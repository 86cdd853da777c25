/*
 * Sends REQUEST_PURCHASE for one product id. The store's reply may carry a checkout PendingIntent,
 * and the request id it returns lets the later response code come back to this request.
 */
package stein.picstitch.preview.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the store to sell the product; the store's checkout screen, when it sends one, is started
 * through the observer.
 */
final class RequestPurchaseRequest extends PendingRequest {

	private final String productId;

	RequestPurchaseRequest(BillingService service, String productId) {
		super(service, -1);
		this.productId = productId;
	}

	@Override
	final long run() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		Bundle response = BillingService.billingInterface.sendBillingRequest(request);
		// Without PURCHASE_INTENT no checkout screen starts; the fill-in intent passed along is
		// empty.
		PendingIntent purchaseIntent = response.getParcelable("PURCHASE_INTENT");
		if (purchaseIntent != null) {
			BillingObserverRegistry.onIntentSent(purchaseIntent, new Intent());
		}
		return response.getLong("REQUEST_ID", BillingState.defaultRequestId);
	}

	@Override
	final void onResponseCode(ResponseCode responseCode) {
		BillingObserverRegistry.onResponseCode(responseCode);
	}
}
