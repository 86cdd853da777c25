/*
 * Sends RESTORE_TRANSACTIONS with a fresh nonce, and hands the store's response code for it to the
 * observer as a restore-transactions result.
 */
package stein.picstitch.preview.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the store to report every past purchase again; the reports carry this request's nonce.
 */
final class RestoreTransactionsRequest extends PendingRequest {

	RestoreTransactionsRequest(BillingService service) {
		super(service, -1);
	}

	@Override
	final long run() throws RemoteException {
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		// generateNonce records the nonce, so verify later accepts exactly one report carrying it
		// and then forgets it.
		request.putLong("NONCE", PurchaseSignatureVerifier.generateNonce());
		Bundle response = BillingService.billingInterface.sendBillingRequest(request);
		return response.getLong("REQUEST_ID", BillingState.defaultRequestId);
	}

	@Override
	final void onResponseCode(ResponseCode responseCode) {
		BillingObserverRegistry.onRestoreTransactionsResponse(responseCode);
	}
}
