/*
 * Runnable that BillingObserverRegistry.postPurchaseState starts on its own thread; it hands one
 * purchase's details to the registered listener, if any.
 */
package stein.picstitch.preview.billing;

/**
 * Task to notify observers about purchase state changes
 */
final class PurchaseStateTask implements Runnable {

	private final PurchaseState state;
	private final String productId;
	private final long time;
	private final String orderId;

	PurchaseStateTask(PurchaseState state, String productId, long time, String orderId) {
		this.state = state;
		this.productId = productId;
		this.time = time;
		this.orderId = orderId;
	}
	
	@Override
	public final void run() {
		// Same lock as register, so the listener cannot be swapped between the check and the call.
		synchronized(BillingObserverRegistry.class) {
			if(BillingObserverRegistry.listener != null) {
				BillingObserverRegistry.listener.postPurchaseState(state, productId, time, orderId);
			}
		}
	}
}
