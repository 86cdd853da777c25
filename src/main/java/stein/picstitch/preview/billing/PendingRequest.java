package stein.picstitch.preview.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A request to the store's billing service. It is sent at once when the service is bound;
 * otherwise it waits in BillingService.pendingRequests until the service connects. A request the
 * store gives an id to waits in BillingService.pendingByRequestId for the store's response code.
 */
abstract class PendingRequest {

	final BillingService service;
	private final int startId;
	/**
	 * Set by tryRun from run's result.
	 */
	long requestId = BillingState.defaultRequestId;

	PendingRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	/**
	 * The id the service was started with for this request, or -1.
	 */
	final int getStartId() {
		return startId;
	}

	/**
	 * Sends the request, or queues it and binds to the store; false when neither is possible.
	 */
	final boolean execute() {
		if (tryRun()) {
			return true;
		}
		if (service.bindMarketService()) {
			// Queued only once the bind call has succeeded; the request then waits for the
			// connection to send it.
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	/**
	 * Sends the request if the store's service is bound.
	 */
	final boolean tryRun() {
		if (BillingService.billingInterface != null) {
			try {
				requestId = run();
				// Only a non-negative id is stored, so a request without a store id never receives
				// onResponseCode.
				if (requestId >= 0) {
					BillingService.pendingByRequestId.put(requestId, this);
				}
				return true;
			} catch (RemoteException e) {
				Log.w("BillingService", "remote billing service crashed: " + e);
				// Dropping the interface makes the next execute bind again rather than call the
				// dead service; this call returns false.
				BillingService.billingInterface = null;
			}
		}
		return false;
	}

	/**
	 * Called with the store's response code for this request.
	 */
	void onResponseCode(ResponseCode responseCode) {
	}

	/**
	 * Sends the request; returns the store's request id, or BillingState.defaultRequestId.
	 */
	abstract long run() throws RemoteException;

	final Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}
}
