package stein.picstitch.preview.billing;

/**
 * The store's answer to a billing request; the order is the store's numbering (0 to 6).
 */
public enum ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/**
	 * A number outside the store's range counts as RESULT_ERROR.
	 */
	public static ResponseCode fromCode(int code) {
		ResponseCode[] values = values();
		if (code < 0 || code >= values.length) {
			return RESULT_ERROR;
		}
		// values() is indexed by the store's number, so the constant order must match it.
		return values[code];
	}
}
