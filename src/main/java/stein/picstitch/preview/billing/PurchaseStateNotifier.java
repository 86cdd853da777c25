/*
 * Runnable that delivers one purchase state to a ResponseHandler by calling its
 * onPurchaseStateChange. run passes on only the state, not the signature, attempt, time or order
 * id it also holds.
 */
package stein.picstitch.preview.billing;

/**
 * Task that passes a purchase state change to the handler.
 */
final class PurchaseStateNotifier implements Runnable {

	final ResponseHandler handler;
	private final PurchaseState state;
	private final String signature;
	private final int attempt;
	private final long time;
	private final String orderId;
	
	PurchaseStateNotifier(ResponseHandler handler, PurchaseState state, String signature, long time, String orderId) {
		this.handler = handler;
		this.state = state;
		this.signature = signature;
		this.attempt = 1;
		this.time = time;
		this.orderId = orderId;
	}
	
	@Override
	public final void run() {
		handler.onPurchaseStateChange(state);
	}

}
