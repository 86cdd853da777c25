package stein.picstitch.preview.billing;

/**
 * Holds a mutable static default of -1, the same value BillingService reads when a response lacks
 * request_id.
 */
public final class BillingState {
	
	/** Default request ID */
	public static long defaultRequestId = -1L;
	
}
