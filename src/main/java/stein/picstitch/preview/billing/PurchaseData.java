/*
 * An immutable holder that PurchaseSignatureVerifier.verify builds for each order of a verified
 * report; the report's optional fields that are missing stay null here.
 */
package stein.picstitch.preview.billing;

/**
 * One order from the store's signed purchase report.
 */
final class PurchaseData {
	final String notificationId;
	final PurchaseState state;
	final String productId;
	final String payload;
	final long time;
	final String orderId;

	PurchaseData(String notificationId, PurchaseState state, String productId, String payload, long time, String orderId) {
		this.notificationId = notificationId;
		this.state = state;
		this.productId = productId;
		this.payload = payload;
		this.time = time;
		this.orderId = orderId;
	}
}
