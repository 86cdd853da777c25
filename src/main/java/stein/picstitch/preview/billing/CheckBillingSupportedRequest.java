package stein.picstitch.preview.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the store whether in-app billing is supported; the answer goes to the observer.
 */
final class CheckBillingSupportedRequest extends PendingRequest {

	CheckBillingSupportedRequest(BillingService service) {
		// -1: no service start id goes with a request the app starts itself.
		super(service, -1);
	}

	@Override
	final long run() throws RemoteException {
		Bundle response = BillingService.billingInterface.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
		// A response without a code counts as RESULT_ERROR, so billing is then reported
		// unsupported.
		int responseCode = response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal());
		BillingObserverRegistry.onBillingSupported(responseCode == ResponseCode.RESULT_OK.ordinal());
		return BillingState.defaultRequestId;
	}
}
