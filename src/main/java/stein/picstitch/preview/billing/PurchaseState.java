package stein.picstitch.preview.billing;

/**
 * The state of a purchase as the store reports it; the order is the store's numbering (0, 1, 2).
 */
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED;

	/**
	 * A number outside the store's range counts as CANCELED.
	 */
	public static PurchaseState fromCode(int code) {
		PurchaseState[] values = values();
		if (code < 0 || code >= values.length) {
			return CANCELED;
		}
		// values() is indexed by the store's number, so reordering the constants changes the
		// mapping.
		return values[code];
	}
}
